/*
 * Drives the settings screen from the main screen's drawer and follows each change to where it
 * shows: the reader's phonetics, the language and layout direction of the main screen, and the
 * toolbar colour of the chosen theme. Android's activity stack is acted out by hand. open pauses
 * and stops the screen below, then starts the one the app asked for. back checks that the top
 * screen is finishing, destroys it and restarts the one below, waiting for its tabs when it has a
 * tab layout. Each test begins from a first run in English with storage allowed.
 */
package com.velvitia.activity;

import static com.velvitia.activity.Screens.answerStorage;
import static com.velvitia.activity.Screens.firstRun;
import static com.velvitia.activity.Screens.frames;
import static com.velvitia.activity.Screens.idle;
import static com.velvitia.activity.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.utils.Tags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsShowsItsRowsAndThePhoneticsSwitchHidesThemInTheReader() {
        ActivityController<MainActivity> main = mainScreen();
        // With the last update date removed, the settings row reads "Never".
        BaseActivity.sharedPrefs.edit().remove(Tags.LastDBUpdateDate).apply();
        ActivityController<SettingsActivity> settings = openSettings(main);
        SettingsActivity s = settings.get();
        assertEquals("English", text(s, R.id.language));
        assertEquals("Never", text(s, R.id.lastCheckDate));
        assertNotNull(((ImageView) s.findViewById(R.id.imgSelectedTheme)).getDrawable());

        // The follow button starts a view intent on the URL held in the app's strings, which the
        // test takes straight from the started-activity queue.
        s.findViewById(R.id.btnTwitterFollow).performClick();
        Intent follow = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, follow.getAction());
        assertEquals(s.getString(R.string.TWITTER_URL_VELVITIA), follow.getDataString());

        // The switch is a saved setting: the reader opened afterwards hides its phonetics, and a
        // second tap brings them back.
        s.findViewById(R.id.phoneticsSwitch).performClick();
        assertEquals(View.GONE, readerPhonetics(main, settings));
        settings = openSettings(main);
        settings.get().findViewById(R.id.phoneticsSwitch).performClick();
        assertEquals(View.VISIBLE, readerPhonetics(main, settings));
    }

    @Test
    public void aLanguageAppliesAtOnceAndMainComesBackInItOnTheSelectedTab() {
        ActivityController<MainActivity> main = mainScreen();
        ((TabLayout) main.get().findViewById(R.id.tabsLayout)).getTabAt(2).select();
        // Each row holds the language code, then the titles of the language screen, the settings
        // screen, tab 2 and tab 4 in that language.
        String[][] langs = {{"ar", "اللغة", "الإعدادات", "الأدعية", "حديث اليوم"},
                {"fr", "Langue", "Paramètres", "Invocations", "Hadith du jour"}};
        for (String[] lang : langs) {
            ActivityController<SettingsActivity> settings = openSettings(main);
            settings.get().findViewById(R.id.languageLayout).performClick();
            ActivityController<LanguageActivity> language = open(settings, LanguageActivity.class);
            language.get().findViewById(lang[0].equals("ar") ? R.id.langAr : R.id.langFr).performClick();
            // The language screen's own title changes on the tap, before Done.
            assertEquals(lang[1], text(language.get(), R.id.viewTitle));
            language.get().findViewById(R.id.btnDone).performClick();
            back(language, settings);
            // Back on settings, its title is already in the new language.
            assertEquals(lang[2], text(settings.get(), R.id.viewTitle));
            settings.get().findViewById(R.id.btnBack).performClick();
            back(settings, main);

            MainActivity m = main.get();
            TabLayout tabs = (TabLayout) m.findViewById(R.id.tabsLayout);
            // Main comes back on tab 2, which was selected before the loop; the layout runs right
            // to left only for Arabic.
            assertEquals(2, tabs.getSelectedTabPosition());
            assertEquals(lang[3], text(m, R.id.viewTitle));
            int rtl = lang[0].equals("ar") ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
            assertEquals(rtl, m.getWindow().getDecorView().getLayoutDirection());
            tabs.getTabAt(4).select();
            assertEquals(lang[4], text(m, R.id.viewTitle));
            // Back to tab 2, so the next round starts from the same tab.
            tabs.getTabAt(2).select();
        }
        // The root titles that screens pass on are those of the new language only.
        assertEquals(5, MainActivity.rootCatgs.size());
    }

    @Test
    public void doneSavesTheChosenThemeAndTheBlackThemeHidesTheReadersNightButton() {
        ActivityController<MainActivity> main = mainScreen();
        ActivityController<SettingsActivity> settings = openSettings(main);
        ActivityController<ThemesActivity> themes = openThemes(settings);
        LinearLayout strip = (LinearLayout) themes.get().findViewById(R.id.themesLayout);
        // There are 18 themes; the border marks the saved one, the first by default, and Done
        // stays hidden until another theme is picked.
        assertEquals(18, strip.getChildCount());
        assertEquals(View.VISIBLE, strip.getChildAt(0).findViewById(R.id.border).getVisibility());
        assertEquals(View.GONE, themes.get().findViewById(R.id.btnDone).getVisibility());

        strip.getChildAt(1).findViewById(R.id.themeItem).performClick();
        assertEquals(View.VISIBLE, strip.getChildAt(1).findViewById(R.id.border).getVisibility());
        assertEquals(View.GONE, strip.getChildAt(0).findViewById(R.id.border).getVisibility());
        themes.get().findViewById(R.id.btnDone).performClick();
        back(themes, settings);
        // Theme 1's toolbar colour, on settings once it returns and then on main.
        assertEquals(0xFF43A047, toolbarColor(settings.get()));
        settings.get().findViewById(R.id.btnBack).performClick();
        back(settings, main);
        assertEquals(0xFF43A047, toolbarColor(main.get()));

        settings = openSettings(main);
        themes = openThemes(settings);
        assertEquals(View.VISIBLE, ((LinearLayout) themes.get().findViewById(R.id.themesLayout))
                .getChildAt(1).findViewById(R.id.border).getVisibility());
        ((LinearLayout) themes.get().findViewById(R.id.themesLayout)).getChildAt(17).findViewById(R.id.themeItem).performClick();
        // Theme 17, the last, is black; the reader's toolbar follows it and its font menu shows no
        // night mode button.
        themes.get().findViewById(R.id.btnDone).performClick();
        back(themes, settings);
        settings.get().findViewById(R.id.btnBack).performClick();
        back(settings, main);
        assertEquals(0xFF000000, toolbarColor(main.get()));
        ActivityController<AzkarActivity> reader = openReader(main);
        assertEquals(0xFF000000, toolbarColor(reader.get()));
        reader.get().findViewById(R.id.btnFontMenu).performClick();
        FontChangeActivity font = next(FontChangeActivity.class).get();
        assertEquals(View.GONE, font.findViewById(R.id.btnNightMode).getVisibility());
    }

    @Test
    public void cancelAndTheCurrentLanguageChangeNothing() {
        ActivityController<MainActivity> main = mainScreen();
        ActivityController<SettingsActivity> settings = openSettings(main);
        ActivityController<ThemesActivity> themes = openThemes(settings);
        ((LinearLayout) themes.get().findViewById(R.id.themesLayout)).getChildAt(5).findViewById(R.id.themeItem).performClick();
        // Cancel closes the screen without saving, so the toolbar keeps the colour it started
        // with.
        themes.get().findViewById(R.id.btnCancel).performClick();
        assertTrue(themes.get().isFinishing());
        back(themes, settings);
        assertEquals(0xFF1E88E5, toolbarColor(settings.get()));

        settings.get().findViewById(R.id.languageLayout).performClick();
        ActivityController<LanguageActivity> language = open(settings, LanguageActivity.class);
        // English is already the language: Done returns to the same settings instance without
        // recreating it, and languageChanged stays false.
        language.get().findViewById(R.id.langEn).performClick();
        language.get().findViewById(R.id.btnDone).performClick();
        SettingsActivity before = settings.get();
        back(language, settings);
        assertTrue(before == settings.get());
        assertTrue(!MainActivity.languageChanged);
    }

    /**
     * Returns the controller, not just the activity, for the lifecycle calls that open and back
     * make.
     */
    private static ActivityController<MainActivity> mainScreen() {
        ActivityController<MainActivity> main = firstRun("en");
        answerStorage(main, true);
        return main;
    }

    /** The drawer's Settings item: its action runs once the drawer has closed. */
    private static ActivityController<SettingsActivity> openSettings(ActivityController<MainActivity> main) {
        // Empties the started-activity queue so that open takes the settings screen and not an
        // earlier start left in the queue.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Screens.drawerItem(main.get(), R.id.nav_item_1);
        return open(main, SettingsActivity.class);
    }

    private static ActivityController<ThemesActivity> openThemes(ActivityController<SettingsActivity> settings) {
        settings.get().findViewById(R.id.currentThemeLayout).performClick();
        return open(settings, ThemesActivity.class);
    }

    /** The invocation of the start tab, opened in the reader. */
    private static ActivityController<AzkarActivity> openReader(ActivityController<MainActivity> main) {
        ((TabLayout) main.get().findViewById(R.id.tabsLayout)).getTabAt(0).select();
        // Lets the pager settle and the tab's content load before its text is tapped.
        frames(main.get().findViewById(R.id.viewpager));
        idle(1000);
        main.get().findViewById(R.id.zekrText).performClick();
        return open(main, AzkarActivity.class);
    }

    /**
     * Returns to main, opens the reader, reads the visibility of the phonetics view and returns to
     * main again, so the next step starts there.
     */
    private static int readerPhonetics(ActivityController<MainActivity> main, ActivityController<SettingsActivity> settings) {
        settings.get().findViewById(R.id.btnBack).performClick();
        back(settings, main);
        ActivityController<AzkarActivity> reader = openReader(main);
        int visibility = reader.get().findViewById(R.id.Phonetics).getVisibility();
        reader.get().onBackPressed();
        back(reader, main);
        return visibility;
    }

    private static <T extends Activity> ActivityController<T> open(ActivityController<?> below, Class<T> screen) {
        // below is paused and stopped, as a covered screen is, before the started screen is built.
        below.pause().stop();
        return next(screen);
    }

    /** The top screen has finished: the one below comes back (and may recreate itself, then fill its tabs). */
    private static void back(ActivityController<?> top, ActivityController<?> below) {
        // top must have finished itself; if not, the test fails here.
        assertTrue(top.get().isFinishing());
        top.pause().stop().destroy();
        below.restart().resume();
        idle(100);
        View tabs = below.get().findViewById(R.id.tabsLayout);
        // tabs is read once only to skip screens without a tab layout; inside the loop the layout
        // is looked up again each time, because a recreated screen has new views. The wait is up
        // to 500 rounds of 10 ms, about five seconds.
        for (int i = 0; i < 500 && tabs != null && ((TabLayout) below.get().findViewById(R.id.tabsLayout)).getTabCount() == 0; i++) idle(10);
        idle(100);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int toolbarColor(Activity activity) {
        // Expects the toolbar's background to be a plain colour drawable and returns its colour as
        // ARGB.
        return ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor();
    }
}
