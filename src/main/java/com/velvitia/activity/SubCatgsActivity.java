/*
 * Shows one category's sub-categories in a CatgsFragment, under a top bar holding the category's
 * title, icon and an optional info icon, all taken from the intent extras. The icon comes from app
 * assets when present; otherwise Picasso tries its offline cache first and then the network, and
 * only a successful load reveals the colour layer behind it. Theming runs both in onCreate and
 * again in every onResume. A click on the top bar opens a details screen when the category has a
 * description.
 */
package com.velvitia.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.fragment.CatgsFragment;
import com.velvitia.utils.RandomUtils;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class SubCatgsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so it holds the title view of the most recently created instance, until that
     * instance is destroyed.
     */
    public static TextView viewTitle;

    private Bundle bundle;
    private TextView catgTitle;
    private ImageView imgCatgIcon;
    private View divider;
    private RelativeLayout topBar;
    private ImageView colorLayer, infoIcon;
    private LinearLayout rootView;
    /**
     * Stays the empty string until bindViews reads the icon extra. The lowercased value is used
     * for the asset lookup, the log messages and the fragment arguments.
     */
    private String rootCatg_IconName = "";

    /**
     * Copied from the extras and forwarded unchanged to the fragment under the same key.
     */
    private int merge_virtue_with_invocations;

    private Toolbar toolbar;
    private String description;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ColorManager.setEdgeGlowColor(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_catgs);

        //Receiving object passed from the previous activity
        bundle = getIntent().getExtras();

        // The extras must be read before bindViews, and bindViews must run before
        // displayMainCatgIcon, which needs both the icon view and the lowercased icon name.
        bindViews();
        displayMainCatgIcon();

        themeHandler.switchToNormalMode(sharedPrefs, false);
        updatePageTheme();
        addFragment();
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        RandomUtils.setupToolbar(this, toolbar);
        viewTitle = (TextView) findViewById(R.id.viewTitle);
            viewTitle.setText(bundle.getString(Tags.ViewTitle));

        topBar = (RelativeLayout) findViewById(R.id.topBar);
        divider = findViewById(R.id.divider);
        colorLayer = (ImageView) findViewById(R.id.colorLayer);
        rootView = (LinearLayout) findViewById(R.id.rootView);
        infoIcon = (ImageView) findViewById(R.id.infoIcon);

        description = bundle.getString(Tags.CatgDescription);
        // A blank description hides the info icon, and the same blank check makes top-bar clicks
        // do nothing.
        if (description.trim().isEmpty()) {
            infoIcon.setVisibility(View.INVISIBLE);
        }

        // The lowercased name is used for the asset lookup and the fragment arguments. The web URL
        // takes the name as stored, as the category list does.
        rootCatg_IconName = bundle.getString(Tags.CatgIcon).toLowerCase();
        imgCatgIcon = (ImageView) findViewById(R.id.imgCatgIcon);
        catgTitle = (TextView) findViewById(R.id.catgTitle);
            catgTitle.setText(getIntent().getExtras().getString(Tags.CatgTitle));
    }
    /**
     * An asset hit shows the icon immediately with no delay. A miss hands off to the asynchronous
     * two-step Picasso load, which finishes after onCreate has returned.
     */
    private void displayMainCatgIcon() {
        Bitmap iconBitmap = themeHandler.getBitmapFromAssets(this, rootCatg_IconName, 1);
        //If icon image is not found in assets
        if (iconBitmap == null) {
            //Load icon from the web
            loadMissingIconFromTheWeb();
        } else { //Icon is found successfully
            Drawable icon = new BitmapDrawable(getResources(), iconBitmap);

            imgCatgIcon.setImageDrawable(icon);
            onCatgIconLoaded(0);
        }
    }
    private void addFragment() {
        CatgsFragment fragment = new CatgsFragment();
        Bundle args = new Bundle();
            args.putInt(Tags.rootCatgID, bundle.getInt(Tags.rootCatgID));
            args.putInt(Tags.CatgID, bundle.getInt(Tags.CatgID));
            // Tells the fragment to list only the sub-categories of the given category.
            args.putBoolean(Tags.displayOnlySub, true);
            merge_virtue_with_invocations = bundle.getInt(Tags.Merge);
                args.putInt(Tags.Merge, merge_virtue_with_invocations);
            args.putString(Tags.CatgIcon, rootCatg_IconName);

        fragment.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragmentContainer, fragment)
                .commit();
    }
    private void updatePageTheme() {
        themeHandler.updateToolbarTheme(this, sharedPrefs, toolbar, getWindow());

        rootView.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_TopBar_BKG_Color));
        topBar.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_TopBar_BKG_Color));

        divider.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_Divider_Color));

        catgTitle.setTextColor(ColorManager.getColor(Tags.CurrentTheme_Icon_Color));

        ColorManager.colorize(colorLayer.getDrawable(), Tags.CurrentTheme_Icon_Color);
        // Any exception while tinting the category icon is swallowed, so the info icon below is
        // still tinted.
        try {
            ColorManager.colorize(imgCatgIcon.getDrawable(), Tags.CurrentTheme_TopBar_BKG_Color);
        } catch (Exception e) {
        }
        ColorManager.colorize(infoIcon.getDrawable(), Tags.CurrentTheme_Icon_Color);
    }

    /**
     * The offline-only request serves the icon from Picasso's cache without a network call. Only
     * its error callback starts a second, normal request that may use the network. Both success
     * paths reveal the colour layer after 200 ms.
     */
    private void loadMissingIconFromTheWeb() {
        final Context imgContext = imgCatgIcon.getContext();
        final String iconURL = ICONS_BASE_URL + "/" + bundle.getString(Tags.CatgIcon);

        Picasso.with(imgContext)
                .load(iconURL)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(imgCatgIcon, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.e("Picasso", "Image " + rootCatg_IconName + " fetched from Picasso Cache");
                        onCatgIconLoaded(200);
                    }

                    @Override
                    public void onError() {
                        Log.e("Picasso", "Could not fetch image " + rootCatg_IconName + " from Picasso Cache");

                        Picasso.with(imgContext)
                                .load(iconURL)
                                .into(imgCatgIcon, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        Log.e("Picasso", "Image " + rootCatg_IconName + " fetched from Web");
                                        onCatgIconLoaded(200);
                                    }

                                    @Override
                                    public void onError() {
                                        Log.e("Picasso", "Could not fetch image " + rootCatg_IconName + " from Web");
                                        // When both attempts fail, the colour layer's image is
                                        // cleared, so nothing is drawn behind the missing icon.
                                        colorLayer.setImageBitmap(null);
                                    }
                                });
                    }
                });
    }
    /**
     * Tints the current icon with the top-bar background colour, then makes the colour layer
     * visible after the given delay in milliseconds (0 for an asset, 200 after a Picasso load).
     */
    private void onCatgIconLoaded(long delay) {
        imgCatgIcon.setImageDrawable(
                ColorManager.colorize(imgCatgIcon.getDrawable(), ColorManager.getColor(Tags.CurrentTheme_TopBar_BKG_Color))
        );
        imgCatgIcon.postDelayed(new Runnable() {

            @Override
            public void run() {
                colorLayer.setVisibility(View.VISIBLE);
            }
        }, delay);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topBar:
                // Passes the title and description from the extras; the final true is forwarded
                // unchanged to the details screen.
                if (!description.trim().isEmpty()) {
                    RandomUtils.openDetailsScreen(this, bundle.getString(Tags.CatgTitle), bundle.getString(Tags.CatgDescription), true);
                }
                break;

            default:
                super.onClick(v);
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Re-applies the theme each time the screen returns to the foreground, so a theme changed
        // on another screen is picked up here too.
        themeHandler.switchToNormalMode(sharedPrefs, true);
        updatePageTheme();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the destroyed screen's views go, unless a newer screen already holds the field.
        if (viewTitle == findViewById(R.id.viewTitle)) viewTitle = null;
    }

}
