package com.velvitia.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * The library's justified text view, with the setters DailyHadithListAdapter uses: the side the
 * last line keeps (RIGHT for Arabic), the space between lines in pixels and the font.
 */
public class JustifiedTextView extends com.codesgood.views.JustifiedTextView {

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlignment(Paint.Align align) {
        switch (align) {
            case RIGHT:
                setGravity(Gravity.RIGHT);
                break;
            case CENTER:
                setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            default:
                setGravity(Gravity.LEFT);
        }
    }

    public void setLineSpacing(int spacing) {
        setLineSpacing(spacing, 1f);
    }

    public void setTypeFace(Typeface typeface) {
        setTypeface(typeface);
    }
}
