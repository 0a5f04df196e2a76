/*
 * Lets the user pick a background picture for sharing the current zekr as an image. On creation, a
 * background task decodes the bundled pictures into picsBitmapList, and PhotoPickerGridAdapter is
 * installed only after they have all loaded. For a gallery photo, pickPhoto opens the picker,
 * onActivityResult decodes a downsampled bitmap, and shareZekrImage renders it with
 * AzkarActivity's category title and zekr text into an image to share. Cancel, back, stopping
 * outside a gallery pick, and returning from the share sheet all end in onActivityFinish, which
 * empties the picture list and deselects AzkarActivity's share button.
 */
package com.velvitia.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.codesgood.views.JustifiedTextView;
import com.velvitia.R;
import com.velvitia.adapter.PhotoPickerGridAdapter;
import com.velvitia.model.Zekr;
import com.velvitia.utils.Animation.Animator;
import com.velvitia.utils.Localization;
import com.velvitia.utils.RandomUtils;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoPickerActivity extends BaseActivity {

    /**
     * Count of bundled pictures, loaded from assets named Hisnii-01.jpg through Hisnii-67.jpg.
     */
    public static final int ASSETS_PICS_NUMBER = 67;
    /**
     * Request code matched in onActivityResult for the gallery pick.
     */
    private final int SELECT_FILE = 2;
    /**
     * Filled by the loading task while back or onStop may clear it on the UI thread.
     */
    public List<BitmapDrawable> picsBitmapList = Collections.synchronizedList(new ArrayList<BitmapDrawable>());
    public GridView picsGridView;
    private FrameLayout parentFrame;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    /**
     * Holds whichever background task started last; both the loading task and the sharing task are
     * assigned here.
     */
    private AsyncTask<String, String, String> thread;
    /**
     * shareActionStarted makes the next onResume, after the share sheet, close the screen.
     * photoPickStarted keeps onStop from closing it while the gallery is in front.
     */
    private boolean shareActionStarted = false, photoPickStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ColorManager.setEdgeGlowColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);

        bindViews();
        updatePageTheme();
        Animator.animateProgressBar(progressBar);
        progressBar.setVisibility(View.VISIBLE);
        loadPicsBitmaps();
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        RandomUtils.setupToolbar(this, toolbar);
        parentFrame = (FrameLayout) findViewById(R.id.parentFrame);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        picsGridView = (GridView) findViewById(R.id.picsGridView);
    }

    private void updatePageTheme() {
        themeHandler.updateToolbarTheme(this, sharedPrefs, toolbar, getWindow());
        parentFrame.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_BKG_Color));
        ColorManager.colorize(progressBar.getIndeterminateDrawable(), Color.WHITE);
    }

    private void loadPicsBitmaps() {
        thread = new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {

                // An empty drawable goes at index 0, so asset number i lands at index i and the
                // list ends with 68 entries.
                picsBitmapList.add(new BitmapDrawable());

                for (int i = 1; i <= ASSETS_PICS_NUMBER; i++) {
                    // File numbers are zero-padded to two digits: i = 7 gives Hisnii-07.jpg, and i
                    // = 12 gives Hisnii-12.jpg.
                    String numPrefix = "";
                    if (i < 10)
                        numPrefix = "0";
                    picsBitmapList.add(new BitmapDrawable(
                            themeHandler.getBitmapFromAssets(PhotoPickerActivity.this, "Hisnii-" + numPrefix + i + ".jpg",
                                    4)));
                }
                Log.e("picsBitmapList", "Size = " + picsBitmapList.size());
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                progressBar.setVisibility(View.GONE);
                // Runs on the UI thread after all pictures are decoded; the spinner is hidden and
                // the grid adapter is installed.
                picsGridView.setAdapter(new PhotoPickerGridAdapter(PhotoPickerActivity.this));
            }
        };
        thread.execute();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnCancel:
                onActivityFinish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the share sheet: the flag is cleared and the screen closes.
        if (shareActionStarted){
            shareActionStarted=false;
            onActivityFinish();
        }
    }

    @Override
    public void onBackPressed() {
        onActivityFinish();
    }

    private void onActivityFinish() {
        if (picsBitmapList.size() != 0)
            picsBitmapList.clear();
        if (AzkarActivity.btnShareMenu.isSelected())
            AzkarActivity.btnShareMenu.setSelected(false);

        this.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The gallery covers this screen while a photo is picked; its result comes back here.
        if (!photoPickStarted)
            onActivityFinish();
    }

    public void pickPhoto() {
        // Set before the gallery opens, because the gallery covering this screen triggers onStop.
        photoPickStarted = true;
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Photo"),
                SELECT_FILE);
    }

    public void shareZekrImage(final String zekrContent, final Bitmap bitmap) {
        thread = new AsyncTask<String, String, String>() {
            View shareImgLayout;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                // The share layout is inflated and filled on the UI thread here, so doInBackground
                // only renders it to a bitmap and shares it.
                shareImgLayout = LayoutInflater.from(PhotoPickerActivity.this).inflate(R.layout.layout_share_hadith_image, null);
                ImageView imgView = (ImageView) shareImgLayout.findViewById(R.id.imgView);
                imgView.setImageBitmap(bitmap);
                TextView title = (TextView) shareImgLayout.findViewById(R.id.title);
                JustifiedTextView content = (JustifiedTextView) shareImgLayout.findViewById(R.id.content);
                title.setText(AzkarActivity.catgTitle.getText().toString());
                content.setText(zekrContent.trim());
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    Bitmap viewImg = RandomUtils.getViewBitmap(shareImgLayout, AzkarActivity.azkarViewPager);
                    // Raised just before the share sheet opens, so the onResume that follows its
                    // dismissal finishes the activity.
                    shareActionStarted=true;
                    RandomUtils.shareImage(PhotoPickerActivity.this, viewImg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                progressBar.setVisibility(View.INVISIBLE);
            }
        };
        thread.execute();
    }

    /**
     * Looks up the picked image's file path through MediaStore's DATA column and reads only its
     * bounds. The sample size then doubles while both halved dimensions stay at least 200. For
     * example, 1600x1200 gives scale 2 (800x600), then 4 (400x300), and stops at 4 because 150 <
     * 200, so a 400x300 bitmap is decoded. Any failure, such as a null cursor or a missing path,
     * is caught and null is returned.
     */
    private Bitmap getSelectedImageBitmap(Intent data) {
        Bitmap bm = null;
        try {
            Uri selectedImageUri = data.getData();
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            cursor.moveToFirst();
            String selectedImagePath = cursor.getString(column_index);
            cursor.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(selectedImagePath, options);
            final int REQUIRED_SIZE = 200;
            int scale = 1;
            while (options.outWidth / scale / 2 >= REQUIRED_SIZE
                    && options.outHeight / scale / 2 >= REQUIRED_SIZE)
                scale *= 2;
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeFile(selectedImagePath, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Arabic shares the zekr with diacritics only when AzkarActivity's flag is set. The flag is
     * consumed, so the next call gives plain text unless it is set again. Other languages share
     * the translation.
     */
    public String getLocalizedZekrText_WithTashkeelOrNot() {
        boolean currentLang_isArabic = false;
        if (Localization.getCurrentLanguageName(this).equals(Localization.Lang_Arabic))
            currentLang_isArabic = true;

        // The text comes from the zekr at AzkarActivity's current index.
        Zekr currentZekr = AzkarActivity.azkarList.get(AzkarActivity.currentIndex);
        String shareText;
        if (currentLang_isArabic) {
            if (AzkarActivity.sharePhotoTextWithTashkeel) {
                AzkarActivity.sharePhotoTextWithTashkeel = false;
                shareText = currentZekr.getArabicZekr();
            } else
                shareText = currentZekr.getArabicZekr_Plain();
        } else
            shareText = currentZekr.getTranslation();

        return shareText;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for any result, so a later onStop closes the screen as usual.
        photoPickStarted = false;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_FILE:
                    // posted to the decor view so it runs on the UI thread
                    getWindow().getDecorView().post(new Runnable() {
                        @Override
                        public void run() {
                            // A null bitmap, such as from an unreadable file, is logged and
                            // nothing is shared.
                            Bitmap bitmap = getSelectedImageBitmap(data);
                            if (bitmap != null)
                                shareZekrImage(getLocalizedZekrText_WithTashkeelOrNot(), bitmap);
                            else
                                Log.e("PhotoPickerActivity", "onActivityResult: Bitmap = null");
                        }
                    });
                    break;
            }
        } else
            Log.e("onActivityResult", "Result Not OK");
    }

}
