/*
 * Shows an overlay of buttons that change the zekr font size and toggle night mode, and these
 * changes act directly on AzkarActivity through its static members. onCreate tints every button
 * white, then adjusts the night-mode button from the saved preferences, and slides the buttons in.
 * Back and a tap on the dimmed background both play the exit animation. The activity finishes only
 * when the smaller-font button's exit animation ends, so every close path goes through
 * animateButtons(ANIMATE_OUT).
 */
package com.velvitia.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.velvitia.R;
import com.velvitia.utils.Animation.Animator;
import com.velvitia.utils.FontManager;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;
import com.velvitia.utils.Themes.ThemeHandler;

public class FontChangeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Direction codes passed to animateButtons; any other value leaves the animation resource at
     * 0.
     */
    private final int ANIMATE_IN = 0, ANIMATE_OUT = 1;
    private LinearLayout BtnsLayout;
    private ImageButton btnNightMode, btnFontLarger, btnFontDefault, btnFontSmaller;
    private FontManager fontManager;
    private Animator animator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_change);

        fontManager=new FontManager(false,sharedPrefs);
        animator = new Animator(this);

        bindViews();
        // This must run before the checks below, because it paints the night-mode icon white and
        // the night-mode branch then recolors it.
        updatePageTheme();
        // When the user has picked the black theme, the night-mode toggle is removed. Otherwise,
        // if night mode is on, its icon takes the saved normal-theme icon color.
        if (sharedPrefs.getBoolean(Tags.BlackThemeSelectedByUser, false))
            btnNightMode.setVisibility(View.GONE);
        else if (sharedPrefs.getBoolean(Tags.NightMode_ON, false))
            ColorManager.colorize(btnNightMode.getDrawable(), Tags.NormalTheme_IconColor);

        animateButtons(ANIMATE_IN);
    }

    private void bindViews() {
        BtnsLayout = (LinearLayout) findViewById(R.id.BtnsLayout);
        btnFontLarger = (ImageButton) findViewById(R.id.btnFontLarger);
        btnFontDefault = (ImageButton) findViewById(R.id.btnFontDefault);
        btnFontSmaller = (ImageButton) findViewById(R.id.btnFontSmaller);
        btnNightMode = (ImageButton) findViewById(R.id.btnNightMode);
    }

    private void updatePageTheme() {
        ColorManager.colorize(btnFontLarger.getDrawable(), getResources().getColor(R.color.white));
        ColorManager.colorize(btnFontDefault.getDrawable(), getResources().getColor(R.color.white));
        ColorManager.colorize(btnFontSmaller.getDrawable(), getResources().getColor(R.color.white));
        ColorManager.colorize(btnNightMode.getDrawable(), getResources().getColor(R.color.white));
    }

    private void animateButtons(final int direction) {
        int animationResID = 0;
        switch (direction) {
            case ANIMATE_IN:
                animationResID = R.anim.fab_jump_from_down;
                break;
            case ANIMATE_OUT:
                animationResID = R.anim.fab_jump_to_down;
                break;
        }

        // The animation makes its view visible: the night-mode button hidden for the black theme is
        // left out.
        if (btnNightMode.getVisibility() != View.GONE)
            animator.animateViewFromRes(animationResID, btnNightMode);
        animator.animateViewFromRes(animationResID, btnFontLarger);
        animator.animateViewFromRes(animationResID, btnFontDefault);
        // All four views start the same animation resource together, and only this last one gets
        // the listener. Its end is taken as the end of the whole group.
        Animation anim = animator.animateViewFromRes(animationResID, btnFontSmaller);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The entrance animation needs no follow-up. On exit the buttons are hidden, the
                // activity finishes, and the default close transition is replaced by
                // activity_stay/fadeout.
                if (direction == ANIMATE_OUT) {
                    BtnsLayout.setVisibility(View.INVISIBLE);
                    FontChangeActivity.this.finish();
                    FontChangeActivity.this.overridePendingTransition(R.anim.activity_stay, R.anim.fadeout);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap outside the buttons closes the overlay the same way back does.
            case R.id.dimmedBKG:
                animateButtons(ANIMATE_OUT);
                break;
            case R.id.btnNightMode:
                // The saved NightMode_ON flag decides the direction. Turning night mode off
                // whitens the icon, clears the flag and switches to normal mode.
                if (sharedPrefs.getBoolean(Tags.NightMode_ON, false)) {
                    ColorManager.colorize(btnNightMode.getDrawable(), getResources().getColor(R.color.white));
                    sharedPrefs.edit().putBoolean(Tags.NightMode_ON, false).apply();
                    themeHandler.switchToNormalMode(sharedPrefs, true);
                } else {
                    ColorManager.colorize(btnNightMode.getDrawable(), Tags.NormalTheme_IconColor);
                    sharedPrefs.edit().putBoolean(Tags.NightMode_ON, true).apply();
                    // Before switching to night mode, the current theme id and icon color are
                    // copied to the NormalTheme keys. The defaults are
                    // ThemeHandler.Default_ThemeID and an empty color string when nothing is
                    // stored.
                    sharedPrefs.edit().putInt(Tags.NormalTheme_ID, sharedPrefs.getInt(Tags.CurrentTheme_ID, ThemeHandler.Default_ThemeID)).apply();
                    sharedPrefs.edit().putString(Tags.NormalTheme_IconColor, sharedPrefs.getString(Tags.CurrentTheme_Icon_Color, "")).apply();
                    themeHandler.switchToNightMode(sharedPrefs, false);
                }
                // After either switch, AzkarActivity's static views are re-themed and the pager
                // re-reads its font size. If the player is disabled, its views are greyed again
                // without animation.
                AzkarActivity.updatePageTheme();
                AzkarActivity.refreshPager_FontSize();
                if (AzkarActivity.playerDisabled) {
                    animator.disableView_NoAnimation(AzkarActivity.btnPlayer);
                    animator.disableView_NoAnimation(AzkarActivity.imgPlayerCircle);
                }
                break;
            case R.id.btnFontLarger:
                // Each font button changes the stored size through FontManager and then refreshes
                // AzkarActivity's pager so the new size shows at once.
                fontManager.makeFontLarger();
                AzkarActivity.refreshPager_FontSize();
                break;
            case R.id.btnFontDefault:
                fontManager.setDefaultFontSize();
                AzkarActivity.refreshPager_FontSize();
                break;
            case R.id.btnFontSmaller:
                fontManager.makeFontSmaller();
                AzkarActivity.refreshPager_FontSize();
                break;
            default:
                // Ids not handled here fall through to BaseActivity's click handling.
                super.onClick(v);
        }
    }


    @Override
    public void onBackPressed() {
        // Back does not finish immediately; finishing waits for the exit animation's end listener.
        animateButtons(ANIMATE_OUT);
    }

}
