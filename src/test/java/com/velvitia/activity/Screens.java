package com.velvitia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.velvitia.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.BindException;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

/** What Android and its user do around the app's screens in the tests. */
public class Screens {

    /** Starts the activity that the app asked for last, as Android would, and checks its class. */
    public static <T extends Activity> ActivityController<T> next(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** The launcher intent, as the phone's home screen sends it. */
    public static ActivityController<SplashActivity> launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velvitia");
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup();
    }

    /** A first run: the language screen, the given language, Done; then the main screen. */
    public static ActivityController<MainActivity> firstRun(String lang) {
        // A new process: Robolectric keeps the main screen's statics across tests.
        MainActivity.database = null;
        MainActivity.rootCatgs.clear();
        MainActivity.navigatedToSubActivity = false;
        MainActivity.shareHadithActionPending = false;
        MainActivity.dbUpdated = false;
        launch();
        LanguageActivity language = next(LanguageActivity.class).get();
        int id = lang.equals("ar") ? R.id.langAr : lang.equals("en") ? R.id.langEn : R.id.langFr;
        language.findViewById(id).performClick();
        language.findViewById(R.id.btnDone).performClick();
        return next(MainActivity.class);
    }

    /** Answers the storage question on the main screen: the system dialog pauses the screen, then returns. */
    public static void answerStorage(ActivityController<MainActivity> main, boolean allow) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
        main.pause();
        main.get().onRequestPermissionsResult(0, new String[]{permission},
                new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        main.resume();
        if (allow) {
            TabLayout tabs = (TabLayout) main.get().findViewById(R.id.tabsLayout);
            for (int i = 0; i < 500 && tabs.getTabCount() == 0; i++) idle(10);
            idle(100);
        }
    }

    /** A first run in the given language, storage allowed: the main screen with its tabs. */
    public static MainActivity mainScreen(String lang) {
        ActivityController<MainActivity> main = firstRun(lang);
        answerStorage(main, true);
        return main.get();
    }

    /** Lets background work finish and the main thread run what it posted. */
    public static void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Taps a drawer item, as a user would: the menu opens the drawer, and the item's action runs once it has closed. */
    public static void drawerItem(MainActivity main, int id) {
        View drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.btnMenu).performClick();
        frames(drawer);
        main.findViewById(id).performClick();
        frames(drawer);
    }

    /** Robolectric draws no frames: this runs a second of them, so that scrolls and slides land. */
    public static void frames(View view) {
        for (int i = 0; i < 60; i++) {
            view.computeScroll();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /** The stand-in server on the app's port, serving root; a test run elsewhere may hold the port a while. */
    public static com.sun.net.httpserver.HttpServer server(File root) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return StandInServer.start(8089, root);
            } catch (BindException e) {
                if (i == 120) throw e;
                Thread.sleep(500);
            }
        }
    }
}
