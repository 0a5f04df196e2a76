/*
 * Shows help pages in a ViewPager with a circle page indicator. onCreate forces the normal theme,
 * colors the toolbar and pager from the current theme, and then builds the pager. The pages come
 * from the help.json asset, parsed as a JSONArray and handed to HelpPagerAdapter.
 */
package com.velvitia.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.adapter.HelpPagerAdapter;
import com.velvitia.utils.RandomUtils;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;
import com.viewpagerindicator.CirclePageIndicator;

import org.json.JSONArray;

public class HelpActivity extends BaseActivity{

    private Toolbar toolbar;
    private TextView viewTitle;
    private ViewPager helpViewPager;
    private CirclePageIndicator indicator;
    private HelpPagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ColorManager.setEdgeGlowColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        bindViews();
        // Switching to normal mode first means updatePageTheme and the indicator fill color read
        // normal-theme colors even when night mode is saved.
        themeHandler.switchToNormalMode(sharedPrefs, false);
        updatePageTheme();
        setupViewPager();

    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        RandomUtils.setupToolbar(this, toolbar);
        viewTitle = (TextView) findViewById(R.id.viewTitle);
        // The title comes from the help navigation entry's string resource.
        viewTitle.setText(getResources().getString(R.string.nav_item_10));
        helpViewPager = (ViewPager) findViewById(R.id.helpViewPager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
    }

    private void updatePageTheme() {
        themeHandler.updateToolbarTheme(this, sharedPrefs, toolbar, getWindow());
        helpViewPager.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_BKG_Color));
    }

    private void setupViewPager() {
        //setting up Indicator
        float density = getResources().getDisplayMetrics().density;
        // The radius is given in dp and scaled to pixels; for example, a density of 2.0 gives a 10
        // px radius.
        indicator.setRadius(5 * density);
        indicator.setStrokeWidth(0);
        indicator.setPageColor(Color.LTGRAY);
        // Filled dots use the theme's navigation-bar color, and unfilled dots are light grey.
        indicator.setFillColor(ColorManager.getColor(Tags.CurrentTheme_NavBarColor));
        helpViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator's filled dot on the page the pager has settled on.
                indicator.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //setting up Pager
        try {
            // If reading or parsing fails, the stack trace is printed and the pager is left with
            // no adapter and the indicator unbound.
            String jsonData = new RandomUtils().readJSONFileFromAssets(this, "help.json");
            JSONArray imgsDataArray = new JSONArray(jsonData);
            adapter = new HelpPagerAdapter(this, imgsDataArray);
            helpViewPager.setAdapter(adapter);
            // The indicator is bound only after the adapter is set, so it can count the pages.
            indicator.setViewPager(helpViewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
