/*
 * Shows an overlay with two buttons for sharing the current zekr of AzkarActivity, as an image or
 * as text. When the app language is Arabic, either button first animates the buttons out and then
 * slides in a dialog that asks whether to keep tashkeel; the chosen action runs once that dialog
 * leaves. In other languages the share starts right away. Two pending flags record which action is
 * waiting for the dialog, and the end callbacks of the animations drive each next step. Data
 * passes to and from AzkarActivity only through its static fields.
 */
package com.velvitia.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.model.Zekr;
import com.velvitia.utils.Animation.Animator;
import com.velvitia.utils.Localization;
import com.velvitia.utils.RandomUtils;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;

public class ShareActivity extends BaseActivity {
    /**
     * Direction codes for animateButtons; only these two values are ever passed.
     */
    private final int ANIMATE_IN = 0, ANIMATE_OUT = 1;
    private LinearLayout BtnsLayout, textShareDialogLayout;
    private TextView dialogTitle;
    private ImageButton btnShareImg, btnShareText;
    private Animator animator;
    /**
     * Set when an Arabic-language tap hides the buttons to show the tashkeel dialog. Cleared in
     * onActionDone just before the pending action runs.
     */
    private boolean textShareActionPending = false, imgShareActionPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        animator = new Animator(this);
        bindViews();
        updatePageTheme();

