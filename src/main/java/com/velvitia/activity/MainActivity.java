/*
 * The main screen of the app, built in two stages. onCreate binds the views, decides whether to
 * create a MoPub interstitial, and starts the write-storage permission flow. Once the permission
 * is held, checkDB builds the HisniiDB on an AsyncTask, and its onPostExecute calls
 * proceedActivityTasks to load the five tab titles, build the ViewPager and TabLayout, attach
 * listeners, apply the theme and open any screen asked for by a reminder or push message. Static
 * flags are read and reset by refreshActivity on each resume, which may recreate the activity,
 * re-colour it or rebuild the tabs. Drawer item actions wait until the drawer has closed, and
 * Pushwoosh receivers are re-registered on every onStart.
 */
package com.velvitia.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.adapter.TabsViewPagerAdapter;
import com.velvitia.database.HisniiDB;
import com.velvitia.fragment.CatgsFragment;
import com.velvitia.fragment.DailyHadithFragment;
import com.velvitia.fragment.VelvitiaFragment;
import com.velvitia.model.Category;
import com.velvitia.model.Reminder;
import com.velvitia.utils.Animation.Animator;
import com.velvitia.utils.Downloads.DBVersionCheckHandler;
import com.velvitia.utils.Keys;
import com.velvitia.utils.Localization;
import com.velvitia.utils.PushWoosh.PushWooshHandler;
import com.velvitia.utils.RandomUtils;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;
import com.velvitia.utils.Themes.SnackBarUtils;
import com.velvitia.utils.WakeLocker;
import com.velvitia.utils.parser.GettingDataResult;
import com.velvitia.utils.parser.GettingData_Caching;
import com.velvitia.view.InteractiveScrollView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.pushwoosh.BasePushMessageReceiver;
import com.pushwoosh.BaseRegistrationReceiver;
import com.pushwoosh.PushManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity is its own click listener for the toolbar buttons and drawer items, the result
 * listener of the GettingData_Caching request (getData), and the listener for interstitial ad
 * events.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, GettingDataResult,
        MoPubInterstitial.InterstitialAdListener {

    /**
     * Static, so it outlives one instance. onDestroy sets it to null, and saveMessage treats a
     * null pager, or one with no adapter yet, as tabs that are not built.
     */
    public static ViewPager viewPager;
    /**
     * Nothing in this class sets these true. refreshActivity reads each one and resets it to
     * false. DBUpdated_From_MainActivity and DBUpdateFinished together choose between the success
     * and the failure snack bar.
     */
    public static boolean languageChanged = false, themeChanged = false, dbUpdated = false, DBUpdateFinished = false,
            DBUpdated_From_MainActivity = false;
    /**
     * Titles of the five tabs, indexed like the tabs. It is filled by prepareTabsTitles and read
     * by updateViewTitle and the reminder lookup. Being static, it is shared with any later
     * instance.
     */
    public static List<Category> rootCatgs = new ArrayList<>();
    /**
     * Assigned on the background thread in checkDB. It stays null until then, and onResume uses
     * null as one sign that it still has to be opened.
     */
    public static HisniiDB database;
    /**
     * navigatedToSubActivity is set in onUserLeaveHint, and the next onResume clears it and skips
     * the permission check. When shareHadithActionPending is true, the next onResume only clears
     * it and does no refresh at all.
     */
    public static boolean navigatedToSubActivity = false, shareHadithActionPending = false;

    // Animation
    private Animator animator;
    /**
     * Shadow line for the drawer's scroll view. It is shown while the content is scrolled down and
     * faded or hidden at the top.
     */
    public ImageView lineShadow;
    /**
     * Set when the scroll view reports its top, so the next scroll-change event fades the shadow
     * instead of showing it.
     */
    private boolean scrollReachedTop = false;

    private TabLayout tabsLayout;

    private Toolbar toolbar;
    /**
     * Public so other classes can change the title and the badge. The badge stays hidden unless
     * showPushWooshBadge finds a count above zero.
     */
    public TextView viewTitle, badgeNumber;
    public ImageView badgeNumberBorder;

    // DB
    private DailyHadithFragment dailyHadithFragment;
    /**
     * The task that opens the database. checkDB assigns it before starting it, so a non-null value
     * tells onResume that an opening is already under way or finished.
     */
    private AsyncTask<String, String, String> thread;
    // push woosh
    private PushManager pushManager;

    // Drawer
    private DrawerLayout drawer;

    private GridLayout navItemsGrid;
    /**
     * Id of the selected drawer item, starting at the first one. toggleMenuItem deselects it in
     * the grid when another item is picked.
     */
    private int lastNavItem = R.id.nav_item_0;

    /**
     * Request code for the permission dialog, matched in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 0;
    /**
     * Request code for the app-settings screen. onActivityResult runs the permission flow again
     * when that screen returns.
     */
    private final int REQUEST_PERMISSION_SETTING = 1;
    /**
     * Category IDs of the five tabs, empty until prepareTabsTitles fills it. Its size serves as
     * the "tabs already built" test in prepareTabsTitles and onUserLeaveHint.
     */
    private List<Integer> rootCatgsIDs = new ArrayList<>();
    /**
     * A drawer item was picked and its action is waiting for onDrawerClosed. menuItemClickedView
     * holds the item.
     */
    private boolean menuItemClicked = false;
    private View menuItemClickedView;

    private InteractiveScrollView scroll;
    public Parcelable indexListView_ScrollState = null;
    private SnackBarUtils snackBarUtils;

    /**
     * Keeps the reminder screen to one opening per instance, even though proceedActivityTasks runs
     * again after a database update.
     */
    private boolean azkarActivity_StartedBy_Notification = false;
    /**
     * Set after the first denial while a rationale may still be shown. With this set and no
     * rationale allowed, requestPermission shows the explanation dialog instead of asking
     * directly.
     */
    private boolean userDeniedRequestOnce = false;

    /**
     * isFirstLaunch comes from a launch extra. appWasUpdated is set when the stored version code
     * is lower than the installed one. Either one stops the interstitial from being created, and
     * isFirstLaunch also forces an immediate update check.
     */
    public static boolean isFirstLaunch, appWasUpdated;
    /**
     * Null unless prepareFullScreenAd ran for some instance. Static, so loadFullScreenAd can be
     * called without an activity reference.
     */
    public static MoPubInterstitial mInterstitial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ColorManager.setEdgeGlowColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Released in finishActivity when the screen is on, and in refreshActivity before a
        // language recreate, where the new instance's onCreate acquires it again.
        WakeLocker.acquire(this);
        // Only creates the interstitial when allowed. Loading and showing are left to
        // loadFullScreenAd and onInterstitialLoaded.
        check_First_Launches_ToLaunchAd();
        Log.e("MainActivity", "onCreate: Called");
        bindViews();
        themeHandler.switchToNormalMode(sharedPrefs, false);
        themeHandler.updateToolbarTheme(this, sharedPrefs, toolbar, getWindow());

        // Either opens the database at once or starts the permission dialogs. All tab setup waits
        // for the database.
        requestPermission();
    }

    /**
     * Only looks views up and hides the tab strip and badge. Listeners come later in
     * setActionListeners, once the pager has its adapter.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        RandomUtils.setupToolbar(this, toolbar);
        viewTitle = (TextView) findViewById(R.id.viewTitle);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navItemsGrid = (GridLayout) drawer.findViewById(R.id.navItemsGrid);
        animator = new Animator(this);
        lineShadow = (ImageView) findViewById(R.id.lineShadow);
        // ScrollView
        scroll = (InteractiveScrollView) drawer.findViewById(R.id.scroll);
        // viewpager
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Tab layout
        tabsLayout = (TabLayout) findViewById(R.id.tabsLayout);
        // Badge Number
        badgeNumber = (TextView) findViewById(R.id.badgeNumber);
        badgeNumberBorder = (ImageView) findViewById(R.id.badgeNumberBorder);
        tabsLayout.setVisibility(View.GONE);
        badgeNumber.setVisibility(View.GONE);
        badgeNumberBorder.setVisibility(View.GONE);
    }

    /**
     * The position must be 0 to 4 and rootCatgs must already be filled by prepareTabsTitles, or
     * get throws.
     */
    public void updateViewTitle(int selectedTabPosition) {
        viewTitle.setText(rootCatgs.get(selectedTabPosition).getCatgTitle());
    }

    /**
     * Called from proceedActivityTasks, so it runs again each time the tabs are rebuilt after a
     * database update.
     */
    private void setActionListeners() {
        ColorManager.colorizeTabLayout_OnTabSelectedListener(this, tabsLayout, viewPager, true);
        // Scroll View
        scroll.setOnTopReachedListener(
                new InteractiveScrollView.OnTopReachedListener() {
                    @Override
                    public void onTopReached() {
                        scrollReachedTop = true;
                        animator.animateView(Animator.FADE_OUT, lineShadow, true);
                    }
                }
        );
        scroll.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // The first scroll change after onTopReached clears the flag and fades the
                        // shadow again rather than showing it. Later changes show the shadow until
                        // the top is reached again.
                        if (scrollReachedTop) {
                            scrollReachedTop = false;
                            animator.animateView(Animator.FADE_OUT, lineShadow, true);
                        } else {
                            lineShadow.setVisibility(View.VISIBLE);
                        }
                    }
                }
        );
        // Drawer
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // While the drawer slides or opens, the shadow is hidden if the content sits at
                // the top.
                doubleCheckOnScrollLineVisibility();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                doubleCheckOnScrollLineVisibility();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // The flag is cleared before the action runs, so a later close with no click does
                // nothing. Running the action only after closing lets the drawer finish its
                // animation first.
                if (menuItemClicked) {
                    menuItemClicked = false;
                    performMenuItemAction(menuItemClickedView);
                }
            }
        });
    }

    /**
     * Five pages in the same order as rootCatgsIDs: a main fragment, category pages for 200, 202
     * and 201, and the daily fragment. With an offscreen limit of 5, all five pages stay alive.
     * Any exception is printed, and the pager may then be left without an adapter.
     */
    private void setupViewPager(ViewPager viewPager) {
        try {
            TabsViewPagerAdapter adapter = new TabsViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new VelvitiaFragment(), "");
            // The index argument counts category pages from zero, so it is one less than the page
            // position (page 1 gets index 0).
            adapter.addFragment(newCatgsFragmentInstance(200, 0), "");
            adapter.addFragment(newCatgsFragmentInstance(202, 1), "");
            adapter.addFragment(newCatgsFragmentInstance(201, 2), "");
            dailyHadithFragment = new DailyHadithFragment();
            adapter.addFragment(dailyHadithFragment, "");
            viewPager.setAdapter(adapter);
            viewPager.setOffscreenPageLimit(5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does its work only while rootCatgsIDs is empty, so calls after a database update keep the
     * titles loaded the first time. Positions 0 and 4 are not categories: both use ID 0, and their
     * titles are replaced by string resources.
     */
    private void prepareTabsTitles() {
        //   Prepare Tabs Titles
        if (rootCatgsIDs.size() == 0) {
            rootCatgsIDs.add(0, 0);
            rootCatgsIDs.add(1, 200);
            rootCatgsIDs.add(2, 202);
            rootCatgsIDs.add(3, 201);
            rootCatgsIDs.add(4, 0); // Just a placeholder to prevent catg database calls
            // The get(0) and get(4) calls below assume the returned list has an entry for each of
            // the five IDs. The static list is emptied first: it still holds the titles of an
            // earlier instance, in the language of that time.
            rootCatgs.clear();
            // The list to fill is passed in, and the returned list replaces the field.
            rootCatgs = database.getRootCatgsTitles(Localization.getCurrentLanguageName(this), rootCatgsIDs, rootCatgs);
            // Set app title instead of velvitia
            Category velvitiaCatg = rootCatgs.get(0);
            velvitiaCatg.setCatgTitle(getResources().getString(R.string.app_title));
            rootCatgs.set(0, velvitiaCatg);
            // set reminder of the day title
            Category reminderOTDCatg = rootCatgs.get(4);
            reminderOTDCatg.setCatgTitle(getResources().getString(R.string.TodayHadith));
            rootCatgs.set(4, reminderOTDCatg);
        }
    }

    /**
     * Needs the five tabs created by setupWithViewPager; getTabAt returns null past them. Tabs
     * without a meaning still get an empty-string tag, so getTag().equals in getData never runs on
     * null. Only tabs 1 and 4 carry real tags.
     */
    private void setupTabIconsAndTags() {
        tabsLayout.getTabAt(0).setIcon(R.drawable.ic_tab0);
        tabsLayout.getTabAt(1).setIcon(R.drawable.tab1_selector);
        tabsLayout.getTabAt(2).setIcon(R.drawable.tab2_selector);
        tabsLayout.getTabAt(3).setIcon(R.drawable.tab3_selector);
        tabsLayout.getTabAt(4).setIcon(R.drawable.tab4_selector);
        tabsLayout.setSelectedTabIndicatorHeight(4);
        // tag
        tabsLayout.getTabAt(0).setTag("");
        tabsLayout.getTabAt(1).setTag(Tags.TabTag_Azkar);
        tabsLayout.getTabAt(2).setTag("");
        tabsLayout.getTabAt(3).setTag("");
        tabsLayout.getTabAt(4).setTag(Tags.TabTag_ReminderOfTheDay);
    }

    /**
     * The same ID is stored under both the root and the current category keys, so the fragment
     * starts on the tab's root category.
     */
    private CatgsFragment newCatgsFragmentInstance(int catgID, int index) {
        CatgsFragment fragment = new CatgsFragment();
        Bundle args = new Bundle();
        args.putInt(Tags.rootCatgID, catgID);
        args.putInt(Tags.CatgID, catgID);
        args.putInt(Tags.Index, index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The wake lock is released only when RandomUtils reports the screen on. Any exception there
     * is printed, and finish still runs.
     */
    private void finishActivity() {
        try {
            if (RandomUtils.isScreenOn()) {
                WakeLocker.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only when it is closed does it end the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            finishActivity();
        }
    }

    @Override
    public void onClick(View v) {
        // Every view that uses this listener other than the three toolbar buttons is treated as a
        // drawer item.
        switch (v.getId()) {
            case R.id.btnMenu:
                doubleCheckOnScrollLineVisibility();
                drawer.openDrawer(GravityCompat.START);
                break;

            case R.id.btnFavs:
                openFavorites();
                break;

            case R.id.btnSearch:
                openSearch();
                break;

            default:
                toggleMenuItem(v);
                break;
        }
    }

    // make sure is like the top of the page
    private void doubleCheckOnScrollLineVisibility() {
        // A scrollY of 0 means the content sits at the top, where no shadow is wanted.
        if (scroll.getScrollY() == 0) lineShadow.setVisibility(View.INVISIBLE);
    }

    /**
     * Clicking the item that is already selected keeps the selection but still schedules its
     * action. Closing the drawer sets off onDrawerClosed, which runs the action. Errors are only
     * printed.
     */
    private void toggleMenuItem(View v) {
        try {
            if (!v.isSelected()) {
                navItemsGrid.findViewById(lastNavItem).setSelected(false);
                v.setSelected(true);
                lastNavItem = v.getId();
            }
            menuItemClicked = true;
            menuItemClickedView = v;
            drawer.closeDrawer(GravityCompat.START);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each drawer item id maps to one screen or action. The details items use the clicked
     * TextView's text as the screen title and read a localized asset from the given prefix and
     * extension. Only the virtues page is HTML, so only it passes true.
     */
    private void performMenuItemAction(View v) {
        switch (v.getId()) {
            case R.id.nav_item_0:
                startActivity(new Intent(this, RemindersActivity.class));
                break;
            case R.id.nav_item_1:
                openSettings();
                break;
            case R.id.nav_item_2:
                String intro = RandomUtils.readLocalizedFileFromAssets(this, "text/introduction_", ".txt");
                RandomUtils.openDetailsScreen(this, ((TextView) v).getText().toString(), intro, false);
                break;
            case R.id.nav_item_3:
                String refs = RandomUtils.readLocalizedFileFromAssets(this, "text/references_", ".txt");
                RandomUtils.openDetailsScreen(this, ((TextView) v).getText().toString(), refs, false);
                break;
            case R.id.nav_item_4:
                String virtue = RandomUtils.readLocalizedFileFromAssets(this, "html/virtues_", ".html");
                RandomUtils.openDetailsScreen(this, ((TextView) v).getText().toString(), virtue, true);
                break;
            case R.id.nav_item_5:
                RandomUtils.shareAppLink(this, getResources().getString(R.string.app_title),
                        getResources().getString(R.string.ShareText), getResources().getString(R.string.SentViaHisnii));
                break;
            case R.id.nav_item_6:
                RandomUtils.rateAppOnMarket(this);
                break;
            case R.id.nav_item_7:
                String contrib = RandomUtils.readLocalizedFileFromAssets(this, "text/contribution_", ".txt");
                RandomUtils.openDetailsScreen(this, ((TextView) v).getText().toString(), contrib, false);
                DetailsActivity.showContributionLayout = true;
                break;
            case R.id.nav_item_8:
                RandomUtils.getEmailInfo(this);
                break;
            case R.id.nav_item_9:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.nav_item_10:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Re-applies the current theme colours to the toolbar, edge glow, tabs, title, the three
     * toolbar buttons and the badge. It runs on every resume through refreshActivity and after
     * each tab build.
     */
    private void updatePageTheme() {
        themeHandler.updateToolbarTheme(this, sharedPrefs, toolbar, getWindow());
        ColorManager.setEdgeGlowColor(this);
        // tabs
        ColorManager.colorizeTabLayout(tabsLayout);
        // toolbar
        TextView viewTitle = (TextView) findViewById(R.id.viewTitle);
        viewTitle.setTextColor(ColorManager.getColor(Tags.CurrentTheme_NavBarTintColor));
        ColorManager.tintImageButton(this, R.id.btnMenu);
        ColorManager.tintImageButton(this, R.id.btnFavs);
        ColorManager.tintImageButton(this, R.id.btnSearch);
        // Badge
        ColorManager.colorize(badgeNumber.getBackground(), Color.RED);
    }

    /**
     * Runs on each resume, checking language, theme and database flags in that order. recreate()
     * only schedules the restart, so the checks after it still run on this instance.
     */
    private void refreshActivity() {
        // if language was change
        if (languageChanged) {
            languageChanged = false;
            Localization.setNewLocale(this, sharedPrefs.getString(Tags.CurrentLang, Localization.Lang_AppDefault));
            // The tab position and the recreated flag are stored so
            // restore_LastSelectedTab_If_Activity_Has_Recreated can select the same tab on the new
            // instance.
            sharedPrefs.edit().putInt(Tags.SelectedTab_Before_Acticity_Recreate, tabsLayout.getSelectedTabPosition()).apply();
            sharedPrefs.edit().putBoolean(Tags.ActicityRecreated, true).apply();
            WakeLocker.release();
            Log.e("refreshActivity", "languageChanged = true, Recreating Main Activity!");
            recreate();
        }

        // if theme was change
        if (themeChanged) {
            themeChanged = false;
            updatePageTheme();
        }

		 /* CHECKING FOR DB UPDATES */
        if (dbUpdated) {
            // A snack bar is shown only when the update was started from this screen. The tabs are
            // then rebuilt, and the saved position brings back the selected tab.
            dbUpdated = false;
            if (DBUpdated_From_MainActivity) {
                DBUpdated_From_MainActivity = false;
                if (DBUpdateFinished) {
                    snackBarUtils.showCustomFontSnackBar(this, getResources().getString(R.string.UpdateSuccess),
                            findViewById(R.id.coordinatorLayout));
                } else {
                    snackBarUtils.showCustomFontSnackBar(this, getResources().getString(R.string.UpdateFail),
                            findViewById(R.id.coordinatorLayout));
                }
            }
            // Save the last selected Tab
            sharedPrefs.edit().putInt(Tags.SelectedTab_Before_Acticity_Recreate, tabsLayout.getSelectedTabPosition()).apply();
            sharedPrefs.edit().putBoolean(Tags.ActicityRecreated, true).apply();

            proceedActivityTasks();
        }

        // Runs on every resume whatever the flags, so the page always shows the current theme.
        themeHandler.switchToNormalMode(sharedPrefs, true);
        updatePageTheme();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Log.e("onUserLeaveHint: ", "Called");
        // Only once the tabs are built does leaving the screen make the next onResume skip its
        // permission check.
        if (rootCatgsIDs.size() != 0) navigatedToSubActivity = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("onResume: ", "Called");
        // A pending share skips the whole refresh for one resume.
        if (shareHadithActionPending) {
            shareHadithActionPending = false;
        } else {
            try {
                refreshActivity();
                // Each resume closes the drawer and hides the shadow line.
                if (drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawer(GravityCompat.START);
                lineShadow.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (navigatedToSubActivity) {
                navigatedToSubActivity = false;
            } else {
                // Needed to check for write external storage permission result after permission result
                int hasWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Handles a return from the permission dialog, where onRequestPermissionsResult
                // only logs a grant.
                if (hasWritePermission == PackageManager.PERMISSION_GRANTED) {
                    // The grant branch of onRequestPermissionsResult only logs, so the database is
                    // opened here when the activity resumes after the permission dialog. The checks
                    // keep it from being opened twice, also while onCreate's task is still running.
                    if (database == null && thread == null) checkDB();
                }
            }
        }
    }

    /**
     * Three outcomes. With the permission held, it opens the database. After an earlier denial
     * with no rationale allowed, it shows the explanation dialog. Otherwise it asks the system,
     * and the answer arrives in onRequestPermissionsResult.
     */
    private void requestPermission() {
        int hasWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
            if (userDeniedRequestOnce && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showExplanation();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
            }
        } else {
            // Cleared so the onResume that follows runs its permission branch. checkDB sets thread
            // before returning, so that branch does not start a second task.
            navigatedToSubActivity = false;
            checkDB();
        }
    }

    /**
     * The OK button asks for the permission again, and the other button ends the activity.
     */
    private void showExplanation() {
        RandomUtils ru = new RandomUtils();
        ru.createDialog(this, getResources().getString(R.string.Permission_Request),
                getResources().getString(R.string.Permission_Explanation),
                getResources().getString(R.string.OK),
                getResources().getString(R.string.ExitApp),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Request permission
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finishActivity();
                    }
                });
    }

    /**
     * Shown after "never ask again", when the system dialog no longer appears. The user is sent to
     * the app's details screen, and onActivityResult checks the permission when it returns.
     */
    private void showFinalAlert() {
        RandomUtils ru = new RandomUtils();
        ru.createDialog(this, getResources().getString(R.string.Permission_Denied),
                getResources().getString(R.string.Permission_Explanation_Final),
                getResources().getString(R.string.EnableFromSettings),
                getResources().getString(R.string.ExitApp),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Open the app settings screen so the user can grant the permission
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                        // Cleared so the resume after returning from settings still checks the
                        // permission.
                        navigatedToSubActivity = false;
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finishActivity();
                    }
                });
    }

    // execute the rest of the activity tasks after db has been created or updated
    private void proceedActivityTasks() {
        // The order matters. Titles come before updateViewTitle, the pager adapter before
        // setupWithViewPager, and the tabs before their icons and tags and the tab restore. One
        // try covers the whole sequence, so an exception stops the remaining steps and is only
        // printed.
        try {
            prepareTabsTitles();
            tabsLayout.setVisibility(View.VISIBLE);

            // Reads from pushManager, which initPushWooshGCM assigns in onStart.
            showPushWooshBadge();

            setupViewPager(viewPager);
            tabsLayout.setupWithViewPager(viewPager);
            updateViewTitle(0);
            setupTabIconsAndTags();
            setActionListeners();

            updatePageTheme();

            restore_LastSelectedTab_If_Activity_Has_Recreated();
            open_AzkarActivity_If_StartedFrom_Notification();
            // open A screen requested by a push message
            new PushWooshHandler(this).open_screen_requestedBy_pushMessage(sharedPrefs, viewPager);

            // Runs last. Because it creates snackBarUtils only on the first call, the server check
            // happens at most once per instance.
            checkDBUpdate_OnFirstLaunch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPushWooshBadge() {
        int badgeNum = pushManager.getBadgeNumber();
        Log.e("PushWoosh Badge", "badgeNum = " + badgeNum);
        // The badge is only ever shown here, never hidden again.
        if (badgeNum > 0) {
            badgeNumber.setText("" + badgeNum);
            badgeNumber.setVisibility(View.VISIBLE);
            badgeNumberBorder.setVisibility(View.VISIBLE);
        }
    }

    // Check if database need to be updated after one week
    private void checkDBUpdate_OnFirstLaunch() {
        Log.e("checkDBUpdate_OnFirstLa", "Called");
        try {
            // A null snackBarUtils marks the first call. Creating it here also gives
            // refreshActivity and getData a non-null instance.
            if (snackBarUtils == null) {
                snackBarUtils = new SnackBarUtils();
                // A first launch asks the server at once. Request code 0 is matched in getData,
                // with this activity as the result listener.
                if (isFirstLaunch) {
                    new GettingData_Caching(this,
                            null,
                            getResources().getString(R.string.VELVITIA_INFO),
                            this,
                            0).execute();
                } else {
                    // get last saved date in millis
                    long lastCheckDateTimeInMillis = sharedPrefs.getLong(Tags.LastDBUpdateDateInMillis, 0);
                    // get current date in millis
                    long currentDateTimeInMillis = Calendar.getInstance().getTimeInMillis();
                    // Whole days by integer division: 24*60*60*1000 = 86,400,000 ms. For example,
                    // 10 days gives 864,000,000 / 86,400,000 = 10, which is at least 7, so a
                    // request is sent, while 6.9 days gives 6 and nothing is sent. A stored 0
                    // means no date was ever saved.
                    long differanceInDays = (currentDateTimeInMillis - lastCheckDateTimeInMillis) / (24 * 60 * 60 * 1000);
                    Log.e("LastCheckedDate", "differanceInDays: " + differanceInDays + " Days");
                    // if never checked before or difference in days >= 7, connect to server
                    if (lastCheckDateTimeInMillis == 0 || differanceInDays >= 7) {
                        new GettingData_Caching(this,
                                null,
                                getResources().getString(R.string.VELVITIA_INFO),
                                this,
                                0).execute();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the launch extras. With no extras, the bundle is null and the exception is swallowed,
     * so nothing opens. Otherwise it finds the reminder by ID in remindersManager's list and the
     * reminder's root category among the tabs, then starts AzkarActivity with their data.
     */
    private void open_AzkarActivity_If_StartedFrom_Notification() {
        if (!azkarActivity_StartedBy_Notification) {
            try {
                // Open the azkar activity and start the azkar view
                Bundle bundle = getIntent().getExtras();
                boolean started_by_reminder = bundle.getBoolean(Tags.Started_By_Reminder);
                if (started_by_reminder) {
                    int reminderID = bundle.getInt(Tags.ReminderID);
                    String azkarViewTitle = bundle.getString(Tags.CatgTitle);

                    List<Reminder> remindersList = remindersManager.getReminders();
                    Reminder reminder = new Reminder();
                    boolean found = false;
                    // Stops at the first matching reminder. With no match, the empty Reminder
                    // created above is used.
                    for (int i = 0; i < remindersList.size(); i++) {
                        if (remindersList.get(i).getReminderID() == reminderID) {
                            reminder = remindersList.get(i);
                            found = true;
                        }
                        if (found) break;
                    }
                    int rootCatgID = reminder.getRootCatgID();
                    Category rootCatg = new Category();
                    // Starts at position 1, so the first tab's entry (ID 0) is skipped. With
                    // several matches, the last one wins.
                    for (int i = 1; i < rootCatgs.size(); i++) {
                        if (rootCatgs.get(i).getCatgID() == rootCatgID) {
                            rootCatg = rootCatgs.get(i);
                        }
                    }
                    // Prepare the intent
                    Intent azkar = new Intent(this, AzkarActivity.class);
                    //general data
                    azkar.putExtra(Tags.ComingFrom_Favorites, false);
                    azkar.putExtra(Tags.ViewTitle, rootCatg.getCatgTitle());
                    // data for database
                    azkar.putExtra(Tags.CatgID, reminderID);
                    azkar.putExtra(Tags.CatgTitle, azkarViewTitle);
                    azkar.putExtra(Tags.Merge, rootCatg.getMerge_virtue_with_invocations());
                    // send rootCatgID
                    azkar.putExtra(Tags.rootCatgID, rootCatgID);
                    azkar.putExtra(Tags.CatgIcon, reminder.getRootCatg_IconName());

                    startActivity(azkar);
                    // Set only after a successful start, so a later rebuild of the tabs does not
                    // open it again.
                    azkarActivity_StartedBy_Notification = true;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * These three helpers are static and start activities through ctx, so callers need no
     * reference to this activity.
     */
    public static void openSettings() {
        Intent settings = new Intent(ctx, SettingsActivity.class);
        ctx.startActivity(settings);
    }

    public static void openSearch() {
        Intent search = new Intent(ctx, SearchActivity.class);
        ctx.startActivity(search);
    }

    public static void openFavorites() {
        Intent open = new Intent(ctx, FavoritesActivity.class);
        ctx.startActivity(open);
    }

    /**
     * The flag is cleared first, so only the first rebuild after a recreate restores the tab. The
     * position was saved from getSelectedTabPosition before the restart.
     */
    private void restore_LastSelectedTab_If_Activity_Has_Recreated() {
        if (sharedPrefs.getBoolean(Tags.ActicityRecreated, false)) {
            sharedPrefs.edit().putBoolean(Tags.ActicityRecreated, false).apply();
            // mark last selected tab as selected
            int lastSelectedTab = sharedPrefs.getInt(Tags.SelectedTab_Before_Acticity_Recreate, 0);
            tabsLayout.getTabAt(lastSelectedTab).select();
            updateViewTitle(lastSelectedTab);
        }
    }

    /**
     * The HisniiDB is built off the main thread. onPostExecute runs on the main thread and
     * continues setup there. thread is assigned before execute, which onResume and the permission
     * paths use to avoid a second opening.
     */
    private void checkDB() {
        thread = new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                database = new HisniiDB(MainActivity.this);
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                proceedActivityTasks();
            }
        };
        thread.execute();
    }

    /**
     * Handle permission result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Denial paths. On the first denial, a rationale is still allowed, so
        // userDeniedRequestOnce is set and the explanation dialog is shown. After "never ask
        // again", no rationale is allowed, so the final alert offers the settings screen.
        switch (requestCode) {
            case REQUEST_CODE_WRITE_EXTERNAL_STORAGE:
                // An interrupted request gives empty arrays: a cancellation, nothing to handle.
                if (grantResults.length == 0) break;
                String permission = permissions[0];
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("onRequestPermissionsRes", "PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE >>> GRANTED");
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Log.e("onRequestPermissionsRes", "PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE >>> DENIED");
                    // Whether a rationale may still be shown for this permission
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    // user selected "Never ask again"
                    if (!showRationale) {
                        showFinalAlert();
                    } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        userDeniedRequestOnce = true;
                        showExplanation();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * onActivityResult runs before onResume. requestPermission then either opens the database,
     * setting thread so onResume does not open it again, or starts the dialogs once more.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PERMISSION_SETTING: // from the final alert
                requestPermission();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("MainActivity", "onPause: Called");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("MainActivity", "onStop: Called");
    }

    @Override
    protected void onDestroy() {
        // The interstitial is destroyed before super.onDestroy. The receivers are unregistered,
        // and the static pager is dropped so saveMessage stops acting on a destroyed view.
        if (mInterstitial != null) mInterstitial.destroy();
        super.onDestroy();
        Log.e("MainActivity", "onDestroy: Called");
        unregisterReceivers();
        try {
            viewPager = null;
        } catch (Exception e) {
        }
    }

    /**
     * On success, the server reply is passed to DBVersionCheckHandler. On failure, a connection
     * error is shown only while the tab tagged TabTag_Azkar is selected. snackBarUtils was created
     * before the request, so it is not null here.
     */
    @Override
    public void getData(int requestCode, boolean resultFlag, String data) {
        switch (requestCode) {
            case 0:
                if (resultFlag) {
                    Log.e("Velvitia_Update_Info", "" + data);
                    new DBVersionCheckHandler().updateDB(this, data, sharedPrefs, findViewById(R.id.coordinatorLayout), false);
                } else {
                    // request failed, show a connection error if the azkar tab is selected
                    if (tabsLayout.getTabAt(tabsLayout.getSelectedTabPosition()).getTag().equals(Tags.TabTag_Azkar)) {
                        snackBarUtils.showCustomFontSnackBar(this, getResources().getString(R.string.ConnectionError),
                                findViewById(R.id.coordinatorLayout));
                    }
                }
                break;
            default:
                break;
        }
    }

    ///////////////////////////////////////////
    //////   Push Woosh Code Related   ////////
    ///////////////////////////////////////////
    BroadcastReceiver mBroadcastReceiver = new BaseRegistrationReceiver() {
        // Registration broadcasts go through checkMessage, which only logs them and then clears
        // any matching extra from the activity's own intent.
        @Override
        public void onRegisterActionReceive(Context context, Intent intent) {
            checkMessage(intent); // Activity
        }
    };
    /**
     * Push payloads are stored in sharedPrefs and acted on at once if the tabs exist.
     */
    private BroadcastReceiver mReceiver = new BasePushMessageReceiver() {
        @Override
        protected void onMessageReceive(Intent intent) {
            // "pw_data_json_string" contains the JSON payload of the push notification.
            saveMessage(intent.getExtras().getString("pw_data_json_string"));
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("MainActivity", "onStart: Called");
        // The receivers are registered on every start, after those of an earlier start have been
        // unregistered, so each push is handled once; onDestroy unregisters them.
        unregisterReceivers();
        // Also rereads the activity's intent, for a push that started or resumed the activity.
        initPushWooshGCM();
    }

    /**
     * Receivers are registered first, then the PushManager is started (a failure in onStartup is
     * ignored) and registered for pushes. Last, the current intent is checked. Any other exception
     * is printed, which may leave pushManager unassigned.
     */
    private void initPushWooshGCM() {
        try {
            registerReceivers(); // MainActivity
            // Create and start push manager
            pushManager = PushManager.getInstance(this);
            // Start push manager, this will count app open for Pushwoosh stats as well
            try {
                pushManager.onStartup(this);
            } catch (Exception e) {
            }
            // Register for push!
            pushManager.registerForPushNotifications();
            // check for push message intent extra
            checkMessage(getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter(getPackageName()
                + ".action.PUSH_MESSAGE_RECEIVE");
        // The push receiver accepts only senders holding the package's C2D_MESSAGE permission. The
        // registration receiver is registered without a permission.
        registerReceiver(mReceiver, intentFilter, getPackageName()
                + ".permission.C2D_MESSAGE", null);
        registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName()
                + ".com.pushwoosh.REGISTER_BROAD_CAST_ACTION"));
    }

    /**
     * Unregistering a receiver that is not registered throws, and each call is caught on its own.
     * That way both are attempted, and this works whether or not they were registered.
     */
    public void unregisterReceivers() {
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            // pass
        }
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            // pass
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one, so later getIntent calls, such as in the next
        // onStart, see it.
        setIntent(intent);
        checkMessage(intent);
    }

    /**
     * At most one event is handled per intent, in the order below. Only a push payload is saved;
     * the other events are only logged. A null intent is ignored.
     */
    private void checkMessage(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
                saveMessage(intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
            } else if (intent.hasExtra("REGISTER_EVENT")) {
                logStatus("register");
            } else if (intent.hasExtra("UNREGISTER_EVENT")) {
                logStatus("unregister");
            } else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {
                logStatus("register error");
            } else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {
                logStatus("unregister error");
            }
            resetIntentValues();
        }
    }

    /**
     * Removes the first matching extra, in the same order as checkMessage, from the activity's
     * intent. This keeps the next onStart's checkMessage(getIntent()) from saving the same push
     * again.
     */
    private void resetIntentValues() {
        Intent mainAppIntent = getIntent();
        if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
            mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
        } else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
            mainAppIntent.removeExtra("REGISTER_EVENT");
        } else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
            mainAppIntent.removeExtra("UNREGISTER_EVENT");
        } else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
            mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
        } else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
            mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
        }
        setIntent(mainAppIntent);
    }

    private void logStatus(String status) {
        Log.e("BaseActivity", "PushWoosh Status: " + status);
    }

    /**
     * Each message overwrites the previous one. The action reads it back from sharedPrefs, so
     * proceedActivityTasks can still open it later if the tabs are not ready.
     */
    private void saveMessage(final String message) {
        Log.e("saveMessage", "PushMsg: " + message);
        sharedPrefs.edit().putString(Tags.PushWooshMsg, message).apply();
        // With no pager or no tabs in it yet (tabs not built yet, or the activity destroyed), the
        // message is only saved. proceedActivityTasks later opens it from sharedPrefs.
        if (viewPager != null && viewPager.getAdapter() != null) performPushWooshAction();
        else Log.e("saveMessage", "MainActivity.viewPager: null");
    }

    private void performPushWooshAction() {
        new PushWooshHandler(this).open_screen_requestedBy_pushMessage(sharedPrefs, viewPager);
    }

    /**
     * Missing extras throw, which counts as not a first launch. For example, with a stored version
     * of 0 and an installed version of 12, appWasUpdated is set, 12 is saved and no ad is created.
     * On the next launch, 12 > 12 is false, so the ad is created. A first launch saves no version,
     * so the next launch counts once as an update.
     */
    private void check_First_Launches_ToLaunchAd() {
        try {
            isFirstLaunch = getIntent().getExtras().getBoolean(Tags.FirstMainActivityLaunch);
        } catch (Exception e) {
            isFirstLaunch = false;
        } finally {
            appWasUpdated = false;
            if (!isFirstLaunch) {
                // Check for application update
                try {
                    int appCurrentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    int appLastSavedVersion = sharedPrefs.getInt(Tags.AppCurrentVersion, 0);
                    Log.e("appCurrentVersion", "" + appCurrentVersion);
                    Log.e("appLastSavedVersion", "" + appLastSavedVersion);
                    if (appCurrentVersion != 0 && appCurrentVersion > appLastSavedVersion) {
                        appWasUpdated = true;
                        // save version code
                        sharedPrefs.edit().putInt(Tags.AppCurrentVersion, appCurrentVersion).apply();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // if not first launch
        if (!isFirstLaunch && !appWasUpdated) {
            prepareFullScreenAd();
        }
    }

    /**
     * Only creates the interstitial and sets this activity as its listener. Nothing loads it here.
     */
    private void prepareFullScreenAd() {
        try {
            mInterstitial = new MoPubInterstitial(this, Keys.MainActivity_FullScreen_AD_ID);
            mInterstitial.setInterstitialAdListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no interstitial created, the NullPointerException is caught and printed, and nothing
     * loads.
     */
    public static void loadFullScreenAd() {
        try {
            mInterstitial.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // A loaded ad is shown at once, as long as it reports ready.
        if (interstitial.isReady()) mInterstitial.show();
    }

    /**
     * Failure, show, click and dismiss events need no handling on this screen.
     */
    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
    }
}
