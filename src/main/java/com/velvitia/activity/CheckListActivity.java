/*
 * Lists either sound choices or days-of-week choices for the reminder editor, chosen by the
 * boolean isSounds extra. Both adapters read arrays held statically on ReminderAddEditActivity,
 * and selectSound writes the chosen id back there, so those arrays must be filled before this
 * screen opens. A static MediaPlayer is stopped and released on destroy if it is still playing.
 */
package com.velvitia.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.adapter.CheckListDaysAdapter;
import com.velvitia.adapter.CheckListSoundsAdapter;
import com.velvitia.utils.RandomUtils;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;

public class CheckListActivity extends BaseActivity
{
    // VARIABLES
    private TextView viewTitle;
    private Toolbar toolbar;

    private LayoutInflater inflater;

    private ListView listView;
    private CheckListSoundsAdapter soundsAdapter;
    private CheckListDaysAdapter daysAdapter;

    private boolean isSounds; // the activity has opened to show Sounds choices. No, then it will show DaysOfWeek
    public static MediaPlayer mediaPlayer;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        ColorManager.setEdgeGlowColor(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_check_list);
        bindViews();

        updatePageTheme();

        // Must run before setupListView, which picks the adapter from isSounds.
        readInitialData();
        setupListView();
    }


    private void bindViews()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        RandomUtils.setupToolbar(this, toolbar);

        viewTitle = (TextView) findViewById(R.id.viewTitle);
        listView = (ListView) findViewById(R.id.listView);
    }


    private void updatePageTheme()
    {
        themeHandler.updateToolbarTheme(this, sharedPrefs, toolbar, getWindow());
    }


    private void readInitialData()
    {
        Bundle bundle = getIntent().getExtras();

        // A missing key reads as false, so the days list is shown; a null extras bundle throws
        // here instead.
        isSounds = bundle.getBoolean(Tags.isSounds);


        if (isSounds)
            viewTitle.setText(getResources().getString(R.string.sounds));
        else
            viewTitle.setText(getResources().getString(R.string.repeatition));
    }


    private void setupListView()
    {
        // Any exception while building the list is only logged, leaving the list partly set up.
        try
        {
            if (isSounds)
            {
                soundsAdapter = new CheckListSoundsAdapter(this, ReminderAddEditActivity.soundsArray);
                listView.setAdapter(soundsAdapter);
            }
                else
                {
                    daysAdapter = new CheckListDaysAdapter(this, ReminderAddEditActivity.daysArray);
                    listView.setAdapter(daysAdapter);
                }



            inflater = LayoutInflater.from(this);

            /** Add Header View to Listview */
            View listHeader = inflater.inflate(R.layout.list_view_header, null);
            // Once the header is added, the ListView shifts row positions by one relative to
            // adapter positions, and the footer follows the last row.
            listView.addHeaderView(listHeader);

            /** Add Footer View to Listview */
            View listFooter = inflater.inflate(R.layout.list_view_footer, null);
            listView.addFooterView(listFooter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public void selectSound(int soundID)
    {
        // The chosen id is stored statically for the editor, and the adapter is redrawn. This only
        // works in sounds mode, because soundsAdapter stays null when the days list is shown.
        ReminderAddEditActivity.selectedSoundID = soundID;
        soundsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        try
        {
            // The static field is not cleared after release, so a later call may see a released
            // player; isPlaying then throws IllegalStateException, which the catch below logs.
            if (mediaPlayer != null && mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

}
