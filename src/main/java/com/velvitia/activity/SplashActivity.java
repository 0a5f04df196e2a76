package com.velvitia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velvitia.utils.Localization;

/**
 * The launcher. It has no layout: it applies the saved language and moves on. Reminder
 * notifications (AlarmReceiver) and push messages also open the app through here.
 */
public class SplashActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first run this writes the themes, sets the default language, opens LanguageActivity
        // and finishes this screen itself, then returns true.
        boolean firstRun_GoesTo_LanguageScreen = Localization.setApplicationLanguage(this, sharedPrefs);
        Log.e("SplashActivity", "firstRun_GoesTo_LanguageScreen: " + firstRun_GoesTo_LanguageScreen);

        if (!firstRun_GoesTo_LanguageScreen) {
            // The extras this screen was started with (Started_By_Reminder, ReminderID, catgTitle,
            // or a push event) are passed on, since MainActivity reads them from its own intent.
            Intent main = new Intent(this, MainActivity.class);
            main.putExtras(getIntent());
            startActivity(main);
            finish();
        }
    }

}
