/*
 * Edits one reminder that arrives as JSON in the intent's Tags.ReminderData extra. The screen
 * fills the time picker, shows repeat-day and sound names looked up in two asset JSON arrays, and
 * shows the reminder's titles from the database. The chosen days and sound are kept in public
 * static fields (daysIDsList, selectedSoundID and the two arrays). The two rows open
 * CheckListActivity, and onResume re-renders both labels from those fields when the user comes
 * back. Saving reads the picker, writes time, AM/PM, sound and a comma-joined days string into the
 * Reminder, and edits or adds it through remindersManager depending on whether its ID is already
 * stored.
 */
package com.velvitia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.codesgood.views.JustifiedTextView;
import com.google.gson.Gson;
import com.velvitia.R;
import com.velvitia.database.HisniiDB;
import com.velvitia.model.Reminder;
import com.velvitia.utils.Localization;
import com.velvitia.utils.RandomUtils;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReminderAddEditActivity extends BaseActivity implements View.OnClickListener {

    // ========================= Variables ===================== //
    public static int selectedSoundID = 0;
    /**
     * Parsed RepeatDays.json. updateDisplayed_DaysNames uses each day ID as an index into this
     * array.
     */
    public static JSONArray daysArray = null;
    /**
     * Parsed notification_sounds.json. selectedSoundID is used as a position in this array both
     * when showing the name and when saving.
     */
    public static JSONArray soundsArray = null;
    /**
     * Gates the only log call, in addReminder. It stays false unless changed here.
     */
    private boolean logEnabled = false;
    /**
     * Day IDs parsed from the reminder's comma-separated days string. readInitialData clears and
     * refills the list, and getUpdatedDaysString joins it back. Being static, its contents outlive
     * any one instance of this activity.
     */
    public static List<Integer> daysIDsList = new ArrayList<>();

    private Toolbar toolbar;
    private TimePicker timePicker;
    private TextView repeatDays, soundFileName;
    private Reminder reminder;
    private Bundle bundle;
    private JustifiedTextView reminderTitles;

    // ====================== onCreate() ======================= //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_add_edit);

        bindViews();
        updatePageTheme();
        readInitialData();
    }

    // ====================== Bind Views ======================= //
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        RandomUtils.setupToolbar(this, toolbar);

        timePicker = (TimePicker) findViewById(R.id.timePicker);
        // The picker follows the device's 12/24-hour setting. Either way, the values read back in
        // addReminder are 0 to 23.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(this));

        repeatDays = (TextView) findViewById(R.id.repeatDays);
        soundFileName = (TextView) findViewById(R.id.soundFileName);
        reminderTitles = (JustifiedTextView) findViewById(R.id.reminderTitles);
    }

    // ====================== Update page Theme ======================= //
    private void updatePageTheme() {
        themeHandler.updateToolbarTheme(this, sharedPrefs, toolbar, getWindow());
        ColorManager.colorize(findViewById(R.id.arrow1).getBackground(), Color.LTGRAY);
        ColorManager.colorize(findViewById(R.id.arrow2).getBackground(), Color.LTGRAY);
    }

    // ====================== Read JSON files and Display Data ======================= //
    private void readInitialData() {
        // Reminder info
        bundle = getIntent().getExtras();
        // Gson maps the JSON extra onto a new Reminder. This activity only ever edits that copy,
        // until addReminder hands it to remindersManager.
        reminder = new Gson().fromJson(bundle.getString(Tags.ReminderData), Reminder.class);

        // An hour of -1 means the reminder has no time yet, so the picker keeps the time it
        // started with.
        if (reminder.getHour() != -1) {
            // setHour and setMinute exist from API 23 (M). Older devices use the deprecated
            // setCurrentHour and setCurrentMinute.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                timePicker.setHour(reminder.getHour());
                timePicker.setMinute(reminder.getMinute());
            } else {
                timePicker.setCurrentHour(reminder.getHour());
                timePicker.setCurrentMinute(reminder.getMinute());
            }
        }

        // List of days for Repeat Option
        try {
            String dataFromJsonFile = new RandomUtils().readJSONFileFromAssets(this, "RepeatDays.json");
            daysArray = new JSONArray(dataFromJsonFile);

            // For example, "1,3,5" splits into three IDs and is shown as day names, while a string
            // with seven entries is shown as the all-days text.
            String[] days = reminder.getDays().split(",");
            if (days.length == 7) {
                repeatDays.setText(getResources().getString(R.string.allDays));
            } else {
                updateDisplayed_DaysNames(reminder.getDays());
            }

            daysIDsList.clear();
            // Each entry must be numeric. A non-numeric one throws, and the catch stops the loop
            // with the list only partly filled.
            for (int i = 0; i < days.length; i++) {
                daysIDsList.add(Integer.parseInt(days[i]));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // List of notification sounds
        try {
            String dataFromJsonFile = new RandomUtils().readJSONFileFromAssets(this, "notification_sounds.json");
            soundsArray = new JSONArray(dataFromJsonFile);
            // The reminder's sound ID is used as a position in the array, and the "id" field of
            // that entry becomes the current selection. For example, sound ID 2 reads the third
            // object's "id".
            selectedSoundID = soundsArray.getJSONObject(reminder.getSoundID()).getInt("id");
            updateDisplayed_SoundName(selectedSoundID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reminder titles
        HisniiDB database = new HisniiDB(this);
        // Titles are looked up for the current app language and shown in full, unlike the list
        // screen, which keeps only the first title.
        String titles = database.getReminderTitles(Localization.getCurrentLanguageName(this), reminder.getReminderID());
        reminderTitles.setText(titles);
    }

    // ====================== onClick() ======================= //
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnSave:
                addReminder();
                break;

            case R.id.btnCancel:
                finish();
                break;

            case R.id.repeatDaysLayout:
                openCheckList(false);
                break;

            case R.id.soundsLayout:
                openCheckList(true);
                break;
        }
    }

    // ====================== Open Check List Activity ======================= //
    private void openCheckList(boolean isSounds) {
        Intent checkList = new Intent(this, CheckListActivity.class);
        // One activity serves both pickers; this boolean extra tells it whether to list sounds or
        // days.
        checkList.putExtra(Tags.isSounds, isSounds);
        startActivity(checkList);
    }

    // ====================== Add Reminder() ======================= //
    private void addReminder() {
        int reminderHour, reminderMinute;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            reminderHour = timePicker.getHour();
            reminderMinute = timePicker.getMinute();
        } else {
            reminderHour = timePicker.getCurrentHour();
            reminderMinute = timePicker.getCurrentMinute();
        }

        reminder.setHour(reminderHour);
        reminder.setMinute(reminderMinute);

        // The picker hour is 0 to 23 whatever the display mode, so 12 to 23 counts as PM and 0 to
        // 11 as AM. For example, 12:30 is PM and 0:15 is AM.
        if (reminderHour >= 12) {
            reminder.setAMPM(Calendar.PM);
        } else {
            reminder.setAMPM(Calendar.AM);
        }

        try {
            // selectedSoundID is used as a position in soundsArray. If the lookup fails, the
            // reminder keeps its previous sound ID and file name.
            JSONObject selectedSoundObj = soundsArray.getJSONObject(selectedSoundID);
            reminder.setSoundID(selectedSoundObj.getInt("id"));
            reminder.setSoundFileName(selectedSoundObj.getString("file"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For example, IDs [1, 3, 5] become "1,3,5", and an empty list becomes "".
        reminder.setDays(getUpdatedDaysString());

        reminder.setActive(reminder.isActive());
        reminder.setEditAllowed(false);

        if (logEnabled) {
            Log.e("addReminder", "Reminder Hour: " + reminder.getHour() + "\nReminder Minute: " + reminder.getMinute() + "\nReminder AM_PM: " + reminder.getAMPM());
        }

        // A stored ID means an edit. In that case RemindersActivity.refreshList is raised so that
        // its onResume reloads the list and shows the edited snackbar. A new reminder instead sets
        // the two AzkarActivity flags.
        if (remindersManager.isReminderAdded(reminder.getReminderID())) {
            remindersManager.editReminder(reminder);
            RemindersActivity.refreshList = true;
        } else {
            remindersManager.addReminder(reminder);
            AzkarActivity.shouldAnimateSourceButton = false;
            AzkarActivity.reminderSaved = true;
        }

        finish();
    }

    // ====================== Update Displayed Sound Name on screen ======================= //
    private void updateDisplayed_SoundName(int selectedSoundID) {
        try {
            String name_locale = "name";
            // The plain "name" key is the fallback. Arabic and French switch to their own keys,
            // and at most one of the two checks can match.
            if (Localization.getCurrentLanguageName(this).equals(Localization.Lang_Arabic)) {
                name_locale = "name_ar";
            }

            if (Localization.getCurrentLanguageName(this).equals(Localization.Lang_French)) {
                name_locale = "name_fr";
            }

            soundFileName.setText(soundsArray.getJSONObject(selectedSoundID).getString(name_locale));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ====================== Get Updated Days String ======================= //
    private String getUpdatedDaysString() {
        // The first ID is written without a leading comma and each later one with one, so there is
        // never a trailing separator.
        String repeatDays = "";
        for (int i = 0; i < daysIDsList.size(); i++) {
            if (repeatDays.isEmpty()) {
                repeatDays += String.valueOf(daysIDsList.get(i));
            } else {
                repeatDays += "," + String.valueOf(daysIDsList.get(i));
            }
        }

        return repeatDays;
    }

    // ====================== Update Displayed Days Name on screen ======================= //
    private void updateDisplayed_DaysNames(String reminderDays) {
        String[] days = reminderDays.split(",");

        // The argument is only used to count days here. Seven entries show the all-days text, and
        // any other count builds names from daysIDsList.
        if (days.length != 7) {
            try {
                String daysName = "";

                // Pick the name key for the current app language
                String name_locale = "name";
                // Unlike the sound names, the plain key is the fallback for day names, and English
                // has its own key.
                if (Localization.getCurrentLanguageName(this).equals(Localization.Lang_English)) {
                    name_locale = "name_en";
                }
                if (Localization.getCurrentLanguageName(this).equals(Localization.Lang_French)) {
                    name_locale = "name_fr";
                }

                // Each ID indexes daysArray, and the names are joined with single spaces. For
                // example, IDs [0, 2] show the names of entries 0 and 2 as "A B". An ID outside
                // the array throws, and the catch leaves the previous text in place.
                for (int i = 0; i < daysIDsList.size(); i++) {
                    JSONObject dayObj = daysArray.getJSONObject(daysIDsList.get(i));

                    if (daysName.isEmpty()) {
                        daysName += dayObj.getString(name_locale);
                    } else {
                        daysName += " " + dayObj.getString(name_locale);
                    }
                }
                repeatDays.setText(daysName);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            repeatDays.setText(getResources().getString(R.string.allDays));
        }
    }

    @Override
    protected void onResume() {
        // This also runs right after onCreate, so the labels are rebuilt from the list that
        // readInitialData has just filled. It runs again after returning from CheckListActivity.
        super.onResume();

        // Skipped while no reminder has been parsed.
        if (reminder != null) {
            updateDisplayed_SoundName(selectedSoundID);
            // An empty list leaves the days text as it was last set.
            if (daysIDsList.size() != 0) {
                String newDays = getUpdatedDaysString();
                updateDisplayed_DaysNames(newDays);
            }
        }
    }

}
