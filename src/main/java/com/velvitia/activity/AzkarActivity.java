/*
 * Shows a list of zekr items as pages in a ViewPager, with a progress line along the top and a
 * bottom bar that flips between an action face and an audio player. onCreate reads the intent
 * extras, binds and themes the views, and fills the pager. It then selects the first page, or the
 * clicked one for favorites. Every later page change goes through onZekrSelected, which marks the
 * item, updates the favorite and info buttons, and resets the shared MediaPlayer. Audio is looked
 * up in the assets, then in the app's external files folder, and otherwise downloaded.
 * playAudioFile's completion listener drives repeat and auto-play. Flags and views declared static
 * are read by onResumeAction and the static theme and refresh methods.
 */
package com.velvitia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velvitia.R;
import com.velvitia.adapter.AzkarPagerAdapter;
import com.velvitia.model.Reminder;
import com.velvitia.model.Zekr;
import com.velvitia.utils.Animation.Animator;
import com.velvitia.utils.Animation.FlipAnimation;
import com.velvitia.utils.Downloads.AudioDownloader;
import com.velvitia.utils.Localization;
import com.velvitia.utils.MediaManager;
import com.velvitia.utils.RandomUtils;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;
import com.velvitia.utils.Themes.ThemeHandler;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registers itself as the seek bar listener, so the three SeekBar callbacks at the end of the
 * class control seeking in the player.
 */
