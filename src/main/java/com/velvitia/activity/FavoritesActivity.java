/*
 * Shows the user's favorite entries in three tabs that cannot be swiped, one FavoritesFragment per
 * root category id (200, 202, 201). On creation it looks up every saved favorite again in the
 * database in the current language. It drops those the database reports as missing, and saves the
 * shorter list back through favoritesManager. The toolbar title follows the selected tab. The
 * swipe helpers track which row of the visible tab has its swipe layout open, and any user
 * interaction closes all open rows.
 */
package com.velvitia.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.adapter.TabsViewPagerAdapter;
import com.velvitia.fragment.FavoritesFragment;
import com.velvitia.model.Zekr;
import com.velvitia.utils.Localization;
import com.velvitia.utils.RandomUtils;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;
import com.velvitia.view.NonSwipeableViewPager;

import java.util.ArrayList;
import java.util.List;

public class FavoritesActivity extends BaseActivity
{
    // VARIABLES
    private Toolbar toolbar;

    public static TextView viewTitle;
    public NonSwipeableViewPager viewPager;
    public TabLayout tabsLayout;
    public TabsViewPagerAdapter tabsAdapter;

    public static List<Zekr> sharedPrefs_All_FavoriteAzkar = new ArrayList<>(); // Those are the all favorite Azkar [grabbed from favoritesManager] [for all cats]
    /**
     * After getAzkarDataFromDB this holds the list that favoritesManager returns once the checked
     * favorites are saved.
     */
    public static List<Zekr> DB_All_FavoriteAzkar = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        ColorManager.setEdgeGlowColor(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        bindViews();

        // Runs before setupViewPager, so the static lists hold current data before the tab
        // fragments are created.
        getAzkarDataFromDB();
        setupViewPager(viewPager);
        tabsLayout.setupWithViewPager(viewPager);

        updateViewTitle(0);
        setupTabIcons();
        setActionListeners();


        themeHandler.switchToNormalMode(sharedPrefs, false);
        updatePageTheme();
    }


    private void bindViews()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        RandomUtils.setupToolbar(this, toolbar);

        viewTitle = (TextView) findViewById(R.id.viewTitle);
        viewTitle.setText(getResources().getString(R.string.FavoritesTitle));

