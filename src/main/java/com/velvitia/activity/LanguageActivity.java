/*
 * Lets the user choose Arabic, English or French from check items, with at most one checked at a
 * time. Choosing an unchecked language applies the locale, saves it under Tags.CurrentLang and
 * relabels the title and Done button in place. In normal use, it also flags SettingsActivity and
 * MainActivity that the language changed. When the screen was opened with the OpenMainActivity
 * extra, Done starts MainActivity as a first launch before finishing; otherwise it only finishes.
 */
package com.velvitia.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.utils.Localization;
import com.velvitia.utils.PushWoosh.PushWooshSender;
import com.velvitia.utils.RandomUtils;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {

    private CheckedTextView langAr, langEn, langFr;
    private Toolbar toolbar;
    /**
     * Set from the launching intent's OpenMainActivity extra; it stays false when the extra is
     * absent.
     */
    private boolean openMainActivity = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);

        setContentView(R.layout.activity_language);

        bindViews();
        themeHandler.switchToNormalMode(sharedPrefs, false);
        updatePageTheme();
        showCurrentLanguage();

        try {
            // With no extras, getExtras() returns null and the call throws. The exception is
            // caught and printed, and openMainActivity keeps its false default.
            openMainActivity = getIntent().getExtras().getBoolean(Tags.OpenMainActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        RandomUtils.setupToolbar(this, toolbar);
        langAr = (CheckedTextView) findViewById(R.id.langAr);
        langEn = (CheckedTextView) findViewById(R.id.langEn);
        langFr = (CheckedTextView) findViewById(R.id.langFr);
    }

    private void showCurrentLanguage() {
        // Starts as langAr, so if the stored language matches none of the three, nothing is
        // checked but langAr's check mark is still tinted.
        CheckedTextView checkedTextView = langAr;
        String currentLang = sharedPrefs.getString(Tags.CurrentLang, Localization.Lang_AppDefault);
        if (currentLang.equals(Localization.Lang_Arabic))
            langAr.setChecked(true);
        else if (currentLang.equals(Localization.Lang_English)) {
            langEn.setChecked(true);
            checkedTextView = langEn;
        } else if (currentLang.equals(Localization.Lang_French)) {
            langFr.setChecked(true);
            checkedTextView = langFr;
        }
        ColorManager.colorize(checkedTextView.getCheckMarkDrawable(), Tags.CurrentTheme_NavBarColor);
    }


    @Override
    public void onClick(View v) {
        boolean isChecked = false;
        switch (v.getId()) {
            case R.id.btnDone:
                // The language is reported through PushWooshSender before the screen closes.
                PushWooshSender.sendLanguageWoosh(this);
                if (openMainActivity) {
                    Intent i = new Intent(this, MainActivity.class);
                    i.putExtra(Tags.FirstMainActivityLaunch, true);
                    // CLEAR_TOP brings an existing MainActivity to the top and drops the
                    // activities above it, rather than stacking a second copy.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                finish();
                break;
            case R.id.langAr:
                // toggleCheck returns true only for a newly checked item, so tapping the language
                // already checked changes nothing.
                isChecked = toggleCheck(langAr);
                if (isChecked)
                    setLocalization(Localization.Lang_Arabic);
                break;
            case R.id.langEn:
                isChecked = toggleCheck(langEn);
                if (isChecked)
                    setLocalization(Localization.Lang_English);
                break;
            case R.id.langFr:
                isChecked = toggleCheck(langFr);
                if (isChecked)
                    setLocalization(Localization.Lang_French);
                break;
        }
    }

    /**
     * Gives the three items radio-button behavior: all are unchecked, then the tapped one is
     * checked and its check mark tinted. An item that was already checked is left alone and false
     * is returned.
     */
    private boolean toggleCheck(CheckedTextView textView) {
        boolean isChecked = false;
        if (!textView.isChecked()) {
            langAr.setChecked(false);
            langEn.setChecked(false);
            langFr.setChecked(false);
            textView.setChecked(true);
            isChecked = true;
            ColorManager.colorize(textView.getCheckMarkDrawable(), Tags.CurrentTheme_NavBarColor);
        }
        return isChecked;
    }

    private void updatePageTheme(){
        themeHandler.updateToolbarTheme(this, sharedPrefs, toolbar, getWindow());
        int tintColor = ColorManager.getColor(Tags.CurrentTheme_NavBarTintColor);
        ((TextView)findViewById(R.id.viewTitle)).setTextColor(tintColor);
        ((TextView)findViewById(R.id.btnDone)).setTextColor(tintColor);
    }

    private void setLocalization(String newLocale) {
        Localization.setNewLocale(this, newLocale);
        sharedPrefs.edit().putString(Tags.CurrentLang, newLocale).apply();
        // In the first-launch flow MainActivity is started fresh by Done, so the languageChanged
        // flags are set only when the screen was opened from inside the app.
        if (!openMainActivity) {
            SettingsActivity.languageChanged = true;
            MainActivity.languageChanged = true;
        }
        updateUILanguage();
    }

    private void updateUILanguage() {
        // Strings and the font asset path are re-read from resources after setLocalization has
        // applied the new locale, so they come out in the newly chosen language.
        Typeface newLocaleFont = Typeface.createFromAsset(getAssets(),
                getResources().getString(R.string.ArabicSans_EnglishHelvetica));

        TextView viewTitle = (TextView) findViewById(R.id.viewTitle);
        viewTitle.setText(getResources().getString(R.string.label_Lang));
        viewTitle.setTypeface(newLocaleFont);

        TextView btnDone = (TextView) findViewById(R.id.btnDone);
        btnDone.setText(getResources().getString(R.string.Done));
        btnDone.setTypeface(newLocaleFont);

    }


}
