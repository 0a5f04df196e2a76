/*
 * Handles the server's info JSON. It stores the audio and icon base URLs and the time of this
 * check in the shared preferences, then compares the server's database version with the app's
 * stored one. An equal version shows an up-to-date snackbar; any other version, higher or lower,
 * opens DBUpdateActivity with the download URL, hash and version. A parse failure shows a
 * connection-error snackbar instead, and the formatted check time is returned either way.
 */
package com.velvitia.utils.Downloads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.velvitia.R;
import com.velvitia.activity.BaseActivity;
import com.velvitia.activity.DBUpdateActivity;
import com.velvitia.database.HisniiDB;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.SnackBarUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class DBVersionCheckHandler {

    /**
     * data must be a JSON object with sounds_base_url, icons_png_base_url and database_id; if
     * either URL key is missing, it throws before apply() and none of the edits are saved.
     */
    public String updateDB(final Context context , String data , SharedPreferences sharedPrefs
            , final View snackBarParentLayout , final boolean openedFromSettings){

        final SnackBarUtils snackBarUtils = new SnackBarUtils();
        // Uses the default date-time style of the device locale, so the stored and returned text
        // varies by locale.
        String currentDateTimeString = DateFormat.getDateTimeInstance()
                .format(new Date());

        final SharedPreferences.Editor editor = sharedPrefs.edit();

        try {

            // parse the server info JSON
            final JSONObject info = new JSONObject(data);

            String sound_base_url = info.getString("sounds_base_url");
            editor.putString(Tags.AUDIO_BASE_URL, sound_base_url);

            String iconsBaseURL = info.getString("icons_png_base_url");
            editor.putString(Tags.ICONS_BASE_URL ,  iconsBaseURL);


            long currentDateTimeInMillis = Calendar.getInstance().getTimeInMillis();
            editor.putLong(Tags.LastDBUpdateDateInMillis, currentDateTimeInMillis);
            editor.putString(Tags.LastDBUpdateDate, currentDateTimeString);
            // apply() writes in the background; the check time is saved even when no update
            // follows.
            editor.apply();

            // compare the stored DB version with the server DB version
            final int serverDBVersion = info.getInt("database_id");
            // If the app never stored a version, it is compared against
            // HisniiDB.launch_DB_Version.
            int appDBVersion = sharedPrefs.getInt(Tags.AppDBVersion, HisniiDB.launch_DB_Version);

            // Any difference starts the update, so a server version lower than the stored one also
            // replaces the database.
            if (appDBVersion == serverDBVersion) {

                snackBarUtils.showCustomFontSnackBar(context, context.getResources().getString(R.string.DB_UpToDate), snackBarParentLayout);

            } else {

                // update local DB

                snackBarParentLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // post() queues this on the view's UI thread; database_url and
                        // database_md5 are read only here, so a missing key shows the connection
                        // error after the preferences are already saved.
                        try {
                            // open DBUpdateActivity


                            Intent update = new Intent(context, DBUpdateActivity.class);
                            update.putExtra(Tags.DB_URL, info.getString("database_url"));
                            update.putExtra(Tags.DB_MD5, info.getString("database_md5"));
                            update.putExtra(Tags.Server_DBVersion , info.getInt("database_id"));
                            update.putExtra(Tags.OpenedFromSettings , openedFromSettings);
                            // The context is cast to BaseActivity for the transition; a failed
                            // cast is caught and shows the connection-error snackbar even though
                            // the activity has already been started.
                            context.startActivity(update);
                            ((BaseActivity) context).
                                    overridePendingTransition(R.anim.fadein, R.anim.activity_stay);

                        } catch (Exception e) {
                            e.printStackTrace();

                            snackBarUtils.showCustomFontSnackBar(context, context.getResources().getString(R.string.ConnectionError), snackBarParentLayout);

                        }
                    }
                });

            }


        } catch (Exception e) {
            e.printStackTrace();

            snackBarUtils.showCustomFontSnackBar(context, context.getResources().getString(R.string.ConnectionError), snackBarParentLayout);


        }

        return currentDateTimeString;
    }
}