        viewPager = (NonSwipeableViewPager) findViewById(R.id.viewpager); // UNSWIPEABLE
        tabsLayout = (TabLayout) findViewById(R.id.tabsLayout);
    }


    /**
     * ***************************************************************************************************************************************************
     * DATABASE METHODS
     * ***************************************************************************************************************************************************
     */

    private void getAzkarDataFromDB()
    {
        // Each stored favorite is fetched again by parent category, id, root category and icon
        // name, so its data reflects the current database and language.
        sharedPrefs_All_FavoriteAzkar = favoritesManager.getFavorites();
        DB_All_FavoriteAzkar.clear();

        for (int i = 0; i < sharedPrefs_All_FavoriteAzkar.size(); i++)
        {
            Zekr sharedPrefsZekr = sharedPrefs_All_FavoriteAzkar.get(i);

            Zekr updatedZekrDataFromDB = MainActivity.database.getFavoriteZekrData(
                    Localization.getCurrentLanguageName(this),
                    sharedPrefsZekr.getParentCatgID(),
                    sharedPrefsZekr.getZekrID(),
                    sharedPrefsZekr.getRootCatgID(),
                    sharedPrefsZekr.getRootCatg_IconName());

            // A returned id of -1 marks a favorite the database no longer has. It is skipped, so
            // saving below removes it from storage.
            if (updatedZekrDataFromDB.getZekrID() != -1)
                DB_All_FavoriteAzkar.add(updatedZekrDataFromDB);
        }


        /** Update Data @ SharedPrefs -> remove from SharedPrefs those who are not found */
        favoritesManager.saveFavorites(DB_All_FavoriteAzkar);
        // Re-reads the saved list, so DB_All_FavoriteAzkar becomes whatever favoritesManager
        // returns rather than the list built above.
        refreshFavoritesList();
    }


    private void updatePageTheme()
    {
        themeHandler.updateToolbarTheme(this, sharedPrefs, toolbar, getWindow());

        ColorManager.colorizeTabLayout(tabsLayout);

        viewPager.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_BKG_Color));
    }


    /**
     * ***************************************************************************************************************************************************
     * TABS CALLBACK METHODS
     * ***************************************************************************************************************************************************
     */

    public void updateViewTitle(int selectedTabPosition)
    {
        // Offset by one: tab 0 shows rootCatgs entry 1, and tab 2 shows entry 3. rootCatgs must
        // therefore hold at least four entries, or get throws.
        viewTitle.setText(getResources().getString(R.string.FavoritesTitle) + " | " + MainActivity.rootCatgs.get(selectedTabPosition + 1).getCatgTitle());
    }


    public static void refreshFavoritesList()
    {
        DB_All_FavoriteAzkar = favoritesManager.getFavorites();
    }


    private void setActionListeners()
    {
        // ColorManager installs the tab-selection listener and is also given the pager.
        ColorManager.colorizeTabLayout_OnTabSelectedListener(this, tabsLayout, viewPager, false);
    }



    /**
     * ***************************************************************************************************************************************************
     * TABS METHODS
     * ***************************************************************************************************************************************************
     */

    private void setupViewPager(ViewPager viewPager)
    {
        try
        {
            tabsAdapter = new TabsViewPagerAdapter(getSupportFragmentManager());

            // Tab order is 200, 202, 201, which does not follow id order; the second argument is
            // the tab position.
            tabsAdapter.addFragment(newFavoritesFragmentInstance(200, 0), "");
            tabsAdapter.addFragment(newFavoritesFragmentInstance(202, 1), "");
            tabsAdapter.addFragment(newFavoritesFragmentInstance(201, 2), "");

            // If anything above throws, the error is only logged and the pager may be left without
            // an adapter.
            viewPager.setAdapter(tabsAdapter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    private void setupTabIcons()
    {
        // Requires all three tabs to exist, or getTabAt returns null here.
        // An empty tag, as MainActivity gives its untagged tabs: ColorManager's tab listener reads it.
        tabsLayout.getTabAt(0).setIcon(R.drawable.tab1_selector).setTag("");
        tabsLayout.getTabAt(1).setIcon(R.drawable.tab2_selector).setTag("");
        tabsLayout.getTabAt(2).setIcon(R.drawable.tab3_selector).setTag("");

        // The indicator height is given in pixels.
        tabsLayout.setSelectedTabIndicatorHeight(4);
    }


    private FavoritesFragment newFavoritesFragmentInstance(int catgID, int index)
    {
        // Arguments rather than constructor parameters, so the system can recreate the fragment
        // with the same category and index.
        FavoritesFragment fragment = new FavoritesFragment();

        Bundle args = new Bundle();
        args.putInt(Tags.CatgID, catgID);
        args.putInt(Tags.Index, index);

        fragment.setArguments(args);
        return fragment;
    }




    /**
     * ************************* Overrides *************************
     */

    /** Closes any opened swipe item of the current tab whenever the user interacts with the screen. */
    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();

        // Logged at error level on every touch or key event.
        Log.e("FavoritesActivity", "onUserInteraction(): Called");

        try
        {
            // -1 is never a list position, so any open row counts and every row gets closed.
            if (shouldCloseOtherOpenedItems(-1))
                closeOtherOpenedItems(-1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Sets the swipe flag to true only at lastOpenedItemPosition and to false on every other row
     * of the visible tab, then redraws. Passing -1 closes all rows.
     */
    public void closeOtherOpenedItems(final int lastOpenedItemPosition)
    {
        // The fragment for the visible tab is looked up again from tabsAdapter on every access
        // below.
        int count = ((FavoritesFragment) tabsAdapter.getItem(viewPager.getCurrentItem())).adapter.getCount();

        for (int i = 0; i < count; i++) // count: all list items
        {
            Zekr itemData = (Zekr) ((FavoritesFragment) tabsAdapter.getItem(viewPager.getCurrentItem())).adapter.getItem(i);

            if (i == lastOpenedItemPosition)
                itemData.setSwipeLayoutOpened(true);
            else
                itemData.setSwipeLayoutOpened(false);
        }

        ((FavoritesFragment) tabsAdapter.getItem(viewPager.getCurrentItem())).adapter.notifyDataSetChanged();
    }


    // Returns true if any item other than the given position has its swipe layout opened
    public boolean shouldCloseOtherOpenedItems(int itemToCheck)
    {
        // Scans every row instead of stopping at the first open one, so each open position is
        // logged.
        boolean shouldCloseOtherOpenedItems = false;
        int count = ((FavoritesFragment) tabsAdapter.getItem(viewPager.getCurrentItem())).adapter.getCount();

        for (int i = 0; i < count; i++) // count: all list items
        {
            Zekr itemData = (Zekr) ((FavoritesFragment) tabsAdapter.getItem(viewPager.getCurrentItem())).adapter.getItem(i);

            if (itemData.isSwipeLayoutOpened() && i != itemToCheck)
            {
                Log.e("shouldCloseOtherItems", "Opened Pos = " + i);
                shouldCloseOtherOpenedItems = true;
            }
        }

        Log.e("shouldCloseOtherItems", ": " + shouldCloseOtherOpenedItems);
        return shouldCloseOtherOpenedItems;
    }


    /**
     * position is an adapter position in the current tab. Any exception is logged and the
     * state is left unchanged.
     */
    public void updateItemSwipeStatus(int position, boolean isOpened)
    {
        try
        {
            // Only sets the flag and does not redraw; the caller must notify the adapter if the
            // view needs refreshing.
            Zekr itemData = (Zekr) ((FavoritesFragment) tabsAdapter.getItem(viewPager.getCurrentItem())).adapter.getItem(position);
            itemData.setSwipeLayoutOpened(isOpened);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
