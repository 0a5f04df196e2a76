/*
 * Tests the database update flow against a local HTTP server. On first run, after the storage
 * question is answered, the app checks the server and opens DBUpdateActivity to download the
 * database, and the screen that asked then reports the result in a snackbar. Settings' last-check
 * row runs the same check by hand. A missing server, a corrupted file and a server lost
 * mid-download must each leave the old database in place. Later launches check again only once the
 * last check is a week old. waitFor() and hasNext() poll the app's started intents; update()
 * drives the update screen's lifecycle over its opener and reads the result through the snackbar
 * manager; snacks() catches snackbars added to a screen. The server field lets @After stop
 * whatever server a test left running.
 */
package com.velvitia.activity;

import static com.velvitia.activity.Screens.answerStorage;
import static com.velvitia.activity.Screens.firstRun;
import static com.velvitia.activity.Screens.idle;
import static com.velvitia.activity.Screens.launch;
import static com.velvitia.activity.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velvitia.R;
import com.velvitia.adapter.TabsViewPagerAdapter;
import com.velvitia.fragment.CatgsFragment;
import com.velvitia.utils.Tags;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class DBUpdateTest {

    /**
     * The translation the test expects at index 3 of Morning remembrances after the update; before
     * it that reader holds three invocations.
     */
    private static final String NEW_INVOCATION = "I am pleased with Allah as my Lord, with Islam as my religion, "
            + "and with Muhammad (peace be upon him) as my Prophet. (3 times)";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Null when no server runs; a test that stops the server itself sets it back to null, so
     * stopServer does not stop it again.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    @Test
    public void firstLaunchUpdatesTheDatabaseAndASecondCheckSaysUpToDate() throws Exception {
        server = Screens.server(new File("stubs/server/files"));
        ActivityController<MainActivity> main = firstRun("en");
        List<String> shown = new ArrayList<>();
        answerStorage(main, true);
        DBUpdateActivity update = update(main, shown);
        // After the whole download, the message shows the downloaded size equal to the full size.
        assertEquals("Downloaded 0.05/0.05 MB", text(update, R.id.dialogMsg));
        assertEquals(main.get().getString(R.string.UpdateSuccess), shown.get(0));
        assertEquals(39, BaseActivity.sharedPrefs.getInt(Tags.AppDBVersion, 0));
        assertEquals(NEW_INVOCATION, morningRemembrances(main.get())[3]);

        // The two sizes: downloaded first, then the whole file.
        DBUpdateActivity.downloadSize = 3 * 1024 * 1024;
        DBUpdateActivity.downloadProgress = 3 * 512 * 1024;
        update.showDownloadedSize(0);
        assertEquals("Downloaded 1.5/3.0 MB", text(update, R.id.dialogMsg));

        SettingsActivity settings = settings().get();
        shown = snacks(settings);
        settings.findViewById(R.id.lastCheckDateLayout).performClick();
        waitFor(shown);
        // An up-to-date database asks for no update screen, and the label shows the stored date of
        // the last check.
        assertFalse(hasNext());
        assertEquals(settings.getString(R.string.DB_UpToDate), shown.get(0));
        assertEquals(BaseActivity.sharedPrefs.getString(Tags.LastDBUpdateDate, ""), text(settings, R.id.lastCheckDate));
    }

    @Test
    public void withNoServerSettingsSaysConnectionErrorThenItsCheckUpdates() throws Exception {
        ActivityController<MainActivity> main = firstRun("en");
        answerStorage(main, true);
        idle(500);
        assertFalse(hasNext());
        ActivityController<SettingsActivity> settings = settings();
        List<String> shown = snacks(settings.get());
        settings.get().findViewById(R.id.lastCheckDateLayout).performClick();
        waitFor(shown);
        assertEquals(settings.get().getString(R.string.ConnectionError), shown.remove(0));
        // A failed check leaves the label at Never, since no check has succeeded yet.
        assertEquals(settings.get().getString(R.string.label_Never), text(settings.get(), R.id.lastCheckDate));

        server = Screens.server(new File("stubs/server/files"));
        settings.get().findViewById(R.id.lastCheckDateLayout).performClick();
        update(settings, shown);
        assertEquals(settings.get().getString(R.string.UpdateSuccess), shown.get(0));
        assertEquals(39, BaseActivity.sharedPrefs.getInt(Tags.AppDBVersion, 0));
    }

    @Test
    public void aCorruptedFileOrAFailedDownloadKeepsTheOldDatabase() throws Exception {
        // The served files are copied into a temporary folder, so corrupting them does not touch
        // the shared stubs.
        File root = temp.newFolder("files");
        for (String name : new String[]{"info.properties", "db/hisnii.sqlite"}) {
            new File(root, name).getParentFile().mkdirs();
            Files.copy(new File("stubs/server/files", name).toPath(), new File(root, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        server = Screens.server(root);
        ActivityController<MainActivity> main = firstRun("en");
        List<String> shown = new ArrayList<>();
        answerStorage(main, true);
        // The info (and its md5) has been sent; the file gets corrupted before the download.
        waitFor(shown);
        try (RandomAccessFile file = new RandomAccessFile(new File(root, "db/hisnii.sqlite"), "rw")) {
            // Four bytes written at offset 4096 change the file's contents, so it no longer
            // matches the md5 already sent.
            file.seek(4096);
            file.write(new byte[]{1, 2, 3, 4});
        }
        update(main, shown);
        assertEquals(main.get().getString(R.string.UpdateFail), shown.get(0));
        // A default of 38 makes the check pass whether the version key is unset or still holds 38.
        assertEquals(38, BaseActivity.sharedPrefs.getInt(Tags.AppDBVersion, 38));
        assertEquals(3, morningRemembrances(main.get()).length);

        // The server goes down once the info has been sent.
        ActivityController<SettingsActivity> settings = settings();
        shown = snacks(settings.get());
        settings.get().findViewById(R.id.lastCheckDateLayout).performClick();
        waitFor(shown);
        // Stopping the server right after the info is served makes the download itself fail.
        server.stop(0);
        server = null;
        update(settings, shown);
        assertEquals(settings.get().getString(R.string.UpdateFail), shown.get(0));
        assertEquals(38, BaseActivity.sharedPrefs.getInt(Tags.AppDBVersion, 38));
    }

    @Test
    public void aLaterLaunchChecksOnlyOnceTheLastCheckIsAWeekOld() throws Exception {
        server = Screens.server(new File("stubs/server/files"));
        answerStorage(firstRun("en"), true);
        waitFor(new ArrayList<String>());
        // The update screen asked for by the first run is taken off the queue, so the relaunches
        // below start from an empty one.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        long week = 7L * 24 * 60 * 60 * 1000;
        // A last check made one hour less than a week ago must not trigger a check or change the
        // stored time.
        long lastCheck = System.currentTimeMillis() - week + 60 * 60 * 1000;
        BaseActivity.sharedPrefs.edit().putLong(Tags.LastDBUpdateDateInMillis, lastCheck).commit();
        relaunch();
        assertFalse(hasNext());
        assertEquals(lastCheck, BaseActivity.sharedPrefs.getLong(Tags.LastDBUpdateDateInMillis, 0));

        // A check exactly a week old must ask for the update screen on the next launch.
        BaseActivity.sharedPrefs.edit().putLong(Tags.LastDBUpdateDateInMillis, System.currentTimeMillis() - week).commit();
        relaunch();
        assertEquals(DBUpdateActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    // Waits for the info check to answer: an update screen asked for, or a snackbar.
    private static void waitFor(List<String> shown) {
        // Polls for up to 750 idles of 20 ms, ending early on either outcome.
        for (int i = 0; i < 750 && !hasNext() && shown.isEmpty(); i++) idle(20);
    }

    // A screen of the app asked for (the storage question's system intent has no component).
    private static boolean hasNext() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (next != null && next.getComponent() == null) {
            // Intents without a component are consumed and skipped one by one until an app screen
            // or nothing is left.
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return hasNext();
        }
        return next != null;
    }

    // The update screen shows over the one that asked (paused); once it finishes, that one resumes and tells the result.
    private static DBUpdateActivity update(ActivityController<? extends Activity> opener, List<String> shown) throws Exception {
        // The opener is paused only once the update screen has been asked for, then that screen is
        // created and idled until it finishes, for at most 250 steps.
        for (int i = 0; i < 750 && !hasNext(); i++) idle(20);
        opener.pause();
        ActivityController<DBUpdateActivity> update = next(DBUpdateActivity.class);
        for (int i = 0; i < 250 && !update.get().isFinishing(); i++) idle(20);
        update.pause();
        opener.resume();
        // The opener's result snackbar is read as it resumes, before the update screen is stopped.
        shown.add(resumeSnack());
        update.stop();
        return update.get();
    }

    // A snackbar shown while a screen resumes never reaches the view tree under Robolectric: it is read from the
    // support library's snackbar manager.
    private static String resumeSnack() throws Exception {
        // The manager's getInstance is not public, so it is reached by reflection.
        Method instance = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredMethod("getInstance");
        instance.setAccessible(true);
        // The one shown last waits as next while one left over from a test before goes.
        Object record = field(instance.invoke(null), "nextSnackbar");
        if (record == null) record = field(instance.invoke(null), "currentSnackbar");
        Object callback = ((WeakReference<?>) field(record, "callback")).get();
        // The callback is an inner class of Snackbar; its this$0 field holds the Snackbar whose
        // view carries the text.
        View bar = ((Snackbar) field(callback, "this$0")).getView();
        return ((TextView) bar.findViewById(R.id.snackbar_text)).getText().toString();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not at its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    // The drawer's Settings item.
    private static ActivityController<SettingsActivity> settings() {
        // openSettings is called statically, then the Settings screen it asked for is created.
        MainActivity.openSettings();
        return next(SettingsActivity.class);
    }

    private static void relaunch() {
        launch();
        next(MainActivity.class);
        // Gives a relaunch up to 250 idles to ask for a screen, such as the update screen.
        for (int i = 0; i < 250 && !hasNext(); i++) idle(20);
    }

    // Tab Adhkar, Morning, Morning remembrances: the reader's invocations (its swipe hint shows over it the first time).
    private static String[] morningRemembrances(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tabsLayout)).getTabAt(1).select();
        idle(100);
        CatgsFragment tab = (CatgsFragment) ((TabsViewPagerAdapter) MainActivity.viewPager.getAdapter()).getItem(1);
        click(tab.getView(), 0);
        click(next(SubCatgsActivity.class).get().findViewById(R.id.recyclerview), 1);
        next(AzkarActivity.class);
        idle(400);
        // The swipe hint started over the reader is created, so it does not stay as the next
        // started screen.
        next(SwipeHintDialogActivity.class);
        String[] texts = new String[AzkarActivity.azkarList.size()];
        // The texts are read from the reader's static list rather than from its views.
        for (int i = 0; i < texts.length; i++) texts[i] = AzkarActivity.azkarList.get(i).getTranslation();
        return texts;
    }

    private static void click(View list, int position) {
        RecyclerView recycler = (RecyclerView) list;
        // The list is measured and laid out at 480 by 800 px first, because only laid-out rows
        // have a view holder to click.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cellBKG).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // The snackbars that the screen shows from now on (some stay for less than an idle here).
    private static List<String> snacks(Activity screen) {
        final List<String> shown = new ArrayList<>();
        ((ViewGroup) screen.findViewById(R.id.coordinatorLayout)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                TextView text = (TextView) child.findViewById(R.id.snackbar_text);
                if (text != null) shown.add(text.getText().toString());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return shown;
    }
}
