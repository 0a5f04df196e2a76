/*
 * Loads the theme definitions and makes one theme current by copying its values into
 * SharedPreferences. writeThemesFileToSharedPrefs stores the themes.json asset as one raw string
 * and must run first: selectTheme and getThemeIndexByID parse that string on every call and fail
 * with JSONException when it is absent. selectTheme flattens one array entry into separate keys,
 * such as navigation_bar_color, that ColorManager reads. Themes are known by id in preferences but
 * by array position in selectTheme, so getThemeIndexByID converts between the two. The night mode
 * methods switch to the id 18 theme and back to the last other theme, remembered under
 * NormalTheme_ID.
 */
package com.velvitia.utils.Themes;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.velvitia.utils.Tags;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeHandler {

    /**
     * Fallback id used whenever no current or remembered theme id is stored.
     */
    public static int Default_ThemeID = 1;
    /**
     * Id of the night mode theme. selectTheme never records this id as the normal theme.
     */
    public static int NightMode_ThemeID = 18;

    /**
     * Only controls stack traces in getBitmapFromAssets; the error message is logged either way.
     */
    private boolean logEnabled = false;

    /**
     * Each call overwrites the stored JSON and makes the first array entry current, replacing any
     * theme chosen earlier.
     */
    public void writeThemesFileToSharedPrefs(Context context, SharedPreferences sharedPrefs) {

        try {

            InputStream is = context.getAssets().open("themes.json");

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String themesJSON = new String(buffer, "UTF-8");
            sharedPrefs.edit().putString(Tags.ThemesJson, themesJSON).apply();

            selectTheme(sharedPrefs, 0); // theme index
        } catch ( Exception e ) {
            e.printStackTrace();


        }
    }
    /**
     * Scans the array in order and returns the position of the first entry whose theme.id matches.
     * It returns -1 when nothing matches or the JSON cannot be parsed. Example: ids 5, 1, 18 in
     * that order and themeID 1 give 1.
     */
    public int getThemeIndexByID(SharedPreferences sharedPrefs, int themeID) {
        int themeIndex = -1;
        try {

            JSONArray themesJsonArray = new JSONArray(sharedPrefs.getString(Tags.ThemesJson, ""));

            for (int i = 0 ; i < themesJsonArray.length() ; i++) {

                if ( themesJsonArray.getJSONObject(i).getJSONObject("theme").getInt("id") == themeID ) {
                    themeIndex = i;
                }
                if ( themeIndex != -1 ) {
                    break;
                }
            }

        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        return themeIndex;
    }

    /**
     * All keys go into one editor that is applied only at the end. A missing required field, or an
     * out-of-range index such as -1, throws JSONException before apply and leaves every stored
     * value unchanged.
     */
    public void selectTheme(SharedPreferences sharedPrefs, int themeIndex) {

        try {

            JSONArray themesJsonArray = new JSONArray(sharedPrefs.getString(Tags.ThemesJson, ""));
            JSONObject themeObj = themesJsonArray.getJSONObject(themeIndex);

            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt("theme_index", themeIndex);


            JSONObject navigation_bar = themeObj.getJSONObject("navigation_bar");
            editor.putString("navigation_bar_color", navigation_bar.getString("color"));
            editor.putString("navigation_bar_tint_color", navigation_bar.getString("tint_color"));
            // image is the only optional field. When it is absent, an empty string is stored so
            // the previous theme's image is not kept.
            try {
                editor.putString("navigation_bar_image", navigation_bar.getString("image"));
            } catch ( JSONException e ) {
                editor.putString("navigation_bar_image", "");
            }

            JSONObject grediant = themeObj.getJSONObject("grediant");
            editor.putString("grediant_start_color", grediant.getString("start_color"));
            editor.putString("grediant_end_color", grediant.getString("end_color"));

            JSONObject player_bar = themeObj.getJSONObject("player_bar");
            editor.putString("player_bar_color", player_bar.getString("color"));
            editor.putString("player_bar_normal_color", player_bar.getString("normal_color"));
            editor.putString("player_bar_highlight_color", player_bar.getString("highlight_color"));

            JSONObject buttom_bar = themeObj.getJSONObject("buttom_bar");
            editor.putString("buttom_bar_color", buttom_bar.getString("color"));
            editor.putString("buttom_bar_normal_color", buttom_bar.getString("normal_color"));
            editor.putString("buttom_bar_highlight_color", buttom_bar.getString("highlight_color"));

            JSONObject theme = themeObj.getJSONObject("theme");
            editor.putString("theme_name_ar", theme.getString("name_ar"));
            editor.putString("theme_name_en", theme.getString("name_en"));
            editor.putString("theme_name_fr", theme.getString("name_fr"));
            editor.putInt("theme_id", theme.getInt("id"));
            // NormalTheme_ID and NormalTheme_IconColor keep the last theme other than night mode;
            // switchToNormalMode later restores it.
            if ( theme.getInt("id") != NightMode_ThemeID ) {
                editor.putInt(Tags.NormalTheme_ID, theme.getInt("id"));
            }
            editor.putString("theme_light_color", theme.getString("light_color"));
            editor.putString("theme_cell_color", theme.getString("cell_color"));
            editor.putString("theme_thumb", theme.getString("thumb"));
            editor.putString("theme_icon_color", theme.getString("icon_color"));
            if ( theme.getInt("id") != NightMode_ThemeID ) {
                editor.putString(Tags.NormalTheme_IconColor, theme.getString("icon_color"));
            }
            editor.putString("theme_accessory_color", theme.getString("accessory_color"));
            editor.putString("theme_dark_color", theme.getString("dark_color"));


            JSONObject background = themeObj.getJSONObject("background");
            editor.putString("background_color", background.getString("color"));


            JSONObject text = themeObj.getJSONObject("text");
            editor.putString("text_highlight_color", text.getString("highlight_color"));
            editor.putString("text_details_color", text.getString("details_color"));
            editor.putString("text_title_color", text.getString("title_color"));


            JSONObject top_bar = themeObj.getJSONObject("top_bar");
            editor.putString("top_bar_color", top_bar.getString("color"));
            editor.putString("top_bar_normal_color", top_bar.getString("normal_color"));
            editor.putString("top_bar_highlight_color", top_bar.getString("highlight_color"));

            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Decodes assets/images/<name> scaled down by inSampleSize: 2 halves width and height, giving
     * a quarter of the pixels. Returns null on any failure.
     */
    public Bitmap getBitmapFromAssets(Context context, String imgNameWithExt, @SuppressWarnings("SameParameterValue") int inSampleSize) {
        AssetManager assetManager = context.getAssets();

        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open("images/" + imgNameWithExt);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            bitmap = BitmapFactory.decodeStream(istr, null, options);
            istr.close();
        } catch ( Exception e ) {
            Log.e("getBitmapFromAssets", "" + e.getMessage());
            if (logEnabled) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }


    /**
     * The toolbar and, from API 21, the status bar take the nav bar colour. setStatusBarColor only
     * takes effect with translucent status cleared and system bar backgrounds drawn, which is why
     * the two flag calls come before it.
     */
    public void updateToolbarTheme(Context context, SharedPreferences sharedPrefs, Toolbar toolbar, Window window) {


        // applying colored portion on the top bar according to the current theme
        toolbar.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_NavBarColor));


        // apply statusbar color
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {

            int statusbar_col = ColorManager.getColor(Tags.CurrentTheme_NavBarColor);

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusbar_col);
        }
    }


    /**
     * Drops the last four characters, taken as an extension such as .png, and appends _thumb.png:
     * "ocean.png" gives "ocean_thumb.png". A stored value shorter than four characters throws
     * StringIndexOutOfBoundsException.
     */
    public String getThumbImgName(SharedPreferences sharedPrefs) {
        String thumbImgName = sharedPrefs.getString(Tags.CurrentTheme_Thumb, "");
        thumbImgName = thumbImgName.substring(0, thumbImgName.length() - 4);
        thumbImgName = thumbImgName + "_thumb.png";

        return thumbImgName;
    }

    /**
     * Chooses which theme stays current from three flags. Night mode on with the night theme
     * current: the night theme is reapplied only if the user picked it. Night mode on with another
     * theme current: a user-picked black theme is kept, otherwise the remembered normal theme is
     * restored. Night mode off: a user-picked black theme is reapplied; otherwise forceSwitch
     * restores the normal theme, and without it nothing changes.
     */
    public void switchToNormalMode(SharedPreferences sharedPrefs, boolean forceSwitch) {

        boolean NightMode_ON = sharedPrefs.getBoolean(Tags.NightMode_ON, false);
        int currentAppTheme_ID = sharedPrefs.getInt(Tags.CurrentTheme_ID, ThemeHandler.Default_ThemeID);
        boolean currenAppTheme_isBlackTheme = ( currentAppTheme_ID == ThemeHandler.NightMode_ThemeID );
        boolean BlackTheme_SelectedByUser = sharedPrefs.getBoolean(Tags.BlackThemeSelectedByUser, false);
        if ( NightMode_ON && currenAppTheme_isBlackTheme ) {

            if ( BlackTheme_SelectedByUser ) {

                switchToNightMode(sharedPrefs, true);
            }

        } else if ( NightMode_ON ) {

            if ( BlackTheme_SelectedByUser ) {
                switchToNightMode(sharedPrefs, true); // stay on black

            } else {

                // Falls back to Default_ThemeID when no normal theme was ever recorded. Clearing
                // BlackThemeSelectedByUser afterwards marks the black theme as not chosen by the
                // user.
                int normalThemeID = sharedPrefs.getInt(Tags.NormalTheme_ID, ThemeHandler.Default_ThemeID);
                int normalThemeIndex = getThemeIndexByID(sharedPrefs, normalThemeID);
                selectTheme(sharedPrefs, normalThemeIndex);
                sharedPrefs.edit().putBoolean(Tags.BlackThemeSelectedByUser, false).apply();
            }

        } else if ( !NightMode_ON ) {

            if ( forceSwitch && !BlackTheme_SelectedByUser ) {

                int normalThemeID = sharedPrefs.getInt(Tags.NormalTheme_ID, ThemeHandler.Default_ThemeID);
                int normalThemeIndex = getThemeIndexByID(sharedPrefs, normalThemeID);
                selectTheme(sharedPrefs, normalThemeIndex);
                sharedPrefs.edit().putBoolean(Tags.BlackThemeSelectedByUser, false).apply();

            } else {

                if ( BlackTheme_SelectedByUser ) {
                    switchToNightMode(sharedPrefs, true); // stay on black
                }
            }
        }
    }


    /**
     * The flag is written before the lookup result is used. If no theme has id 18, the flag still
     * changes while selectTheme, given -1, leaves the theme as it was.
     */
    public void switchToNightMode(SharedPreferences sharedPrefs, boolean blackThemeSelectedByUser) {

        int blackThemeIndex = getThemeIndexByID(sharedPrefs, ThemeHandler.NightMode_ThemeID);

        sharedPrefs.edit().putBoolean(Tags.BlackThemeSelectedByUser, blackThemeSelectedByUser).apply();
        selectTheme(sharedPrefs, blackThemeIndex);
    }
}
