/*
 * Tests browsing at a fixed 360 by 640 dp xhdpi screen, where one dp is two pixels. The covered
 * paths are the start tab's picture, sharing and hourly rotation, the category and sub-category
 * lists leading into the reader, icons fetched from a local server when the assets lack them, the
 * reader's navigation, source panel, favourite and reminder buttons, and its font and night menu.
 * Helpers open screens by tapping laid-out rows: tab() selects a tab and lays out its pager, row()
 * takes a visible row, and reader() chains category, sub-category and reader. Some tests write
 * straight into the app's SQLite database to set up a case, then call mainAgain() so a fresh main
 * screen reads it.
 */
package com.velvitia.activity;

import static com.velvitia.activity.Screens.frames;
import static com.velvitia.activity.Screens.idle;
import static com.velvitia.activity.Screens.launch;
import static com.velvitia.activity.Screens.mainScreen;
import static com.velvitia.activity.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velvitia.R;
import com.velvitia.adapter.TabsViewPagerAdapter;
import com.velvitia.utils.Tags;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


/** The start tab, the category lists, the reader, and the reader's font and night menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BrowseTest {

    @Test
    public void startTabOpensItsInvocationAndSharesThePictureWithIt() {
        MainActivity main = mainScreen("en");
        TextView zekr = (TextView) main.findViewById(R.id.zekrText);
        assertTrue(zekr.getText().length() > 0);
        main.findViewById(R.id.fabShare).performClick();
        // The started intent carries the actual send intent under EXTRA_INTENT, as a chooser
        // intent does; the picture it shares must be a non-empty file.
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        // Tapping the start tab's text opens a reader of one page that shows that same text as its
        // translation.
        zekr.performClick();
        AzkarActivity azkar = next(AzkarActivity.class).get();
        ViewPager pages = (ViewPager) azkar.findViewById(R.id.azkarViewPager);
        assertEquals(1, pages.getAdapter().getCount());
        assertEquals(zekr.getText().toString(), text(pages.getChildAt(0), R.id.Translation));
    }

    @Test
    public void startTabKeepsItsPictureForAnHourThenShowsTheNext() {
        mainScreen("en");
        // The index shown first is the reference for both later launches.
        int first = BaseActivity.sharedPrefs.getInt(Tags.LastUsedStartImageIndex, -1);
        long now = System.currentTimeMillis();
        // A last showing 59 minutes ago must keep the same picture; 61 minutes ago must move to
        // the next index, so the switch lies at the hour.
        BaseActivity.sharedPrefs.edit().putLong(Tags.LastStartScreen_DateInMillis, now - 59 * 60000).apply();
        mainAgain();
        assertEquals(first, BaseActivity.sharedPrefs.getInt(Tags.LastUsedStartImageIndex, -1));
        BaseActivity.sharedPrefs.edit().putLong(Tags.LastStartScreen_DateInMillis, now - 61 * 60000).apply();
        mainAgain();
        assertEquals(first + 1, BaseActivity.sharedPrefs.getInt(Tags.LastUsedStartImageIndex, -1));
    }

    @Test
    public void categoriesListTheirSubCategoriesWhichOpenTheReader() {
        RecyclerView list = tab(mainScreen("en"), 1);
        assertEquals("Morning", text(row(list, 0), R.id.catgTitle));
        assertNotNull(((ImageView) row(list, 0).findViewById(R.id.imgCatgIcon)).getDrawable());
        // The row's background cell carries the click, not the row view itself.
        row(list, 0).findViewById(R.id.cellBKG).performClick();

        SubCatgsActivity sub = next(SubCatgsActivity.class).get();
        idle(100);
        assertEquals("Morning", ((TextView) sub.findViewById(R.id.catgTitle)).getText().toString());
        RecyclerView items = (RecyclerView) sub.findViewById(R.id.recyclerview);
        assertEquals("Upon waking up", text(row(items, 0), R.id.catgTitle));
        row(items, 1).findViewById(R.id.cellBKG).performClick();
        AzkarActivity azkar = next(AzkarActivity.class).get();
        assertEquals("Morning remembrances", ((TextView) azkar.findViewById(R.id.catgTitle)).getText().toString());
        // Morning remembrances holds three invocations, one per page.
        assertEquals(3, ((ViewPager) azkar.findViewById(R.id.azkarViewPager)).getAdapter().getCount());
    }

    @Test
    public void aRootWithOneFirstLevelCategoryListsItsItemsAndItsPagesMergeTheVirtue() {
        MainActivity main = mainScreen("ar");
        // Phonetics are turned off before the tab is built, so the pages must hide them.
        BaseActivity.sharedPrefs.edit().putBoolean(Tags.ShowPhonetics, false).apply();
        RecyclerView list = tab(main, 2);
        assertEquals("أدعية الأنبياء", text(row(list, 0), R.id.catgTitle));
        row(list, 0).findViewById(R.id.cellBKG).performClick();
        AzkarActivity azkar = next(AzkarActivity.class).get();
        View page = ((ViewPager) azkar.findViewById(R.id.azkarViewPager)).getChildAt(0);
        // On this root the page shows the Treasure text itself and hides the translation; the
        // source screen then hides its own copy of it.
        assertEquals(View.VISIBLE, page.findViewById(R.id.Treasure).getVisibility());
        assertTrue(text(page, R.id.Treasure).length() > 0);
        assertEquals(View.GONE, page.findViewById(R.id.Translation).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.Phonetics).getVisibility());
        azkar.findViewById(R.id.btnZekrInfo).performClick();
        SourceActivity source = next(SourceActivity.class).get();
        assertEquals(View.GONE, source.findViewById(R.id.txtTreasure).getVisibility());
    }

    @Test
    public void iconsMissingFromTheAssetsComeFromTheServer() throws Exception {
        // The icon name written below is absent from the assets; the server holds a file of the
        // same base name with a png extension.
        HttpServer server = server("Azkar_Web.png", "icons/Azkar_9.png");
        try {
            MainActivity main = mainScreen("en");
            SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("hisnii.sqlite").getPath(), null, 0);
            // Category 9 is pointed at the missing icon, and the main screen is relaunched so the
            // list reads the change.
            db.execSQL("UPDATE categories SET icon = ? WHERE id = ?", new Object[]{"Azkar_Web.pdf", 9});
            db.close();
            RecyclerView list = tab(mainAgain(), 1);
            // The icon arrives from the server in the background, so each check follows a full
            // second of idling.
            idle(1000);
            assertNotNull(((ImageView) row(list, 0).findViewById(R.id.imgCatgIcon)).getDrawable());
            row(list, 0).findViewById(R.id.cellBKG).performClick();
            SubCatgsActivity sub = next(SubCatgsActivity.class).get();
            idle(1000);
            assertNotNull(((ImageView) sub.findViewById(R.id.imgCatgIcon)).getDrawable());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void rowsScrolledBackOntoIconsOfTheAssetsKeepThemWhenTheServersIconArrivesLate() throws Exception {
        MainActivity main = mainScreen("en");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("hisnii.sqlite").getPath(), null, 0);
        for (int i = 0; i < 24; i++) {   // after Morning and Evening: 10 rows with an icon of the assets, then 14 with the server's
            db.execSQL("INSERT INTO categories (id, parent_id, has_childrens, ordering, icon, name_en) VALUES (?, 200, 1, ?, ?, ?)",
                    new Object[]{100 + i, 3 + i, i < 10 ? "Azkar_30.pdf" : "Azkar_Far.pdf", "Group " + i});
            // Each new group gets one child so that its has_childrens flag holds.
            db.execSQL("INSERT INTO categories (id, parent_id, name_en) VALUES (?, ?, ?)", new Object[]{300 + i, 100 + i, "Part " + i});
        }
        db.close();
        RecyclerView list = tab(mainAgain(), 1);
        for (int i = 0; i < 60; i++) list.scrollBy(0, i < 30 ? 200 : -200);   // offline: down to the last row and back up
        HttpServer server = server("Azkar_Far.png", "images/hadith_1.png");   // then online: its icon is 320 px wide, the assets' 64
        try {
            // Four seconds of idling give the late server answers time to reach the rows now
            // shown.
            for (int i = 0; i < 4; i++) idle(1000);
            for (int i = 0; i < 4; i++) {
                ImageView icon = (ImageView) row(list, i).findViewById(R.id.imgCatgIcon);
                // The first four rows must still hold the 64 px asset icons, not the 320 px server
                // picture meant for a row long since scrolled away.
                assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void readerMovesByTopBarAndNavigatorAndOffersSourceFavouriteAndReminder() {
        MainActivity main = mainScreen("en");
        // Tab 1, its first category and that category's second item: the reader of three pages.
        ActivityController<AzkarActivity> reader = reader(main, 1, 0, 1);
        AzkarActivity azkar = reader.get();
        ViewPager pages = (ViewPager) azkar.findViewById(R.id.azkarViewPager);
        View line = azkar.findViewById(R.id.progressLine);
        // The line's width is the screen width times the shown page's position over the page
        // count: page 1 of 3 gives 240, page 3 gives 720.
        assertEquals(240, line.getLayoutParams().width); // 720 px, 3 pages
        idle(400);
        // The swipe hint opens over the reader the first time and is dismissed before any other
        // tap.
        next(SwipeHintDialogActivity.class).get().findViewById(R.id.btnOK).performClick();

        View bar = azkar.findViewById(R.id.clickableBar);
        // A touch down at x 600, near the right end of the 720 px bar, followed by the click, is
        // expected to land on the last page.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 5, 0));
        bar.performClick();
        assertEquals(2, pages.getCurrentItem());
        assertEquals(720, line.getLayoutParams().width);
        assertTrue(azkar.findViewById(R.id.btnZekrInfo).isSelected());

        azkar.findViewById(R.id.btnZekrInfo).performClick();
        SourceActivity source = next(SourceActivity.class).get();
        assertEquals(source.getString(R.string.TreasureViewTitle), ((TextView) source.findViewById(R.id.viewTitle)).getText().toString());
        LinearLayout.LayoutParams panel = (LinearLayout.LayoutParams) source.findViewById(R.id.parentLinear).getLayoutParams();
        idle(400);
        // The panel's weight is read after 400 ms of idling, because expanding it animates from 4
        // to 8.
        assertEquals(4f, panel.weight, 0);
        source.findViewById(R.id.btnExpand).performClick();
        idle(400);
        assertEquals(8f, panel.weight, 0);
        source.findViewById(R.id.btnExit).performClick();
        idle(1000);
        assertTrue(source.isFinishing());

        azkar.findViewById(R.id.btnNavigator).performClick();
        QuickNavigatorActivity navigator = next(QuickNavigatorActivity.class).get();
        // The navigator covers the reader fully, so the reader is paused and stopped, then
        // restarted and resumed after the row tap, as on a device.
        reader.pause().stop();
        RecyclerView rows = (RecyclerView) navigator.findViewById(R.id.recyclerview);
        assertEquals(3, rows.getAdapter().getItemCount());
        row(rows, 0).findViewById(R.id.cellBKG).performClick();
        reader.restart().resume();
        assertEquals(0, pages.getCurrentItem());
        // Going back to the first page also shrinks the progress line back to 240.
        assertEquals(240, line.getLayoutParams().width);

        View heart = azkar.findViewById(R.id.btnAddRemoveFav);
        heart.performClick();
        assertTrue(heart.isSelected());
        heart.performClick();
        assertFalse(heart.isSelected());

        azkar.findViewById(R.id.btnAddReminder).performClick();
        idle(100);
        // This item already has a reminder, so the button shows a snackbar instead of opening the
        // editor.
        assertEquals(azkar.getString(R.string.ReminderAlreadyAdded), text(azkar.getWindow().getDecorView(), R.id.snackbar_text));
        azkar.onBackPressed();

        // Starts left over from before are cleared, so next() finds the newly opened reader.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        azkar = reader(main, 1, 0, 0).get();
        idle(400);
        azkar.findViewById(R.id.btnAddReminder).performClick();
        // For an item with no reminder, the editor opens with the reminder's data as JSON in its
        // intent.
        assertTrue(next(ReminderAddEditActivity.class).get().getIntent().getStringExtra(Tags.ReminderData).contains("\"reminderID\":13"));
    }

    @Test
    public void fontMenuStepsTheSizeWithinItsBoundsAndNightModeComesAndGoes() {
        MainActivity main = mainScreen("en");
        ActivityController<AzkarActivity> reader = reader(main, 1, 1, 0);
        AzkarActivity azkar = reader.get();
        ViewPager pages = (ViewPager) azkar.findViewById(R.id.azkarViewPager);
        azkar.findViewById(R.id.btnFontMenu).performClick();
        FontChangeActivity font = next(FontChangeActivity.class).get();
        // Ten steps up and twenty steps down are expected to stop at the upper and lower bounds;
        // sizes read in px at density 2, so 24 sp reads as 48.
        for (int i = 0; i < 10; i++) font.findViewById(R.id.btnFontLarger).performClick();
        assertEquals(24 * 2f, size(pages), 0);
        for (int i = 0; i < 20; i++) font.findViewById(R.id.btnFontSmaller).performClick();
        assertEquals(8 * 2f, size(pages), 0);
        font.findViewById(R.id.btnFontDefault).performClick();
        assertEquals(16 * 2f, size(pages), 0);

        int day = color(azkar.findViewById(R.id.topBar));
        font.findViewById(R.id.btnNightMode).performClick();
        int night = color(azkar.findViewById(R.id.topBar));
        assertTrue(day != night);
        // Back on the font menu finishes it once the closing has had a second of idling.
        font.onBackPressed();
        idle(1000);
        assertTrue(font.isFinishing());

        // Night stays on the pages built after a full-screen visit to the navigator.
        int nightText = ((TextView) pages.getChildAt(0).findViewById(R.id.Phonetics)).getCurrentTextColor();
        azkar.findViewById(R.id.btnNavigator).performClick();
        QuickNavigatorActivity navigator = next(QuickNavigatorActivity.class).get();
        reader.pause().stop();
        // The reader is stopped while the navigator covers it, so pages built after the restart
        // must still take the night colour.
        row((RecyclerView) navigator.findViewById(R.id.recyclerview), 3).findViewById(R.id.cellBKG).performClick();
        reader.restart().resume();
        frames(pages);
        for (int i = 0; i < pages.getChildCount(); i++)
            assertEquals(nightText, ((TextView) pages.getChildAt(i).findViewById(R.id.Phonetics)).getCurrentTextColor());

        azkar.findViewById(R.id.btnFontMenu).performClick();
        next(FontChangeActivity.class).get().findViewById(R.id.btnNightMode).performClick();
        // A second night toggle must restore the day colour of the top bar.
        assertEquals(day, color(azkar.findViewById(R.id.topBar)));
    }

    /** The stand-in server with the database, and under icons/ only the given icon: a copy of another picture. */
    static HttpServer server(String icon, String picture) throws Exception {
        // Each call builds a fresh temporary root, so the icon folder holds only the one file,
        // under the name asked for.
        File root = Files.createTempDirectory("server").toFile();
        new File(root, "db").mkdirs();
        new File(root, "icons").mkdirs();
        for (String name : new String[]{"info.properties", "db/hisnii.sqlite"})
            Files.copy(new File("stubs/server/files", name).toPath(), new File(root, name).toPath());
        Files.copy(new File("stubs/server/files", picture).toPath(), new File(root, "icons/" + icon).toPath());
        return Screens.server(root);
    }

    static MainActivity mainAgain() {
        launch();
        // The tabs are added some time after the screen starts, so idling is polled up to 500
        // times until at least one exists.
        MainActivity main = next(MainActivity.class).get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabsLayout);
        for (int i = 0; i < 500 && tabs.getTabCount() == 0; i++) idle(10);
        return main;
    }

    private static RecyclerView tab(MainActivity main, int index) {
        ((TabLayout) main.findViewById(R.id.tabsLayout)).getTabAt(index).select();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        frames(pager);
        return (RecyclerView) ((TabsViewPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.recyclerview);
    }

    private static ActivityController<AzkarActivity> reader(MainActivity main, int tab, int row, int item) {
        row(tab(main, tab), row).findViewById(R.id.cellBKG).performClick();
        // A negative item skips the sub-category screen, for rows that open the reader directly.
        if (item >= 0) {
            SubCatgsActivity sub = next(SubCatgsActivity.class).get();
            idle(100);
            row((RecyclerView) sub.findViewById(R.id.recyclerview), item).findViewById(R.id.cellBKG).performClick();
        }
        return next(AzkarActivity.class);
    }

    private static View row(RecyclerView list, int position) {
        // Only rows laid out on screen have a view holder; any other position gives null here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static float size(ViewPager pages) {
        // The pages are laid out first, so the size read reflects the latest font setting.
        frames(pages);
        return ((TextView) pages.getChildAt(0).findViewById(R.id.Translation)).getTextSize();
    }

    private static int color(View view) {
        // The top bar's background must be a plain colour for this read to work.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

}
