package com.velvitia.utils.Animation;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.velvitia.R;

public class Animator {


    public static final int FADE_IN = 0;
    public static final int FADE_OUT = 1;
    public static final int ENTER_FROM_BOTTOM = 2;
    public static final int ENTER_FROM_TOP = 3;
    public static final int ENTER_FROM_RIGHT = 4;
    public static final int ENTER_FROM_LEFT = 5;
    public static final int EXIT_FROM_BOTTOM = 6;
    public static final int EXIT_FROM_TOP = 7;
    public static final int EXIT_FROM_RIGHT = 8;
    public static final int EXIT_FROM_LEFT = 9;
    public static final int MARQUEE_IN = 10;
    public static final int MARQUEE_OUT = 11;
    public static final int ONE_TIME_BLINK = 12;


    private Context context;

    public Animator(Context context) {
        this.context = context;
    }




    /**
     * make view visible and animate it
     *
     * Animation ids :
     *  0- Fade_in , 1 - Fade_out , 2- Enter from bottom , 3- Enter from top
     *  4- Enter from right , 5- Enter from left , 6- Exit from bottom , 7- exit from top
     *  8- exit from right , 9- exit from left , 10- marquee in , 11- marquee out , 12- one time blink
     *
     * @param animationID animation id
     * @param view view to animate
     */
    public void animateView(int animationID, final View view){

        makeViewVisible(view);
        loadAnimation(animationID, view);

    }
    /**
     * make new view visible and animate it ,  & hide view to hide after animation finish
     *
     * Animation ids :
     *  0- Fade_in , 1 - Fade_out , 2- Enter from bottom , 3- Enter from top
     *  4- Enter from right , 5- Enter from left , 6- Exit from bottom , 7- exit from top
     *  8- exit from right , 9- exit from left , 10- marquee in , 11- marquee out , 12- one time blink
     *
     * @param animationID animation id
     * @param viewToShow view to show
     * @param viewToHide view to hide after new view show finish
     */
    public void showViewAndHideAnother(int animationID, final View viewToShow, final View viewToHide){

        makeViewVisible(viewToShow);
        Animation anim = loadAnimation(animationID, viewToShow);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewToHide.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }



    public void hideViewAndShowAnother(int animationID, final View viewToShow, final View viewToHide , boolean hideViewAfterAnimation){

        makeViewVisible(viewToShow);
        animateView(animationID, viewToHide, true);

    }