public class AzkarActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    private ImageButton btnNavigator;
    /**
     * Static views are assigned in bindViews, and static methods such as updatePageTheme and
     * showProgressBar use them, so those methods need bindViews to have run first.
     */
    public static ImageButton btnPlayer, btnPlayPause, btnAutoPlay, btnRepeat;
    public static ImageButton btnShareMenu, btnFontMenu, btnZekrInfo;
    public static ImageButton btnAddRemoveFav;
    public static ViewPager azkarViewPager;
    private TextView viewTitle;
    public static TextView catgTitle;
    public static ProgressBar progressBar;
    public static LinearLayout progressLayout;
    public static LinearLayout topBar;
    public static RelativeLayout bottomBar;
    private LinearLayout clickableBar;
    /**
     * progressLine's width is set in updateProgressLine to show how far through the list the
     * current page is; maxLine sits behind it as the full-length track.
     */
    public static View progressLine, maxLine, divider;
    public static LinearLayout cardFace;
    public static RelativeLayout cardBack;
    public static Toolbar toolbar;
    public static AppCompatSeekBar seekBar;// PLAYER
    public static ImageView imgPlayerCircle;
    private MediaManager mediaManager;
    /**
     * Replaced in setupViewPager. In the favorites case it is an Arrays.asList view, which is
     * fixed-size, so items can be changed but not added or removed.
     */
    public static List<Zekr> azkarList = new ArrayList<>();
    /**
     * Kept so refreshPager_FontSize can set the same adapter again.
     */
    public static AzkarPagerAdapter adapter;
    private Bundle bundle;
    public static Window window;
    private Animator animator;
    /**
     * Holds this activity so that static methods such as updatePlayerButtons can reach resources
     * and the theme handler.
     */
    public static Context ctx;
    /**
     * -1 means no page has been selected yet. Because the field is static, a new instance can
     * start with an index left from an earlier visit; onZekrSelected wraps its first use in a try
     * for that reason.
     */
    public static int currentIndex = -1;
    /**
     * lastClickedXPosition is the x of the last touch-down on the top bar. azkarNum is the page
     * count; it starts at 1, so the swipe hint in onCreate stays off until setupViewPager sets the
     * real count. When merge_virtue_with_invocations is 0, an item's treasure text is shown
     * separately through the info button.
     */
    private int parentCatgID, lastClickedXPosition = 0, azkarNum = 1, rootCatgID,
            screenWidth, merge_virtue_with_invocations;
    /**
     * Pixel width of the top bar given to each page. It is screenWidth / azkarNum done in int
     * arithmetic, so 1080 px over 7 pages gives 154, not 154.28.
     */
    private float scrollUnit = 0;
    /**
     * File name of the current item's audio. It can be swapped for the silent "empty.mp3" while
     * auto-play is on.
     */
    private String audioFileName = "", rootCatg_IconName = "";
    /**
     * A false ScrollActionFromUser marks the next page change as made by code. Such a change does
     * not flip the card back to its face. shouldAnimateSourceButton set to false skips the
     * info-button shake once, and onResumeAction also reads it as a flag.
     */
    public static boolean QuickNavigatorAction = false, ScrollActionFromUser = true, playerDisabled = false,
            shouldAnimateSourceButton = true, reminderSaved = false, openPhotoPicker = false,
            sharePhotoTextWithTashkeel = false;
    /**
     * MediaPlayer_isPaused tells the player button to resume rather than load the file again.
     * AutoPlayON and RepeatON mirror the selected state of their buttons.
     */
    private boolean ComingFrom_Favorites = false, MediaPlayer_isPaused = false,//Player
            AutoPlayON = false, RepeatON = false, ComingFrom_SearchResult = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        ColorManager.setEdgeGlowColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_azkar);
        Log.e("AzkarActivity", "onCreate(): Called");
        // Order matters here. readInitialData loads the bundle that bindViews reads.
        // updatePageTheme needs the bound static views. setupViewPager must fill azkarList and
        // scrollUnit before any page is selected.
        readInitialData();
        bindViews();
        // Night mode is applied per visit to this screen. returnToNormalMode undoes it on stop and
        // on back; onRestart applies it again.
        if (sharedPrefs.getBoolean(Tags.NightMode_ON, false))
            themeHandler.switchToNightMode(sharedPrefs, sharedPrefs.getBoolean(Tags.BlackThemeSelectedByUser, false));
        updatePageTheme();
        setupViewPager();
        setActionListeners();

        // Marks the first selection as coming from code, so it does not flip the card.
        ScrollActionFromUser = false;
        if (ComingFrom_Favorites) {
            int clickedIndex = bundle.getInt(Tags.Index);
            azkarViewPager.setCurrentItem(clickedIndex);
            // Called directly because when the current page already equals the target,
            // setCurrentItem raises no page-change event. That is always true for page 0.
            onZekrSelected(clickedIndex, ScrollActionFromUser);
        } else
            onZekrSelected(0, ScrollActionFromUser);

        // Shows the hint once, and only when there is more than one page to swipe. The pref is
        // cleared before the dialog activity starts, so a failed or closed dialog does not show it
        // again.
        if (sharedPrefs.getBoolean(Tags.showAzkarSwipeHint, true) && azkarNum > 1) {
            azkarViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sharedPrefs.edit().putBoolean(Tags.showAzkarSwipeHint, false).apply();
                    startActivity(new Intent(AzkarActivity.this, SwipeHintDialogActivity.class));
                }
            }, 300);
        }
    }


    /**
     * Reads the launch extras. If the bundle is null, each getter throws inside its try, and the
     * fields keep their defaults (not favorites, not search, merge 0).
     */
    private void readInitialData() {
        // The static ctx and window must be set before updatePageTheme runs.
        ctx = AzkarActivity.this;
        window = getWindow();
        animator = new Animator(this);
        mediaManager = new MediaManager();
        bundle = getIntent().getExtras();
        try {
            ComingFrom_Favorites = bundle.getBoolean(Tags.ComingFrom_Favorites);
            // Category IDs are read only for category and search launches; favorites carry their
            // IDs inside each serialized item.
            if (!ComingFrom_Favorites) {
                parentCatgID = bundle.getInt(Tags.CatgID);
                rootCatg_IconName = bundle.getString(Tags.CatgIcon);
                rootCatgID = bundle.getInt(Tags.rootCatgID);
            }

            merge_virtue_with_invocations = bundle.getInt(Tags.Merge);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept in its own try, so a failure in the first group does not skip reading the search
        // flag.
        try {
            ComingFrom_SearchResult = bundle.getBoolean(Tags.ComingFrom_SearchResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up every view once. The view title and category title come straight from the extras;
     * in the favorites case, onZekrSelected later replaces the category title per item.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        RandomUtils.setupToolbar(this, toolbar);
        viewTitle = (TextView) findViewById(R.id.viewTitle);
        viewTitle.setText(bundle.getString(Tags.ViewTitle));
        btnNavigator = (ImageButton) findViewById(R.id.btnNavigator);
        catgTitle = (TextView) findViewById(R.id.catgTitle);
        catgTitle.setText(bundle.getString(Tags.CatgTitle));

        //Layouts
        topBar = (LinearLayout) findViewById(R.id.topBar);
        divider = findViewById(R.id.divider);
        bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
        cardFace = (LinearLayout) findViewById(R.id.cardFace);
        cardBack = (RelativeLayout) findViewById(R.id.cardBack);

        btnAddRemoveFav = (ImageButton) findViewById(R.id.btnAddRemoveFav);
        btnFontMenu = (ImageButton) findViewById(R.id.btnFontMenu);
        btnZekrInfo = (ImageButton) findViewById(R.id.btnZekrInfo);
        btnShareMenu = (ImageButton) findViewById(R.id.btnShareMenu);

        btnPlayer = (ImageButton) findViewById(R.id.btnPlayer);
        imgPlayerCircle = (ImageView) findViewById(R.id.imgPlayerCircle);
        seekBar = (AppCompatSeekBar) findViewById(R.id.seekBar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        btnPlayPause = (ImageButton) findViewById(R.id.btnPlayPause);
        btnAutoPlay = (ImageButton) findViewById(R.id.btnAutoPlay);
        btnRepeat = (ImageButton) findViewById(R.id.btnRepeat);


        //TOP BAR
        clickableBar = (LinearLayout) findViewById(R.id.clickableBar);
        progressLayout = (LinearLayout) findViewById(R.id.ProgressLayout);
        maxLine = findViewById(R.id.maxLine);
        progressLine = findViewById(R.id.progressLine);
        azkarViewPager = (ViewPager) findViewById(R.id.azkarViewPager);
    }


    /**
     * Recolors the toolbar, bars, pager, both card faces and every button from the current theme's
     * colors in ColorManager. It is static, so it can be called without an instance. It relies on
     * ctx, window and the views already being set.
     */
    public static void updatePageTheme() {
        themeHandler.updateToolbarTheme(ctx, sharedPrefs, toolbar, window);
        catgTitle.setTextColor(ColorManager.getColor(Tags.CurrentTheme_Icon_Color));
        topBar.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_TopBar_BKG_Color));
        progressLayout.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_TopBar_BKG_Color));
        maxLine.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_Divider_Color));
        progressLine.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_Icon_Color));

        azkarViewPager.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_BKG_Color));
        divider.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_Divider_Color));
        bottomBar.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_BottomBar_Normal_Color));
        cardFace.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_BottomBar_BKG_Color));
        cardBack.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_Player_BKG_Color));

        ColorManager.colorizeSelector_CurrentState(btnAddRemoveFav);
        ColorManager.colorizeSelector_CurrentState(btnFontMenu);
        ColorManager.colorizeSelector_CurrentState(btnZekrInfo);
        ColorManager.colorizeSelector_CurrentState(btnShareMenu);
        ColorManager.colorize(btnPlayer.getDrawable(), Tags.CurrentTheme_BottomBar_Highlight_Color);
        ColorManager.colorize(imgPlayerCircle.getDrawable(), Tags.CurrentTheme_BottomBar_Highlight_Color);

        ColorManager.colorize(progressBar.getIndeterminateDrawable(), Tags.CurrentTheme_BottomBar_Highlight_Color);
        progressBar.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_BottomBar_BKG_Color));
        ColorManager.colorizeSelector_CurrentState(btnPlayPause, ColorManager.getColor(Tags.CurrentTheme_Player_Highlight_Color));

        updatePlayerButtons();
    }

    /**
     * The button's selected state means the feature is on. Selected buttons get the theme's player
     * highlight color; unselected ones get a fixed medium light gray.
     */
    public static void updatePlayerButtons() {
        if (btnAutoPlay.isSelected())
            ColorManager.colorizeSelector_CurrentState(btnAutoPlay, ColorManager.getColor(Tags.CurrentTheme_Player_Highlight_Color));
        else
            ColorManager.colorizeSelector_CurrentState(btnAutoPlay, ctx.getResources().getColor(R.color.mediumLightGray));

        if (btnRepeat.isSelected())
            ColorManager.colorizeSelector_CurrentState(btnRepeat, ColorManager.getColor(Tags.CurrentTheme_Player_Highlight_Color));
        else
            ColorManager.colorizeSelector_CurrentState(btnRepeat, ctx.getResources().getColor(R.color.mediumLightGray));
    }


    /**
     * Builds the page list from one of three sources, checked in this order: a Gson JSON array of
     * Zekr passed from favorites, then a single item loaded by ZekrID for a search result, then
     * every item of the category. It then sets the adapter and derives the top-bar geometry from
     * the screen width.
     */
    private void setupViewPager() {
        azkarList = new ArrayList<>();
        if (ComingFrom_Favorites) { //Show Data from Bundle
            Log.e("setupViewPager", "ComingFrom_Favorites = " + ComingFrom_Favorites);
            String data = bundle.getString(Tags.AzkarListData);
            Gson gson = new Gson();
            Zekr[] array = gson.fromJson(data, Zekr[].class);
            azkarList = Arrays.asList(array);
        } else if (ComingFrom_SearchResult) { //Show single zekr
            Log.e("setupViewPager", "ComingFrom_SearchResult = " + ComingFrom_SearchResult);
            azkarList.clear();
            int zekrID = bundle.getInt(Tags.ZekrID);
            Zekr item = MainActivity.database.getFavoriteZekrData(Localization.getCurrentLanguageName(AzkarActivity.this), parentCatgID, zekrID, rootCatgID, rootCatg_IconName);
            azkarList.add(item);
        } else { // Normal, get all CatgAzkar
            Log.e("setupViewPager", "getCatgAzkar from database");
            // The fresh empty list is passed in and the returned list is kept.
            azkarList = MainActivity.database.getCatgAzkar(azkarList, Localization.getCurrentLanguageName(AzkarActivity.this), parentCatgID, rootCatgID, rootCatg_IconName);
        }

        Log.e("azkarList", "Size = " + azkarList.size());
        adapter = new AzkarPagerAdapter(AzkarActivity.this, azkarList, merge_virtue_with_invocations);
        azkarViewPager.setAdapter(adapter);
        // Index 0 of the returned dimensions is taken as the width in pixels.
        screenWidth = RandomUtils.getScreenDimentionsInPixels(AzkarActivity.this)[0];
        azkarNum = azkarList.size();
        // Example: 1080 px and 4 items give 270 px per item.
        scrollUnit = screenWidth / azkarNum;
        // With a single item there is nowhere to navigate, so the navigator button is hidden.
        if (azkarNum == 1)
            btnNavigator.setVisibility(View.GONE);
    }


    private void setActionListeners() {
        // Only records where the finger went down. It returns false so the touch is not consumed
        // and the bar's normal click handling still reaches onClick, where onTopBarClicked uses
        // this x.
        clickableBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastClickedXPosition = (int) event.getX();
                    Log.e("clickableBar", "OnTouchListener: x=" + (int) event.getX());
                }
                return false;
            }
        });

        azkarViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.e("onPageSelected", "ScrollActionFromUser: " + ScrollActionFromUser);
                // The current flag value is used for this one selection and then set back to true.
                // A false value set by code therefore covers exactly one page change.
                onZekrSelected(position, ScrollActionFromUser);
                ScrollActionFromUser = true;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        seekBar.setOnSeekBarChangeListener(this);
    }


    /**
     * Central handler for a newly shown page. It moves the selection mark, resizes the progress
     * line, and refreshes the favorite and info buttons. It then cancels any running download,
     * resets the player for the new item, and decides whether the player button is enabled.
     */
    private void onZekrSelected(int position, boolean ActionFromUser) {
        try {
            // Clears the mark on the previous item. The try covers a currentIndex that does not
            // fit the current list.
            if (currentIndex != -1)
                azkarList.get(currentIndex).setZekrSelected(false);
        } catch (Exception e) {
            e.printStackTrace();
        } // Just for update List Selection design

        currentIndex = position;
        updateProgressLine(currentIndex);

        //Here it will Set Selected Data:
        showIfZekrIsInFavorites();
        // A favorites list can mix categories, so the title follows the shown item.
        if (ComingFrom_Favorites) // Update Toolbar Title
            catgTitle.setText(azkarList.get(position).getParentCatgTitle());

        //------------------------------------------------------------------
        if ((merge_virtue_with_invocations == 0) && (azkarList.get(currentIndex).getTreasure().length() != 0)) {
            btnZekrInfo.clearAnimation();
            btnZekrInfo.setSelected(true);
            ColorManager.colorize(btnZekrInfo.getDrawable().getCurrent(), Tags.CurrentTheme_BottomBar_Highlight_Color);
            // A false flag skips the shake once and sets it back to true, so later selections
            // shake again.
            if (shouldAnimateSourceButton) {
                Animation animation = animator.animateViewFromRes(R.anim.shake, btnZekrInfo);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        btnZekrInfo.clearAnimation();
                        btnZekrInfo.setSelected(false);
                        // Checked again when the shake ends, because the page may have changed
                        // during the animation.
                        if ((merge_virtue_with_invocations == 0) && (azkarList.get(currentIndex).getTreasure().length() != 0))
                            ColorManager.colorize(btnZekrInfo.getDrawable().getCurrent(), Tags.CurrentTheme_BottomBar_Highlight_Color);
                        else
                            ColorManager.colorizeSelector_CurrentState(btnZekrInfo);
                    }
                });
            } else
                shouldAnimateSourceButton = true;
        } else {
            btnZekrInfo.clearAnimation();
            btnZekrInfo.setSelected(false);
            ColorManager.colorizeSelector_CurrentState(btnZekrInfo);
        }

        //--------------- AudioFile---------------
        if (AudioDownloader.isDownloadRunning) {
            AudioDownloader.isDownloadCancelled = true;
            AudioDownloader.isDownloadRunning = false;
        }
        hideProgressBar();

        //Getting AudioFile Name:
        audioFileName = azkarList.get(currentIndex).getAudioFileName();
        Log.e("audioFileName", ": " + audioFileName);
        // A null or blank file name disables the player button; any other name enables it. This is
        // decided before the name may be swapped for the silent file below.
        if (audioFileName == null)
            disablePlayer();
        else if ((audioFileName != null) && audioFileName.trim().isEmpty())
            disablePlayer();
        else if ((audioFileName != null) && (!audioFileName.trim().isEmpty()))
            enablePlayer();

        // Stops and resets the player before any new data source is set, and marks the next page
        // change as coming from the user.
        onAudioFileCompleted();//make things ready for the selected item!

        if ((audioFileName == null) && AutoPlayON)
            audioFileName = "empty.mp3"; //Play a silent file so the completion listener proceeds to the next item
        else if ((audioFileName != null) && audioFileName.trim().isEmpty() && AutoPlayON)
            audioFileName = "empty.mp3";

        // When the user leaves a page while the player card is showing, the bar flips back to its
        // action face. Changes made by code, such as auto-play, leave it on the player card.
        if (ActionFromUser && (cardBack.getVisibility() == View.VISIBLE))//Getting back from back_card
            flipCard();
    }


    /**
     * Marks the item as selected, and sets the progress line width to scrollUnit times (position +
     * 1). Example with 1080 px and 7 items (unit 154): position 2 gives 462 px. The last position
     * uses the full screenWidth, 1080 instead of 1078, so the truncated remainder is still
     * covered.
     */
    private void updateProgressLine(int position) {//Just For Design
        azkarList.get(position).setZekrSelected(true); // For Design (List and Pager)
        ViewGroup.LayoutParams params = progressLine.getLayoutParams();
        if (position == (azkarList.size() - 1)) {
            params.width = screenWidth;
        } else {
            params.width = (int) (scrollUnit * (position + 1));
        }
        progressLine.setLayoutParams(params);
    }


    /**
     * Maps the recorded touch x to a page. It finds the first boundary scrollUnit * i + 1 that x
     * falls below and goes to page i - 1. Example with unit 270: x = 300 fails at i = 0 (1) and i
     * = 1 (271), then matches at i = 2 (541), giving page 1. x = 0 matches at i = 0, giving -1,
     * which ViewPager clamps to page 0.
     */
    private void onTopBarClicked() {
        for (int i = 0; i < (azkarNum + 1); i++) {
            float lastXinItem = ((scrollUnit * i) + 1);
            if (lastClickedXPosition < lastXinItem) { // go to previous index
                ScrollActionFromUser = true;
                azkarViewPager.setCurrentItem(i - 1, true);
                break;
            }
        }
    }


    /**
     * Setting the same adapter again rebuilds the pages so a new font size shows. setAdapter moves
     * the pager back to page 0, so the index is saved first and restored.
     */
    public static void refreshPager_FontSize() {
        int currentIndex = azkarViewPager.getCurrentItem();
        azkarViewPager.setAdapter(adapter);
        // Both flags are cleared so the restoring page change neither flips the card nor shakes
        // the info button.
        ScrollActionFromUser = false;
        shouldAnimateSourceButton = false;
        azkarViewPager.setCurrentItem(currentIndex);
    }


    /**
     * Toggles favorite membership for the page the pager shows, then brings the button state in
     * line with the stored result.
     */
    private void addRemoveFavorites() {
        Zekr zekrItem = azkarList.get(azkarViewPager.getCurrentItem());
        // The item's selected flag is cleared before the favorites check and the add or remove
        // call.
        zekrItem.setZekrSelected(false);
        if (favoritesManager.isItemInFavorites(zekrItem)) {
            boolean removed = favoritesManager.removeFavorite(zekrItem);
            Log.e("btnAddRemoveFav", "zekrID = " + zekrItem.getZekrID());
            Log.e("btnAddRemoveFav", "rootCatgID = " + zekrItem.getRootCatgID());
            Log.e("btnAddRemoveFav", "rootCatg_IconName = " + zekrItem.getRootCatg_IconName());
            Log.e("btnAddRemoveFav", "removed = " + removed);
        } else {
            boolean added = favoritesManager.addFavorite(zekrItem);
            Log.e("btnAddRemoveFav", "zekrID = " + zekrItem.getZekrID());
            Log.e("btnAddRemoveFav", "rootCatgID = " + zekrItem.getRootCatgID());
            Log.e("btnAddRemoveFav", "rootCatg_IconName = " + zekrItem.getRootCatg_IconName());
            Log.e("btnAddRemoveFav", "added = " + added);
        }
        showIfZekrIsInFavorites();
    }

    private void showIfZekrIsInFavorites() {
        // The button's selected state mirrors whether the current item is in favorites.
        boolean isFavorite = favoritesManager.isItemInFavorites(azkarList.get(currentIndex));
        btnAddRemoveFav.setSelected(isFavorite);
        ColorManager.colorizeSelector_CurrentState(btnAddRemoveFav);
    }


    //--------------------------------------------------------------------------------------------------
    public void flipCard() {
        FlipAnimation flipAnim = new FlipAnimation(cardFace, cardBack, true);
        if (cardFace.getVisibility() == View.GONE)
            flipAnim.reverse();
        bottomBar.startAnimation(flipAnim);
        // The spinner is shown as soon as the flip starts if audio is playing.
        if (mediaPlayer.isPlaying())
            showProgressBar();

        flipAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The spinner is settled only after the flip ends, once the visible side is known.
                togglePlayerButtonAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Acts only after a flip that leaves the face showing. The spinner stays on while audio plays
     * and the player is enabled, and is hidden otherwise.
     */
    private void togglePlayerButtonAnimation() {
        Log.e("togglePlayerButton", "Called");
        if (cardFace.getVisibility() == View.VISIBLE) {
            Log.e("togglePlayerButton", "playerDisabled: " + playerDisabled);
            if (mediaPlayer.isPlaying() && !playerDisabled)
                showProgressBar();
            else
                hideProgressBar();
        }
    }

    public static void showProgressBar() {
        Log.e("showProgressBar", "Called");
        progressBar.setVisibility(View.VISIBLE);
    }

    public static void hideProgressBar() {
        Log.e("hideProgressBar", "Called");
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Guarded, so the enable or disable animation runs only when the state actually changes.
     * playerDisabled is static and starts false.
     */
    private void enablePlayer() {
        if (playerDisabled) {
            playerDisabled = false;
            animator.enableView(btnPlayer);
            animator.enableView(imgPlayerCircle);
        }
    }

    private void disablePlayer() {
        if (!playerDisabled) {
            playerDisabled = true;
            animator.disableView(btnPlayer);
            animator.disableView(imgPlayerCircle);
        }
    }

    /**
     * Checks whether "audio/<name>" is in the APK assets by opening and closing it. Any exception
     * counts as absent.
     */
    private boolean isAudioFileInAssets() {
        boolean isExist = false;
        AssetManager mg = getResources().getAssets();
        String audioFilePath_InAssets = "audio/" + audioFileName;
        try {
            mg.open(audioFilePath_InAssets).close();
            isExist = true;
        } catch (Exception ex) {
            Log.e("isAudioFileInAssets", ": Not exist");
            ex.printStackTrace();
        }
        return isExist;
    }

    /**
     * Plays the bundled file through an asset file descriptor, using its start offset and length
     * within the APK. openFd works only for assets stored uncompressed; any failure here is logged
     * and nothing plays. Playback starts from the prepared callback, which calls playAudioFile.
     */
    private void playMedia_FromAssets() {
        try {
            AssetFileDescriptor descriptor = getAssets().openFd("audio/" + audioFileName);
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    playAudioFile();
                }
            });
        } catch (Exception e) {
            Log.e("playMedia_FromAssets", ": Error");
            e.printStackTrace();
        }
    }

    /**
     * Checks whether the file exists in the app's external files folder by opening it.
     * getExternalFilesDir returns null when that storage is unavailable; the resulting exception
     * is caught, so the file counts as absent.
     */
    private boolean isAudioFileInStorage() {
        boolean isExist = false;
        String audioFilePath_InStorage = (getExternalFilesDir(null)).toString() + "/" + audioFileName;
        try {
            FileInputStream fis = new FileInputStream(audioFilePath_InStorage);
            FileDescriptor fd = fis.getFD();
            if (fd != null)
                isExist = true;
            fis.close();
        } catch (Exception e) {
            Log.e("isAudioFileInStorage", ": Not exist");
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * Same flow as the assets path, but reads the previously downloaded file from the external
     * files folder.
     */
    private void playMedia_FromStorage() {
        String audioFilePath_InStorage = (getExternalFilesDir(null)).toString() + "/" + audioFileName;
        try {
            FileInputStream fis = new FileInputStream(audioFilePath_InStorage);
            FileDescriptor fd = fis.getFD();
            if (fd != null) {
                try {
                    mediaPlayer.setDataSource(fd);
                } finally {
                    // MediaPlayer keeps its own reference to the descriptor, so the stream can be
                    // closed as soon as setDataSource returns or throws.
                    fis.close();
                }
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        playAudioFile();
                    }
                });
            }
        } catch (Exception e) {
            Log.e("playMedia_FromStorage", ": Error");
            e.printStackTrace();
        }
    }

    /**
     * Shows the spinner unless the player is disabled, then starts an AudioDownloader. It fetches
     * baseURL + "/" + name into the external files folder under the same name. The base URL comes
     * from prefs, with a string resource as the default.
     */
    private void playMedia_AfterDownload() {
        Log.e("playMedia_AfterDownload", "playerDisabled: " + playerDisabled);
        if (!playerDisabled)
            showProgressBar();
        try {
            String folderPath = (getExternalFilesDir(null)).toString();
            Log.e("folderPath", ": " + folderPath);
            String audioBaseURL = sharedPrefs.getString(Tags.AUDIO_BASE_URL, getResources().getString(R.string.AUDIO_BASE_URL));
            new AudioDownloader(ctx, audioBaseURL + "/" + audioFileName, folderPath, audioFileName, (CoordinatorLayout) findViewById(R.id.coordinatorLayout)).execute();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Picks the audio source in order: bundled assets first, then an earlier download, and only
     * then a new download.
     */
    private void getAudioFile_DataSource() {
        hideProgressBar();
        if (isAudioFileInAssets()) {//Play Back from Assets
            Log.e("getAudioFile_DataSource", ": AudioFileInAssets");
            playMedia_FromAssets();
        } else if (isAudioFileInStorage()) {
            Log.e("getAudioFile_DataSource", ": AudioFileInStorage");
            playMedia_FromStorage();
        } else {
            Log.e("getAudioFile_DataSource", ": Downloading AudioFile");
            playMedia_AfterDownload();
        }
    }


    /**
     * Brings the player back to a clean start. MediaPlayer must be reset to its idle state before
     * setDataSource can be called again. resetSeekBar posts the update task, and the
     * removeCallbacks after it cancels that post, so no progress updates run until playAudioFile
     * starts them.
     */
    private void onAudioFileCompleted() {
        ScrollActionFromUser = true;
        // The reset player has nothing to resume.
        MediaPlayer_isPaused = false;
        try {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetSeekBar();
        mHandler.removeCallbacks(mUpdateTimeTask);
        // A fresh Handler replaces the old one, so later posts start from an empty queue.
        mHandler = new Handler();
    }

    //------------------------------------Touch Actions------------------------------------

    private void openQuickNavigator() {
        // The current index is passed along. When QuickNavigatorAction is true on return,
        // onResumeAction moves the pager to the static currentIndex without animation.
        Intent intent = new Intent(this, QuickNavigatorActivity.class);
        intent.putExtra(Tags.Index, currentIndex);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_stay);
    }

    /**
     * Opens the source screen with the item's source text. Treasure text is passed only when it is
     * not merged into the page (merge 0); otherwise it is an empty string.
     */
    private void openSource() {
        Zekr currentZekr = azkarList.get(currentIndex);
        Intent intent = new Intent(this, SourceActivity.class);
        String TreasureText = "";
        if (merge_virtue_with_invocations == 0)
            TreasureText = currentZekr.getTreasure();
        String SourceText = currentZekr.getZekrSource();
        intent.putExtra(Tags.TreasureText, TreasureText);
        intent.putExtra(Tags.SourceText, SourceText);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.activity_stay);
    }

    private void openFontMenu() {
        Intent intent = new Intent(this, FontChangeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.activity_stay);
        // The button stays selected while the font screen is open; onResumeAction clears it on
        // return.
        btnFontMenu.setSelected(true);
        ColorManager.colorizeSelector_CurrentState(btnFontMenu);
    }

    private void openShareMenu() {
        Intent intent = new Intent(this, ShareActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.activity_stay);
        btnShareMenu.setSelected(true);
        ColorManager.colorizeSelector_CurrentState(btnShareMenu);
    }
    //-----------------------------------------Reminder-----------------------------------------

    private void checkIfReminderExists() {
        Zekr currentZekr = azkarList.get(currentIndex);
        int reminderID = currentZekr.getParentCatgID();
        boolean isReminderAdded = remindersManager.isReminderAdded(reminderID);
        if (isReminderAdded)
            showAlreadyAddedDialog();
        else
            openToAddReminder();
    }

    /**
     * Long snackbar with an action that opens the reminders list. It uses a white background and
     * dark gray text, the font asset named in a string resource, and the theme's nav bar color for
     * the action.
     */
    private void showAlreadyAddedDialog() {
        Snackbar mySnackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), getResources().getString(R.string.ReminderAlreadyAdded), Snackbar.LENGTH_LONG);
        mySnackbar.setAction(getResources().getString(R.string.OpenReminders), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AzkarActivity.this, RemindersActivity.class));
            }
        });
        mySnackbar.setActionTextColor(Color.DKGRAY);
        Typeface custom_Font = Typeface.createFromAsset(this.getAssets(), getResources().getString(R.string.ArabicSans_EnglishHelvetica));
        View SnackBarView = mySnackbar.getView();
        SnackBarView.setBackgroundColor(Color.WHITE);
        TextView txt = (TextView) SnackBarView.findViewById(R.id.snackbar_text);
        txt.setGravity(Gravity.LEFT);
        txt.setTextColor(Color.DKGRAY);
        txt.setTypeface(custom_Font);
        TextView action = (TextView) SnackBarView.findViewById(R.id.snackbar_action);
        action.setTextColor(ColorManager.getColor(Tags.CurrentTheme_NavBarColor));
        action.setTypeface(custom_Font);
        mySnackbar.show();
    }


    /**
     * Sends a Reminder to the add/edit screen as a Gson JSON extra. It uses the same parent
     * category ID as the existence check.
     */
    private void openToAddReminder() {
        Reminder reminder = new Reminder();
        Zekr currentZekr = azkarList.get(currentIndex);
        int reminderID = currentZekr.getParentCatgID();
        reminder.setReminderID(reminderID);
        reminder.setRootCatgID(currentZekr.getRootCatgID());
        reminder.setRootCatg_IconName(currentZekr.getRootCatg_IconName());

        Intent intent = new Intent(this, ReminderAddEditActivity.class);
        String dataToSend = new Gson().toJson(reminder);
        intent.putExtra(Tags.ReminderData, dataToSend);
        // On return, onResumeAction sees this false flag, sets it back to true, and shows the
        // saved snackbar if reminderSaved is set.
        shouldAnimateSourceButton = false;
        startActivity(intent);
    }


    /**
     * Short, centered confirmation snackbar in the theme's nav bar color, using the same font
     * asset as the other snackbar.
     */
    private void showCustomFontSnackBar() {
        Snackbar bar = Snackbar.make(findViewById(R.id.coordinatorLayout), getResources().getString(R.string.reminderSaved_Successfully), Snackbar.LENGTH_SHORT);
        View view = bar.getView();
        TextView txt = (TextView) view.findViewById(R.id.snackbar_text);
        txt.setGravity(Gravity.CENTER);
        txt.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.ArabicSans_EnglishHelvetica)));
        view.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_NavBarColor));
        bar.show();
    }

    //-----------------------------------------------------------------------------------------
    @Override
    public void onClick(View view) {
        // Dispatches clicks by view ID; any ID not listed here goes to BaseActivity.
        switch (view.getId()) {
            case R.id.btnBack:
                onBackBtnPressed();
                break;
            case R.id.btnAddReminder:
                checkIfReminderExists();
                break;
            case R.id.btnNavigator:
                openQuickNavigator();
                break;
            case R.id.clickableBar:
                onTopBarClicked();
                break;
            case R.id.btnPlayPause:
                onPlayPauseButtonClicked();
                break;
            case R.id.btnRepeat:
                onRepeatButtonClicked();
                break;
            case R.id.btnAutoPlay:
                onAutoPlayButtonClicked();
                break;
            case R.id.btnFontMenu:
                openFontMenu();
                break;
            case R.id.btnAddRemoveFav:
                addRemoveFavorites();
                break;
            case R.id.btnPlayer:
                onPlayerButtonClicked();
                break;
            case R.id.btnZekrInfo:
                openSource();
                break;
            case R.id.btnShareMenu:
                openShareMenu();
                break;
            default:
                super.onClick(view);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("AzkarActivity", "onPause(): Called");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("AzkarActivity", "onResume(): Called");
        onResumeAction();
    }

    /**
     * Handles at most one pending return action per resume, because the checks are an else-if
     * chain in this order: navigator jump, font menu, reminder return, photo picker. Any exception
     * is only logged.
     */
    private void onResumeAction() {
        try {
            if (QuickNavigatorAction) {
                QuickNavigatorAction = false;
                ScrollActionFromUser = true;
                azkarViewPager.setCurrentItem(currentIndex, false);//omitAnimation
            } else if (btnFontMenu.isSelected()) {
                btnFontMenu.setSelected(false);
                ColorManager.colorizeSelector_CurrentState(btnFontMenu);
            } else if (!shouldAnimateSourceButton) {
                shouldAnimateSourceButton = true;
                if (reminderSaved) {
                    reminderSaved = false;
                    showCustomFontSnackBar();
                }
            } else if (openPhotoPicker) {
                openPhotoPicker = false;
                startActivity(new Intent(this, PhotoPickerActivity.class));
            } else {
                Log.e("AzkarActivity", "onResume(): No Action");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("AzkarActivity", "onDestroy(): Called");
        onDestroyAction();
    }

    /**
     * Called from the back path and again from onDestroy. The try catches any error from using the
     * player after an earlier release.
     */
    private void onDestroyAction() {
        try {
            if (mediaPlayer != null) {
                mHandler.removeCallbacks(mUpdateTimeTask);
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
            }
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        onBackBtnPressed();
    }

    private void onBackBtnPressed() {
        // Back first closes the player card. Only from the action face does it restore the theme,
        // stop the player and finish.
        if (cardFace.getVisibility() == View.GONE)
            flipCard();
        else {
            returnToNormalMode();
            onDestroyAction();
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Applies night mode again when the user returns, since onStop removed it.
        if (sharedPrefs.getBoolean(Tags.NightMode_ON, false))
            themeHandler.switchToNightMode(sharedPrefs, sharedPrefs.getBoolean(Tags.BlackThemeSelectedByUser, false));
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("AzkarActivity", "onStop(): Called");
        returnToNormalMode();
    }

    /**
     * Undoes night mode by selecting the stored normal theme again, found by its ID with
     * ThemeHandler.Default_ThemeID as the default. It does nothing when the user chose the black
     * theme.
     */
    private void returnToNormalMode() {
        if (!sharedPrefs.getBoolean(Tags.BlackThemeSelectedByUser, false)) {
            int normalThemeIndex = themeHandler.getThemeIndexByID(sharedPrefs, sharedPrefs.getInt(Tags.NormalTheme_ID, ThemeHandler.Default_ThemeID));
            themeHandler.selectTheme(sharedPrefs, normalThemeIndex);
        }
    }


    //---------------------------Player-----------------------------------
    private Handler mHandler = new Handler();
    /**
     * One player serves every page; it is reset between files and released when leaving.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Left empty: seeking happens only when the finger lifts, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromTouch) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        try {
            // Stops the progress loop while the user drags, so the loop does not move the thumb
            // under the finger.
            mHandler.removeCallbacks(mUpdateTimeTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            mHandler.removeCallbacks(mUpdateTimeTask);
            // mediaManager converts the thumb position and the track duration into a position in
            // milliseconds.
            int totalDuration = mediaPlayer.getDuration();
            int currentPosition = mediaManager.progressToTimer(seekBar.getProgress(), totalDuration);

            // forward or backward to certain seconds
            mediaPlayer.seekTo(currentPosition);

            // update timer progress again
            updateSeekBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeatedly updates the seek bar with the playback progress
     * */
    private Runnable mUpdateTimeTask = new Runnable() {
        // Sets the seek bar to the playback percentage, which fits the max of 100 set in
        // resetSeekBar. It then posts itself again with no delay, so it keeps running until
        // removeCallbacks stops it. If reading the player throws, the catch skips the repost and
        // the loop ends.
        public void run() {
            try {
                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();
                // Updating progress bar
                int progress = mediaManager.getProgressPercentage(currentDuration, totalDuration);
                seekBar.setProgress(progress);

                // Run again right away
                mHandler.postDelayed(this, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Update timer on seekbar
     * */
    private void updateSeekBar() {
        // Starts the progress loop.
        mHandler.postDelayed(mUpdateTimeTask, 0);
    }

    //reset
    private void resetSeekBar() {
        // Puts the thumb at 0, sets a 0..100 range to match getProgressPercentage, and starts the
        // progress loop.
        seekBar.setProgress(0);
        seekBar.setMax(100);
        updateSeekBar();
    }

    //---------------------------Player-----------------------------------
    private void onPlayerButtonClicked() {
        if (!playerDisabled)
            if ((progressBar.getVisibility() == View.VISIBLE) && mediaPlayer.isPlaying()) {
                flipCard();
            } else if (MediaPlayer_isPaused) {
                playAudioFile();
            } else if (!AudioDownloader.isDownloadRunning) {
                getAudioFile_DataSource();
            }
    }

    private void onPlayPauseButtonClicked() {
        // A selected play/pause button means audio is playing.
        if (btnPlayPause.isSelected()) //Pause
            pauseAudioFile();
        else //Play
            playAudioFile();
    }


    private void onAutoPlayButtonClicked() {
        if (btnAutoPlay.isSelected()) {
            AutoPlayON = false;
            btnAutoPlay.setSelected(false);
        } else {
            AutoPlayON = true;
            btnAutoPlay.setSelected(true);
        }
        updatePlayerButtons();
    }

    private void onRepeatButtonClicked() {
        if (btnRepeat.isSelected()) {
            RepeatON = false;
            btnRepeat.setSelected(false);
        } else {
            RepeatON = true;
            btnRepeat.setSelected(true);
        }
        updatePlayerButtons();
    }


    /**
     * Starts or resumes playback, marks the button as playing, and flips to the player card when
     * the face is showing.
     */
    public void playAudioFile() {
        btnPlayPause.setSelected(true);
        ColorManager.colorizeSelector_CurrentState(btnPlayPause, ColorManager.getColor(Tags.CurrentTheme_Player_Highlight_Color));
        try {
            // A position of 0 means a fresh track, so the seek bar is reset and updates start. A
            // resumed track keeps its progress.
            if (mediaPlayer.getCurrentPosition() == 0) { //Unit is milliseconds.
                resetSeekBar();
            }
            mediaPlayer.start();
            MediaPlayer_isPaused = false;

            Log.e("playAudioFile", "playerDisabled: " + playerDisabled);
            if ((progressBar.getVisibility() == View.GONE) && !playerDisabled)
                showProgressBar();
            if (cardFace.getVisibility() == View.VISIBLE) // Flip card. Change face from normal to back
                flipCard();

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.e("onCompletion", "Called");
                    // Resets the player first, so the repeat or next-item load below can set a new
                    // data source.
                    onAudioFileCompleted();//Should come before other operations
                    // Repeat reloads the same file name.
                    if (RepeatON)
                        getAudioFile_DataSource();
                    else if (AutoPlayON && (currentIndex < (azkarList.size() - 1)))
                        azkarViewPager.post(new Runnable() {
                            @Override
                            public void run() {
                                // Marks the change as made by code, so the card stays on the
                                // player side. setCurrentItem fires onPageSelected, and therefore
                                // onZekrSelected, before getAudioFile_DataSource runs, so the next
                                // item's file name (or the silent file) is already set.
                                ScrollActionFromUser = false;
                                azkarViewPager.setCurrentItem(currentIndex + 1, true);
                                getAudioFile_DataSource();
                            }
                        });
                    else {
                        // With nothing more to play, the bar returns to its action face and the
                        // spinner is hidden.
                        if (cardBack.getVisibility() == View.VISIBLE)//Flip card. Change face from player to source
                            flipCard();
                        hideProgressBar();
                    }
                }
            });

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Pauses without resetting, and sets MediaPlayer_isPaused so the player button resumes from
     * the same position instead of reloading.
     */
    private void pauseAudioFile() {
        btnPlayPause.setSelected(false);
        ColorManager.colorizeSelector_CurrentState(btnPlayPause, ColorManager.getColor(Tags.CurrentTheme_Player_Highlight_Color));
        mediaPlayer.pause();
        MediaPlayer_isPaused = true;
        hideProgressBar();
    }
}
