/*
 * Shows a themed hint dialog that zooms in and fades in when it opens; the OK button and the back
 * key both close it with a fade-out.
 */
package com.velvitia.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;

public class SwipeHintDialogActivity extends BaseActivity {

    private LinearLayout dialogBKG;
    private Button btnOK;
    private TextView dialogMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_hint_dialog);

        bindViews();
        updatePageTheme();
        animateDialog();
        setActionListeners();
    }

    private void bindViews() {
        dialogBKG = (LinearLayout) findViewById(R.id.dialogBKG);
        dialogMsg = (TextView) findViewById(R.id.dialogMsg);
        btnOK = (Button) findViewById(R.id.btnOK);
    }

    private void updatePageTheme() {
        ColorManager.colorize(dialogBKG.getBackground(), Tags.CurrentTheme_NavBarTintColor);
        btnOK.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_NavBarColor));
        btnOK.setTextColor(ColorManager.getColor(Tags.CurrentTheme_NavBarTintColor));
        dialogMsg.setTextColor(ColorManager.getColor(Tags.CurrentTheme_Text_Title_Color));
    }


    /**
     * All three animators start together. The scale falls from 2x through 1.5x to 1x over 300 ms,
     * while the alpha rises from 0 to 1 over 300 * 3 / 2 = 450 ms, so the dialog is still fading
     * in after its size settles.
     */
    private void animateDialog() {
        long mDuration = 300;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(dialogBKG, "scaleX",
                        new float[] {2.0f, 1.5f, 1.0f}).setDuration(mDuration),
                ObjectAnimator.ofFloat(dialogBKG, "scaleY",
                        new float[] {2.0f, 1.5f, 1.0f}).setDuration(mDuration),
                ObjectAnimator.ofFloat(dialogBKG, View.ALPHA,
                        new float[] {0.0f, 1.0f}).setDuration(mDuration * 3 / 2)
        );
        animatorSet.start();
    }

    private void setActionListeners() {
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }
    /**
     * Shared by the OK button and the back key, so both exits use the same stay/fade-out
     * transition.
     */
    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.activity_stay, R.anim.fadeout);
    }
    @Override
    public void onBackPressed() {
        finishActivity();
    }
}
