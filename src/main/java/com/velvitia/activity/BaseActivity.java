/*
 * Base for the app's screens. Each onCreate rebuilds shared static state that subclasses and other
 * classes read: the context, the theme handler, two private preference files, the favorites,
 * reminders and font managers, and the icon base URL. Subclasses must call super.onCreate before
 * they use any of these. It adds the basic reminders when none are saved, and otherwise
 * reschedules every alarm. It also wraps the base context with Calligraphy for custom fonts;
 * subclasses chain their onClick to this one for the back button.
 */
package com.velvitia.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.velvitia.R;
import com.velvitia.utils.FavoritesManager;
import com.velvitia.utils.FontManager;
import com.velvitia.utils.Reminders.NotificationManager;
import com.velvitia.utils.Reminders.RemindersManager;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ThemeHandler;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener
{
    // VARIABLES
    public static Context ctx;
    public static ThemeHandler themeHandler;
    public static SharedPreferences sharedPrefs;
    /**
     * A second preference file, kept apart from the settings file.
     */
    public static SharedPreferences dataCache;

    public static FavoritesManager favoritesManager;
    public static RemindersManager remindersManager;
    public static FontManager fontManager;

    public static String ICONS_BASE_URL;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // INIT VARIABLES
        ctx = this;
        themeHandler = new ThemeHandler();

        sharedPrefs = getSharedPreferences(Tags.PrefsFileName, Context.MODE_PRIVATE);
        dataCache = getSharedPreferences(Tags.CacheFile, Context.MODE_PRIVATE);

        favoritesManager = new FavoritesManager(this);
        remindersManager = new RemindersManager(ctx);

        // Falls back to the bundled resource URL when no value is stored under this key.
        ICONS_BASE_URL = sharedPrefs.getString(Tags.ICONS_BASE_URL, getResources().getString(R.string.ICONS_BASE_URL));


        // MANAGE REMINDERS
        if (remindersManager.getReminders().size() == 0) // No Reminders saved yet
            remindersManager.addBasicReminders();
        else // there are reminders
        {
            NotificationManager notificationManager = new NotificationManager();
            notificationManager.reScheduleAllAlarms(this);
        }


        fontManager = new FontManager(false, sharedPrefs);
    }


    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps every activity's context so that Calligraphy can apply fonts to the inflated
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnBack:
                finish();
                break;
        }
    }

}
