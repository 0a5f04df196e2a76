/*
 * Lists the reminders held by remindersManager, with each title looked up in the current language
 * and written back to storage. Edit mode is a public static flag, isEditAllowed, switched by the
 * Edit, Done and back controls, and the adapter is rebound each time it changes. A deletion first
 * slides the row out with animateReminderRemoval, and only when that animation ends does
 * deleteReminder change the in-memory list and storage. On return, if refreshList has been raised,
 * the list is reloaded with a new adapter. The scroll position saved in onPause is then restored,
 * edit mode is left and a success snackbar is shown.
 */
package com.velvitia.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.adapter.RemindersListAdapter;
import com.velvitia.database.HisniiDB;
import com.velvitia.model.Reminder;
import com.velvitia.utils.Localization;
import com.velvitia.utils.RandomUtils;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;

import java.util.ArrayList;
import java.util.List;

public class RemindersActivity extends BaseActivity implements View.OnClickListener {

    // ======================================= Variables =================================== //
    public static boolean isEditAllowed = false;
    /**
     * Raised by ReminderAddEditActivity after editing an existing reminder. onResume consumes it
     * and resets it.
     */
    public static boolean refreshList = false;

    private Toolbar toolbar;
    private Button btnEdit, btnDone;
    private ImageButton btnAdd, btnBack;
    private ListView listView;

    public RemindersListAdapter adapter;
    /**
     * Saved in onPause and restored after refreshList installs a new adapter.
     */
    public Parcelable indexListView_ScrollState = null;

    /**
     * setupListView and refreshList replace this list with the one returned by
     * remindersManager.getReminders(); they do not just refill it.
     */
    public List<Reminder> remindersList = new ArrayList<>();

    private HisniiDB database;

    // ======================================= onCreate() =================================== //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ColorManager.setEdgeGlowColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminders);

        bindViews();
        updatePageTheme();

