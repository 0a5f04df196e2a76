/*
 * Handles a reminder alarm. onReceive takes the reminderID extra set by
 * NotificationManager.scheduleAlarm and finds that reminder in the list stored by
 * RemindersManager. It shows a notification only if the reminder is active, today is one of its
 * days, and the current hour and minute equal its own. A found reminder is scheduled again whether
 * or not it notified, so each stored reminder fires daily and the day check filters out the other
 * days. An ID that is not stored ends handling with no notification and no new alarm. Tapping the
 * notification opens SplashActivity with the reminder ID and its short title.
 */
package com.velvitia.utils.Reminders;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.velvitia.R;
import com.velvitia.activity.SplashActivity;
import com.velvitia.database.HisniiDB;
import com.velvitia.model.Reminder;
import com.velvitia.utils.Localization;
import com.velvitia.utils.Tags;
import com.velvitia.utils.WakeLocker;

import java.util.Calendar;
import java.util.List;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    /**
     * Holds the first stored reminder whose ID matches, from the lookup until the notification and
     * rescheduling steps.
     */
    private Reminder currentReminder;
    private boolean isDebugging = false;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (isDebugging) Log.e("AlarmReceiver", "onReceive(): Called");

        try {
            // getExtras() returns null for an intent without extras, so this line throws and
            // handling ends in the catch.
            int reminderID = intent.getExtras().getInt("reminderID");
            if (isDebugging) Log.e("AlarmReceiver", "reminderID: " + reminderID);

            //Find Received Reminder Data
            RemindersManager remindersManager = new RemindersManager(context);
            List<Reminder> reminderList = remindersManager.getReminders();

            boolean reminderFound = false;
            for (int i = 0; i < reminderList.size(); i++) {
                Reminder reminder = reminderList.get(i);
                if (reminder.getReminderID() == reminderID) {
                    currentReminder = reminder;
                    reminderFound = true;
                }
                if (reminderFound) break;
            }

            if (reminderFound) {
                Calendar calendar = Calendar.getInstance();
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                int currentMinute = calendar.get(Calendar.MINUTE);
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; the day ids run from 0 for
                // Saturday to 6 for Friday (RepeatDays.json), hence the % 7.
                int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) % 7;

                if (isDebugging) {
                    Log.e("Calendar", "Current Hour: " + currentHour);
                    Log.e("Calendar", "Current Minute: " + currentMinute);
                    Log.e("Calendar", "Current DayOfWeek: " + currentDayOfWeek);
                    Log.e("Recieved Reminder Data", "Reminder Hour: " + currentReminder.getHour() + "\nReminder Minute: " + currentReminder.getMinute() +
                            "\nReminder AM_PM: " + currentReminder.getAMPM() + "\nReminder Days: " + currentReminder.getDays());
                }

                // days is a string, and this is a substring test; for example, Saturday is 0, which
                // "0,1,2,3,4,5,6" contains. getHour is compared with HOUR_OF_DAY, so it must be
                // 0–23, and AMPM is not used.
                if (currentReminder.isActive() &&
                        currentReminder.getDays().contains(currentDayOfWeek + "") &&
                        currentReminder.getHour() == currentHour &&
                        currentReminder.getMinute() == currentMinute
                ) {
                    //Refactoring the ringTone
                    Uri soundUri;
                    // Sound id 0 means the system default notification sound. Any other id uses
                    // the reminder's sound file name as a raw resource.
                    if (currentReminder.getSoundID() == 0) {
                        //Using Default Sound
                        soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    } else {
                        //Using Custom Sound
                        String soundFileName = currentReminder.getSoundFileName();
                        if (isDebugging) Log.e("soundUri", "soundFileName: " + soundFileName);
                        // Raw resources are looked up by name without extension, so only the text
                        // before the first dot is kept, e.g. "bell.mp3" becomes "bell".
                        String soundFileName_without_Extention = soundFileName.split("\\.")[0];
                        if (isDebugging)
                            Log.e("soundUri", "soundFileName_without_Extention: " + soundFileName_without_Extention);
                        // getIdentifier returns 0 when no raw resource has that name, and the URI
                        // is then built with 0.
                        int sound = context.getResources().getIdentifier(soundFileName_without_Extention, "raw", context.getPackageName());
                        soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + sound);
                    }
                    //Refactoring Reminder Title
                    HisniiDB database = new HisniiDB(context);
                    // The full localized title is the notification text. The next line keeps only
                    // the part before the first U+060C character, as the ticker and as the title
                    // passed to SplashActivity.
                    String reminderTitle = database.getReminderTitles(Localization.getCurrentLanguageName(context), reminderID);
                    String reminderTicker = database.getReminderTitles(Localization.getCurrentLanguageName(context), reminderID).split("\u060c")[0];

                    WakeLocker.acquire(context);
                    Intent notificationIntent = new Intent(context, SplashActivity.class);
                    notificationIntent.putExtra(Tags.Started_By_Reminder, true);
                    notificationIntent.putExtra(Tags.ReminderID, reminderID);
                    notificationIntent.putExtra(Tags.CatgTitle, reminderTicker);

                    // Using the reminder ID as the request code keeps one PendingIntent per
                    // reminder, and FLAG_UPDATE_CURRENT replaces its extras with this intent's.
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            context, reminderID, notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    Notification notification = builder.setContentTitle(context.getResources().getString(R.string.app_name))
                            .setContentText(reminderTitle)
                            .setTicker(reminderTicker)
                            .setSmallIcon(R.drawable.ic_velvitia_notification)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                            .setSound(soundUri)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .build();

                    // The fully qualified name is needed because this package has its own
                    // NotificationManager, which is used below.
                    android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The reminder ID is the notification ID, so a new notification for the same
                    // reminder replaces the one before it.
                    notificationManager.notify(reminderID, notification);
                    WakeLocker.release();
                }

                // Rescheduling runs before onReceive returns, as the process may be killed after
                // it; the moment that fired has passed, so scheduleAlarm sets the next day's.
                NotificationManager notificationManager = new NotificationManager();
                // For example, a reminder with days "1,3" firing on Saturday (DAY_OF_WEEK 7, id 0)
                // shows nothing but still gets tomorrow's alarm.
                notificationManager.scheduleAlarm(context, currentReminder);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
