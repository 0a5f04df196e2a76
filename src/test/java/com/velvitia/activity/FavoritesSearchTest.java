/*
 * Robolectric tests of favourites and search on main screens in English, French and Arabic.
 * Favourites are added by browsing a main tab to the reader and toggling the favourite button on
 * chosen pages. They are then checked in the favourites screen's per-root tabs, opened in the
 * reader, and deleted through a swipe. Search tests type into the box, switch between title and
 * content modes, and follow result taps. Every row read or tap goes through layout, which forces a
 * fixed 1080 by 4000 layout so that the rows exist as children.
 */
package com.velvitia.activity;

import static com.velvitia.activity.Screens.idle;
import static com.velvitia.activity.Screens.mainScreen;
import static com.velvitia.activity.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.sun.net.httpserver.HttpServer;
import com.velvitia.R;
import com.velvitia.adapter.TabsViewPagerAdapter;
import com.velvitia.fragment.FavoritesFragment;
import com.velvitia.utils.Tags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FavoritesSearchTest {

    /**
     * Favours in two roots so that each favourites tab holds one row, then deletes the
     * Supplications row and checks the empty state and that only the Adhkar favourite is left in
     * the manager.
     */
    @Test
    public void favouritesFromTwoRootsOpenInTheReaderAndDeleteToTheEmptyState() {
        MainActivity main = mainScreen("en");
        favour(main, 1, 0, 1, 0);   // tab Adhkar: Morning > Morning remembrances, first invocation
        favour(main, 2, -1, 0, 1);  // tab Supplications (one group: its items at once), second invocation

        main.findViewById(R.id.btnFavs).performClick();
        ActivityController<FavoritesActivity> favs = next(FavoritesActivity.class);
        // The title follows the selected tab, in the form Favorites | root name.
        assertEquals("Favorites | Adhkar", title(favs.get()));
        assertEquals(Arrays.asList("Morning remembrances"), rows(list(favs.get(), 0)));
        favs.get().tabsLayout.getTabAt(1).select();
        assertEquals("Favorites | Supplications", title(favs.get()));
        assertEquals(Arrays.asList("Supplications of the prophets"), rows(list(favs.get(), 1)));

        tap(list(favs.get(), 1), 0);
        AzkarActivity reader = next(AzkarActivity.class).get();
        assertEquals(1, reader.getIntent().getIntExtra(Tags.Merge, -1));  // root 202 merges the virtue
        assertTrue(texts(reader.findViewById(R.id.azkarViewPager)).contains("There is no god but You, glory be to You"));
        assertTrue(reader.findViewById(R.id.btnAddRemoveFav).isSelected());
        back(favs, reader);

        // Deletes row 0 of tab 1, the only Supplications favourite, so that tab must fall to its
        // empty layout.
        delete(favs.get(), 1, 0);
        assertEquals(0, rows(list(favs.get(), 1)).size());
        View empty = fragment(favs.get(), 1).getView().findViewById(R.id.noFavsLayout);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No favorites yet in Supplications", ((TextView) empty.findViewById(R.id.noFavsText)).getText().toString());
        // The manager must drop the entry as well as the row: one favourite is left, with parent
        // 10, the Morning remembrances category.
        assertEquals(1, BaseActivity.favoritesManager.getFavorites().size());
        assertEquals(10, BaseActivity.favoritesManager.getFavorites().get(0).getParentCatgID());
    }

    /**
     * The same invocation under two parents gives two rows; deleting row 1 must remove only the
     * Evening pairing, leaving parent 10 and the reader still showing it as favoured.
     */
    @Test
    public void anInvocationFavouredUnderTwoCategoriesIsDeletedUnderTheOneChosen() {
        MainActivity main = mainScreen("en");
        favour(main, 1, 0, 1, 2);   // "Glory be to Allah and praise be to Him" under Morning remembrances
        favour(main, 1, 1, 0, 3);   // the same invocation under Evening remembrances

        main.findViewById(R.id.btnFavs).performClick();
        ActivityController<FavoritesActivity> favs = next(FavoritesActivity.class);
        assertEquals(Arrays.asList("Morning remembrances", "Evening remembrances"), rows(list(favs.get(), 0)));
        // Opens and leaves the second row first, so the delete runs on a favourites screen that
        // has been resumed.
        tap(list(favs.get(), 0), 1);
        back(favs, next(AzkarActivity.class).get());

        delete(favs.get(), 0, 1);
        assertEquals(Arrays.asList("Morning remembrances"), rows(list(favs.get(), 0)));
        assertEquals(10, BaseActivity.favoritesManager.getFavorites().get(0).getParentCatgID());
        tap(list(favs.get(), 0), 0);
        AzkarActivity reader = next(AzkarActivity.class).get();
        assertEquals("Morning remembrances", ((TextView) reader.findViewById(R.id.catgTitle)).getText().toString());
        assertTrue(reader.findViewById(R.id.btnAddRemoveFav).isSelected());
    }

    @Test
    public void rowsBroughtBackByAScrollShowTheirOwnIconAndASwipeOpensItsRowAlone() throws Exception {
        MainActivity main = mainScreen("en");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("hisnii.sqlite").getPath(), null, 0);
        db.execSQL("UPDATE categories SET icon = ? WHERE id = ?", new Object[]{"Azkar_Far.pdf", 9});   // Morning's, not in the assets
        db.close();
        // The main screen is rebuilt after the direct database edit, so the changed icon name is
        // what the app reads.
        main = BrowseTest.mainAgain();
        favour(main, 1, 0, 1, 0, 1, 2);      // the three invocations of Morning remembrances
        favour(main, 1, 1, 0, 0, 1, 2, 3);   // the four of Evening remembrances
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);   // a finger works the list: no row is selected
        main.findViewById(R.id.btnFavs).performClick();
        FavoritesActivity favs = next(FavoritesActivity.class).get();
        ListView list = list(favs, 0);
        list.scrollListBy(3 * list.getChildAt(0).getHeight());   // offline: the views of rows 0 and 1 come back as rows 4 and 5
        HttpServer server = BrowseTest.server("azkar_far.png", "images/hadith_1.png");   // then online: 320 px wide, Evening's icon 64
        try {
            // Four idle(1000) steps give the icon loads from the server time to finish before the
            // rows are read.
            for (int i = 0; i < 4; i++) idle(1000);
            for (int row = 4; row < 6; row++) {
                // Child indexes are relative to the first visible position, because only visible
                // rows are children.
                ImageView icon = (ImageView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.imgCatgIcon);
                // Both recycled rows must show a 64 px wide icon, not the 320 px image or the icon
                // of the row the view showed before the scroll.
                assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
            }
        } finally {
            server.stop(0);
        }
        ((SwipeLayout) list.getChildAt(5 - list.getFirstVisiblePosition()).findViewById(R.id.swipeLayout)).open(false, true);
        assertFalse(favs.shouldCloseOtherOpenedItems(5));   // no row but 5 is marked open
    }

    @Test
    public void searchByTitleAndByContentOpensTheResultsAndAnEmptyBoxClears() {
        MainActivity main = mainScreen("en");
        main.findViewById(R.id.btnSearch).performClick();
        SearchActivity search = next(SearchActivity.class).get();
        type(search, "morning");
        // A title search for morning finds a group and then an item category; row 0 opens the
        // sub-categories and row 1 the reader on category 10.
        assertEquals(Arrays.asList("Morning", "Morning remembrances"), rows(results(search)));
        tap(results(search), 0);
        assertEquals("Morning", next(SubCatgsActivity.class).get().viewTitle.getText().toString());
        tap(results(search), 1);
        AzkarActivity items = next(AzkarActivity.class).get();
        assertEquals(10, items.getIntent().getIntExtra(Tags.CatgID, 0));
        assertEquals("Morning remembrances", ((TextView) items.findViewById(R.id.catgTitle)).getText().toString());

        // Content mode gives one row per matching invocation under its category's title, so a
        // category can repeat; row 2 opens the reader on invocation 8.
        search.findViewById(R.id.btn_ByContent).performClick();
        assertEquals(Arrays.asList("Morning remembrances", "Morning remembrances", "Evening remembrances"), rows(results(search)));
        tap(results(search), 2);
        AzkarActivity one = next(AzkarActivity.class).get();
        assertEquals(8, one.getIntent().getIntExtra(Tags.ZekrID, 0));
        assertTrue(texts(one.findViewById(R.id.azkarViewPager)).contains("O Allah, by You we enter the evening"));

        // An empty box must clear the results, not list everything.
        type(search, "");
        assertEquals(0, rows(results(search)).size());
    }

    @Test
    public void contentMatchesWithOrWithoutTashkeelOrAccentsAndNothingMatchesNothing() {
        MainActivity main = mainScreen("fr");
        main.findViewById(R.id.btnSearch).performClick();
        SearchActivity search = next(SearchActivity.class).get();
        search.findViewById(R.id.btn_ByContent).performClick();
        // The voweled and the bare Arabic forms must give the same three rows in the same order.
        type(search, "أَصْبَحْنَا");
        List<String> voweled = details(results(search));
        type(search, "أصبحنا");
        assertEquals(voweled, details(results(search)));
        assertEquals(3, voweled.size());
        // The same holds for French with and without the accent.
        type(search, "royauté");
        List<String> accented = details(results(search));
        type(search, "royaute");
        assertEquals(accented, details(results(search)));
        assertTrue(accented.get(0).startsWith("Nous voici au matin et la royauté"));
        // A query with no match leaves no rows.
        type(search, "zzz");
        assertEquals(0, rows(results(search)).size());
    }

    @Test
    public void aModeSwitchOverAnEmptyBoxShowsTheNextSearchAndTapsFollowTheNewResults() {
        MainActivity main = mainScreen("ar");
        main.findViewById(R.id.btnSearch).performClick();
        SearchActivity search = next(SearchActivity.class).get();
        type(search, "أذكار");   // the root "الأذكار" matches too, and is left out
        assertEquals(Arrays.asList("أذكار الصباح", "أذكار المساء", "أذكار النوم"), rows(results(search)));
        tap(results(search), 2);
        next(AzkarActivity.class);
        // After the switch to content mode, the tap must act on the new results, here row 2 of the
        // content list.
        search.findViewById(R.id.btn_ByContent).performClick();
        type(search, "أصبحنا");
        tap(results(search), 2);
        next(AzkarActivity.class);
        // The box is emptied before switching back to title mode, which is the case this test is
        // named for.
        type(search, "");
        search.findViewById(R.id.btn_ByTitle).performClick();
        type(search, "الصباح");
        assertEquals(Arrays.asList("الصباح", "أذكار الصباح"), rows(results(search)));
        tap(results(search), 0);
        assertEquals("الصباح", next(SubCatgsActivity.class).get().viewTitle.getText().toString());
        type(search, "");   // and the other way: title to content over an empty box
        search.findViewById(R.id.btn_ByContent).performClick();
        type(search, "النشور");
        tap(results(search), 0);
        ActivityController<AzkarActivity> reader = next(AzkarActivity.class);
        assertEquals(2, reader.get().getIntent().getIntExtra(Tags.ZekrID, 0));
        // Shared without tashkeel, an invocation opened from the search is its plain Arabic text.
        ShareActivity share = ShareTest.share(reader);
        share.findViewById(R.id.btnShareText).performClick();
        // Each click is followed by an idle so the share screen can update before the next step.
        idle(1000);
        share.findViewById(R.id.noTashkeel).performClick();
        idle(1000);
        // The plain text of the first invocation in AzkarActivity's static list must begin the
        // shared text, followed by a blank line.
        String plain = AzkarActivity.azkarList.get(0).getArabicZekr_Plain();
        assertTrue(plain != null && ShareTest.chooser().getStringExtra(Intent.EXTRA_TEXT).startsWith(plain + "\n\n"));
    }

    /** Browses a main tab (row l1, or none when its root has a single group) to its item row, and favours the invocations on the pages given. */
    private static void favour(MainActivity main, int tab, int l1, int item, int... pages) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // The tab's list is reached through its fragment from TabsViewPagerAdapter.getItem.
        View list = ((TabsViewPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recyclerview);
        // A negative l1 skips the group level, and the item list is then the tab's own list.
        if (l1 >= 0) {
            tap(list, l1);
            list = next(SubCatgsActivity.class).get().findViewById(R.id.fragmentContainer).findViewById(R.id.recyclerview);
        }
        tap(list, item);
        AzkarActivity reader = next(AzkarActivity.class).get();
        for (int page : pages) {
            ((ViewPager) reader.findViewById(R.id.azkarViewPager)).setCurrentItem(page, false);
            reader.findViewById(R.id.btnAddRemoveFav).performClick();
            // Each click must leave the button selected; a page that was already favoured would
            // toggle off and fail here.
            assertTrue(reader.findViewById(R.id.btnAddRemoveFav).isSelected());
        }
        reader.onBackPressed();
    }

    /** The reader goes back to the favourites, which resume. */
    private static void back(ActivityController<FavoritesActivity> favs, AzkarActivity reader) {
        // Pausing before the reader's back press and resuming after it follows the lifecycle order
        // of a reader finishing over the favourites.
        favs.pause();
        reader.onBackPressed();
        favs.resume();
        idle(100);
    }

    /** Swipes a row open and touches its delete button. */
    private static void delete(FavoritesActivity favs, int tab, int row) {
        View item = layout(list(favs, tab)).getChildAt(row);
        ((SwipeLayout) item.findViewById(R.id.swipeLayout)).open(false, true);
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN is dispatched to the delete button, with no matching up, and then
        // 400 is idled before the list is read.
        item.findViewById(R.id.btn_delete).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(400);
    }

    private static FavoritesFragment fragment(FavoritesActivity favs, int tab) {
        return (FavoritesFragment) favs.tabsAdapter.getItem(tab);
    }

    private static ListView list(FavoritesActivity favs, int tab) {
        return (ListView) fragment(favs, tab).getView().findViewById(R.id.listView);
    }

    private static RecyclerView results(SearchActivity search) {
        return (RecyclerView) search.findViewById(R.id.recyclerview);
    }

    private static String title(FavoritesActivity favs) {
        return FavoritesActivity.viewTitle.getText().toString();
    }

    private static void type(SearchActivity search, String text) {
        ((TextView) search.findViewById(R.id.edtSearch)).setText(text);
        idle(50);
    }

    private static ViewGroup layout(View list) {
        // Forces an exact 1080 by 4000 measure and layout so the rows become children; rows that
        // fall below 4000 would not be created and so could not be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return (ViewGroup) list;
    }

    /**
     * Reads the given text view from each laid-out child in child order; a row without that view
     * would throw NullPointerException.
     */
    private static List<String> column(View list, int id) {
        ViewGroup group = layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++)
            out.add(((TextView) group.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    private static List<String> rows(View list) {
        return column(list, R.id.catgTitle);
    }

    private static List<String> details(View list) {
        return column(list, R.id.catgDetails);
    }

    private static void tap(View list, int row) {
        // Clicks the cellBKG of the given child after layout, then idles 50.
        layout(list).getChildAt(row).findViewById(R.id.cellBKG).performClick();
        idle(50);
    }

    /**
     * Collects text depth first, one line per TextView; e.g. two pages of two texts give four
     * lines, and views that are neither a TextView nor a ViewGroup add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }
}
