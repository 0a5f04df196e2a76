/*
 * Shows a themed pop-up message with an icon and an OK button. The panel and the button text use
 * the theme's nav bar color, and the icon, button background and message text use the nav bar tint
 * color. On opening, the panel shrinks from twice its size while fading in. OK and the back key
 * both close it through finishActivity with a fade-out. onCreate binds the views before theming
 * and animating them, because both steps read the bound fields.
 */
package com.velvitia.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;

public class ReminderDialogActivity extends BaseActivity {

    // ======================================= Variables =================================== //
    private LinearLayout dialogBKG;
    private ImageView dialogIcon;
    private TextView dialogMsg;
    private Button btnOK;

    // ======================================= onCreate() =================================== //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_dialog);

        bindViews();
        updatePageTheme();
        animateDialog();

        setActionListeners();
    }

    // ======================================= Bind Views =================================== //
    private void bindViews() {
        dialogBKG = (LinearLayout) findViewById(R.id.dialogBKG);
        dialogIcon = (ImageView) findViewById(R.id.dialogIcon);
        dialogMsg = (TextView) findViewById(R.id.dialogMsg);
        btnOK = (Button) findViewById(R.id.btnOK);
    }

    // ======================================= Update Page Theme =================================== //
    private void updatePageTheme() {
        // The two color roles are swapped between panel and button, so the button reads as an
        // inverted block on the panel.
        ColorManager.colorize(dialogBKG.getBackground(), Tags.CurrentTheme_NavBarColor);

        ColorManager.colorize(dialogIcon.getDrawable(), Tags.CurrentTheme_NavBarTintColor);
        btnOK.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_NavBarTintColor));
        btnOK.setTextColor(ColorManager.getColor(Tags.CurrentTheme_NavBarColor));
        dialogMsg.setTextColor(ColorManager.getColor(Tags.CurrentTheme_NavBarTintColor));
    }

    // ======================================= Animate the dialog =================================== //
    private void animateDialog() {
        // The scale runs for 300 ms. The fade runs for 300 * 3 / 2 = 450 ms in long arithmetic, so
        // the panel reaches its final size before it is fully opaque.
        long mDuration = 300;
        AnimatorSet animatorSet = new AnimatorSet();
        // Both axes pass through the same keyframes (2, then 1.5, then 1), so the panel shrinks
        // evenly to its layout size.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(dialogBKG, "scaleX", 2f, 1.5f, 1f).setDuration(mDuration),
                ObjectAnimator.ofFloat(dialogBKG, "scaleY", 2f, 1.5f, 1f).setDuration(mDuration),
                ObjectAnimator.ofFloat(dialogBKG, "alpha", 0f, 1f).setDuration(mDuration * 3 / 2));
        animatorSet.start();
    }

    // ======================================= setActionListeners =================================== //
    private void setActionListeners() {
        // OK is the only control wired up here, and it leaves the same way as the back key.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }

    // ======================================= Finish Activity =================================== //
    private void finishActivity() {
        finish();
        // The screen underneath gets activity_stay while this one fades out.
        overridePendingTransition(R.anim.activity_stay, R.anim.fadeout);
    }

    // ======================================= Back Pressed =================================== //
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the only exit is finishActivity with its fade-out
        // transition.
        finishActivity();
    }

}
