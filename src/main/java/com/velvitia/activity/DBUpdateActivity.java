/*
 * Shows a progress dialog that the user cannot cancel while a DBDownloader task fetches a database
 * update. The update's URL, MD5 and server version come from intent extras. showDownloadedSize
 * redraws the pie and the megabyte text from the static downloadSize and downloadProgress fields,
 * which are set outside this class. finishActivity passes the outcome through static fields to
 * SettingsActivity or to MainActivity, depending on where the screen was opened from, and then
 * closes with a fade.
 */
package com.velvitia.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.filippudak.ProgressPieView.ProgressPieView;
import com.velvitia.R;
import com.velvitia.database.HisniiDB;
import com.velvitia.utils.Downloads.DBDownloader;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;

public class DBUpdateActivity extends BaseActivity
{
    // VARIABLES
    private int serverDBVersion;
    private String DB_URL = "", DB_MD5 = "";
    private boolean openedFromSettings;

    private LinearLayout dialogBKG;
    private TextView dialogTitle, dialogMsg;
    private ProgressPieView pieView;

    /**
     * Set outside this class while downloading. showDownloadedSize divides by downloadSize, so it
     * must be nonzero when that method runs.
     */
    public static int downloadSize = 0, downloadProgress = 0; // both values are calculated when user downloads update

    private Bundle bundle;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_db_update);
        bindViews();

        updatePageTheme();
        animateDialog();
        // Installs the completion listener before the download starts, so the first progress
        // updates find it in place.
        setActionListeners();
        readInitialData();
        // readInitialData runs first, so the URL, MD5 and version passed to the downloader are
        // set.
        startDownloading();
    }


    private void bindViews()
    {
        dialogBKG = (LinearLayout) findViewById(R.id.dialogBKG);
        dialogTitle = (TextView) findViewById(R.id.dialogTitle);
        dialogMsg = (TextView) findViewById(R.id.dialogMsg);
        pieView = (ProgressPieView) findViewById(R.id.progressPieView);
    }


    private void updatePageTheme()
    {
        ColorManager.colorize(dialogBKG.getBackground(), Tags.CurrentTheme_NavBarColor);
        dialogTitle.setTextColor(ColorManager.getColor(Tags.CurrentTheme_NavBarTintColor));
        dialogMsg.setTextColor(ColorManager.getColor(Tags.CurrentTheme_NavBarTintColor));
    }


    private void readInitialData()
    {
        // If the extras are missing, the exception is logged and the fields keep their initial
        // values.
        try
        {
            bundle = getIntent().getExtras();
            openedFromSettings = bundle.getBoolean(Tags.OpenedFromSettings);
            DB_URL = bundle.getString(Tags.DB_URL);
            DB_MD5 = bundle.getString(Tags.DB_MD5);
            // Defaults to HisniiDB.launch_DB_Version when no server version is passed.
            serverDBVersion = bundle.getInt(Tags.Server_DBVersion, HisniiDB.launch_DB_Version);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    private void startDownloading()
    {
        pieView.setProgress(0);
        String folderPath = getExternalFilesDir(null).toString();
        new DBDownloader(this, DB_URL, folderPath, DB_MD5, serverDBVersion).execute();
    }



    /**
     * ************************* Class Methods *************************
     */

    private void animateDialog()
    {
        // The dialog scales from 2x through 1.5x to 1x over 300 ms, while its alpha fades in over
        // 450 ms (3 * 300 / 2).
        long mDuration = 300;

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(dialogBKG, "scaleX", 2.0f, 1.5f, 1).setDuration(mDuration),
                ObjectAnimator.ofFloat(dialogBKG, "scaleY", 2.0f, 1.5f, 1).setDuration(mDuration),
                ObjectAnimator.ofFloat(dialogBKG, "alpha", 0, 1).setDuration(3 * mDuration / 2));
        animatorSet.start();
    }


    @Override
    public void onBackPressed()
    {
        // Empty so the user cannot cancel the download
    }



    /**
     * ***************************************************************************************************************************************************
     * DOWNLOADING CALLBACK METHODS
     * ***************************************************************************************************************************************************
     */

    private void setActionListeners()
    {
        pieView.setOnProgressListener(new ProgressPieView.OnProgressListener()
        {
            @Override
            public void onProgressChanged(int progress, int max)
            {

            }

            @Override
            public void onProgressCompleted()
            {
                // When progress completes, the percentage text is swapped for a completion icon
                // tinted with the theme's icon color.
                if (!pieView.isImageShowing())
                    pieView.setShowImage(true);

                pieView.setShowText(false);
                pieView.setImageResource(R.drawable.ic_download_completed);
                ColorManager.colorize(pieView.getImageDrawable(), Tags.CurrentTheme_Icon_Color);
            }
        });
    }


    public void showDownloadedSize(int max)
    {
        try
        {
            /** ************************* Update ProgressPieView ************************* */
            int percentage = (int) (downloadProgress * 100L / downloadSize);

            // Values above 100 leave the pie unchanged, but the megabyte line below is still
            // updated.
            if (percentage <= 100)
            {
                pieView.setProgress(percentage);
                pieView.setText(percentage + "%");
            }


            /** ************************* Update TextView MsgLine ************************* */

            double maxMB = getTwoDecimel_Double_MBNum_WithoutRounding(downloadSize);
            double progressMB = getTwoDecimel_Double_MBNum_WithoutRounding(downloadProgress);
            String downloaded = getResources().getString(R.string.Downloaded) + " " + progressMB + "/" + maxMB + " " + getResources().getString(R.string.MB);
            dialogMsg.setText(downloaded);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    private double getTwoDecimel_Double_MBNum_WithoutRounding(double dNum)
    {
        // Truncates rather than rounds to two decimals. For example, 1,600,000 bytes / 1,048,576 =
        // 1.5258..., times 100 = 152.58, floor gives 152, and / 100 gives 1.52.
        return ((Math.floor(dNum / 1024 / 1024 * 100)) / 100);
    }


    public void finishActivity(boolean DBUpdateFinished)
    {
        // Settings gets the value 1 and the outcome; otherwise MainActivity is told that the
        // update came from it.
        if (openedFromSettings)
        {
            SettingsActivity.DBUpdatePerformed = 1;
            SettingsActivity.DBUpdateFinished = DBUpdateFinished;
        }
            else
            {
                MainActivity.DBUpdated_From_MainActivity = true;
                MainActivity.DBUpdateFinished = DBUpdateFinished;
            }

        // Set on both paths, whether or not the update finished.
        MainActivity.dbUpdated = true;

        finish();
        // Called right after finish, so the exit uses a fade-out while the screen below stays in
        // place.
        overridePendingTransition(R.anim.activity_stay, R.anim.fadeout);
    }

}
