/*
 * Shows a short snackbar with centred text in a font loaded from assets and a background in the
 * theme's nav bar colour.
 */
package com.velvitia.utils.Themes;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.utils.Tags;

public class SnackBarUtils {


    public void showCustomFontSnackBar(Context context, String message, View parentLayout) {
        try {
            Snackbar snackbar = Snackbar.make(parentLayout, message, Snackbar.LENGTH_SHORT);
            View snackbarView = snackbar.getView();

            // snackbar_text is the design library's message TextView inside the snackbar view.
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setGravity(Gravity.CENTER);
            // The font's asset path comes from a string resource, and the typeface is loaded again
            // on every call.
            textView.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.ArabicSans_EnglishHelvetica)));

            snackbarView.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_NavBarColor));
            snackbar.show();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
}
