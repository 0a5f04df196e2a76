/*
 * Robolectric tests that drive the main screen's navigation drawer and check where each item
 * leads, then follow the About links, page through Help, and check the ad wiring and list sizes
 * after several launches against a local HTTP server. Each test starts from a main screen built by
 * Screens for one language and reads each started activity through nextIntent, which fails when
 * nothing was started. Helpers turn views into strings and assets into text, and they make the
 * touches and drawn frames that Robolectric does not produce by itself.
 */
package com.velvitia.activity;

import static com.velvitia.activity.Screens.frames;
import static com.velvitia.activity.Screens.mainScreen;
import static com.velvitia.activity.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.sun.net.httpserver.HttpServer;
import com.velvitia.R;
import com.velvitia.model.Category;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;


@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Runs the drawer walk in Arabic; drawerItems takes the language so that the asset names it
     * builds follow it, e.g. text/introduction_ar.txt for i = 0.
     */
    @Test
    public void drawerItemsOpenTheirScreensInTheCurrentLanguage() throws Exception {
        drawerItems("ar");
    }

    /** Each drawer item, after the drawer closes: the screen it opens or the intent it sends out. */
    private static void drawerItems(String lang) throws Exception {
        // Items are tapped in order on one main screen, and each step takes exactly one started
        // intent off the queue, so an extra or missing launch would shift every later assertion.
        MainActivity main = mainScreen(lang);

        Screens.drawerItem(main, R.id.nav_item_0);
        // Items 0, 1, 9 and 10 are checked only by the target class of their explicit intent;
        // those activities are not created here.
        assertEquals(RemindersActivity.class.getName(), nextIntent().getComponent().getClassName());
        Screens.drawerItem(main, R.id.nav_item_1);
        assertEquals(SettingsActivity.class.getName(), nextIntent().getComponent().getClassName());

        // texts and ids are parallel arrays: index i pairs an asset name with a drawer item, e.g.
        // i = 2 pairs contribution with nav_item_7, the only one whose ContributionLayout must be
        // visible.
        String[] texts = {"introduction", "references", "contribution"};
        int[] ids = {R.id.nav_item_2, R.id.nav_item_3, R.id.nav_item_7};
        // Kept after the loop so that the contact button of the last screen opened, the
        // contribution one, can be clicked.
        DetailsActivity details = null;
        for (int i = 0; i < 3; i++) {
            Screens.drawerItem(main, ids[i]);
            details = next(DetailsActivity.class).get();
            // The title is compared with the drawer item's own label read from the main screen, so
            // no language-specific string is written in the test.
            assertEquals(text(main, ids[i]), text(details, R.id.viewTitle));
            String content = text(details, R.id.textView);
            assertEquals(asset("text/" + texts[i] + "_" + lang + ".txt"), content);
            // Equality alone would also pass if both sides were empty or near empty; the length
            // check rules that out.
            assertTrue(content.length() > 100);
            assertEquals(View.GONE, details.findViewById(R.id.webView).getVisibility());
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, details.findViewById(R.id.ContributionLayout).getVisibility());
        }
        // Only the contribution screen shows this button, which is why it is clicked after the
        // loop and not inside it.
        details.findViewById(R.id.btnContactUs).performClick();
        assertMail(nextIntent());

        Screens.drawerItem(main, R.id.nav_item_4);
        // The virtues item opens the same DetailsActivity in its HTML mode: the web view is shown,
        // the text scroll is hidden, and the loaded data must equal the HTML asset exactly.
        DetailsActivity virtues = next(DetailsActivity.class).get();
        WebView web = (WebView) virtues.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, virtues.findViewById(R.id.scroll).getVisibility());
        assertEquals(asset("html/virtues_" + lang + ".html"), shadowOf(web).getLastLoadDataWithBaseURL().data);

        Screens.drawerItem(main, R.id.nav_item_5);
        // Share goes through a chooser, so the ACTION_SEND intent is unwrapped from its
        // EXTRA_INTENT.
        Intent share = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.velvitia"));

        Screens.drawerItem(main, R.id.nav_item_6);
        assertEquals("market://details?id=com.velvitia", nextIntent().getDataString());

        Screens.drawerItem(main, R.id.nav_item_8);
        assertMail(nextIntent());

        Screens.drawerItem(main, R.id.nav_item_9);
        assertEquals(AboutActivity.class.getName(), nextIntent().getComponent().getClassName());
        Screens.drawerItem(main, R.id.nav_item_10);
        assertEquals(HelpActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void aboutLinksAndHelpPagesInFrench() throws Exception {
        MainActivity main = mainScreen("fr");
        Screens.drawerItem(main, R.id.nav_item_9);
        AboutActivity about = next(AboutActivity.class).get();
        // buttons and urls are parallel, and each expected URL is read from the About activity's
        // own resources, so the French values are the ones compared.
        int[] buttons = {R.id.logoIphoneIslam, R.id.btnFacebook, R.id.btnTwitter, R.id.btnYoutube};
        int[] urls = {R.string.WEBSITE_MIMV, R.string.FACEBOOK_URL_MIMV, R.string.TWITTER_URL_MIMV, R.string.YOUTUBE_URL_MIMV};
        for (int i = 0; i < 4; i++) {
            about.findViewById(buttons[i]).performClick();
            Intent link = nextIntent();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(about.getString(urls[i]), link.getDataString());
        }

        Screens.drawerItem(main, R.id.nav_item_10);
        HelpActivity help = next(HelpActivity.class).get();
        ViewPager pager = (ViewPager) help.findViewById(R.id.helpViewPager);
        View indicator = help.findViewById(R.id.indicator);
        String[] titles = {"Catégories", "Lecture", "Favoris et rappels"};
        for (int i = 0; i < 3; i++) {
            // The position must equal i at the start of each pass, which proves that each tap
            // moved exactly one page.
            assertEquals(i, pager.getCurrentItem());
            View page = shownPage(pager);
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.title)).getText().toString());
            assertTrue(((TextView) page.findViewById(R.id.content)).getText().length() > 20);
            assertNotNull(((ImageView) page.findViewById(R.id.helpImg)).getDrawable());
            // A tap on the right of the circles turns to the next page.
            tap(indicator, indicator.getWidth() - 1);
            // Runs the pager through frames before the next pass reads its position and shown
            // page.
            frames(pager);
        }
        // The third tap happens on the last page, index 2, so the pager stays there.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void adsGoThroughTheStandInAndTheListsAreWhole() throws Exception {
        // The stub server serves files from stubs/server/files and is stopped in finally, even
        // when an assertion fails.
        HttpServer server = Screens.server(new File("stubs/server/files"));
        try {
            // The interstitial is prepared from the third launch on: the second one counts as an update.
            Screens.answerStorage(Screens.firstRun("en"), true);
            Screens.launch();
            next(MainActivity.class);
            Screens.launch();
            // Created as Android would, with a listener between the ad and the screen that notes what the ad reports.
            ActivityController<MainActivity> third = Robolectric.buildActivity(MainActivity.class, nextIntent()).create();
            final MainActivity main = third.get();
            // Only failures are recorded here; every other callback is passed on to the activity
            // unchanged.
            final List<MoPubErrorCode> failed = new ArrayList<>();
            MainActivity.mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                public void onInterstitialLoaded(MoPubInterstitial ad) { main.onInterstitialLoaded(ad); }
                public void onInterstitialFailed(MoPubInterstitial ad, MoPubErrorCode code) { failed.add(code); }
                public void onInterstitialShown(MoPubInterstitial ad) { main.onInterstitialShown(ad); }
                public void onInterstitialClicked(MoPubInterstitial ad) { main.onInterstitialClicked(ad); }
                public void onInterstitialDismissed(MoPubInterstitial ad) { main.onInterstitialDismissed(ad); }
            });
            // The lifecycle continues in Android's order, and postCreate gets a null saved state
            // as for a fresh start.
            third.start().postCreate(null).resume().visible();
            ViewPager tabs = (ViewPager) main.findViewById(R.id.viewpager);
            // Without drawing, the start screen's animations would not advance, and the
            // interstitial load they end with would never happen.
            drawFrames(main.getWindow().getDecorView());
            // The start screen's animations end by loading the interstitial: the stand-in has none, so it never shows.
            assertEquals(Arrays.asList(MoPubErrorCode.NO_FILL), failed);

            // Tab child 1 holds the roots list; its adapter's item count must equal the database's
            // second-level category count for English, with 200 passed as given.
            RecyclerView roots = (RecyclerView) tabs.getChildAt(1).findViewById(R.id.recyclerview);
            assertTrue(roots.getAdapter() instanceof MoPubRecyclerAdapter);
            assertEquals(MainActivity.database.getSecondLevelCatgs(new ArrayList<Category>(), "en", 200).size(),
                    roots.getAdapter().getItemCount());

            ListView hadith = (ListView) tabs.getChildAt(4).findViewById(R.id.listView);
            // Polls up to 100 idle(50) steps until the hadith list gets its adapter, which is set
            // asynchronously.
            for (int i = 0; i < 100 && hadith.getAdapter() == null; i++) Screens.idle(50);
            String cached = "";
            // Takes the last value iterated from the data cache as the hadith JSON; with one
            // cached entry, that is the entry the list was built from.
            for (Object json : BaseActivity.dataCache.getAll().values()) cached = (String) json;
            assertTrue(hadith.getAdapter() instanceof MoPubAdAdapter);
            // The ad-wrapping adapter's count must equal the cached JSON array's length, and the
            // next check keeps both from being zero.
            assertEquals(new JSONArray(cached).length(), hadith.getAdapter().getCount());
            assertTrue(hadith.getAdapter().getCount() > 0);
        } finally {
            server.stop(0);
        }
    }

    /** Robolectric draws nothing by itself: view animations run only while the screen is drawn. */
    private static void drawFrames(View screen) {
        // The canvas matches the decor view's size; createBitmap throws on a zero width or height,
        // so the screen must already be laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // 200 frames of 16 ms each move the main looper 3.2 seconds forward, with a draw before
        // each step.
        for (int i = 0; i < 200; i++) {
            screen.draw(canvas);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Returns the page whose left edge equals the pager's scroll offset, i.e. the page on screen;
     * e.g. with scrollX 2160, the child laid out at left 2160. During a scroll no child lines up,
     * and the test fails.
     */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Sends a down and an up at x, y = 1, 10 ms apart; the up ends the gesture that the down
     * began.
     */
    private static void tap(View view, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /**
     * Pops the next activity start that Robolectric recorded for the application; when the queue
     * is empty the result is null and the assertion fails.
     */
    private static Intent nextIntent() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * Used for both the contact button and the drawer item: unwraps the chooser and expects SENDTO
     * on a bare mailto: URI.
     */
    private static void assertMail(Intent chooser) {
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads a whole asset as UTF-8: the \A delimiter matches only at the start of input, so next
     * returns everything, and an empty asset makes next throw NoSuchElementException.
     */
    private static String asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