        animateButtons(ANIMATE_IN);
    }

    private void bindViews() {
        BtnsLayout = (LinearLayout) findViewById(R.id.BtnsLayout);
        textShareDialogLayout = (LinearLayout) findViewById(R.id.textShareDialogLayout);
        dialogTitle = (TextView) findViewById(R.id.dialogTitle);
        btnShareImg = (ImageButton) findViewById(R.id.btnShareImg);
        btnShareText = (ImageButton) findViewById(R.id.btnShareText);
    }

    private void updatePageTheme() {
        ColorManager.colorize(btnShareImg.getDrawable(), getResources().getColor(R.color.white));
        ColorManager.colorize(btnShareText.getDrawable(), getResources().getColor(R.color.white));

        dialogTitle.setTextColor(ColorManager.getColor(Tags.CurrentTheme_Icon_Color));
    }

    /**
     * Both buttons get the same animation resource, but only the text button's animation gets a
     * listener, so the end logic runs once per call. Ending an animate-in does nothing.
     */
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
        animator.animateViewFromRes(animationResID, btnShareImg);
        Animation anim = animator.animateViewFromRes(animationResID, btnShareText);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (direction == ANIMATE_OUT) {
                    BtnsLayout.setVisibility(View.INVISIBLE);
                    // When the buttons leave, the dialog appears if an action is pending;
                    // otherwise the screen closes.
                    if (textShareActionPending || imgShareActionPending) {
                        // Show the tashkeel choice dialog
                        animator.animateView(Animator.ENTER_FROM_BOTTOM, textShareDialogLayout);
                    } else {
                        finishActivity();
                    }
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
            // Card:
            case R.id.dimmedBKG:
                // Tapping the dimmed background closes the screen by the same path as the back
                // key.
                onActionDone(true, false);
                break;

            case R.id.btnShareImg:
                if (Localization.getCurrentLanguageName(this).equals(Localization.Lang_Arabic)) {
                    imgShareActionPending = true;
                    animateButtons(ANIMATE_OUT);
                } else {
                    // Outside Arabic, the image share always sends plain text without tashkeel,
                    // and the text share below always keeps it.
                    requestImageShare(false);
                }
                break;
            case R.id.btnShareText:
                if (Localization.getCurrentLanguageName(this).equals(Localization.Lang_Arabic)) {
                    textShareActionPending = true;
                    animateButtons(ANIMATE_OUT);
                } else {
                    shareZekrText(true);
                }
                break;

            // Tashkeel choice dialog
            case R.id.withTashkeel:
                onActionDone(false, true);
                break;
            case R.id.noTashkeel:
                onActionDone(false, false);
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * Sets AzkarActivity's static flags for the photo picker and tashkeel choice, then calls plain
     * finish(). Unlike finishActivity, this neither deselects the share menu button nor uses the
     * fade transition.
     */
    private void requestImageShare(boolean withTashkeel) {
        // Tell AzkarActivity to open photo selection activity
        AzkarActivity.openPhotoPicker = true;
        AzkarActivity.sharePhotoTextWithTashkeel = withTashkeel;
        finish();
    }

    /**
     * Builds the share text as blocks, each followed by a blank line: the translation (only
     * outside Arabic), the Arabic text with or without tashkeel, the phonetics (if the setting is
     * on, default on), the treasure, then the source. Example: English UI with phonetics on gives
     * five blocks.
     */
    private void shareZekrText(boolean withTashkeel) {
        // Check for language:
        boolean currentLang_isArabic = false;
        if (Localization.getCurrentLanguageName(this).equals(Localization.Lang_Arabic)) {
            currentLang_isArabic = true;
        }
        // Reads AzkarActivity's static list at its static index, so both must be set before this
        // screen opens.
        Zekr currentZekr = AzkarActivity.azkarList.get(AzkarActivity.currentIndex);
        String shareText = "";
        // Translation
        if (!currentLang_isArabic) {
            shareText += currentZekr.getTranslation() + "\n\n";
        }
        // Arabic
        if (withTashkeel) {
            shareText += currentZekr.getArabicZekr() + "\n\n";
        } else {
            shareText += currentZekr.getArabicZekr_Plain() + "\n\n";
        }
        // Phonetics:
        if (sharedPrefs.getBoolean(Tags.ShowPhonetics, true)) {
            shareText += currentZekr.getPhonetics() + "\n\n";
        }
        // Treasure
        shareText += currentZekr.getTreasure() + "\n\n";
        // Source:
        shareText += currentZekr.getZekrSource() + "\n\n";

        RandomUtils.shareZekr(this, shareText);
    }

    /**
     * When the dialog is visible, it slides out and is set to GONE. The screen then either closes
     * or runs the pending action with the chosen tashkeel flag. When the dialog is not visible,
     * both arguments are ignored and animating the buttons out decides what happens next.
     */
    private void onActionDone(final boolean finishActivity, final boolean withTashkeel) {
        if (textShareDialogLayout.getVisibility() == View.VISIBLE) {
            final Animation anim = animator.animateView(Animator.EXIT_FROM_BOTTOM, textShareDialogLayout, true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    textShareDialogLayout.setVisibility(View.GONE);
                    // Hide/Close Menu:
                    if (finishActivity) {
                        finishActivity();
                    } else {
                        // The text action is checked first; only one pending flag is set at a time
                        // by the button taps.
                        if (textShareActionPending) {
                            textShareActionPending = false;
                            shareZekrText(withTashkeel);
                        } else if (imgShareActionPending) {
                            imgShareActionPending = false;
                            requestImageShare(withTashkeel);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            animateButtons(ANIMATE_OUT);
        }
    }

    /**
     * Resets AzkarActivity's share menu button to unselected before closing, then swaps the
     * default exit animation for a fade-out.
     */
    private void finishActivity() {
        AzkarActivity.btnShareMenu.setSelected(false);
        ColorManager.colorizeSelector_CurrentState(AzkarActivity.btnShareMenu);
        finish();
        // Anim:
        overridePendingTransition(R.anim.activity_stay, R.anim.fadeout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("ShareActivity", "onResume: Called");

        // The buttons hidden and the dialog gone means the dialog path has already run its action.
        // Coming back from that share closes the screen.
        if (BtnsLayout.getVisibility() == View.INVISIBLE && textShareDialogLayout.getVisibility() == View.GONE) {
            finishActivity();
        }
    }

    /**
     * Back does not close at once: it goes through onActionDone, so the dialog or buttons animate
     * out first.
     */
    @Override
    public void onBackPressed() {
        // Overriding Default back press Behaviour:
        onActionDone(true, false);
    }
}
