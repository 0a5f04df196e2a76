/*
 * Shows the about screen. On creation it inflates the layout, binds the toolbar and title,
 * switches the shared theme handler to normal mode and then themes the toolbar. Clicks first go to
 * BaseActivity, which closes the screen on the back button. Four other buttons each open a URL,
 * read from string resources, in a browser.
 */
package com.velvitia.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.utils.RandomUtils;

public class AboutActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView viewTitle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        bindViews();


        // Uses the static themeHandler and sharedPrefs that BaseActivity.onCreate sets, so it must
        // come after super.onCreate. It runs before updatePageTheme, so the toolbar is themed
        // after the mode switch.
        themeHandler.switchToNormalMode(sharedPrefs, false);
        updatePageTheme();
    }


    private void bindViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        RandomUtils.setupToolbar(this, toolbar);
        viewTitle = (TextView) findViewById(R.id.viewTitle);


        viewTitle.setText(getResources().getString(R.string.nav_item_9));
    }



    private void updatePageTheme() {
        themeHandler.updateToolbarTheme(this, sharedPrefs, toolbar, getWindow());
    }


    /**
     * ***************************************************************************************************************************************************
     * ONCLICK METHODS
     * ***************************************************************************************************************************************************
     */

    @Override
    public void onClick(View v) {
        // BaseActivity finishes the screen when the back button is clicked; ids matched by neither
        // switch are ignored.
        super.onClick(v);

        switch (v.getId()) {

            case R.id.btnFacebook:
                RandomUtils.openURLInBrowser(this, getResources().getString(R.string.FACEBOOK_URL_MIMV));
                break;

            case R.id.btnTwitter:
                RandomUtils.openURLInBrowser(this, getResources().getString(R.string.TWITTER_URL_MIMV));
                break;

            case R.id.btnYoutube:
                RandomUtils.openURLInBrowser(this, getResources().getString(R.string.YOUTUBE_URL_MIMV));
                break;

            case R.id.logoIphoneIslam:
                RandomUtils.openURLInBrowser(this, getResources().getString(R.string.WEBSITE_MIMV));
                break;
        }
    }

}
