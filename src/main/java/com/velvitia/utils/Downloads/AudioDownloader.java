/*
 * Downloads one audio file over HTTP on a background thread, writes it to the given folder and
 * file name, then hands it to the media player of the hosting AzkarActivity, or shows a
 * connection-error snackbar on failure. onPreExecute shows the progress bar and resets the static
 * flags. doInBackground copies the stream in 1 KB chunks and stops early once isDownloadCancelled
 * turns true. onPostExecute closes the streams and picks complete, fail or a silent cancel. The
 * streams and flags are static, so every instance shares them.
 */
package com.velvitia.utils.Downloads;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.activity.AzkarActivity;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Takes no execute() arguments; everything comes from the constructor.
 */
public class AudioDownloader extends AsyncTask<String, Void, String> {


    private String downloadURL;
    private boolean downloadCompleted = false;
    private String folderPath;
    private String audioFileName;
    private Context context;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Public and static, so all instances share them; each run overwrites them and onPostExecute
     * closes the current pair.
     */
    public static InputStream input;
    public static OutputStream output;
    /**
     * True from onPreExecute until onPostExecute starts, so other code can see whether a download
     * is in progress.
     */
    public static boolean isDownloadRunning = false;
    /**
     * Set from outside to stop a running download and cleared again after the cancel is handled;
     * onPreExecute also clears it, so a cancel set before execute() has no effect.
     */
    public static boolean isDownloadCancelled = false;



    public AudioDownloader(Context context , String downloadURL, String folderPath, String audioFileName
                           , CoordinatorLayout coordinatorLayout) {
        this.context = context;
        this.downloadURL = downloadURL;
        this.folderPath = folderPath;
        this.audioFileName = audioFileName;
        this.coordinatorLayout = coordinatorLayout;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the progress bar is already showing when
        // the network call starts.
        AzkarActivity.showProgressBar();
        isDownloadRunning = true;
        isDownloadCancelled = false;
    }

    @Override
    protected String doInBackground(String... params) {

        URL url = null;


        try {
            // Going through URI means a malformed address throws into the catch below and leaves
            // downloadCompleted false.
            url = new URI(downloadURL).toURL();
            Log.e("url" , ""+url);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // getResponseCode already sends the request, so the later connect() call is ignored
            // for this connection.
            Log.e("AudioDownloader" , ""+ urlConnection.getResponseCode());


            urlConnection.connect();

            // Should return the content length in size
            int size = urlConnection.getContentLength();
            // The size is only logged, and it is -1 when the server sends no length;
            // url.openStream() below opens its own connection, and that response is what gets
            // written.
            Log.e("size" , "= "+ size);

            // download the file
             input = new BufferedInputStream(url.openStream(),
                    8192);

            // mkdirs creates missing folders, and the FileOutputStream truncates an existing file,
            // so an old copy is overwritten.
            File file = new File(folderPath, audioFileName);
            file.getParentFile().mkdirs();
            file.createNewFile();

            output = new FileOutputStream(file);

            byte data[] = new byte[1024];

            int count;
            // The flag is checked after each read, so a cancel drops the chunk just read instead
            // of writing it.
            while ((count = input.read(data)) != -1 && !isDownloadCancelled) {
                Log.e("AudioDownloader" , "Writing...");

                output.write(data, 0, count);
            }


            if(!isDownloadCancelled){

                downloadCompleted = true;
            }



        } catch (Exception e) {
            e.printStackTrace();
            // Any exception above, from the URL, the network or file creation, marks the run as
            // failed.
            downloadCompleted = false;

        }

        // A download that did not complete leaves no file, so the next request downloads it again.
        if (!downloadCompleted)
            new File(folderPath, audioFileName).delete();


        // The result is unused; onPostExecute reads downloadCompleted instead.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Cleared before closing, so the flag drops even if closing throws.
        isDownloadRunning = false;
        try {
            // The output is null when the download failed before the file was opened.
            if (output != null) {
                output.flush();
                output.close();
            }
            // Any exception from closing, including when this run opened no input stream, is only
            // printed, so the outcome reporting below still runs.
            input.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        // A cancelled run reports neither success nor failure; it only resets the flag so the next
        // download starts uncancelled.
        if(!isDownloadCancelled) {
            Log.e("downloadCompleted", downloadCompleted + "");
            if (downloadCompleted) {
                onDownloadComplete();
            } else {
                onDownloadFail();
            }
        }

        else {
            Log.e("AudioDownloader" , "download Cancelled");
            isDownloadCancelled = false;
        }

    }


    private void onDownloadComplete() {

        try {

            // play audio file
            String audioFilePath = folderPath + "/" + audioFileName;
            Log.e("onDownloadComplete", "audioFilePath: " + audioFilePath);
            // The context is cast to AzkarActivity here; a failed cast or a player error lands in
            // the catch, which hides the progress bar.
            MediaPlayer mediaPlayer = ((AzkarActivity) context).mediaPlayer;
            mediaPlayer.setDataSource(audioFilePath);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    ((AzkarActivity) context).playAudioFile();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AzkarActivity.hideProgressBar();

        }


    }

    private void onDownloadFail() {

        Log.e("onDownloadFail", "Download Fail");


        // The snackbar appears only while the progress bar is still showing; if it is already
        // hidden, the failure stays silent.
        if (AzkarActivity.progressBar.getVisibility() == View.VISIBLE) {
            showCustomFontSnackBar();
            AzkarActivity.hideProgressBar();
        }
    }

    private void showCustomFontSnackBar() {

        // Shows the ConnectionError text, centred, in the font whose asset path is held in a
        // string resource, on the current theme's navigation bar colour.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, context.getResources().getString(R.string.ConnectionError),
                Snackbar.LENGTH_SHORT
        );

        View view = snackbar.getView();
        TextView snackbarTextView = (TextView) view.findViewById(R.id.snackbar_text);
        snackbarTextView.setGravity(Gravity.CENTER);
        snackbarTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.ArabicSans_EnglishHelvetica)));
        view.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_NavBarColor));
        snackbar.show();
    }
}