    /**
     * make view visible and animate it , & hide view after animation finish
     *
     * Animation ids :
     *  0- Fade_in , 1 - Fade_out , 2- Enter from bottom , 3- Enter from top
     *  4- Enter from right , 5- Enter from left , 6- Exit from bottom , 7- exit from top
     *  8- exit from right , 9- exit from left , 10- marquee in , 11- marquee out , 12- one time blink
     *
     * @param animationID animation id
     * @param view view to animate
     */
    public Animation animateView(int animationID, final View view, final boolean hideViewAfterAnimation){

        makeViewVisible(view);
        Animation anim = loadAnimation(animationID, view);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(hideViewAfterAnimation){
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return anim;
    }



    /**
     * animate view and finish activity after animation finish
     *
     * Animation ids :
     *  0- Fade_in , 1- Fade_out , 2- Enter from bottom , 3- Enter from top
     *  4- Enter from right , 5- Enter from left , 6- Exit from bottom , 7- exit from top
     *  8- exit from right , 9- exit from left , 10- marquee in , 11- marquee out , 12- one time blink
     *
     * @param animationID animation id
     * @param view view to animate
     * @param finishActivityAfterAnimation finish the activity when the animation ends
     */
    public void animateView(final Context context , int animationID, final View view, final boolean finishActivityAfterAnimation){

        makeViewVisible(view);
        Animation anim = loadAnimation(animationID, view);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(finishActivityAfterAnimation){
                    ((Activity) context).finish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }



    /**
     *
     * Load animation resource and start it on the view
     * Animation ids :
     *  0- Fade_in , 1- Fade_out , 2- Enter from bottom , 3- Enter from top
     *  4- Enter from right , 5- Enter from left , 6- Exit from bottom , 7- exit from top
     *  8- exit from right , 9- exit from left , 10- marquee in , 11- marquee out , 12- one time blink
     *
     * @param animationID animation id
     * @param view view to animate
     * @return loaded animation
     */
    public Animation loadAnimation(int animationID, View view) {
        int animationFileID = 0;

        switch (animationID) {
            case FADE_IN:
                animationFileID = R.anim.fadein;
                break;

            case FADE_OUT:
                animationFileID = R.anim.fadeout;
                break;

            case ENTER_FROM_BOTTOM:
                animationFileID = R.anim.slide_in;
                break;

            case ENTER_FROM_TOP:
                animationFileID = R.anim.slide_down;
                break;


            case ENTER_FROM_RIGHT:
                animationFileID = R.anim.slide_in_right;
                break;

            case ENTER_FROM_LEFT:
                animationFileID = R.anim.slide_in_left;
                break;


            case EXIT_FROM_BOTTOM:
                animationFileID = R.anim.slide_out;
                break;


            case EXIT_FROM_TOP:
                animationFileID = R.anim.slide_up;
                break;


            case EXIT_FROM_RIGHT:
                animationFileID = R.anim.slide_out_right;
                break;

            case EXIT_FROM_LEFT:
                animationFileID = R.anim.slide_out_left;
                break;


            case MARQUEE_IN:
                animationFileID = R.anim.marquee_in;
                break;

            case MARQUEE_OUT:
                animationFileID = R.anim.marquee_out;
                break;

            case ONE_TIME_BLINK:
                animationFileID = R.anim.one_time_blink;
                break;
            default:
                break;
        }

        Animation anim = AnimationUtils.loadAnimation(context, animationFileID);
        anim.reset();
        view.clearAnimation();
        view.startAnimation(anim);


        return anim;
    }



    private void makeViewVisible(View v
                                 ) {
        v.setVisibility(View.VISIBLE);
    }


    public void closeDialogAndFade(final View sliderView , final View dimmedBKG , int animationResourceID , final boolean finishActivity){
        final Animation a = AnimationUtils.loadAnimation(context, animationResourceID );
        a.reset();
        sliderView.clearAnimation();
        sliderView.startAnimation(a);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sliderView.setVisibility(View.GONE);

                // fade out the dimmed background
                Animation dimm =AnimationUtils.loadAnimation(context, R.anim.fadeout);
                dimm.reset();
                dimmedBKG.clearAnimation();
                dimmedBKG.startAnimation(dimm);
                dimm.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if(finishActivity) {
                            ((Activity) context).finish();
                        }

                        else {
                            dimmedBKG.setVisibility(View.GONE);
                            sliderView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });



    }


    public Animation animateViewFromRes(int animationFileID , View view) {
        makeViewVisible(view);
        Animation anim = AnimationUtils.loadAnimation(context, animationFileID);
        anim.reset();
        view.clearAnimation();
        view.startAnimation(anim);

        return anim;
    }



    public Animation animateViewFromRes(int animationFileID , View view , long duration) {

        Animation anim = AnimationUtils.loadAnimation(context, animationFileID);
        anim.reset();
        anim.setDuration(duration);
        view.clearAnimation();
        view.startAnimation(anim);

        return anim;
    }



    public void enableView(View view){
        makeViewVisible(view);
        animateViewFromRes(R.anim.enable , view);
    }


    public void disableView(View view){
        makeViewVisible(view);
        animateViewFromRes(R.anim.disable , view);
    }


    public void disableView_NoAnimation(View view){
        makeViewVisible(view);
        animateViewFromRes(R.anim.disable , view , 0);
    }



    public static void animateProgressBar(ProgressBar progressBar){
        progressBar.setVisibility(View.VISIBLE);
        ObjectAnimator animation = ObjectAnimator.ofInt (progressBar, "progress", 0, 500 );
        animation.setDuration (5000); //in milliseconds
        animation.setInterpolator (new DecelerateInterpolator());
        animation.start ();
    }
}
