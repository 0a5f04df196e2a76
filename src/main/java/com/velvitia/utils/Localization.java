/*
 * Chooses the app language at start-up and applies it as the locale of the given context's
 * resources. setApplicationLanguage is the entry point. When no app version is saved yet, it calls
 * ThemeHandler.writeThemesFileToSharedPrefs, applies and saves the default language, opens
 * LanguageActivity and finishes the calling splash screen. Otherwise it re-applies the language
 * tag saved under Tags.CurrentLang. The version code saved under Tags.AppCurrentVersion marks the
 * first run as done.
 */
package com.velvitia.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import com.velvitia.activity.LanguageActivity;
import com.velvitia.activity.SplashActivity;
import com.velvitia.utils.Themes.ThemeHandler;

import java.util.Locale;

public class Localization {

	public static String Lang_Arabic = "ar";
	public static String Lang_English = "en";
	public static String Lang_French = "fr";

	public static String Lang_AppDefault = Lang_French;

	static boolean logEnabled = false;

	public static void setNewLocale(Context mContext, String langTag) {
		Locale mLocale = new Locale(langTag);

		// Locale.setDefault changes the default locale for the whole process, not only these
		// resources.
		Locale.setDefault(mLocale);
		Configuration config = mContext.getResources().getConfiguration();
		// Skips updateConfiguration when the locale is already in place. setLocale also sets the
		// layout direction, right to left for Arabic.
		if (!config.locale.equals(mLocale)) {
			config.setLocale(mLocale);
			mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
		}

		if (logEnabled)
			Log.e("NewLocale", langTag + "");
	}

	public static String getCurrentLanguageName(Context context) {
		String langTag = Lang_AppDefault;

		String language = context.getResources().getConfiguration().locale.toString();

		if (logEnabled)
			Log.e("current_locale", language);

		// Matching is by substring in the order ar, en, fr, so "en_US" gives "en"; a locale
		// containing none of them gives the French default.
		if (language.contains(Lang_Arabic)) {
			langTag = Lang_Arabic;
		} else if (language.contains(Lang_English)) {
			langTag = Lang_English;
		} else if (language.contains(Lang_French)) {
			langTag = Lang_French;
		}

		return langTag;
	}

	/*************************************************************************************************************************************************************************************************************************/
	// THIS FUNCTION IS USED FOR MANAGING APP LANGUAGE
	/*************************************************************************************************************************************************************************************************************************/
	public static boolean setApplicationLanguage(Context mContext, SharedPreferences sharedPrefs) {

		boolean firstRun_GoesTo_LanguageScreen = false;

		try {
			if (isAppFirstRun(sharedPrefs)) {
				new ThemeHandler().writeThemesFileToSharedPrefs(mContext, sharedPrefs);
				int appCurrentVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
				setAppDefaultLanguage(mContext, sharedPrefs);

				firstRun_GoesTo_LanguageScreen = true;

				Intent lang = new Intent(mContext, LanguageActivity.class);
				lang.putExtra(Tags.OpenMainActivity, true);
				// mContext must be a SplashActivity, since it is cast and finished right after
				// this start.
				mContext.startActivity(lang);

				((SplashActivity) mContext).finish();
				// Saving a non-zero version ends the first-run path; it is stored only after the
				// language screen has been started.
				sharedPrefs.edit().putInt(Tags.AppCurrentVersion, appCurrentVersion).apply();

			} else
				setAppLastSavedLanguage(mContext, sharedPrefs);

		} catch (PackageManager.NameNotFoundException e) {
			// On a first run, a failed package lookup leaves the default language unapplied and
			// unsaved, and false is returned.
			e.printStackTrace();
		}

		// True tells the caller that the splash screen has already been finished and the language
		// screen started.
		return firstRun_GoesTo_LanguageScreen;
	}
	/*************************************************************************************************************************************************************************************************************************/

	public static boolean isAppFirstRun(SharedPreferences sharedPrefs) {
		boolean appFirstRun = false;
		int appLastSavedVersion = sharedPrefs.getInt(Tags.AppCurrentVersion, 0);

		// A missing key reads as 0, so a fresh install counts as a first run.
		if (appLastSavedVersion == 0) {
			appFirstRun = true;
		}

		return appFirstRun;
	}

	private static void setAppDefaultLanguage(Context mContext, SharedPreferences sharedPrefs) {
		setNewLocale(mContext, Lang_AppDefault);
		sharedPrefs.edit().putString(Tags.CurrentLang, Lang_AppDefault).apply();
	}

	private static void setAppLastSavedLanguage(Context mContext, SharedPreferences sharedPrefs) {
		// Falls back to the French default when no tag was saved.
		setNewLocale(mContext, sharedPrefs.getString(Tags.CurrentLang, Lang_AppDefault));
	}
}
