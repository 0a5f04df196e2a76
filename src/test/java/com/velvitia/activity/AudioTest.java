/*
 * Tests the reader's audio player under Robolectric by tapping real screens. The covered paths are
 * playing a page's sound from the apk assets, pausing, seeking, preferring a stored file over a
 * download, downloading from a local HTTP server, cancelling a download partway, repeat and
 * autoplay. Every test reaches the reader through reader(), which walks from the main screen to a
 * category, a sub-category and its invocations. play() then steps the shadow clock and the main
 * looper together. The setup gives every media source a 4000 ms length, so the step counts in the
 * tests (700 ms to start, 4000 ms to end a page) are measured against it. Expected sources are
 * built as DataSource values in the same form the shadow player records.
 */
package com.velvitia.activity;

import static com.velvitia.activity.Screens.frames;
import static com.velvitia.activity.Screens.idle;
import static com.velvitia.activity.Screens.mainScreen;
import static com.velvitia.activity.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.utils.Downloads.AudioDownloader;
import com.velvitia.utils.Tags;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;


@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    /**
     * The folder the local server serves sounds from; a downloaded file's length is compared with
     * the file of the same name here.
     */
    private static final File SOUNDS = new File("stubs/server/files/sounds");

    @Before
    public void fourSecondSounds() {
        // A descriptor is told by its offset: 0 in a file of the app's storage, the asset's own offset in the apk.
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
        // Every source reports a 4000 ms duration and no preparation delay, so a page's sound ends
        // after 4000 ms of stepped time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    @Test
    public void playsFromTheAssetsPausesSeeksThenDownloadsAndAutoplaysToTheLastPage() throws Exception {
        // The server is stopped in the finally block, so a failed assertion does not leave its
        // port open for the next test.
        com.sun.net.httpserver.HttpServer server = Screens.server(new File("stubs/server/files"));
        try {
            AzkarActivity azkar = reader("en", "Morning", "Morning remembrances").get();
            // The first page's sound ships in the assets, so it plays without the server; the card
            // turning to its back side marks the player as open.
            click(azkar, R.id.btnPlayer);
            play(700);
            assertEquals(asset(azkar, "zekr_1.mp3"), source(azkar));
            assertPlayerFace(azkar, true);

            click(azkar, R.id.btnPlayPause);
            play(300);
            // While paused the position must not move across 300 ms of stepped time; after
            // resuming it must pass the paused value.
            int paused = azkar.mediaPlayer.getCurrentPosition();
            play(300);
            assertEquals(paused, azkar.mediaPlayer.getCurrentPosition());
            click(azkar, R.id.btnPlayPause);
            play(100);
            assertTrue(azkar.mediaPlayer.isPlaying());
            assertTrue(azkar.mediaPlayer.getCurrentPosition() > paused);

            // Against the 4000 ms duration, progress 50 is expected to land at 2000 ms, within the
            // 20 ms of one play step.
            AzkarActivity.seekBar.setProgress(50);
            azkar.onStopTrackingTouch(AzkarActivity.seekBar);
            play(20);
            assertEquals(2000, azkar.mediaPlayer.getCurrentPosition(), 20);
            // Back turns the card to its face but leaves the sound playing.
            azkar.onBackPressed();
            play(700);
            assertPlayerFace(azkar, false);
            assertTrue(azkar.mediaPlayer.isPlaying());

            // Paused, then another page: that page's own sound, downloaded as none is shipped or stored.
            click(azkar, R.id.btnPlayer);
            play(700);
            click(azkar, R.id.btnPlayPause);
            // Turning the page while paused shows the card's face and does not start the new
            // page's sound.
            AzkarActivity.azkarViewPager.setCurrentItem(1);
            play(700);
            assertPlayerFace(azkar, false);
            assertFalse(azkar.mediaPlayer.isPlaying());
            click(azkar, R.id.btnPlayer);
            // The progress bar is checked before any stepping: it must be visible as soon as the
            // download starts.
            assertEquals(View.VISIBLE, AzkarActivity.progressBar.getVisibility());
            play(700);
            File stored = new File(azkar.getExternalFilesDir(null), "zekr_2.mp3");
            // The downloaded file is played from the app's external files folder by path, and it
            // must be as long as the served file.
            assertEquals(DataSource.toDataSource(stored.getPath()), source(azkar));
            assertEquals(new File(SOUNDS, "zekr_2.mp3").length(), stored.length());
            assertPlayerFace(azkar, true);

            click(azkar, R.id.btnAutoPlay);
            // After 4000 ms the second page's sound ends and autoplay moves to the third page,
            // whose sound is downloaded and played from storage as well.
            play(4000);
            assertEquals(2, AzkarActivity.azkarViewPager.getCurrentItem());
            assertEquals(DataSource.toDataSource(new File(stored.getParent(), "zekr_3.mp3").getPath()), source(azkar));
            assertPlayerFace(azkar, true);
            // On the last page autoplay has nowhere to go: the pager stays at 2, the sound stops
            // and the card shows its face again.
            play(4500);
            assertEquals(2, AzkarActivity.azkarViewPager.getCurrentItem());
            assertFalse(azkar.mediaPlayer.isPlaying());
            assertPlayerFace(azkar, false);
            assertEquals(View.GONE, AzkarActivity.progressBar.getVisibility());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void storageComesBeforeTheDownloadAndAFailedDownloadShowsTheConnectionMessage() throws Exception {
        AzkarActivity azkar = reader("en", "Morning", "Morning remembrances").get();
        // The sound is put into storage before the first play, so the player must take it from
        // there rather than from the server.
        Files.copy(new File(SOUNDS, "zekr_2.mp3").toPath(), new File(azkar.getExternalFilesDir(null), "zekr_2.mp3").toPath());
        AzkarActivity.azkarViewPager.setCurrentItem(1);
        click(azkar, R.id.btnPlayer);
        play(700);
        // A stored file is opened by descriptor at offset 0, which the setup's transform names
        // fd@0.
        assertEquals(DataSource.toDataSource("fd@0"), source(azkar));
        assertTrue(azkar.mediaPlayer.isPlaying());

        // No server answers there.
        azkar.getSharedPreferences(Tags.PrefsFileName, 0).edit().putString(Tags.AUDIO_BASE_URL, "http://localhost:1/sounds").commit();
        // Port 1 gets no answer, so this page's download fails; the player stays stopped, the
        // progress bar hides and the connection error text appears somewhere in the window.
        AzkarActivity.azkarViewPager.setCurrentItem(2);
        click(azkar, R.id.btnPlayer);
        play(700);
        assertFalse(azkar.mediaPlayer.isPlaying());
        assertEquals(View.GONE, AzkarActivity.progressBar.getVisibility());
        assertNotNull(find(azkar.getWindow().getDecorView(), azkar.getString(R.string.ConnectionError)));
    }

    @Test
    public void aDownloadCancelledPartwayLeavesNoFileAndTheNextPlayDownloadsTheWholeSound() throws Exception {
        // A large sound in a server folder of this test's own; its first half comes at once, the rest when released.
        File root = Files.createTempDirectory("server").toFile();
        File sound = new File(root, "sounds/zekr_2.mp3");
        sound.getParentFile().mkdirs();
        // Two million seeded random bytes make the body large enough that its first half is
        // written well before the download ends.
        byte[] bytes = new byte[2_000_000];
        new java.util.Random(2).nextBytes(bytes);
        Files.write(sound.toPath(), bytes);
        CountDownLatch rest = new CountDownLatch(1);
        com.sun.net.httpserver.HttpServer server = Screens.server(root);
        // The default sounds context is swapped for a handler that sends half the body, then waits
        // on the latch before sending the rest.
        server.removeContext("/sounds/");
        // Each answer on its own thread: the app asks twice (response code, then the stream).
        server.createContext("/sounds/", exchange -> new Thread(() -> {
            try (OutputStream out = exchange.getResponseBody()) {
                byte[] body = Files.readAllBytes(new File(root, exchange.getRequestURI().getPath()).toPath());
                exchange.sendResponseHeaders(200, body.length);
                out.write(body, 0, body.length / 2);
                out.flush();
                // The write of the second half waits for the latch for at most 10 seconds.
                rest.await(10, TimeUnit.SECONDS);
                out.write(body, body.length / 2, body.length - body.length / 2);
            } catch (Exception stoppedReading) {
            }
        }).start());
        try {
            AzkarActivity azkar = reader("en", "Morning", "Morning remembrances").get();
            File stored = new File(azkar.getExternalFilesDir(null), "zekr_2.mp3");
            AzkarActivity.azkarViewPager.setCurrentItem(1);
            click(azkar, R.id.btnPlayer);
            // One deadline bounds all three waits below.
            long deadline = System.currentTimeMillis() + 10_000;
            while (stored.length() < bytes.length / 2 && System.currentTimeMillis() < deadline) Thread.sleep(5);
            // Real time is polled because the download writes from a background thread; exactly
            // half the bytes must be on disk while the server is held.
            assertEquals(bytes.length / 2, stored.length());

            // Turning the page during the download is expected to cancel it; releasing the latch
            // lets the blocked transfer go on, so the download can end.
            AzkarActivity.azkarViewPager.setCurrentItem(2);
            rest.countDown();
            while (AudioDownloader.isDownloadCancelled && System.currentTimeMillis() < deadline) play(20);
            // Once the cancel has been handled, the flag is cleared and the half-written file is
            // gone.
            assertFalse(AudioDownloader.isDownloadCancelled);
            assertFalse(stored.exists());

            // Going back and playing again must download all two million bytes and play them from
            // storage.
            AzkarActivity.azkarViewPager.setCurrentItem(1);
            click(azkar, R.id.btnPlayer);
            while (!azkar.mediaPlayer.isPlaying() && System.currentTimeMillis() < deadline) play(20);
            assertEquals(DataSource.toDataSource(stored.getPath()), source(azkar));
            assertEquals(bytes.length, stored.length());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void repeatPlaysThePageAgainAndAutoplayGoesOnWithTheSilentSound() throws Exception {
        AzkarActivity azkar = reader("en", "Morning", "Upon waking up").get();
        // With repeat on, after 4500 ms, past the 4000 ms end, the first page is still shown and
        // its asset sound is playing again.
        click(azkar, R.id.btnRepeat);
        click(azkar, R.id.btnPlayer);
        play(4500);
        assertEquals(0, AzkarActivity.azkarViewPager.getCurrentItem());
        assertEquals(asset(azkar, "zekr_5.mp3"), source(azkar));
        assertTrue(azkar.mediaPlayer.isPlaying());

        click(azkar, R.id.btnRepeat);
        // With repeat off and autoplay on, the next page plays the empty.mp3 asset and
        // playerDisabled is set.
        click(azkar, R.id.btnAutoPlay);
        play(4000);
        assertEquals(1, AzkarActivity.azkarViewPager.getCurrentItem());
        assertEquals(asset(azkar, "empty.mp3"), source(azkar));
        assertTrue(azkar.mediaPlayer.isPlaying());
        assertTrue(AzkarActivity.playerDisabled);
    }

    /** The reader's seek-bar task posts itself again at once, so idling never ends while it runs: time is stepped here. */
    static void play(long millis) throws InterruptedException {
        // Time moves in 20 ms steps, so a length that is not a multiple of 20 is rounded up:
        // play(700) makes 35 steps, play(4500) makes 225.
        for (long t = 0; t < millis; t += 20) {
            // The short real sleep gives the server's and the download's threads time to run
            // between steps.
            Thread.sleep(1);
            ShadowSystemClock.advanceBy(20, TimeUnit.MILLISECONDS);
            // At most ten tasks run per step, because the self-reposting seek-bar task would
            // otherwise keep the loop from ever ending.
            for (int i = 0; i < 10 && !shadowOf(Looper.getMainLooper()).isIdle(); i++)
                shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static DataSource source(AzkarActivity azkar) {
        // The source the shadow player recorded for the reader's current player.
        return shadowOf(azkar.mediaPlayer).getDataSource();
    }

    private static DataSource asset(AzkarActivity azkar, String name) throws Exception {
        // The transform names descriptors by offset, so an asset's expected source is built from
        // its start offset inside the apk.
        return DataSource.toDataSource("fd@" + azkar.getAssets().openFd("audio/" + name).getStartOffset());
    }

    private static void assertPlayerFace(AzkarActivity azkar, boolean back) {
        // A true value expects the back side visible and the face gone; a false value expects the
        // reverse.
        assertEquals(back ? View.GONE : View.VISIBLE, AzkarActivity.cardFace.getVisibility());
        assertEquals(back ? View.VISIBLE : View.GONE, AzkarActivity.cardBack.getVisibility());
    }

    private static void click(AzkarActivity azkar, int id) {
        azkar.findViewById(id).performClick();
    }

    /** From the main screen: the first root tab, the category, then the sub-category's invocations. */
    static ActivityController<AzkarActivity> reader(String lang, String catg, String item) {
        // Tab 1 is selected and its pager is laid out before the category text can be found and
        // tapped.
        MainActivity main = mainScreen(lang);
        ((TabLayout) main.findViewById(R.id.tabsLayout)).getTabAt(1).select();
        frames(main.findViewById(R.id.viewpager));
        tap(main.getWindow().getDecorView(), catg);
        SubCatgsActivity sub = next(SubCatgsActivity.class).get();
        idle(100);
        tap(sub.getWindow().getDecorView(), item);
        // The reader's controller is returned after 400 ms of idling, so its pages and player
        // views already exist when the caller uses it.
        ActivityController<AzkarActivity> azkar = next(AzkarActivity.class);
        idle(400);
        return azkar;
    }

    /** The view that shows this text, or null. */
    static View find(View view, String text) {
        // The search is depth first in child order, so the first matching TextView is returned;
        // contentEquals compares the characters whatever type of CharSequence the view holds.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A tap on the row that shows this text. */
    private static void tap(View root, String text) {
        // The text must be on screen, otherwise find returns null. The walk then climbs from the
        // text to the nearest ancestor with a click listener, which is the row.
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }
}
