/*
 * Delivers pushes through PushManager.deliverPush and checks which screen each userdata key opens,
 * that malformed payloads open nothing, and what happens before the tabs exist, after the app was
 * left, and to the tags kept in the PushWoosh preferences. push clears the started-activity queue,
 * delivers the payload and peeks at what started; each test then builds that activity with next so
 * the following push starts from the main screen. The tag test uses a local HTTP server serving
 * the stub files.
 */
package com.velvitia.utils.PushWoosh;

import static com.velvitia.activity.Screens.idle;
import static com.velvitia.activity.Screens.mainScreen;
import static com.velvitia.activity.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pushwoosh.PushManager;
import com.sun.net.httpserver.HttpServer;
import com.velvitia.R;
import com.velvitia.activity.AzkarActivity;
import com.velvitia.activity.DBUpdateActivity;
import com.velvitia.activity.DetailsActivity;
import com.velvitia.activity.FavoritesActivity;
import com.velvitia.activity.MainActivity;
import com.velvitia.activity.Screens;
import com.velvitia.activity.SearchActivity;
import com.velvitia.activity.SettingsActivity;
import com.velvitia.activity.SplashActivity;
import com.velvitia.activity.SubCatgsActivity;
import com.velvitia.utils.Tags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;


@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void eachKindOfPushOpensItsScreen() {
        MainActivity main = mainScreen("en");
        // A category with an invocation opens the reader on that item.
        Intent azkar = push(main, "{\"category_id\":21,\"invocation_id\":13}");
        assertEquals(13, azkar.getIntExtra(Tags.ZekrID, 0));
        next(AzkarActivity.class);
        // A category right under a root opens with that root (202) and its merge flag.
        Intent subs = push(main, "{\"category_id\":20}");
        assertEquals(202, subs.getIntExtra(Tags.rootCatgID, 0));
        assertEquals(1, subs.getIntExtra(Tags.Merge, 0));
        next(SubCatgsActivity.class);
        // Category 21 alone opens the reader with no item id, while 20 opened the subcategory
        // screen.
        assertFalse(push(main, "{\"category_id\":21}").hasExtra(Tags.ZekrID));
        next(AzkarActivity.class);
        // An invocation alone gets its category, 10 here, from the data.
        assertEquals(10, push(main, "{\"invocation_id\":3}").getIntExtra(Tags.CatgID, 0));
        next(AzkarActivity.class);
        push(main, "{\"open_setting\":1}");
        next(SettingsActivity.class);
        // The virtues screen gets nav_item_4 as its title.
        assertEquals(main.getString(R.string.nav_item_4), push(main, "{\"open_virtues\":1}").getStringExtra(Tags.ViewTitle));
        next(DetailsActivity.class);
        push(main, "{\"open_search\":1}");
        next(SearchActivity.class);
        push(main, "{\"open_favorite\":1}");
        next(FavoritesActivity.class);
        // open_main switches the pager in place, so no activity starts.
        push(main, "{\"open_main\":3}");
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void aMalformedPushOpensNothing() {
        MainActivity main = mainScreen("en");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Text that is not JSON, userdata that is not an object, an unknown key, and open_setting
        // 0 must each start nothing.
        for (String json : new String[]{"not json", "{\"userdata\":\"x\"}", "{\"userdata\":{\"unknown\":1}}",
                "{\"userdata\":{\"open_setting\":0}}"}) {
            PushManager.deliverPush(main, json);
            idle(300);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        }
        // The pager also stays on its first tab.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void aPushBeforeTheTabsOpensOnceTheyDoAndTheBadgeCountsUntilTheHadithTab() {
        // Not running: the push is only counted.
        PushManager.deliverPush(RuntimeEnvironment.getApplication(), "{\"userdata\":{}}");
        ActivityController<MainActivity> first = Screens.firstRun("en");
        // This push arrives before storage is answered and before any tabs exist; it takes effect
        // only once answerStorage lets the tabs fill.
        PushManager.deliverPush(first.get(), "{\"userdata\":{\"open_main\":2}}");
        idle(300);
        Screens.answerStorage(first, true);
        MainActivity main = tabs(first.get());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        // Both pushes so far add to the badge, giving 2.
        assertEquals("2", main.badgeNumber.getText().toString());
        assertEquals(View.VISIBLE, main.badgeNumber.getVisibility());

        // A tap on the notification launches the app with the push as an extra.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velvitia").putExtra("PUSH_RECEIVE_EVENT", "{\"userdata\":{\"open_main\":4}}");
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        MainActivity later = tabs(next(MainActivity.class).get());
        assertEquals(4, ((ViewPager) later.findViewById(R.id.viewpager)).getCurrentItem());
        // Reaching tab 4 clears the badge on screen and in PushManager.
        assertEquals(View.GONE, later.badgeNumber.getVisibility());
        assertEquals(0, PushManager.getInstance(later).getBadgeNumber());
    }

    @Test
    public void aPushAfterTheUserLeftAndCameBackOpensItsScreenOnce() {
        ActivityController<MainActivity> main = Screens.firstRun("en");
        Screens.answerStorage(main, true);
        // After the full leave-and-return cycle the push must start Settings once: when next takes
        // it, nothing is left queued.
        main.pause().stop().restart().start().resume();
        push(main.get(), "{\"open_setting\":1}");
        next(SettingsActivity.class);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void theLanguageDatabaseVersionAndLastOpenTagsReachTheStandIn() throws Exception {
        HttpServer server = Screens.server(new File("stubs/server/files"));
        try {
            MainActivity main = mainScreen("fr");
            SharedPreferences pushwoosh = main.getSharedPreferences(PushManager.PREFS, 0);
            // The language tag holds the code of the chosen language.
            assertEquals("fr", pushwoosh.getString("tag_" + Tags.PW_EVENT_LANGUAGE, ""));
            // The first run's database check finds the server's newer database.
            next(DBUpdateActivity.class);
            // Polls for at most 30 s of idle time until the version tag is written.
            for (int i = 0; i < 3000 && !pushwoosh.contains("tag_" + Tags.PW_EVENT_DB_VERSION); i++) idle(10);
            assertEquals("39", pushwoosh.getString("tag_" + Tags.PW_EVENT_DB_VERSION, ""));
            ((TabLayout) main.findViewById(R.id.tabsLayout)).getTabAt(4).select();
            // Selecting the hadith tab writes the last-open tag.
            assertTrue(pushwoosh.contains("tag_" + Tags.PW_EVENT_REMINDER_OPEN));
        } finally {
            server.stop(0);
        }
    }

    // Lets the last screen start what it posts (the reader's swipe hint) before the push comes.
    private static Intent push(MainActivity main, String userdata) {
        idle(500);
        // Clearing first means the peek below sees only what this push started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        PushManager.deliverPush(main, "{\"userdata\":" + userdata + "}");
        idle(300);
        // peek leaves the intent queued so that next can build its activity.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    // Waits for the tabs and the pushes they open (this machine may be slow).
    private static MainActivity tabs(MainActivity main) {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabsLayout);
        for (int i = 0; i < 3000 && tabs.getTabCount() == 0; i++) idle(10);
        // After the tabs appear, 300 ms more lets held pushes act.
        idle(300);
        return main;
    }
}
