/*
 * Drives the reader's share menu under Robolectric and checks what leaves the app: the plain-text
 * send intent wrapped in the system chooser, and a PNG rendered over a chosen background. share
 * opens the menu over a reader paused by hand, picker resumes the reader and waits for the
 * background grid to fill, and chooser or assertSharedImage take the inner intent from the
 * application's started activities. Native graphics mode lets the rendered image be decoded and
 * measured, and each image test copies the PNG under target so it can be looked at.
 */
package com.velvitia.activity;

import static com.velvitia.activity.AudioTest.reader;
import static com.velvitia.activity.Screens.idle;
import static com.velvitia.activity.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.velvitia.R;
import com.velvitia.model.Zekr;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    @Test
    public void sharesTheTextInEnglishTranslationFirst() {
        // reader comes from AudioTest and fills the static AzkarActivity.azkarList, whose first
        // item is the one the share menu sends.
        ActivityController<AzkarActivity> azkar = reader("en", "Morning", "Morning remembrances");
        Zekr zekr = AzkarActivity.azkarList.get(0);
        share(azkar).findViewById(R.id.btnShareText).performClick();
        Intent send = chooser();
        assertEquals("text/plain", send.getType());
        // Phonetics are shared by default, as the reader shows them.
        assertEquals(zekr.getTranslation() + "\n\n" + zekr.getArabicZekr() + "\n\n" + zekr.getPhonetics() + "\n\n"
                + zekr.getTreasure() + "\n\n"
                + zekr.getZekrSource() + "\n\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void inArabicTheTextGoesWithOrWithoutTashkeelAsAsked() {
        ActivityController<AzkarActivity> azkar = reader("ar", "الصباح", "أذكار الصباح");
        Zekr zekr = AzkarActivity.azkarList.get(0);
        // The check below only proves something if this item carries tashkeel, so the marked and
        // plain Arabic must differ first.
        assertFalse(zekr.getArabicZekr().equals(zekr.getArabicZekr_Plain()));
        String[] texts = new String[2];
        for (int i = 0; i < 2; i++) {
            // Each pass opens a fresh share menu: pass 0 picks the marked text, pass 1 the plain
            // text.
            ShareActivity share = share(azkar);
            share.findViewById(R.id.btnShareText).performClick();
            // Idle time lets the tashkeel choice show before it is clicked, and after the click
            // lets the chooser start.
            idle(1000);
            share.findViewById(i == 0 ? R.id.withTashkeel : R.id.noTashkeel).performClick();
            idle(1000);
            texts[i] = chooser().getStringExtra(Intent.EXTRA_TEXT);
            // Resuming the reader returns it to the state share expects, which pauses it again on
            // the next pass.
            azkar.resume();
        }
        // Only the start is compared: the Arabic text leads the shared string, followed by a blank
        // line.
        assertTrue(texts[0].startsWith(zekr.getArabicZekr() + "\n\n"));
        assertTrue(texts[1].startsWith(zekr.getArabicZekr_Plain() + "\n\n"));
    }

    @Test
    public void sharesAnImageOverABundledBackground() throws Exception {
        ActivityController<AzkarActivity> azkar = reader("en", "Morning", "Morning remembrances");
        share(azkar).findViewById(R.id.btnShareImg).performClick();
        PhotoPickerActivity picker = picker(azkar).get();
        ((GridView) picker.findViewById(R.id.picsGridView)).getChildAt(1).findViewById(R.id.imgView).performClick();
        assertSharedImage("target/share-en.png");
    }

    @Test
    public void inArabicSharesAnImageOverAGalleryPhoto() throws Exception {
        ActivityController<AzkarActivity> azkar = reader("ar", "الصباح", "أذكار الصباح");
        ShareActivity share = share(azkar);
        share.findViewById(R.id.btnShareImg).performClick();
        idle(1000);
        share.findViewById(R.id.noTashkeel).performClick();
        idle(1000);
        ActivityController<PhotoPickerActivity> pickerController = picker(azkar);
        PhotoPickerActivity picker = pickerController.get();
        ((GridView) picker.findViewById(R.id.picsGridView)).getChildAt(0).findViewById(R.id.imgView).performClick();
        // The gallery pick is started for a result and wrapped in a chooser, so its action is read
        // from EXTRA_INTENT.
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // The gallery covers the picker, then returns a photo of its own.
        pickerController.pause().stop();
        // The picker must not finish while stopped, or the result delivered below would have no
        // screen to land in.
        assertFalse(picker.isFinishing());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "photo.jpg");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // Robolectric's content resolver keeps this row; the JPEG copied next from the app's
        // assets gives it real bytes to decode.
        Uri uri = picker.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = picker.getContentResolver().openOutputStream(uri)) {
            Files.copy(new File("src/main/assets/images/Hisnii-05.jpg").toPath(), out);
        }
        // The result is handed over while the picker is stopped, then restart and resume take it
        // through the lifecycle a real return would.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        pickerController.restart().resume();
        assertSharedImage("target/share-ar.png");
    }

    /** The share menu over the reader, which stays paused under it. */
    static ShareActivity share(ActivityController<AzkarActivity> azkar) {
        azkar.get().findViewById(R.id.btnShareMenu).performClick();
        // The reader is paused by hand; the click alone does not move it through its lifecycle
        // here.
        azkar.pause();
        // next builds the activity the click started.
        ShareActivity share = next(ShareActivity.class).get();
        idle(1000);
        return share;
    }

    /** The reader comes back once the share menu has gone, and opens the picker with its backgrounds. */
    private static ActivityController<PhotoPickerActivity> picker(ActivityController<AzkarActivity> azkar) {
        azkar.resume();
        ActivityController<PhotoPickerActivity> picker = next(PhotoPickerActivity.class);
        GridView grid = (GridView) picker.get().findViewById(R.id.picsGridView);
        // Polls for at most 500 × 20 ms, 10 s of idle time, until the grid has its first child.
        for (int i = 0; i < 500 && grid.getChildCount() == 0; i++) idle(20);
        return picker;
    }

    static Intent chooser() {
        // Takes the next started activity, requires it to be a chooser and returns the intent it
        // wraps.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void assertSharedImage(String copy) throws Exception {
        Intent send = null;
        // Polls up to 500 times, skipping started activities that do not wrap an ACTION_SEND, such
        // as the gallery pick.
        for (int i = 0; i < 500 && send == null; i++) {
            idle(20);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Intent inner = next == null ? null : next.getParcelableExtra(Intent.EXTRA_INTENT);
            if (inner != null && Intent.ACTION_SEND.equals(inner.getAction())) send = inner;
        }
        assertEquals("image/*", send.getType());
        // The stream URI's path is opened as a local file, so the shared image is read straight
        // from disk.
        File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        Bitmap image = BitmapFactory.decodeFile(png.getPath());
        // The rendered image is as wide as the reader's pager.
        assertEquals(AzkarActivity.azkarViewPager.getWidth(), image.getWidth());
        Files.copy(png.toPath(), new File(copy).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
