/*
 * Registers reminder alarms with AlarmManager. scheduleAlarm aims a broadcast to AlarmReceiver,
 * carrying the reminder ID, at the reminder's next hour and minute. reScheduleAllAlarms does this
 * for each stored reminder, active or not, and is what ReScheduleService runs. This class is
 * separate from android.app.NotificationManager, which has the same simple name.
 */
package com.velvitia.utils.Reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.velvitia.model.Reminder;

import java.util.Calendar;
import java.util.List;

public class NotificationManager {
    private boolean isDebugging = false;

    public void scheduleAlarm(Context context, Reminder reminder) {
        Intent receiverIntent = new Intent(context, AlarmReceiver.class);
        receiverIntent.putExtra("reminderID", reminder.getReminderID());

        // The PendingIntent is matched by the reminder ID and the AlarmReceiver target, not by
        // extras. So the cancel below removes any alarm set earlier for this ID, and the new alarm
        // takes its place.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reminder.getReminderID(),
                receiverIntent, 0);

        // The trigger is the next moment at the reminder's hour and minute: today, or tomorrow
        // if that moment has already passed.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, reminder.getHour());
        calendar.set(Calendar.MINUTE, reminder.getMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // For example, an 18:00 reminder scheduled at 17:30 fires today. Scheduled at 18:00:00 or
        // later, it fires tomorrow, since an equal time is not after.
        if (!calendar.after(Calendar.getInstance()))
            calendar.add(Calendar.DAY_OF_MONTH, 1);

        if (isDebugging)
            Log.e("scheduleAlarm", "reminderID: " + reminder.getReminderID() + "  Hour: " +
                    reminder.getHour() + " Minute: " + reminder.getMinute());

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        // Find out what version of Android is running
        int sdkVersion = Build.VERSION.SDK_INT;

        // Below KitKat set is used, and from KitKat up to Marshmallow setExact is used. From
        // Marshmallow on, setExactAndAllowWhileIdle is used, so the alarm can also fire while the
        // device is in Doze idle mode.
        if (sdkVersion < Build.VERSION_CODES.M) {
            if (sdkVersion >= Build.VERSION_CODES.KITKAT)
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            else
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    public void reScheduleAllAlarms(Context context) {
        try {
            RemindersManager remindersManager = new RemindersManager(context);
            List<Reminder> reminderList = remindersManager.getReminders();

            // Days and the active flag are checked only when the alarm fires, so each reminder
            // here gets an alarm.
            for (int i = 0; i < reminderList.size(); i++) {
                Reminder reminder = reminderList.get(i);
                scheduleAlarm(context, reminder);
            }
        } catch (Exception e) {
            // A failure stops the loop, so later reminders stay unscheduled, and it is shown as a
            // toast with the message and cause.
            Toast.makeText(context, e.getMessage() + "\n" + e.getCause(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

}
