/*
 * Walks the app's start-up: the first run through the language screen, later runs through the
 * splash, the answers to the storage permission question, and the database that fills the main
 * screen's five tabs. Screens helpers drive each step, and the tests then read the drawer, tab
 * titles and dialogs. One test switches SQLite's default journal mode before the first run;
 * another collects the database-opening tasks and runs them by hand to fix their order against a
 * tab pick.
 */
package com.velvitia.activity;

import static com.velvitia.activity.Screens.answerStorage;
import static com.velvitia.activity.Screens.firstRun;
import static com.velvitia.activity.Screens.frames;
import static com.velvitia.activity.Screens.idle;
import static com.velvitia.activity.Screens.launch;
import static com.velvitia.activity.Screens.mainScreen;
import static com.velvitia.activity.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.utils.Tags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSQLiteConnection;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunGoesThroughTheLanguageScreenToMainAndItsDrawer() {
        MainActivity main = firstRun("en").get();
        main.findViewById(R.id.btnMenu).performClick();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        frames(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void laterRunGoesStraightToMainWithTheExtrasItWasLaunchedWith() {
        // The first run leaves behind the state a later launch finds, so the launcher intent below
        // is handled as a later run.
        firstRun("en");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velvitia").putExtra(Tags.Started_By_Reminder, true);
        // On a later run the splash finishes itself at once and hands over to the main screen,
        // passing on the reminder extra.
        assertTrue(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get().isFinishing());
        MainActivity main = next(MainActivity.class).get();
        assertTrue(main.getIntent().getBooleanExtra(Tags.Started_By_Reminder, false));
    }

    @Test
    public void allowFillsTheFiveTabsWithTheRootTitlesOfTheChosenLanguage() {
        MainActivity main = mainScreen("fr");
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabsLayout);
        assertEquals(5, tabs.getTabCount());
        String[] titles = new String[5];
        // Each tab is selected in turn and the one shared title view read, giving the title shown
        // for that tab.
        for (int i = 0; i < 5; i++) {
            tabs.getTabAt(i).select();
            titles[i] = ((TextView) main.findViewById(R.id.viewTitle)).getText().toString();
        }
        // Tabs 0 and 4 use app strings; tabs 1 to 3 show the French root titles.
        assertEquals(Arrays.asList(main.getString(R.string.app_title), "Adhkar", "Invocations", "Vie quotidienne",
                main.getString(R.string.TodayHadith)), Arrays.asList(titles));
    }

    @Test
    public void firstRunOnAPhoneThatKeepsAWriteAheadLogFillsTheTabsFromTheCopiedDatabase() {
        // A phone may open its databases in write-ahead-log mode, the log kept beside the file.
        ShadowSQLiteConnection.setDefaultJournalMode("WAL");
        // mainScreen goes through the first run, so the tabs come from the database copied while
        // WAL is the default.
        MainActivity main = mainScreen("en");
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabsLayout);
        assertEquals(5, tabs.getTabCount());
        tabs.getTabAt(1).select();
        assertEquals("Adhkar", ((TextView) main.findViewById(R.id.viewTitle)).getText().toString());
    }

    @Test
    public void denyShowsTheExplanationThenNeverAskShowsTheFinalDialog() {
        ActivityController<MainActivity> main = firstRun("en");
        // With a rationale due, a denial shows the explanation; with none, the same denial shows
        // the final dialog.
        shadowOf(main.get().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        answerStorage(main, false);
        assertEquals(main.get().getString(R.string.Permission_Explanation), message(ShadowDialog.getLatestDialog()));

        shadowOf(main.get().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        answerStorage(main, false);
        assertEquals(main.get().getString(R.string.Permission_Explanation_Final), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aLaterLaunchWithStorageAllowedOpensTheDatabaseOnceAndKeepsTheTabPicked() {
        mainScreen("en");
        // Clearing the static handle makes the next launch open the database anew.
        MainActivity.database = null;   // a new process
        // The database is opened on the test's thread, one task at a time.
        List<Runnable> opens = new ArrayList<>();
        // Tasks are collected instead of run, so the test decides when each database open
        // finishes.
        ShadowPausedAsyncTask.overrideExecutor(opens::add);
        launch();
        MainActivity main = next(MainActivity.class).get();
        // reset restores the executor so tasks started later run as usual.
        ShadowPausedAsyncTask.reset();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabsLayout);
        // The first task runs before the tab pick and the rest after it, so a late task must not
        // move the selected tab.
        opens.remove(0).run();
        idle(100);
        tabs.getTabAt(2).select();
        for (Runnable open : opens) open.run();
        idle(100);
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals("Supplications", ((TextView) main.findViewById(R.id.viewTitle)).getText().toString());
    }

    @Test
    public void anInterruptedStorageQuestionLeavesTheMainScreenOpen() {
        ActivityController<MainActivity> main = firstRun("en");
        main.pause();
        // An interrupted request answers with empty arrays.
        main.get().onRequestPermissionsResult(0, new String[0], new int[0]);
        main.resume();
        assertFalse(main.get().isFinishing());
    }

    /**
     * Reads the platform message view that the dialog shows its text in.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
