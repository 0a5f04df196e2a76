package com.velvitia.utils.parser;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a URL off the main thread and hands the body to the caller on the main thread, hiding the
 * progress bar if one was given. Nothing is cached here: the caller keeps the body it wants to
 * reuse (DailyHadithFragment stores it in BaseActivity.dataCache under the URL), and a refresh or a
 * database check always asks the server again.
 */
public class GettingData_Caching extends AsyncTask<Void, Void, String> {

    private final String LOGTAG = "GettingData_Caching";

    private ProgressBar progressBar;
    private String url;
    private GettingDataResult result;
    private int requestCode;
    private boolean resultFlag = false;

    public GettingData_Caching(Context ctx, ProgressBar progressBar, String url,
                               GettingDataResult result, int requestCode) {
        this.progressBar = progressBar;
        this.url = url;
        this.result = result;
        this.requestCode = requestCode;
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            int responseCode = urlConnection.getResponseCode();
            Log.e(LOGTAG, url + " : " + responseCode);
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return null;
            }

            InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream(), "UTF-8");
            StringBuilder data = new StringBuilder();
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                data.append(buffer, 0, count);
            }
            reader.close();

            resultFlag = true;
            return data.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String data) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        result.getData(requestCode, resultFlag, data);
    }
}
