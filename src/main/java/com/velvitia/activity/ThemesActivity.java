/*
 * Lets the user pick a theme from a JSON list stored in shared preferences. Each theme appears
 * both as a circular thumbnail in a horizontal strip and as a page in a FlipView. Picking a circle
 * or flipping a page moves the border, the centred strip position, the flip page and the frame
 * colour together. The Done button only appears after the user picks something, and saving writes
 * the theme back only when it differs from the one that was active on entry.
 */
package com.velvitia.activity;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.adapter.ThemesFoldableListAdapter;
import com.velvitia.utils.RandomUtils;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;
import com.velvitia.utils.Themes.ThemeHandler;
import com.velvitia.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.flipview.FlipView;

public class ThemesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * selectedThemeIndex follows the user's current pick; savedThemeIDIndex keeps the active
     * theme's list index from entry, so saveNewTheme can tell whether anything changed.
     */
    private int selectedThemeIndex;
    private int savedThemeIDIndex;
    private FrameLayout frame;
    private FlipView flipView;
    private HorizontalScrollView scroll;
    private LinearLayout themesLayout;
    private ImageView lastVisibleBorder;
    private JSONArray themes;
    private Button btnDone;
    private Toolbar toolbar;

    private List<String> thumbsList = new ArrayList<String>();

    /**
     * Stays true while the initial flipTo reaches the flip listener, so that programmatic flip
     * does not reveal the Done button. It is cleared in the post after the first layout.
     */
    private boolean firstFlip = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ColorManager.setEdgeGlowColor(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes);

        bindViews();
        themeHandler.switchToNormalMode(sharedPrefs, false);
        updatePageTheme();
        displayThemes();
        setActionListeners();
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        RandomUtils.setupToolbar(this, toolbar);
        // Done is searched for in the toolbar's parent and starts hidden until a selection is
        // made.
        btnDone = (Button) ((View) toolbar.getParent()).findViewById(R.id.btnDone);
        btnDone.setVisibility(View.GONE);
        scroll = (HorizontalScrollView) findViewById(R.id.scroll);
        themesLayout = (LinearLayout) findViewById(R.id.themesLayout);
        frame = (FrameLayout) findViewById(R.id.frame);
        flipView = (FlipView) findViewById(R.id.flip_view);
    }

    private void updatePageTheme() {
        themeHandler.updateToolbarTheme(this, sharedPrefs, toolbar, getWindow());

        int tintColor = ColorManager.getColor(Tags.CurrentTheme_NavBarTintColor);
        ((TextView) findViewById(R.id.viewTitle)).setTextColor(tintColor);
        ((TextView) findViewById(R.id.btnDone)).setTextColor(tintColor);

        TextView txtCancel = (TextView) findViewById(R.id.btnCancel);
        txtCancel.setTextColor(tintColor);
    }

    private void displayThemes() {
        try {
            // With no stored themes the empty string fails to parse, the JSONException is printed,
            // and the strip stays empty.
            themes = new JSONArray(sharedPrefs.getString(Tags.ThemesJson, ""));

            savedThemeIDIndex = themeHandler.getThemeIndexByID(sharedPrefs,
                    sharedPrefs.getInt(Tags.CurrentTheme_ID, ThemeHandler.Default_ThemeID));
            selectedThemeIndex = savedThemeIDIndex;
            Log.e("selectedThemeIndex", "" + selectedThemeIndex);

            for (int i = 0; i < themes.length(); i++) {
                View themeItem = LayoutInflater.from(ThemesActivity.this)
                        .inflate(R.layout.item_list_themes, null);

                CircularImageView circle = (CircularImageView) themeItem.findViewById(R.id.themeItem);
                ImageView border = (ImageView) themeItem.findViewById(R.id.border);
                // Each entry holds its data under a "theme" object; icon_color is a hex string
                // without the leading '#', which is added before parsing.
                JSONObject theme = themes.getJSONObject(i).getJSONObject("theme");

                int iconColor = Color.parseColor("#" + theme.getString("icon_color"));
                Drawable drawable = border.getDrawable();
                drawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                border.setImageDrawable(drawable);

                String thumbImgName = theme.getString("thumb");
                thumbsList.add(thumbImgName);

                // Only the active theme gets the visible border and sets the frame colour while
                // the strip is being built.
                if (i == selectedThemeIndex) {
                    frame.setBackgroundColor(iconColor);
                    showCircleBorder(border);
                }

                // Drops the last four characters of the thumb name and appends "_thumb.png" for
                // the asset lookup. Example: "ocean.png" becomes "ocean" and then
                // "ocean_thumb.png". The unmodified name stays in thumbsList for the flip adapter.
                thumbImgName = thumbImgName.substring(0, thumbImgName.length() - 4);
                Log.e("thumbImgName", "" + thumbImgName);
                circle.setImageBitmap( themeHandler.getBitmapFromAssets(this, thumbImgName + "_thumb.png", 1) );
                // The tag holds the item's position as a string; selectThemeItem parses it back to
                // find the theme, so strip order must match the JSON order.
                circle.setTag("" + i);
                themesLayout.addView(themeItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        flipView.setAdapter(new ThemesFoldableListAdapter(ThemesActivity.this, thumbsList));
        flipView.flipTo(selectedThemeIndex);
        // Centring is posted until after layout, because child positions and widths are only known
        // once the strip has been measured.
        flipView.post(new Runnable() {
            @Override
            public void run() {
                if (firstFlip) {
                    firstFlip = false;
                }
                centerSelectedTheme(selectedThemeIndex, false);
            }
        });
    }

    private void setActionListeners() {
        flipView.setOnFlipListener(new FlipView.OnFlipListener() {
            @Override
            public void onFlippedToPage(FlipView v, int position, long id) {
                // The flipped page's position is used as the child index in the strip, so both
                // views must hold the same number of themes in the same order.
                CircularImageView circle = (CircularImageView) themesLayout
                        .getChildAt(position)
                        .findViewById(R.id.themeItem);
                selectThemeItem(circle, firstFlip);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDone:
                saveNewTheme();
                break;

            case R.id.btnCancel:
                finish();
                break;

            // Any click that is not on Done or Cancel is treated as a theme circle. The clicked
            // view must carry an index tag, and its parent must be a FrameLayout that holds a
            // border.
            default:
                selectThemeItem(v, false);
                break;
        }
    }

    /**
     * Keeps the strip, the border, the flip page and the frame colour in step for the chosen
     * index. firstOpen only suppresses showing the Done button.
     */
    private void selectThemeItem(View item, boolean firstOpen) {
        if (!firstOpen) {
            btnDone.setVisibility(View.VISIBLE);
        }

        FrameLayout currentItem = (FrameLayout) item.getParent();
        ImageView border = (ImageView) currentItem.findViewById(R.id.border);
        showCircleBorder(border);
        int index = Integer.parseInt(item.getTag().toString());
        centerSelectedTheme(index, true);
        selectedThemeIndex = index;

        JSONObject theme;
        try {
            theme = themes.getJSONObject(index);
            flipView.smoothFlipTo(index);
            String iconColor = theme.getJSONObject("theme").getString("icon_color");
            frame.setBackgroundColor(Color.parseColor("#" + iconColor));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Keeps at most one border visible. On the very first call there is no previous border, and
     * the exception that follows is caught and printed before the field is set.
     */
    private void showCircleBorder(ImageView border) {
        border.setVisibility(View.VISIBLE);

        try {
            if (lastVisibleBorder != border) {
                lastVisibleBorder.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        lastVisibleBorder = border;
    }
    /**
     * Scrolls so the child's centre lines up with the screen's centre. Example: left 600, width
     * 120, screen 1080 gives 600 - 540 + 60 = 120. A negative result, for items near the start, is
     * clamped by the scroll view.
     */
    private void centerSelectedTheme(int index, boolean animate) {
        View child = themesLayout.getChildAt(index);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        int scrollX = child.getLeft() - (screenWidth / 2) + (child.getWidth()/2);

        if (animate) {
            ObjectAnimator.ofInt(scroll, "scrollX", scrollX).setDuration(250).start();
        } else {
            scroll.scrollTo(scrollX, 0);
        }
    }

    private void saveNewTheme() {
        // Picking the active theme again stores nothing and just closes the screen.
        if (selectedThemeIndex != savedThemeIDIndex) {
            try {
                JSONObject selected_theme = themes.getJSONObject(selectedThemeIndex);
                int selected_themeID = selected_theme.getJSONObject("theme").getInt("id");
                // Records whether the user explicitly chose the night-mode theme, as opposed to
                // any other theme.
                if (selected_themeID == ThemeHandler.NightMode_ThemeID) {
                    sharedPrefs.edit().putBoolean(Tags.BlackThemeSelectedByUser, true).apply();
                } else {
                    sharedPrefs.edit().putBoolean(Tags.BlackThemeSelectedByUser, false).apply();
                }
                themeHandler.selectTheme(sharedPrefs, selectedThemeIndex);
                updatePageTheme();

                // The static flags tell those screens that the theme changed.
                SettingsActivity.themeChanged = true;
                MainActivity.themeChanged = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        finish();
    }
}
