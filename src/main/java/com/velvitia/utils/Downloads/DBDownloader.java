/*
 * Downloads a replacement SQLite database over HTTP, checks its MD5 against the expected hash,
 * copies it into the app's databases folder on a second background task, and then closes
 * DBUpdateActivity with a success or failure flag. During the copy loop the byte total goes into
 * DBUpdateActivity's static downloadProgress and downloadSize, and each chunk queues a progress
 * callback that asks the activity to redraw. Only after a successful copy is the new version
 * reported and stored in the shared preferences. The context is cast to DBUpdateActivity on the
 * progress, success and failure paths.
 */
package com.velvitia.utils.Downloads;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velvitia.activity.BaseActivity;
import com.velvitia.activity.DBUpdateActivity;
import com.velvitia.database.DBHelper;
import com.velvitia.utils.PushWoosh.PushWooshSender;
import com.velvitia.utils.Tags;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DBDownloader extends AsyncTask<String, Void, String> {


    private final String LOGTAG = "DBDownloader";
    private final String dbFileName = "hisnii.sqlite";

    private Context context;
    private String downloadURL;
    private String folderPath;
    /**
     * Expected hash, compared with the downloaded file once the download ends; a mismatch finishes
     * the activity with false.
     */
    private String DB_MD5 = "";
    private boolean downloadCompleted = false;
    /**
     * Public and static, so all instances share them; onPostExecute closes whichever pair the
     * latest run opened.
     */
    public static InputStream input;
    public static OutputStream output;
    /**
     * When true, logs the response headers, each chunk write and each progress callback; it is
     * only ever set to false here.
     */
    private boolean isDebugging = false;
    /**
     * Holds the copy task that starts after a passing MD5 check.
     */
    private AsyncTask<String, String, String> thread;
    /**
     * Reported and stored as the app's version only after the copy succeeds.
     */
    private int dbNewVersion;

    public DBDownloader(Context context, String downloadURL, String folderPath , String DB_MD5
   ,int dbNewVersion) {
        this.context = context;
        this.downloadURL = downloadURL;
        this.folderPath = folderPath;
        this.DB_MD5 = DB_MD5;
        this.dbNewVersion = dbNewVersion;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... params) {

        URL url = null;


        try {
            url = new URI(downloadURL).toURL();
            Log.e("url" , ""+url);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            // disable gzip compression
            urlConnection.setRequestProperty ( "Accept-Encoding", "identity" );

            // Asks the server to close the connection after this response.
            urlConnection.setRequestProperty ( "connection", "close" );

            // connect() sends the request; the response code read next is only logged.
            urlConnection.connect();
            Log.e("DBDownloader" , ""+ urlConnection.getResponseCode());



            if(isDebugging) {
                Map<String,List<String>> headers = urlConnection.getHeaderFields();
                Log.e(LOGTAG , "Response Header");
                Set<Map.Entry<String, List<String>>> entrySet = headers.entrySet();
                for(Map.Entry<String, List<String>> entry : entrySet){
                    Log.e(entry.getKey() , entry.getValue().toString());
                }
            }


            // Should return the content length
            int size = urlConnection.getContentLength();
            // getContentLength gives -1 when the server sends no length, and that -1 is stored as
            // downloadSize unchanged.
            Log.e("size" , "= "+ size);

            // set the download size
            DBUpdateActivity.downloadSize = size;


            // download the file
             input = new BufferedInputStream(url.openStream(),
                    8192);


            Log.e("folderPath" , ": "+folderPath);
            // onDownloadComplete looks for this file in getExternalFilesDir(null), so folderPath
            // must be that directory for the MD5 check and copy to find it.
            File file = new File(folderPath, dbFileName);
            file.getParentFile().mkdirs();
           file.createNewFile();
            output = new FileOutputStream(file);

            byte data[] = new byte[1024];

            int count;

            //  set download progress to 0
            DBUpdateActivity.downloadProgress = 0;

            // No cancel check here; the loop runs to end of stream. The counter grows by each read
            // count, so three full 1024-byte reads make it 3072.
            while ((count = input.read(data)) != -1) {
                if(isDebugging){
                    Log.e("DBDownloader" , "Writing...");
                }

                // update download progress
                DBUpdateActivity.downloadProgress = DBUpdateActivity.downloadProgress + count;
                // Queues onProgressUpdate on the UI thread with no values; the activity reads the
                // static fields instead.
                publishProgress();
                output.write(data, 0, count);
            }


            // Reached only when the whole stream was read without an exception; on failure the
            // partial file is not deleted.
            downloadCompleted = true;



        } catch (Exception e) {
            e.printStackTrace();
            downloadCompleted = false;

        }


        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        if(isDebugging){
            Log.e(LOGTAG , "onProgressUpdate: Called");
        }
        // Passes only downloadSize, and the activity reads the progress from the static field; a
        // failed cast or UI error is logged so the download continues.
        try {
            ((DBUpdateActivity) context).showDownloadedSize(DBUpdateActivity.downloadSize);
        }catch (Exception E){
            Log.e(LOGTAG , "onProgressUpdate: "+E.getMessage());
            if(isDebugging){
                E.printStackTrace();
            }
        }

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // The output is null when the download failed before the file was opened.
            if (output != null) {
                output.flush();
                output.close();
            }
            // Any exception from closing, including when this run opened no input stream, is only
            // printed, so the outcome branch below still runs.
            input.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        Log.e("DBDownloader" , "downloadCompleted: "+downloadCompleted);
            if (downloadCompleted) {
                onDownloadComplete();
            } else {
                onDownloadFail();
            }


    }


    private void onDownloadComplete() {

        Log.e(LOGTAG, "Download Completed");

        try {

            // check MD5 of the downloaded database file
            File dir = context.getExternalFilesDir(null);
            File newDBFile = new File(dir, dbFileName);
            // checkMD5 compares the expected hash with the hash of the file that was written.
            boolean isMD5Correct = MD5.checkMD5(DB_MD5, newDBFile);

            Log.e(LOGTAG, "MD5 CHECK: " + isMD5Correct);


            if (isMD5Correct) {


                // onDownloadComplete runs on the UI thread from onPostExecute, so the copy gets
                // its own background task; its result string is unused, and dbCopied carries the
                // outcome.
                thread = new AsyncTask<String, String, String>() {

                    boolean dbCopied = false;

                    @Override
                    protected String doInBackground(String... params) {

                        try {

                            // copy the downloaded file into the app databases folder
                            String dbFullPath = context.getExternalFilesDir(null).toString() + "/" + dbFileName;
                            Log.e(LOGTAG, "dbFullPath: " + dbFullPath);
                            DBHelper dbHelper = new DBHelper(context, "/databases/", dbFileName);
                            // Copies from the downloaded path into the databases folder and
                            // returns whether it worked; an exception leaves dbCopied false.
                            dbCopied = dbHelper.copyDataBaseFromExternalStorage(dbFullPath);
                            Log.e(LOGTAG, "dbCopied: " + dbCopied);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        return "";
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);

                        // On success the version is reported, then stored as AppDBVersion so later
                        // version checks compare against it, then the activity finishes with true.
                        if (dbCopied) {

                            // send db woosh
                            PushWooshSender.sendDBWoosh(context , dbNewVersion);
                            // update App DBVersion
                            BaseActivity.sharedPrefs.edit().putInt(Tags.AppDBVersion, dbNewVersion).apply();
                    ((DBUpdateActivity) context).finishActivity(true);

                        } else {
                            // copy Failed
                            ((DBUpdateActivity) context).finishActivity(false);
                        }
                    }

                    ;
                };
                // execute() must be called on the UI thread, which holds because this code is
                // reached from onPostExecute.
                thread.execute();
            } else {
                // corrupted download
                ((DBUpdateActivity) context).finishActivity(false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void onDownloadFail(){
        // Any download exception ends here and finishes the activity with false, without an MD5
        // check or copy.
        Log.e(LOGTAG , "Download Failed");
        ((DBUpdateActivity)context).finishActivity(false);
    }



    }
