/*
 * Displays a titled piece of content passed in the intent. HTML goes into a WebView with
 * JavaScript enabled, where relative paths resolve under the app's html asset folder. Plain text
 * goes into a scrolling TextView, and the unused view is hidden. A static showContributionLayout
 * flag, set outside this class, reveals a contribution section once and is then reset. The contact
 * button opens email info, and BaseActivity handles the back button.
 */
package com.velvitia.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.utils.RandomUtils;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;

public class DetailsActivity extends BaseActivity implements View.OnClickListener
{
    // VARIABLES
    private Bundle bundle;
    private Toolbar toolbar;
    private TextView viewTitle;
    private TextView textView;
    private WebView webView;



    private View divider;
    private LinearLayout ContributionLayout;
    private ScrollView scroll;
    public static boolean showContributionLayout = false;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        ColorManager.setEdgeGlowColor(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details);
        // Read before bindViews, which sets the title from it; a missing extras bundle would throw
        // there.
        bundle = getIntent().getExtras();

        bindViews();
        // displayContent runs before updatePageTheme, so the visibility check there sees which
        // view was hidden.
        displayContent();

        themeHandler.switchToNormalMode(sharedPrefs, false);
        updatePageTheme();
    }


    private void bindViews()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        RandomUtils.setupToolbar(this, toolbar);

        viewTitle = (TextView) findViewById(R.id.viewTitle);
        viewTitle.setText(bundle.getString(Tags.ViewTitle));

        textView = (TextView) findViewById(R.id.textView);
        webView = (WebView) findViewById(R.id.webView);


        ContributionLayout = (LinearLayout) findViewById(R.id.ContributionLayout);
        divider = findViewById(R.id.divider);
        scroll = (ScrollView) findViewById(R.id.scroll);

    }


    private void updatePageTheme()
    {
        themeHandler.updateToolbarTheme(this, sharedPrefs, toolbar, getWindow());


        divider.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_Divider_Color));

        // Only the plain-text path themes the text and its ScrollView, because in HTML mode
        // displayContent has set that ScrollView to gone.
        if (textView.getVisibility() == View.VISIBLE)
        {
            textView.setTextColor(ColorManager.getColor(Tags.CurrentTheme_Text_Title_Color));
            ((ScrollView) textView.getParent()).setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_BKG_Color));
        }


        // Reset as soon as it is read, so each time the flag is set the section shows on only one
        // opening.
        if (showContributionLayout)
        {
            showContributionLayout = false;
            ContributionLayout.setVisibility(View.VISIBLE);
        }
    }


    private void displayContent()
    {
        String content = bundle.getString(Tags.Content);
        // A missing ContentType extra reads as false, so the content is then shown as plain text.
        boolean html = bundle.getBoolean(Tags.ContentType);

        if (html)
        {
            ((ScrollView) textView.getParent()).setVisibility(View.GONE);

            webView.getSettings().setJavaScriptEnabled(true);
            // The base URL lets relative links, images and scripts in the HTML load from
            // assets/html.
            webView.loadDataWithBaseURL("file:///android_asset/html/", content, "text/html", "utf-8", null);
        }
        else
        {
            webView.setVisibility(View.GONE);
            textView.setText(content);
        }


    }



    /**
     * ***************************************************************************************************************************************************
     * ONCLICK METHODS
     * ***************************************************************************************************************************************************
     */

    @Override
    public void onClick(View v)
    {
        super.onClick(v);

        switch (v.getId())
        {
            case R.id.btnContactUs:
                RandomUtils.getEmailInfo(this);
                break;
        }
    }
}
