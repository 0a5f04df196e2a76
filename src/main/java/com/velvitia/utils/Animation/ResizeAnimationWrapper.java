package com.velvitia.utils.Animation;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Gives an ObjectAnimator a "weight" property: the layout weight of a view that sits in a
 * LinearLayout.
 */
public class ResizeAnimationWrapper {

    private View view;

    public ResizeAnimationWrapper(View view) {
        this.view = view;
    }

    public float getWeight() {
        return ((LinearLayout.LayoutParams) view.getLayoutParams()).weight;
    }

    public void setWeight(float weight) {
        ((LinearLayout.LayoutParams) view.getLayoutParams()).weight = weight;
        view.requestLayout();
    }
}
