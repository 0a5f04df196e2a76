/*
 * The test brings up a local HTTP server, drives the app to its main screen, reads the tab titles,
 * prints the visible page's texts, renders the screen to a PNG, then launches again and reports
 * which activity follows the splash. The server is stopped in finally, so a failure still frees
 * the port.
 */
package com.velvitia;

import static com.velvitia.activity.Screens.idle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvitia.activity.MainActivity;
import com.velvitia.activity.Screens;
import com.velvitia.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.StandInServer;

/**
 * The README's start command: starts the stand-in server, then the app from its launcher intent as a
 * phone would, answers its questions as a user would (the language given by -Dlang, Done, Allow),
 * prints what the main screen shows and saves it as target/main-screen.png. Then launches it again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTheApp {

    @Test
    public void start() throws Exception {
        // The port comes from -Dserver.port (default 8089), and the responses are files under
        // stubs/server/files.
        com.sun.net.httpserver.HttpServer server = StandInServer.start(
                Integer.getInteger("server.port", 8089), new File("stubs/server/files"));
        try {
            MainActivity main = Screens.mainScreen(System.getProperty("lang", "fr"));
            TabLayout tabs = (TabLayout) main.findViewById(R.id.tabsLayout);
            TextView title = (TextView) main.findViewById(R.id.viewTitle);
            StringBuilder tabTitles = new StringBuilder();
            // Selecting each tab rewrites viewTitle, so the title is read after each select. The
            // loop leaves the last tab selected, so the chosen tab is selected again below.
            for (int i = 0; i < tabs.getTabCount(); i++) {
                tabs.getTabAt(i).select();
                tabTitles.append(i == 0 ? "" : " | ").append(title.getText());
            }
            int selected = Integer.getInteger("tab", 1);
            tabs.getTabAt(selected).select();
            ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
            Screens.frames(pager);
            idle(500);
            System.out.println("Title: " + title.getText());
            System.out.println("Tabs:  " + tabTitles);
            System.out.println("Rows of tab " + selected + ":");
            // A page counts as shown when its left edge is within half a page of the scroll
            // offset. For example, with 720 px pages and scrollX 720, the page at 720 prints and
            // the one at 0 (720 away) does not.
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                // The page on the screen, in either layout direction.
                if (Math.abs(page.getLeft() - pager.getScrollX()) < page.getWidth() / 2) printTexts(page, "  ");
            }

            View screen = main.getWindow().getDecorView();
            // The bitmap has the decor view's laid-out size; the @Config screen of 360x640dp at
            // xhdpi is 720x1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/main-screen.png");
            // The target directory must already exist, or opening the stream fails the test.
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getAbsolutePath());

            Screens.launch();
            // The name is read from the application's record of started activities: after the
            // second launch it shows where the splash sent the app.
            String next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity().getComponent().getShortClassName();
            System.out.println("Second launch: " + SplashActivity.class.getSimpleName() + " -> " + next);
        } finally {
            server.stop(0);
        }
    }

    /**
     * Hidden views are skipped together with their children. Non-empty TextViews, buttons
     * included, print on one line each, and groups are walked in child order.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
        }
    }
}
