/*
 * Stores two text sizes in sp, one for Arabic and one shared by other languages, in the
 * SharedPreferences passed to the constructor, and applies them to text views. The default is 16,
 * or 20 on tablets. makeFontLarger and makeFontSmaller move both sizes one step at a time, each
 * kept within its default plus or minus 8. Sizes are read from preferences on each call rather
 * than held in fields.
 */
package com.velvitia.utils;

import android.content.SharedPreferences;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.velvitia.view.JustifiedTextView;

public class FontManager {

    private int Max_FontSize_AR;
    private int Min_FontSize_AR;

    private int Max_FontSize_EN;
    private int Min_FontSize_EN;


    private int defaultFontSize_AR = 16;
    private int defaultFontSize_EN = 16;

    private String Tag_SavedFontSize = "SavedFontSize_";

    private int step = 1;
    private int TotalSteps = 8;

    private boolean logEnabled = false;
    private SharedPreferences sharedPrefs;

    public FontManager(boolean isTablet, SharedPreferences sharedPrefs) {

        this.sharedPrefs = sharedPrefs;

        if (isTablet) {
            defaultFontSize_AR = 20;
            defaultFontSize_EN = 20;
        }

        // Bounds come from the default after the tablet override above: a tablet gives 28 and 12,
        // a phone 24 and 8.
        Max_FontSize_AR = defaultFontSize_AR + TotalSteps;
        Min_FontSize_AR = defaultFontSize_AR - TotalSteps;

        Max_FontSize_EN = defaultFontSize_EN + TotalSteps;
        Min_FontSize_EN = defaultFontSize_EN - TotalSteps;

    }

    public int getSavedFontSizeForLanguage(boolean isArabic) {

        int savedFontSize;

        // Keys are "SavedFontSize_AR" and "SavedFontSize_EN"; the language default is returned
        // until a size has been saved.
        if (isArabic)
            savedFontSize = sharedPrefs.getInt(Tag_SavedFontSize + "AR", defaultFontSize_AR);
        else
            savedFontSize = sharedPrefs.getInt(Tag_SavedFontSize + "EN", defaultFontSize_EN);

        if (logEnabled) Log.e("getSavedFontSizeForLang", "savedFontSize = " + savedFontSize + "   isArabic = true");

        return savedFontSize;
    }

    public void makeFontLarger() {

        //Arabic statements
        int currentSaved_FontSize_AR = getSavedFontSizeForLanguage(true);
        // Only a size below the maximum grows, so with a step of 1 a phone size of 23 becomes 24
        // and then stays at 24.
        if (currentSaved_FontSize_AR < Max_FontSize_AR) {
            int largerFontSize_AR = currentSaved_FontSize_AR + step;

            saveNewFontSize(largerFontSize_AR, true);
        }

        //Non Arabic statements (English, French ...etc)
        int currentSaved_FontSize_EN = getSavedFontSizeForLanguage(false);
        if (currentSaved_FontSize_EN < Max_FontSize_EN) {
            int largerFontSize_EN = currentSaved_FontSize_EN + step;

            saveNewFontSize(largerFontSize_EN, false);
        }
    }

    public void makeFontSmaller() {

        //Arabic statements
        int currentSaved_FontSize_AR = getSavedFontSizeForLanguage(true);
        // Mirrors the limit in makeFontLarger: a phone size of 9 becomes 8 and then stays at 8.
        if (currentSaved_FontSize_AR > Min_FontSize_AR) {
            int smallerFontSize_AR = currentSaved_FontSize_AR - step;

            saveNewFontSize(smallerFontSize_AR, true);
        }

        //Non Arabic statements (English, French ...etc)
        int currentSaved_FontSize_EN = getSavedFontSizeForLanguage(false);
        if (currentSaved_FontSize_EN > Min_FontSize_EN) {
            int smallerFontSize_EN = currentSaved_FontSize_EN - step;

            saveNewFontSize(smallerFontSize_EN, false);
        }

    }

    public void setDefaultFontSize() {
        saveNewFontSize(defaultFontSize_AR, true);
        saveNewFontSize(defaultFontSize_EN, false);
    }

    public void updateTextViewFontSize(TextView textView, boolean isArabic) {
        // COMPLEX_UNIT_SP makes the size scale with the system font-size setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getSavedFontSizeForLanguage(isArabic));
    }

    public void updateTextViewFontSize(JustifiedTextView jTextView, boolean isArabic) {
        jTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getSavedFontSizeForLanguage(isArabic));
    }


    public void saveNewFontSize(int newFontSize, boolean isArabic) {
        if (isArabic) {
            // apply updates the in-memory preferences at once, so a following
            // getSavedFontSizeForLanguage returns the new size.
            sharedPrefs.edit().putInt(Tag_SavedFontSize + "AR", newFontSize).apply();
        } else {
            sharedPrefs.edit().putInt(Tag_SavedFontSize + "EN", newFontSize).apply();
        }
    }

}