        setupListView();
    }

    // ======================================= bindViews() =================================== //
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        RandomUtils.setupToolbar(this, toolbar);

        btnEdit = (Button) findViewById(R.id.btnEdit);
        btnDone = (Button) findViewById(R.id.btnDone);

        btnAdd = (ImageButton) findViewById(R.id.btnAdd);

        btnBack = (ImageButton) findViewById(R.id.btnBack);
    }

    // ======================================= updatePageTheme() =================================== //
    private void updatePageTheme() {
        themeHandler.updateToolbarTheme(this, sharedPrefs, toolbar, getWindow());
        ColorManager.colorize(btnAdd.getDrawable(), Tags.CurrentTheme_NavBarTintColor);
    }

    // ======================================= setupListView() =================================== //
    private void setupListView() {
        try {
            listView = (ListView) findViewById(R.id.listView);
            listView.setBackgroundColor(getResources().getColor(R.color.lightGray));

            remindersList.clear();

            remindersList = remindersManager.getReminders();

            database = new HisniiDB(this);
            for (int i = 0; i < remindersList.size(); i++) {
                // Only the part before the first Arabic comma is kept. For example, "A، B" becomes
                // "A", and a title with no such comma is kept whole.
                String rTitle = database.getReminderTitles(Localization.getCurrentLanguageName(this), remindersList.get(i).getReminderID()).split("،")[0];
                remindersList.get(i).setTitle(rTitle);
            }
            // The localized titles are written back, so the stored reminders carry names in the
            // language in use when this screen was opened.
            remindersManager.saveReminders(remindersList);

            adapter = new RemindersListAdapter(this);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ======================================= animateReminderRemoval() =================================== //
    public void animateReminderRemoval(final Reminder reminderToRemove, final int position) {

        Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        anim.setDuration(350);
        // getChildAt indexes only the rows currently shown. For example, list position 7 with
        // first visible position 5 is child 2.
        listView.getChildAt(position - listView.getFirstVisiblePosition()).startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal waits for the slide-out to finish, so the row is not rebound while it is
                // still animating.
                deleteReminder(reminderToRemove, position);
            }
        });
    }

    // ======================================= deleteReminder() ========================== //
    private void deleteReminder(Reminder reminderToRemove, int position) {
        Log.e("removeReminder()", "reminderID = " + reminderToRemove.getReminderID());
        try {
            // The item is removed by position and then checked against the reminder the row
            // showed. On a mismatch it is reinserted at the same position, storage is left
            // untouched and no rebind happens. A position outside the list throws into the catch.
            Reminder r = remindersList.remove(position);
            if (r.getReminderID() == reminderToRemove.getReminderID()) {
                boolean removed = remindersManager.removeReminder(reminderToRemove);
                Log.e("removeReminder()", "removed = " + removed);
                // When the reminders manager does not confirm the removal, the item is put back so
                // that the list stays as stored; the rows are rebound either way.
                if (!removed) {
                    remindersList.add(position, r);
                }
                adapter.notifyDataSetChanged();
            } else {
                Log.e("removeReminder()", "ERROR!");
                remindersList.add(position, r);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ======================================= onClick() ========================== //
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnDone:
                onDoneButtonPressed();
                break;
            case R.id.btnAdd:
                showHowToAddDialog();
                break;
            case R.id.btnEdit:
                onEditButtonPressed();
                break;
        }
    }

    // ======================================= Edit Button Pressed ========================== //
    private void onEditButtonPressed() {
        // Edit mode swaps Edit and Back for Done and Add; onDoneButtonPressed swaps them back.
        btnEdit.setVisibility(View.GONE);
        btnBack.setVisibility(View.GONE);
        btnDone.setVisibility(View.VISIBLE);
        btnAdd.setVisibility(View.VISIBLE);
        allowEdit(true);
    }

    // ======================================= Done Button Pressed ========================== //
    private void onDoneButtonPressed() {
        btnDone.setVisibility(View.GONE);
        btnAdd.setVisibility(View.GONE);
        btnEdit.setVisibility(View.VISIBLE);
        btnBack.setVisibility(View.VISIBLE);
        allowEdit(false);
    }

    // ======================================= Allow/Disallow edit ========================== //
    private void allowEdit(boolean allowEdit) {
        isEditAllowed = allowEdit;
        // No adapter when setupListView failed.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    // ======================================= showHowToAddDialog ========================== //
    private void showHowToAddDialog() {
        Intent dialog = new Intent(this, ReminderDialogActivity.class);
        startActivity(dialog);
        overridePendingTransition(R.anim.fadein, R.anim.activity_stay);
    }

    // ======================================= onPause() ========================== //
    @Override
    protected void onPause() {
        super.onPause();
        // Saved here so that refreshList can put the user back at the same place after it replaces
        // the adapter.
        indexListView_ScrollState = listView.onSaveInstanceState();
    }

    // ======================================= onResume() ========================== //
    @Override
    protected void onResume() {
        super.onResume();
        if (refreshList) {
            // Reset first, so each raise of the flag causes one reload and one snackbar.
            refreshList = false;
            refreshList();
            // Leaving edit mode also rebinds the new adapter with isEditAllowed false.
            onDoneButtonPressed();

            showCustomFontSnackBar();
        }
    }

    // ======================================= refreshList() ========================== //
    private void refreshList() {
        remindersList.clear();
        remindersList = remindersManager.getReminders();

        // A new adapter starts the list at the top, which is why the state saved in onPause is
        // restored next.
        adapter = new RemindersListAdapter(this);
        listView.setAdapter(adapter);

        if (indexListView_ScrollState != null) {
            listView.onRestoreInstanceState(indexListView_ScrollState);
        }
    }

    // ==================================== Show custom Snack Bar ================================= //
    private void showCustomFontSnackBar() {
        Snackbar snackbar = Snackbar.make(listView, getResources().getString(R.string.reminderEdited_Successfully), Snackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        // snackbar_text is the design library's id for the snackbar's message view. Centering and
        // the asset font are applied to that view directly.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER);
        Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.ArabicSans_EnglishHelvetica));
        textView.setTypeface(font);
        snackbarView.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_NavBarColor));
        snackbar.show();
    }

    // ======================================= onBackPressed() ========================== //
    @Override
    public void onBackPressed() {
        // While editing, back only leaves edit mode, and a second press finishes the activity.
        if (isEditAllowed) {
            onDoneButtonPressed();
        } else {
            finish();
        }
    }
}
