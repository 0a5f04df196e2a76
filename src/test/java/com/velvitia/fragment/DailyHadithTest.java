/*
 * Checks the daily hadith tab, the fifth, first against a local HTTP server serving the files
 * under stubs/server/files and then with that server stopped. hadithTab waits for the tabs and
 * then for list rows or the offline view; refresh calls each hadith fragment's onRefresh and waits
 * for the swipe indicator to stop. Row texts are compared with the JSON held in
 * BaseActivity.dataCache, which also supplies the list in the later run without a server.
 */
package com.velvitia.fragment;

import static com.velvitia.activity.Screens.idle;
import static com.velvitia.activity.Screens.mainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pushwoosh.PushManager;
import com.sun.net.httpserver.HttpServer;
import com.velvitia.R;
import com.velvitia.activity.BaseActivity;
import com.velvitia.activity.MainActivity;
import com.velvitia.activity.Screens;
import com.velvitia.utils.Tags;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;


@RunWith(RobolectricTestRunner.class)
public class DailyHadithTest {

    @Test
    public void hadithTabFromTheServerRefreshedSharedThenFromTheCacheWhenTheServerIsAway() throws Exception {
        // Stopping the server in finally keeps it from answering during the later offline part.
        HttpServer server = Screens.server(new File("stubs/server/files"));
        try {
            MainActivity main = hadithTab(mainScreen("en"));
            ListView list = (ListView) main.findViewById(R.id.listView);
            // The list shows 12 rows from the served data.
            assertEquals(12, list.getAdapter().getCount());
            // The first row shows the first hadith that the server sent (cached under its URL).
            View row = list.getChildAt(0);
            // The first cached value is parsed as the JSON array the server sent; its first object
            // backs the first row.
            JSONObject sent = new JSONArray((String) BaseActivity.dataCache.getAll().values().iterator().next())
                    .getJSONObject(0);
            assertEquals(sent.getString("title"), text(row, R.id.HadithAlYoum));
            assertEquals(sent.getString("content"), text(row, R.id.HadithContent));
            // A leading zero is dropped from the day, so "05" shows as "5".
            assertEquals(sent.getString("publish_day").replaceFirst("^0", ""), text(row, R.id.HadithDay));
            // publish_month counts from 1 and the array from 0, so month 3 shows element 2.
            assertEquals(main.getResources().getStringArray(R.array.months_names)[sent.getInt("publish_month") - 1],
                    text(row, R.id.HadithMonth));
            assertNotNull(((ImageView) row.findViewById(R.id.itemImg)).getDrawable());

            row.findViewById(R.id.shareText).performClick();
            assertEquals(sent.getString("title") + "\n" + sent.getString("content"),
                    shared(main).getStringExtra(Intent.EXTRA_TEXT));
            row.findViewById(R.id.shareImg).performClick();
            Intent image = shared(main);
            assertEquals("image/*", image.getType());
            File png = new File(((Uri) image.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
            // The shared image is rendered as wide as the list.
            assertEquals(list.getWidth(), BitmapFactory.decodeFile(png.getPath()).getWidth());

            // On the hadith tab a refresh fetches again and sends the last-open tag.
            main.getSharedPreferences(PushManager.PREFS, 0).edit().clear().commit();
            refresh(main);
            assertTrue(main.getSharedPreferences(PushManager.PREFS, 0).contains("tag_" + Tags.PW_EVENT_REMINDER_OPEN));
            assertEquals(12, list.getAdapter().getCount());
        } finally {
            server.stop(0);
        }

        // Server away: a later run shows the cache, and a refresh keeps the list.
        MainActivity later = hadithTab(laterRun());
        ListView list = (ListView) later.findViewById(R.id.listView);
        assertEquals(12, list.getAdapter().getCount());
        refresh(later);
        assertEquals(12, list.getAdapter().getCount());
        // A failed refresh over data already shown leaves the offline view hidden.
        assertEquals(View.GONE, later.findViewById(R.id.noConnectionLayout).getVisibility());
    }

    @Test
    public void withNoDataAndNoServerTheOfflineViewShows() {
        MainActivity main = hadithTab(mainScreen("en"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.noConnectionLayout).getVisibility());
        // With nothing fetched and nothing cached, no adapter is set at all.
        assertEquals(null, ((ListView) main.findViewById(R.id.listView)).getAdapter());
    }

    // Waits for the tabs and for the list or the offline view (this machine may be slow).
    private static MainActivity hadithTab(MainActivity main) {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabsLayout);
        // Polls for at most 3000 × 10 ms, 30 s of idle time.
        for (int i = 0; i < 3000 && tabs.getTabCount() == 0; i++) idle(10);
        tabs.getTabAt(4).select();
        Screens.frames(main.findViewById(R.id.viewpager));
        ListView list = (ListView) main.findViewById(R.id.listView);
        View offline = main.findViewById(R.id.noConnectionLayout);
        // Stops at the first row or once the offline view shows, whichever comes first.
        for (int i = 0; i < 3000 && list.getChildCount() == 0 && !offline.isShown(); i++) idle(10);
        return main;
    }

    private static MainActivity laterRun() {
        Screens.launch();
        return Screens.next(MainActivity.class).get();
    }

    // Robolectric draws no frames, so the pull's animation never ends: this calls what it ends in.
    private static void refresh(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DailyHadithFragment) ((DailyHadithFragment) fragment).onRefresh();
        }
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout);
        // Allows up to 5 s of idle time for the indicator to clear.
        for (int i = 0; i < 500 && swipe.isRefreshing(); i++) idle(10);
        assertFalse(swipe.isRefreshing());
    }

    private static Intent shared(MainActivity main) {
        // Requires the next started activity to be a chooser and returns the share intent it
        // wraps.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
