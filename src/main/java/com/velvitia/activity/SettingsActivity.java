/*
 * Shows and edits app settings stored in sharedPrefs: the current language, the selected theme
 * thumbnail, the phonetics switch and the date of the last database check. Language and theme are
 * changed in separate activities, which report back through public static flags; refreshActivity
 * acts on those flags each time the screen resumes. Tapping the last-check row starts a
 * GettingData_Caching request with code 0, and its result arrives in getData. getData either hands
 * the data to DBVersionCheckHandler and shows the returned date, or shows a connection error.
 */
package com.velvitia.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.utils.Animation.Animator;
import com.velvitia.utils.Downloads.DBVersionCheckHandler;
import com.velvitia.utils.Localization;
import com.velvitia.utils.RandomUtils;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;
import com.velvitia.utils.Themes.SnackBarUtils;
import com.velvitia.utils.parser.GettingDataResult;
import com.velvitia.utils.parser.GettingData_Caching;
import com.velvitia.view.CircularImageView;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, GettingDataResult {
    /**
     * Static so other activities can set them. Each is cleared when refreshActivity handles it.
     */
    public static boolean languageChanged = false, themeChanged = false;
    private Toolbar toolbar;
    private TextView viewTitle;

    private ProgressBar progressBar;
    private TextView language, lastCheckDate;
    private CircularImageView imgSelectedTheme;
    private SwitchCompat phoneticsSwitch;

    public static boolean DBUpdateFinished;
    /**
     * Any value other than -1 means an update ran and a result snackbar is still due.
     * DBUpdateFinished chooses between the success and failure messages.
     */
    public static int DBUpdatePerformed = -1; // -1 = None
    private SnackBarUtils snackBarUtils;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        bindViews();
        snackBarUtils = new SnackBarUtils();
        themeHandler.switchToNormalMode(sharedPrefs, false);
        updatePageTheme();
        setActionListeners();
        showCurrentSettings();
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        RandomUtils.setupToolbar(this, toolbar);
        viewTitle = (TextView) findViewById(R.id.viewTitle);
        viewTitle.setText(getResources().getString(R.string.nav_item_1));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        language = (TextView) findViewById(R.id.language);
        lastCheckDate = (TextView) findViewById(R.id.lastCheckDate);
        imgSelectedTheme = (CircularImageView) findViewById(R.id.imgSelectedTheme);
        phoneticsSwitch = (SwitchCompat) findViewById(R.id.phoneticsSwitch);
    }

    private void updatePageTheme() {
        themeHandler.updateToolbarTheme(this, sharedPrefs, toolbar, getWindow());

        ColorManager.colorize(progressBar.getIndeterminateDrawable(), Tags.CurrentTheme_NavBarTintColor);
        // Toolbar:
        int tintColor = ColorManager.getColor(Tags.CurrentTheme_NavBarTintColor);
        ((TextView) findViewById(R.id.viewTitle)).setTextColor(tintColor);
        Drawable iconBack = ((ImageButton) findViewById(R.id.btnBack)).getDrawable();
        ColorManager.colorize(iconBack, Tags.CurrentTheme_NavBarTintColor);

        // The thumbnail is loaded from assets by the name themeHandler derives from sharedPrefs,
        // so it follows the saved theme.
        imgSelectedTheme.setImageBitmap(themeHandler.getBitmapFromAssets(this, themeHandler.getThumbImgName(sharedPrefs), 1));

        ColorManager.colorizeSwitch(phoneticsSwitch);
    }

    private void showCurrentSettings() {
        String currentLang = sharedPrefs.getString(Tags.CurrentLang, Localization.Lang_AppDefault);
        // Only the Arabic, English and French codes set a label. Any other saved code leaves the
        // text from the layout.
        if (currentLang.equals(Localization.Lang_Arabic)) {
            language.setText(getResources().getString(R.string.lang_ar));
        } else if (currentLang.equals(Localization.Lang_English)) {
            language.setText(getResources().getString(R.string.lang_en));
        } else if (currentLang.equals(Localization.Lang_French)) {
            language.setText(getResources().getString(R.string.lang_fr));
        }

        boolean showPhonetics = BaseActivity.sharedPrefs.getBoolean(Tags.ShowPhonetics, true);
        phoneticsSwitch.setChecked(showPhonetics);

        // An empty or missing saved date shows the "Never" label instead of a blank.
        String savedDate = sharedPrefs.getString(Tags.LastDBUpdateDate, "");
        if (savedDate.isEmpty()) {
            lastCheckDate.setText(getResources().getString(R.string.label_Never));
        } else {
            lastCheckDate.setText(savedDate);
        }
    }

    private void setActionListeners() {
        phoneticsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() writes the preference asynchronously. The switch is recoloured because
                // its colours depend on the checked state.
                BaseActivity.sharedPrefs.edit().putBoolean(Tags.ShowPhonetics, isChecked).apply();
                ColorManager.colorizeSwitch(phoneticsSwitch);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.languageLayout:
                startActivity(new Intent(this, LanguageActivity.class));
                break;
            case R.id.currentThemeLayout:
                startActivity(new Intent(this, ThemesActivity.class));
                break;
            case R.id.lastCheckDateLayout:
                Animator.animateProgressBar(progressBar);
                // Request code 0 is the only code getData handles, so the result of this check
                // reaches the DB_Version_Check case.
                new GettingData_Caching(this, progressBar,
                        getResources().getString(R.string.VELVITIA_INFO), this, 0).
                        execute();
                break;
            case R.id.btnTwitterFollow:
                RandomUtils.openURLInBrowser(this, getResources().getString(R.string.TWITTER_URL_VELVITIA));
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void getData(int requestCode, boolean resultFlag, String data) {
        switch (requestCode) {
            case 0: // DB_Version_Check
                if (resultFlag) {
                    Log.e("Velvitia_Update_Info", "" + data);

                    DBVersionCheckHandler dbHandler = new DBVersionCheckHandler();
                    // updateDB applies the downloaded info and returns a date-time string, which
                    // replaces the last-check label on screen.
                    String currentDateTimeString = dbHandler.updateDB(this, data, sharedPrefs, findViewById(R.id.coordinatorLayout), true);
                    lastCheckDate.setText(currentDateTimeString);
                } else {
                    // Failed
                    snackBarUtils.showCustomFontSnackBar(this, getResources().getString(R.string.ConnectionError), findViewById(R.id.coordinatorLayout));
                }
                break;
        }
    }

    /**
     * Handles at most one pending change per resume, in order: language, then theme, then database
     * update. Each flag is reset before acting on it. Example: if both languageChanged and
     * themeChanged are true, only the language is handled now and themeChanged stays true for a
     * later resume.
     */
    private void refreshActivity() {
        if (languageChanged) {
            languageChanged = false;

            Localization.setNewLocale(this, sharedPrefs.getString(Tags.CurrentLang, Localization.Lang_AppDefault));
            // The locale is set before recreate() so the rebuilt activity loads its strings in the
            // new language.
            recreate();
            showCurrentSettings();
        } else if (themeChanged) {
            themeChanged = false;

            updatePageTheme();
        } else if (DBUpdatePerformed != -1) {
            DBUpdatePerformed = -1;
            if (DBUpdateFinished) {
                snackBarUtils.showCustomFontSnackBar(this, getResources().getString(R.string.UpdateSuccess), findViewById(R.id.coordinatorLayout));
            } else {
                snackBarUtils.showCustomFontSnackBar(this, getResources().getString(R.string.UpdateFail), findViewById(R.id.coordinatorLayout));
            }
        }

    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one after onCreate, so flags set before this
        // screen opened are handled at once.
        super.onResume();
        refreshActivity();
    }

}
