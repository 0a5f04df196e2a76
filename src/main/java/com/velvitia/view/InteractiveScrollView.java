/*
 * Calls the one registered listener whenever a scroll change leaves the view at the top; setting a
 * new listener replaces the old one, and until one is set nothing is reported.
 */
package com.velvitia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when a scroll brings it back to the top.
 */
public class InteractiveScrollView extends ScrollView {

    private OnTopReachedListener mListener;

    public interface OnTopReachedListener {
        void onTopReached();
    }

    public InteractiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTopReachedListener(OnTopReachedListener onTopReachedListener) {
        mListener = onTopReachedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // This runs on every scroll change that ends at offset 0, not just the first one, so the
        // listener has to tolerate repeated calls.
        if (t == 0 && mListener != null) {
            mListener.onTopReached();
        }
    }
}
