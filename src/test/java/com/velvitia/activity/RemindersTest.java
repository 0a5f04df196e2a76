/*
 * Drives the reminder screens and their alarms under Robolectric: the list, the add/edit screen
 * and its check lists, the alarm receiver and the notification it posts, and the rescheduling
 * service started at boot. Time is simulated. clock moves the JVM's default time zone so that
 * Calendar reads a chosen wall time, and shifts each scheduled alarm so it keeps its wall moment.
 * fire builds on clock to jump to an alarm, fire it and record the time in firedAt. Reminders are
 * read back from storage through RemindersManager with stored, and restoreClock puts the real zone
 * back after each test.
 */
package com.velvitia.activity;

import static com.velvitia.activity.Screens.frames;
import static com.velvitia.activity.Screens.idle;
import static com.velvitia.activity.Screens.mainScreen;
import static com.velvitia.activity.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velvitia.R;
import com.velvitia.model.Reminder;
import com.velvitia.utils.Reminders.ReScheduleService;
import com.velvitia.utils.Reminders.RemindersManager;
import com.velvitia.utils.Tags;

import java.util.ArrayList;
import java.util.Arrays;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * The wall time, as "Thu 09:01", at which the last fire call fired its alarm; it is static
     * because fire is static, and each call overwrites it.
     */
    private static String firedAt;
    /**
     * The zone in force before this test moves the clock, read when JUnit builds the instance for
     * the test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void newProcess() { // a phone starts the app's process afresh; the JVM keeps these from the test before
        RemindersActivity.isEditAllowed = false;
    }

    /**
     * clock replaces the JVM's default zone; without this the next test in the same JVM would
     * start with a shifted "now".
     */
    @After
    public void restoreClock() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void listTogglesEditsAndDeletesRemindersAndShowsHowToAddOne() {
        MainActivity main = mainScreen("en");
        Reminder added = new Reminder(); // as the reader's bell stores one for "Supplications of the prophets"
        added.setReminderID(21);
        added.setHour(20);
        added.setMinute(30);
        // Hour 20 with AMPM 1 is listed as "08:30 PM", third after the two reminders the app set
        // up itself (IDs 10 and 12 below).
        added.setAMPM(1);
        new RemindersManager(main).addReminder(added);
        ActivityController<RemindersActivity> reminders = openReminders(main);
        ListView list = (ListView) reminders.get().findViewById(R.id.listView);
        assertEquals(Arrays.asList("06:00 AM Morning", "06:00 PM Evening", "08:30 PM From the Quran"), rows(list));
        // Row 1 is the evening reminder, ID 12; its switch writes the inactive state to storage.
        list.getChildAt(1).findViewById(R.id.rSwitch).performClick();
        idle(10);
        assertFalse(stored(12).isActive());

        reminders.get().findViewById(R.id.btnEdit).performClick();
        idle(10);
        // In edit mode a tap on row 0, the morning reminder with ID 10, opens it in the add/edit
        // screen; the list is paused and stopped by hand, as Android would do when it is covered.
        list.getChildAt(0).findViewById(R.id.cellBKG).performClick();
        reminders.pause().stop();
        ActivityController<ReminderAddEditActivity> edit = next(ReminderAddEditActivity.class);
        TimePicker picker = (TimePicker) edit.get().findViewById(R.id.timePicker);
        assertEquals(Arrays.asList(6, 0, "Every day", "Default"), Arrays.asList(picker.getHour(), picker.getMinute(),
                text(edit.get(), R.id.repeatDays), text(edit.get(), R.id.soundFileName)));
        picker.setHour(7);
        picker.setMinute(15);
        ActivityController<CheckListActivity> sounds = checkList(edit, R.id.soundsLayout);
        // Sound position 2 is stored as reminder_tone_2.mp3 once the reminder is saved.
        tap(sounds, 2);
        back(sounds, edit);
        edit.get().findViewById(R.id.btnSave).performClick();
        // Restarting the list shows the edited time and a snackbar that reports the edit.
        reminders.restart().resume();
        assertEquals(main.getString(R.string.reminderEdited_Successfully), snackbar(reminders.get()));
        assertEquals("reminder_tone_2.mp3", stored(10).getSoundFileName());

        reminders.get().findViewById(R.id.btnEdit).performClick();
        idle(10);
        // The evening row shows no delete icon in edit mode, while the added reminder at row 2
        // does.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.deleteIcon).getVisibility());
        View row = list.getChildAt(2);
        row.findViewById(R.id.deleteIcon).performClick();
        // Runs a second of frames so that whatever the icon tap started settles before the delete
        // button is tapped.
        frames(list);
        row.findViewById(R.id.btn_delete).performClick();
        // The call at time 0 sets the animation's start; the call at 1000 ms carries it past its
        // end if it lasts no longer than that, and the idle below then lets the removal go
        // through.
        row.getAnimation().getTransformation(0, new Transformation()); // Robolectric draws no frames
        row.getAnimation().getTransformation(1000, new Transformation());
        idle(10);
        assertEquals(Arrays.asList("07:15 AM Morning", "06:00 PM Evening"), rows(list));
        assertNull(stored(21));

        // Adding from the list only opens a dialog that explains how to add a reminder.
        reminders.get().findViewById(R.id.btnAdd).performClick();
        ReminderDialogActivity dialog = next(ReminderDialogActivity.class).get();
        assertEquals(main.getString(R.string.label_ReminderHowTo), text(dialog, R.id.dialogMsg));
        dialog.findViewById(R.id.btnOK).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void reminderAddedFromTheReaderFiresOnItsChosenDaysAndOpensTheReader() throws Exception {
        MainActivity main = mainScreen("en");
        ((TabLayout) main.findViewById(R.id.tabsLayout)).getTabAt(1).select();
        idle(100);
        // find takes the RecyclerView that is shown, so the row tapped belongs to tab 1's page and
        // not to a neighbouring page the pager keeps.
        find(main.findViewById(R.id.viewpager), RecyclerView.class).getChildAt(0).findViewById(R.id.cellBKG).performClick();
        SubCatgsActivity morning = next(SubCatgsActivity.class).get();
        idle(100);
        find(morning.getWindow().getDecorView(), RecyclerView.class).getChildAt(0).findViewById(R.id.cellBKG).performClick();
        ActivityController<AzkarActivity> reader = next(AzkarActivity.class);
        // Thursday 09:00 on the wall clock, set before the reminder exists, so its first alarm
        // falls the same day at 09:01.
        clock(thursdayAt(9, 0));
        reader.get().findViewById(R.id.btnAddReminder).performClick();
        ActivityController<ReminderAddEditActivity> edit = next(ReminderAddEditActivity.class);
        assertEquals(Arrays.asList("Morning ، Upon waking up", "Every day", "Default"), Arrays.asList(text(edit.get(),
                R.id.reminderTitles), text(edit.get(), R.id.repeatDays), text(edit.get(), R.id.soundFileName)));

        TimePicker picker = (TimePicker) edit.get().findViewById(R.id.timePicker);
        picker.setHour(9);
        picker.setMinute(1);
        ActivityController<CheckListActivity> days = checkList(edit, R.id.repeatDaysLayout);
        for (int day = 1; day <= 6; day++) if (day != 5) tap(days, day); // keeps Saturday (0) and Thursday (5)
        back(days, edit);
        // Only the days left ticked are listed, in list order.
        assertEquals("Saturday Thursday", text(edit.get(), R.id.repeatDays));

        List<DataSource> previews = new ArrayList<>();
        // Records each preview's data source and reports every source as 500 ms long with no
        // preparation delay, so the previews start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            previews.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        ActivityController<CheckListActivity> sounds = checkList(edit, R.id.soundsLayout);
        tap(sounds, 0);
        // Position 0 is the system's default notification sound.
        assertEquals(DataSource.toDataSource(main, Settings.System.DEFAULT_NOTIFICATION_URI), previews.get(0));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(CheckListActivity.mediaPlayer).getState());
        tap(sounds, 1); // plays the asset audio/reminder_tone_1.mp3 (the host's JVM may refuse to close its descriptor)
        assertEquals(2, previews.size());
        // selectedSoundID holds the adapter position of the sound tapped last.
        assertEquals(1, ReminderAddEditActivity.selectedSoundID);
        back(sounds, edit);
        assertEquals("Tone 1", text(edit.get(), R.id.soundFileName));
        edit.get().findViewById(R.id.btnSave).performClick();
        assertTrue(edit.get().isFinishing());
        // Pausing and resuming the reader stands for the return from the closed edit screen, which
        // then shows the saved snackbar.
        reader.pause().resume();
        assertEquals(main.getString(R.string.reminderSaved_Successfully), snackbar(reader.get()));
        // A second add for the same item is refused with a snackbar whose action opens the
        // reminders list.
        reader.get().findViewById(R.id.btnAddReminder).performClick();
        assertEquals(main.getString(R.string.ReminderAlreadyAdded), snackbar(reader.get()));
        reader.get().findViewById(R.id.snackbar_action).performClick();
        RemindersActivity reminders = next(RemindersActivity.class).get();
        idle(10);
        // The new reminder is third in the list, after the two the app set up.
        assertEquals("09:01 AM Morning", rows((ListView) reminders.findViewById(R.id.listView)).get(2));

        // The reminder's ID is 13, the same number the reader later receives as its CatgID; firing
        // on Thursday at 09:01 posts a notification whose sound is the chosen tone's raw resource.
        Notification thursday = fire(13);
        assertEquals(Arrays.asList("Thu 09:01", "Hisnii", "Morning ، Upon waking up", "android.resource://com.velvitia/" + R.raw.reminder_tone_1),
                Arrays.asList(firedAt, thursday.extras.getString(Notification.EXTRA_TITLE),
                        thursday.extras.getString(Notification.EXTRA_TEXT), thursday.sound.toString()));

        // Tapping the notification starts the splash screen, which goes on to the main screen,
        // which then opens the reader.
        thursday.contentIntent.send();
        next(SplashActivity.class);
        next(MainActivity.class);
        assertEquals(13, readerOpened().getIntent().getIntExtra(Tags.CatgID, 0));

        // The alarm has been set again for Friday 09:01; Friday is not ticked, so that firing
        // posts nothing and the next one is Saturday, which does post.
        assertNull(fire(13));
        assertEquals("Fri 09:01", firedAt);
        assertEquals("Morning ", fire(13).tickerText);
        assertEquals("Sat 09:01", firedAt);
    }

    @Test
    public void onlyStoredActiveRemindersPostAndABootSetsTheirAlarmsAgain() {
        // Runs without any screen, with RemindersManager on the application context alone.
        Context app = RuntimeEnvironment.getApplication();
        RemindersManager manager = new RemindersManager(app);
        // At Thursday 05:30 the morning reminder's first alarm is the same day at 06:00.
        clock(thursdayAt(5, 30));
        manager.addBasicReminders();
        Notification morning = fire(10);
        assertEquals("Thu 06:00", firedAt);
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, morning.sound);

        Reminder evening = stored(12);
        // An inactive reminder keeps its alarm, which fires at 18:00 and posts nothing.
        evening.setActive(false);
        manager.editReminder(evening);
        assertNull(fire(12));
        assertEquals("Thu 18:00", firedAt);

        // After removal the morning alarm still fires once, at Friday 06:00, posts nothing and is
        // not set again, which leaves only the evening alarm.
        manager.removeReminder(stored(10));
        assertNull(fire(10));
        assertEquals("Fri 06:00", firedAt);
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size()); // the evening one's; 10 is gone

        alarms().cancel(alarm(12).operation); // a reboot clears the alarms
        // The app answers BOOT_COMPLETED by starting ReScheduleService; Robolectric only records
        // that start, so the test runs the service itself.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(10);
        Intent service = shadowOf((android.app.Application) app).getNextStartedService();
        assertEquals(ReScheduleService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ReScheduleService.class, service).create().startCommand(0, 1);
        // The evening alarm is back for Friday 18:00 and still posts nothing, because the reminder
        // stays inactive.
        assertNull(fire(12));
        assertEquals("Fri 18:00", firedAt);
    }

    @Test
    public void aFiredReminderIsSetForTheNextDayBeforeItsReceiverReturns() {
        clock(thursdayAt(5, 30));
        new RemindersManager(RuntimeEnvironment.getApplication()).addBasicReminders();
        // One second after the morning alarm's moment, when a real alarm would be delivered.
        clock(thursdayAt(6, 0) + 1000);
        shadowOf(alarms()).fireAlarm(alarm(10));
        ShadowLooper.idleMainLooper(); // the process may be killed from here on
        // Formatted in the moved default zone, the next alarm already reads Friday 06:00 after
        // only the main-thread work that was due has run.
        assertEquals("Fri 06:00", new SimpleDateFormat("EEE HH:mm", Locale.US).format(new Date(alarm(10).triggerAtTime)));
    }

    /** The phone's clock. java.util.Calendar reads the JVM's, so a time zone offset moves "now" to the given wall
     *  time; the alarms set so far move with it, to stay at their moment. */
    private static void clock(long wall) {
        // before is the shift now in force and after is the shift that makes local time read wall.
        // For example, with real time 10:00 UTC, before 0 and wall Thursday 09:00 two days later,
        // after is 47 h in ms; an int holds about 24.8 days.
        int before = offset(), after = (int) (wall - System.currentTimeMillis());
        TimeZone.setDefault(new SimpleTimeZone(after, "clock"));
        // An alarm's wall time is its trigger plus the offset, so trigger + before − after keeps
        // it: with before 0 and after 47 h, an alarm at 06:00 wall moves 47 h earlier in real time
        // and still reads 06:00.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms())
            alarms().setExact(alarm.type, alarm.triggerAtTime + before - after, alarm.operation);
    }

    private static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The shift, in ms, that clock has put in force.
     */
    private static int offset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    /**
     * The phone's wall time as millis counted as if in UTC, the same scale as thursdayAt and as an
     * alarm trigger plus offset.
     */
    private static long wallNow() {
        return System.currentTimeMillis() + offset();
    }

    /**
     * Built on a UTC calendar so the value is on the scale clock expects: a Thursday in the week
     * seven days from today, so 1 to 13 days ahead of the real clock.
     */
    private static long thursdayAt(int hour, int minute) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.add(Calendar.DAY_OF_MONTH, 7);
        c.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static String now() {
        // Formats in the default zone that clock has set, so the result is the phone's wall time.
        return new SimpleDateFormat("EEE HH:mm", Locale.US).format(new Date());
    }

    /** Lets time run to the reminder's alarm, fires it and runs the receiver's follow-up; returns what it posted. */
    private static Notification fire(int reminderID) {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.cancelAll();
        // Moves to one second past the alarm's wall time, or one second past now if the alarm is
        // already due, so the clock never runs back.
        clock(Math.max(wallNow(), alarm(reminderID).triggerAtTime + offset()) + 1000);
        shadowOf(alarms()).fireAlarm(alarm(reminderID));
        ShadowLooper.idleMainLooper();
        firedAt = now();
        // Notifications are posted under the reminder ID; cancelAll above makes null here mean
        // that this firing posted nothing.
        Notification posted = shadowOf(notifications).getNotification(reminderID);
        // The wall clock and the looper's own time both move 70 s, so work the receiver posted
        // with a delay of up to that runs before the caller looks again.
        clock(wallNow() + 70000);
        ShadowLooper.idleMainLooper(70, TimeUnit.SECONDS);
        return posted;
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm(int reminderID) {
        // Matches on the reminderID extra of the alarm's PendingIntent; -1 never equals an ID used
        // here, and when no alarm matches, the test fails.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("reminderID", -1) == reminderID) return alarm;
        throw new AssertionError("no alarm for " + reminderID);
    }

    /** Passes over a database update that a stand-in server of another test may offer meanwhile. */
    private static AzkarActivity readerOpened() {
        // Up to 100 rounds with 50 ms of idling between them; each round drops started activities
        // other than the reader.
        for (int i = 0; i < 100; i++, idle(50)) {
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null
                    && !started.getComponent().getClassName().equals(AzkarActivity.class.getName()))
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // started is non-null only where the loop stopped at the reader, which peek leaves
            // queued for next.
            if (started != null) return next(AzkarActivity.class).get();
        }
        throw new AssertionError();
    }

    /**
     * Reads the reminders afresh from storage on each call; null means the reminder is absent, as
     * after a delete.
     */
    private static Reminder stored(int id) {
        for (Reminder r : new RemindersManager(RuntimeEnvironment.getApplication()).getReminders())
            if (r.getReminderID() == id) return r;
        return null;
    }

    private static ActivityController<RemindersActivity> openReminders(MainActivity main) {
        // nav_item_0 is the drawer's reminders item.
        Screens.drawerItem(main, R.id.nav_item_0);
        ActivityController<RemindersActivity> reminders = next(RemindersActivity.class);
        idle(10);
        return reminders;
    }

    /**
     * Opens the check list behind a row of the add/edit screen; the edit screen is paused and
     * stopped as a covered screen would be, and back must restart it later.
     */
    private static ActivityController<CheckListActivity> checkList(ActivityController<ReminderAddEditActivity> edit, int row) {
        edit.get().findViewById(row).performClick();
        edit.pause().stop();
        ActivityController<CheckListActivity> list = next(CheckListActivity.class);
        idle(10);
        return list;
    }

    /**
     * Back finishes the list; destroying it and restarting the edit screen lets the edit screen
     * show the choice made.
     */
    private static void back(ActivityController<CheckListActivity> list, ActivityController<ReminderAddEditActivity> edit) {
        list.get().onBackPressed();
        list.pause().stop().destroy();
        edit.restart().resume();
    }

    /** Taps the list's row at the adapter position (the list has a header row). */
    private static void tap(ActivityController<CheckListActivity> list, int position) {
        ((ListView) list.get().findViewById(R.id.listView)).getChildAt(position + 1).findViewById(R.id.cellBKG).performClick();
        idle(10);
    }

    /**
     * Each row reads as time, AM/PM and title, such as "06:00 AM Morning"; trimming drops spaces
     * around a title such as the "Morning " seen in the ticker text.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.time)).getText() + " " + ((TextView) row.findViewById(R.id.AM_PM)).getText()
                    + " " + ((TextView) row.findViewById(R.id.title)).getText().toString().trim());
        }
        return rows;
    }

    private static String snackbar(android.app.Activity activity) {
        // Lets posted work run before the snackbar's text view is looked up.
        idle(10);
        return text(activity, R.id.snackbar_text);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T> T find(View v, Class<T> c) {
        // Depth-first search that returns the first view of the class that is shown, so hidden
        // pager pages are passed over; null if there is none.
        if (c.isInstance(v) && v.isShown()) return c.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null) return t;
        }
        return null;
    }
}
