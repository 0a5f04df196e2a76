/*
 * Shows a themed panel with a page's optional treasure text and its source text, taken from the
 * launching intent's extras. Setup in onCreate runs in a fixed order: views are bound before
 * theming, extras are read before font sizing (which checks whether the treasure view was hidden),
 * and the resize wrapper exists before the first resize. The panel slides in on open and slides
 * out before finishing. The expand button toggles the panel's layout weight through an animated
 * wrapper property.
 */
package com.velvitia.activity;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.utils.Animation.Animator;
import com.velvitia.utils.Animation.ResizeAnimationWrapper;
import com.velvitia.utils.Localization;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;

public class SourceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Direction codes for animateView: ANIMATE_IN picks the slide-in resource, while ANIMATE_OUT
     * picks the slide-out one and also makes the end of the animation close the screen.
     */
    private final int ANIMATE_IN = 0;
    private final int ANIMATE_OUT = 1;

    private Bundle bundle;

    private LinearLayout parentLinear;
    private TextView viewTitle;
    private RelativeLayout topBar;
    private ImageButton btnExpand;
    private ImageButton btnExit;

    private TextView txtTreasure;
    private TextView txtSource;

    private Animator animator;
    private ResizeAnimationWrapper animationWrapper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source);

        animator = new Animator(this);

        bindViews();
        updatePageTheme();
        readInitialData();
        setUserSavedFontSize();
        // Marking the button selected here makes the resizeView call below take its collapsing
        // branch, so the panel opens at the small weight and the button ends up unselected.
        btnExpand.setSelected(true);

        animationWrapper = new ResizeAnimationWrapper(parentLinear);
        resizeView();

        animateView(ANIMATE_IN);
    }

    private void bindViews() {
        viewTitle = (TextView) findViewById(R.id.viewTitle);

        topBar = (RelativeLayout) findViewById(R.id.topBar);
        parentLinear = (LinearLayout) findViewById(R.id.parentLinear);

        btnExpand = (ImageButton) findViewById(R.id.btnExpand);
        btnExit = (ImageButton) findViewById(R.id.btnExit);

        txtTreasure = (TextView) findViewById(R.id.txtTreasure);
        txtSource = (TextView) findViewById(R.id.txtSource);
    }

    private void updatePageTheme() {
        topBar.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_NavBarColor));
        parentLinear.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_BKG_Color));

        txtSource.setTextColor(ColorManager.getColor(Tags.CurrentTheme_Text_Highlight_Color));

        ColorManager.colorizeSelector_CurrentState(btnExpand, getResources().getColor(R.color.white));
        ColorManager.colorize(btnExit.getDrawable().getCurrent(), Tags.CurrentTheme_NavBarTintColor);
    }

    /**
     * The treasure text decides both whether its view is shown and which title is used, so the
     * source title is only a fallback when no treasure title was set.
     */
    private void readInitialData() {
        //Receiving object passed from the previous activity
        bundle = getIntent().getExtras();

        //Treasure of the page
        String treasureStr = bundle.getString(Tags.TreasureText);
        // An empty treasure hides its view and leaves the title blank, so the length check at the
        // end of this method applies the source title instead.
        if (treasureStr.isEmpty()) {
            txtTreasure.setVisibility(View.GONE);
        } else {
            txtTreasure.setText(treasureStr);
            viewTitle.setText(getResources().getString(R.string.TreasureViewTitle));
        }

        //Source of the page
        String sourceStr = bundle.getString(Tags.SourceText);
        txtSource.setText(sourceStr);

        //Configuring view
        if (viewTitle.getText().length() == 0) {
            viewTitle.setText(getResources().getString(R.string.SourceViewTitle));
        }
    }
    private void setUserSavedFontSize() {
        // Whether the current language is Arabic is passed to the font manager along with each
        // text view.
        boolean isArabic = Localization.getCurrentLanguageName(this).equals(Localization.Lang_Arabic);

        // A treasure view hidden by readInitialData is skipped, so only visible text gets the
        // saved size.
        if (txtTreasure.getVisibility() == View.VISIBLE) {
            fontManager.updateTextViewFontSize(txtTreasure, isArabic);
        }

        fontManager.updateTextViewFontSize(txtSource, isArabic);
    }

    /**
     * Maps the direction to an animation resource and plays it on the panel. Only the slide-out
     * end callback does further work: it hides the panel, finishes the activity and replaces the
     * default exit transition with a fade.
     */
    private void animateView(final int direction) {
        int animationResID = 0;
        switch (direction) {
            case ANIMATE_IN:
                animationResID = R.anim.slide_in;
                break;

            case ANIMATE_OUT:
                animationResID = R.anim.slide_out;
                break;
        }

        Animation anim = animator.animateViewFromRes(animationResID, parentLinear);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (direction == ANIMATE_OUT) {
                    parentLinear.setVisibility(View.GONE);
                    finish();
                    overridePendingTransition(R.anim.activity_stay, R.anim.fadeout);
                }
            }
        });
    }
    /**
     * Selected means expanded. Example: when selected and a treasure is shown, the target weight
     * is 4; with no treasure it is 2; when not selected it is 8. The selection then flips and the
     * button is recoloured to match its new state.
     */
    private void resizeView() {
        if (btnExpand.isSelected()) {//Collapsing view
            int minimizedWeight = 4;

            if (txtTreasure.getVisibility() == View.GONE) {
                minimizedWeight = 2;
            }
            animateViewResizing(minimizedWeight);
        } else {//Expanding view
            animateViewResizing(8);
        }

        btnExpand.setSelected(!btnExpand.isSelected());
        ColorManager.colorizeSelector_CurrentState(btnExpand, getResources().getColor(R.color.white));
    }
    /**
     * Animates the panel's weight from whatever the wrapper reports now to the target, so a resize
     * that starts mid-animation continues from the current size.
     */
    private void animateViewResizing(final int newWeight) {
        // ObjectAnimator drives the wrapper's "weight" property from its current value to the
        // target over 300 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(animationWrapper, "weight", animationWrapper.getWeight(), newWeight);
        anim.setDuration(300);
        anim.start();
        anim.addListener(new android.animation.Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(android.animation.Animator animation) {
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Sets the exact target once the animation ends, so the final weight does not
                // depend on the last interpolated frame.
                animationWrapper.setWeight(newWeight);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
            }
        });
    }
    @Override
    public void onClick(View v) {
        // The dimmed background, the exit button and the back key all go through the slide-out, so
        // the activity only finishes after that animation ends; unknown ids go to the base class.
        switch (v.getId()) {
            //To close the view if clicked on the dimmed background of the view
            case R.id.dimmedBKG:
                animateView(ANIMATE_OUT);
                break;

            case R.id.btnExpand:
                resizeView();
                break;

            case R.id.btnExit:
                animateView(ANIMATE_OUT);
                break;

            default:
                super.onClick(v);
                break;
        }
    }
    @Override
    public void onBackPressed() {
        animateView(ANIMATE_OUT);
    }
}
