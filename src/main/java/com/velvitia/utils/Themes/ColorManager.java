/*
 * Applies the current theme's colours to views and drawables at runtime. Colours are stored as hex
 * strings in BaseActivity.sharedPrefs under Tags keys. getColor adds a '#' and parses them, and
 * the colorize overloads paint a drawable with an SRC_IN colour filter; the button, switch, tab
 * and snackbar helpers build on these. setEdgeGlowColor instead maps the stored theme id, through
 * ThemeHandler's index lookup, to one of the AppTheme_Theme styles. The tab listener keeps icon
 * tints, the host activity's title and the reminder badge in step with the selected tab.
 */
package com.velvitia.utils.Themes;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.velvitia.R;
import com.velvitia.activity.BaseActivity;
import com.velvitia.activity.FavoritesActivity;
import com.velvitia.activity.MainActivity;
import com.velvitia.utils.PushWoosh.PushWooshSender;
import com.velvitia.utils.Tags;
import com.pushwoosh.PushManager;

public class ColorManager {

    /**
     * Stored values have no '#', so one is added before parsing: a stored "1E88E5" becomes
     * "#1E88E5" and yields 0xFF1E88E5. Color.parseColor throws IllegalArgumentException for text
     * it cannot read, so callers either catch it or rely on ThemeHandler.selectTheme having
     * written the key.
     */
    public static int getColor(String sharedPrefsColorTag) {
        String color = "#".concat(BaseActivity.sharedPrefs.getString(sharedPrefsColorTag, ""));
        return Color.parseColor(color);
    }


