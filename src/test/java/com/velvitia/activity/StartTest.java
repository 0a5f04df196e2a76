package com.velvitia.activity;

import static com.velvitia.activity.Screens.frames;
import static com.velvitia.activity.Screens.next;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.velvitia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunGoesThroughTheLanguageScreenToMainAndItsDrawer() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velvitia");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertTrue(splash.isFinishing());

        LanguageActivity language = next(LanguageActivity.class);
        language.findViewById(R.id.langEn).performClick();
        language.findViewById(R.id.btnDone).performClick();
        assertTrue(language.isFinishing());

        MainActivity main = next(MainActivity.class);
        main.findViewById(R.id.btnMenu).performClick();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        frames(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }
}
