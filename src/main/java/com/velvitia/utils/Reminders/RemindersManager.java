/*
 * Keeps the user's reminders as one JSON array in the private preferences file "Reminders_File"
 * under the key "Reminders", read and written whole with Gson. Each change reads the full list
 * with getReminders, changes it in memory and writes it back with saveReminders. Add and edit then
 * schedule the reminder's alarm through NotificationManager, while remove only rewrites the list.
 * Reminders are matched by ID, and the loops stop at the first match.
 */
package com.velvitia.utils.Reminders;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.velvitia.model.Reminder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class RemindersManager {

    private final String REMINDERS = "Reminders";
    private final String PREFS_NAME = "Reminders_File";
    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor editor;
    private NotificationManager notificationManager;

    private Context context;

    public RemindersManager(Context context) {
        this.context = context;
        this.sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.notificationManager = new NotificationManager();
    }

    /**
     * Gives an empty list when nothing is stored. Arrays.asList returns a fixed-size view, so it
     * is copied into an ArrayList that add and remove can change.
     */
    public ArrayList<Reminder> getReminders() {
        List<Reminder> reminders = new ArrayList<>();

        if (sharedPrefs.contains(REMINDERS)) {
            String jsonReminders = sharedPrefs.getString(REMINDERS, null);

            Gson gson = new Gson();
            Reminder[] remindersData = gson.fromJson(jsonReminders, Reminder[].class);

            reminders = Arrays.asList(remindersData);
            reminders = new ArrayList<>(reminders);

        }

        return (ArrayList<Reminder>) reminders;
    }

    /**
     * IDs are not checked, so adding an ID already stored appends a second entry. Edit, remove and
     * AlarmReceiver all stop at the first match and never reach that entry. isReminderAdded can
     * test for an ID beforehand.
     */
    public boolean addReminder(Reminder reminder) {
        boolean added = false;

        List<Reminder> reminders = getReminders();
        if (reminders == null) {
            reminders = new ArrayList<>();
        }

        added = reminders.add(reminder);

        if (added) {
            saveReminders(reminders);
            notificationManager.scheduleAlarm(context, reminder);
        }

        return added;
    }

    public boolean editReminder(Reminder reminderToEdit) {
        boolean edited = false;

        List<Reminder> reminders = getReminders();
        if (reminders != null) {
            for (int i = 0; i < reminders.size(); i++) {
                Reminder reminderObj = reminders.get(i);

                if (reminderObj.getReminderID() == reminderToEdit.getReminderID()) {
                    reminders.set(i, reminderToEdit);
                    edited = true;
                }

                if (edited) break;
            }
        }

        if (edited) {
            saveReminders(reminders);
            // scheduleAlarm first cancels the alarm set for this ID, so a changed time replaces
            // the old alarm instead of adding one.
            notificationManager.scheduleAlarm(context, reminderToEdit);
        }

        return edited;
    }

    /**
     * Only the stored list changes here. An alarm already set for this ID still fires, and
     * AlarmReceiver then finds no reminder, so it neither notifies nor schedules again.
     */
    public boolean removeReminder(Reminder reminder) {
        boolean removed = false;

        List<Reminder> reminders = getReminders();
        if (reminders != null) {
            for (int i = 0; i < reminders.size(); i++) {
                Reminder reminderObj = reminders.get(i);
                if (reminderObj.getReminderID() == reminder.getReminderID()) {
                    Reminder removedReminder = reminders.remove(i);
                    if (removedReminder.getReminderID() == reminder.getReminderID())
                        removed = true;
                }

                if (removed) break;
            }
        }

        if (removed) {
            saveReminders(reminders);
        }

        return removed;
    }

    /**
     * apply() writes to disk in the background but updates the in-memory preferences at once, so
     * the next getReminders already sees the new list.
     */
    public void saveReminders(List<Reminder> reminders) {
        editor = sharedPrefs.edit();

        Gson gson = new Gson();
        String jsonReminders = gson.toJson(reminders);

        editor.putString(REMINDERS, jsonReminders);
        editor.apply();
    }

    public boolean isReminderAdded(int reminderID) {
        boolean isReminderAdded = false;

        List<Reminder> reminders = getReminders();

        for (int i = 0; i < reminders.size(); i++) {
            Reminder reminder = reminders.get(i);
            if (reminder.getReminderID() == reminderID) {
                isReminderAdded = true;
            }

            if (isReminderAdded) break;
        }

        return isReminderAdded;
    }

    /**
     * Adds the default Morning and Evening reminders
     */
    public void addBasicReminders() {
        //Adding Morning Athkar reminder
        Reminder morningReminder = new Reminder();
        // Hours run 0–23 because AlarmReceiver compares them with HOUR_OF_DAY, so 6 here and 18
        // below mean morning and evening. The AM/PM value is stored, but AlarmReceiver does not
        // read it.
        morningReminder.setReminderID(10);
        morningReminder.setHour(6);
        morningReminder.setMinute(0);
        morningReminder.setAMPM(Calendar.AM);
        // All seven day ids, so the reminder can show every day.
        morningReminder.setDays("0,1,2,3,4,5,6");
        morningReminder.setSoundID(0);              //0 -> Default Notification Sound
        morningReminder.setRootCatgID(200);
        morningReminder.setRootCatg_IconName("Azkar_9.pdf");
        morningReminder.setActive(true);
        morningReminder.setEditAllowed(false);
        // Every call adds and schedules both reminders again, even when IDs 10 and 12 are already
        // stored.
        addReminder(morningReminder);

        //Adding Evening Athkar Reminder
        Reminder eveningReminder = new Reminder();
        eveningReminder.setReminderID(12);
        eveningReminder.setHour(18);
        eveningReminder.setMinute(0);
        eveningReminder.setAMPM(Calendar.PM);
        eveningReminder.setDays("0,1,2,3,4,5,6");
        eveningReminder.setSoundID(0);              //0 -> Default Notification Sound
        eveningReminder.setRootCatgID(200);
        eveningReminder.setRootCatg_IconName("Azkar_11.pdf");
        eveningReminder.setActive(true);
        eveningReminder.setEditAllowed(false);
        addReminder(eveningReminder);
    }


}