    /**
     * Mutates and returns the same drawable, so calls can be chained. SRC_IN keeps the drawable's
     * alpha shape and fills it with the colour. Any failure, such as an unparsable colour or a
     * null drawable, is printed and the drawable is returned without the filter.
     */
    public static Drawable colorize(Drawable drawable, String sharedPrefsColorTag) {
        try {
            int color = getColor(sharedPrefsColorTag);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        return drawable;
    }


    /**
     * Takes a ready ARGB colour, so no preference lookup happens.
     */
    public static Drawable colorize(Drawable drawable, int color) {
        try {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        return drawable;
    }


    public static void tintImageButton(Activity activity, int imgButtonResID) {

        // The view must be an ImageButton in the activity's current layout. The lookup and cast
        // run outside colorize's try, so a wrong id throws here.
        Drawable imgBtnDrawable = ((ImageButton) activity.findViewById(imgButtonResID)).getDrawable();
        colorize(imgBtnDrawable, Tags.CurrentTheme_NavBarTintColor);
    }


    public static void colorizeSelector_CurrentState(ImageButton imgButton) {

        // getCurrent returns the drawable a StateListDrawable is showing now, so only that state's
        // image is tinted. Call this again after setSelected changes to retint.
        Drawable drawable = imgButton.getDrawable().getCurrent();
        if ( imgButton.isSelected() ) {
            colorize(drawable, Tags.CurrentTheme_BottomBar_Highlight_Color);
        } else {
            colorize(drawable, Tags.CurrentTheme_BottomBar_Normal_Color);
        }
    }


    public static void colorizeSelector_CurrentState(ImageButton imgButton, int currentStateColor) {

        Drawable drawable = imgButton.getDrawable().getCurrent();
        colorize(drawable, currentStateColor);
    }


    public static void colorizeSwitch(SwitchCompat mSwitch) {

        Drawable thumb = mSwitch.getThumbDrawable().getCurrent();
        Drawable track = mSwitch.getTrackDrawable().getCurrent();
        // Alpha 130 of 255 leaves the track about half transparent in both states, so the thumb
        // stands out against it.
        track.setAlpha(130);
        // When checked, both parts take the theme's nav bar colour; when unchecked they take two
        // fixed literal colours that do not follow the theme.
        if ( mSwitch.isChecked() ) {
            colorize(thumb, Tags.CurrentTheme_NavBarColor);
            colorize(track, Tags.CurrentTheme_NavBarColor);
        } else {
            thumb.setColorFilter(Color.parseColor("#ededf2"), PorterDuff.Mode.SRC_IN);
            track.setColorFilter(Color.parseColor("#858585"), PorterDuff.Mode.SRC_IN);
        }
    }




    /**
     * Sets the context's style from the current theme. The stored id, defaulting to
     * Default_ThemeID, becomes its position in the stored themes array, and that position picks
     * AppTheme_Theme0 to AppTheme_Theme17. Styles affect only views inflated after setTheme.
     */
    public static void setEdgeGlowColor(Context context) {
        try {
            ThemeHandler themeHandler = BaseActivity.themeHandler;
            SharedPreferences sharedPrefs = BaseActivity.sharedPrefs;

            int currentAppTheme_ID = sharedPrefs.getInt(Tags.CurrentTheme_ID, ThemeHandler.Default_ThemeID);
            int currenAppTheme_index = themeHandler.getThemeIndexByID(sharedPrefs, currentAppTheme_ID);

            // A position outside 0 to 17, including -1 for an unknown id, matches no case and
            // leaves the style as it was. Example: if the id 18 theme is the last of 18 entries,
            // position 17 selects AppTheme_Theme17.
            switch( currenAppTheme_index ) {
                case 0: {
                    context.setTheme(R.style.AppTheme_Theme0);
                    break;
                }
                case 1: {
                    context.setTheme(R.style.AppTheme_Theme1);
                    break;
                }
                case 2: {
                    context.setTheme(R.style.AppTheme_Theme2);
                    break;
                }
                case 3: {
                    context.setTheme(R.style.AppTheme_Theme3);
                    break;
                }
                case 4: {
                    context.setTheme(R.style.AppTheme_Theme4);
                    break;
                }
                case 5: {
                    context.setTheme(R.style.AppTheme_Theme5);
                    break;
                }
                case 6: {
                    context.setTheme(R.style.AppTheme_Theme6);
                    break;
                }
                case 7: {
                    context.setTheme(R.style.AppTheme_Theme7);
                    break;
                }
                case 8: {
                    context.setTheme(R.style.AppTheme_Theme8);
                    break;
                }
                case 9: {
                    context.setTheme(R.style.AppTheme_Theme9);
                    break;
                }
                case 10: {
                    context.setTheme(R.style.AppTheme_Theme10);
                    break;
                }
                case 11: {
                    context.setTheme(R.style.AppTheme_Theme11);
                    break;
                }
                case 12: {
                    context.setTheme(R.style.AppTheme_Theme12);
                    break;
                }
                case 13: {
                    context.setTheme(R.style.AppTheme_Theme13);
                    break;
                }
                case 14: {
                    context.setTheme(R.style.AppTheme_Theme14);
                    break;
                }
                case 15: {
                    context.setTheme(R.style.AppTheme_Theme15);
                    break;
                }
                case 16: {
                    context.setTheme(R.style.AppTheme_Theme16);
                    break;
                }
                case 17: {
                    context.setTheme(R.style.AppTheme_Theme17);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Sets the strip background and the indicator from the top bar keys, then tints each tab icon
     * with the highlight or normal colour by its selection state.
     */
    public static void colorizeTabLayout(TabLayout tabsLayout) {
        try {
            tabsLayout.setBackgroundColor(getColor(Tags.CurrentTheme_TopBar_BKG_Color));
            tabsLayout.setSelectedTabIndicatorColor(getColor(Tags.CurrentTheme_TopBar_Highlight_Color));

            for (int i = 0 ; i < tabsLayout.getTabCount() ; i++) {

                // A tab without an icon gives null here. colorize catches the resulting exception
                // itself, so the loop goes on to the next tab.
                Drawable tabIcon = tabsLayout.getTabAt(i).getIcon();
                String color = Tags.CurrentTheme_TopBar_Normal_Color;
                if ( tabsLayout.getTabAt(i).isSelected() ) {
                    color = Tags.CurrentTheme_TopBar_Highlight_Color;
                }
                colorize(tabIcon, color);
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces any existing tab listener. context must be a MainActivity when main is true and a
     * FavoritesActivity otherwise; the reminder-tab branch always casts it to MainActivity.
     */
    public static void colorizeTabLayout_OnTabSelectedListener(final Context context, final TabLayout tabsLayout, ViewPager viewPager, final boolean main) {

        tabsLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The super call moves the ViewPager to the chosen page before the tint and the
                // title are updated.
                super.onTabSelected(tab);

                try {

                    if (tab.getIcon() != null) {
                        colorize(tab.getIcon(), Tags.CurrentTheme_TopBar_Highlight_Color);
                    }
                    int currentTab_pos = tabsLayout.getSelectedTabPosition();

                    // A context of the wrong class throws ClassCastException, which the catch
                    // below prints, and the reminder handling is then skipped.
                    if ( main ) {
                        ((MainActivity) context).updateViewTitle(currentTab_pos);
                    } else {
                        ((FavoritesActivity) context).updateViewTitle(currentTab_pos);
                    }


                    // A null tag throws here and is caught. Selecting the reminder tab sends a
                    // reminder push, sets the Pushwoosh badge count to zero and hides the
                    // on-screen badge and its border.
                    if ( tab.getTag().equals(Tags.TabTag_ReminderOfTheDay) ) {

                        Log.e("onTabSelected", "TabTag_ReminderOfTheDay: true");

                        PushWooshSender.sendReminderWoosh(context);
                        PushManager.getInstance(context).setBadgeNumber(0);
                        ((MainActivity)context).badgeNumber.setText("0");
                        ((MainActivity)context).badgeNumber.setVisibility(View.GONE);
                        ((MainActivity)context).badgeNumberBorder.setVisibility(View.GONE);
                    }

                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                // A missing icon is absorbed by colorize's own catch. Only the icon is retinted;
                // the strip colours set by colorizeTabLayout stay as they are.
                colorize(tab.getIcon(), Tags.CurrentTheme_TopBar_Normal_Color);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        });
    }
}
