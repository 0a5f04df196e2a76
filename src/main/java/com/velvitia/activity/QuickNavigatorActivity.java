/*
 * Shows the shared AzkarActivity.azkarList as a vertical list, marks the entry whose index arrives
 * in the launching intent as selected, scrolls to it, and only then turns on the static
 * flashSelectedItem flag and rebinds the rows. onCreate binds the toolbar before theming it, and
 * themes it before building the list, because updatePageTheme works on the bound toolbar field.
 * Leaving through the Done button or the back key goes through exitActivity. That sets the static
 * AzkarActivity.QuickNavigatorAction flag and finishes with a slide-out transition.
 */
package com.velvitia.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.velvitia.R;
import com.velvitia.adapter.AzkarRecyclerAdapter;
import com.velvitia.utils.RandomUtils;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;

public class QuickNavigatorActivity extends BaseActivity implements View.OnClickListener {

    // =============================== Variables =========================== //
    private Toolbar toolbar;
    private RecyclerView recyclerview;
    /**
     * Created over the shared AzkarActivity.azkarList itself, so selection changes made here act
     * on the same objects the other activity holds.
     */
    private AzkarRecyclerAdapter adapter;

    /**
     * Shared static flag. It is forced to false while the list is built and set to true only by
     * the second posted task, so the first binding of rows sees it off and the rebind after the
     * scroll sees it on.
     */
    public static boolean flashSelectedItem = false;
    /**
     * Position in AzkarActivity.azkarList taken from the intent's Tags.Index extra. It stays 0
     * until setupRecyclerView reads the extra.
     */
    private int selectedIndex = 0;

    // =============================== onCreate() =========================== //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the glow color is applied before the base class and the
        // layout are set up.
        ColorManager.setEdgeGlowColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_navigator);

        bindViews();
        updatePageTheme();
        setupRecyclerView();
    }

    // =============================== Bind Views =========================== //
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        RandomUtils.setupToolbar(this, toolbar);
    }

    // =============================== Update Views Themes =========================== //
    private void updatePageTheme() {
        themeHandler.updateToolbarTheme(this, sharedPrefs, toolbar, getWindow());
    }

    // =============================== SetUp recyclerView =========================== //
    private void setupRecyclerView() {
        try {
            recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
            recyclerview.setLayoutManager(new LinearLayoutManager(this));
            recyclerview.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_BKG_Color));

            // A previous visit may have left this static flag true. Clearing it before the adapter
            // is created keeps the initial bind from flashing.
            flashSelectedItem = false;
            // getExtras() returns null when the intent carries no extras. The exception that
            // follows, or an index outside the list at the next line, lands in the outer catch,
            // and then no adapter is attached.
            selectedIndex = getIntent().getExtras().getInt(Tags.Index);
            // The flag is set on the shared list item itself, and nothing in this activity clears
            // it again.
            AzkarActivity.azkarList.get(selectedIndex).setZekrSelected(true);

            adapter = new AzkarRecyclerAdapter(this, AzkarActivity.azkarList);
            recyclerview.setAdapter(adapter);

            try {
                // Posting waits until the RecyclerView has had its pending layout pass, so the
                // adapter's rows exist to scroll to. The inner post queues the flag change and the
                // rebind behind the start of the scroll, so rows are redrawn with
                // flashSelectedItem already true.
                recyclerview.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerview.smoothScrollToPosition(selectedIndex);
                        recyclerview.post(new Runnable() {
                            @Override
                            public void run() {
                                flashSelectedItem = true;
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // =============================== onClick =========================== //
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnDone:
                exitActivity();
                break;
        }
    }

    // =============================== Back Button Pressed =========================== //
    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity. exitActivity still runs afterwards to
        // set the return flag and replace the closing transition.
        super.onBackPressed();
        exitActivity();
    }

    // =============================== Done Button Pressed =========================== //
    public void exitActivity() {
        // Set before finish so the flag is in place by the time the screen underneath is shown
        // again.
        AzkarActivity.QuickNavigatorAction = true;
        finish();
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_slide_out);
    }

}
