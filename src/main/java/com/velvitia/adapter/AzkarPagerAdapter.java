/*
 * Builds one swipeable page per Zekr for a ViewPager: each page is a freshly inflated layout whose
 * views go into a ViewHolder, get theme colors, then are filled or hidden by the zekr's data and
 * the settings. The treasure section depends on the merge flag and on whether the treasure text is
 * empty, the translation is hidden under an Arabic UI, and phonetics follow a shared preference.
 * instantiateItem returns the view itself as the page key, which isViewFromObject compares by
 * identity and destroyItem removes. Taps and sizing read static fields of AzkarActivity, so those
 * must be set before pages are built or tapped.
 */
package com.velvitia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.codesgood.views.JustifiedTextView;
import com.velvitia.R;
import com.velvitia.activity.AzkarActivity;
import com.velvitia.activity.BaseActivity;
import com.velvitia.model.Zekr;
import com.velvitia.utils.FontManager;
import com.velvitia.utils.Localization;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;

import java.util.ArrayList;
import java.util.List;

public class AzkarPagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Holds the caller's list reference, not a copy, so getCount and instantiateItem read whatever
     * the caller's list holds at that moment.
     */
    public List<Zekr> azkarList = new ArrayList<>();
    private FontManager fontManager;
    /**
     * 1 shows a non-empty treasure and 0 hides it.
     */
    private int merge_virtue_with_invocations;

    public AzkarPagerAdapter(Context context, List<Zekr> azkarList, int merge_virtue_with_invocations) {
        this.context = context;
        this.azkarList = azkarList;
        this.merge_virtue_with_invocations = merge_virtue_with_invocations;
        fontManager = new FontManager(false, BaseActivity.sharedPrefs);

        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return azkarList.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflating with no parent drops the layout params declared on the root element, so
        // full-size params are set by hand next; the view joins the container only at the end.
        View v = inflater.inflate(R.layout.item_pager_azkar, null, false);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.Treasure = (JustifiedTextView) v.findViewById(R.id.Treasure);
        viewHolder.Translation = (JustifiedTextView) v.findViewById(R.id.Translation);
        viewHolder.ArabicZekr = (TextView) v.findViewById(R.id.ArabicZekr);
        viewHolder.Phonetics = (JustifiedTextView) v.findViewById(R.id.Phonetics);
        viewHolder.scroll = (ScrollView) v.findViewById(R.id.scroll);
        viewHolder.parentLinear = (LinearLayout) v.findViewById(R.id.parentLinear);
        viewHolder.TreasureDivider = v.findViewById(R.id.TreasureDivider);
        viewHolder.TranslationDivider = v.findViewById(R.id.TranslationDivider);
        viewHolder.ArabicZekrDivider = v.findViewById(R.id.ArabicZekrDivider);

        // Runs before anything below is hidden, so its visibility checks see the inflated layout's
        // initial state; the Arabic text's title color it sets is later replaced by the highlight
        // color whenever a treasure or a translation is shown.
        updateItemTheme(viewHolder);

        Zekr zekr = azkarList.get(position);


        // A merge value other than 0 or 1 leaves the treasure view and its divider visible with no
        // text set.
        if (merge_virtue_with_invocations == 1 && !zekr.getTreasure().isEmpty()) {
            boolean isArabic = Localization.getCurrentLanguageName(context).equals(Localization.Lang_Arabic);
            fontManager.updateTextViewFontSize(viewHolder.Treasure, isArabic);
            viewHolder.Treasure.setText(zekr.getTreasure());
            colorArabicZekr(viewHolder.ArabicZekr);
        } else if (merge_virtue_with_invocations == 0 || zekr.getTreasure().isEmpty()) {
            viewHolder.Treasure.setVisibility(View.GONE);
            viewHolder.TreasureDivider.setVisibility(View.GONE);
        }


        viewHolder.ArabicZekr.setText(zekr.getArabicZekr());
        fontManager.updateTextViewFontSize(viewHolder.ArabicZekr, true);

        // An Arabic UI hides the translation and its divider; any other language shows the
        // translation and highlights the Arabic text, as the treasure branch does.
        if (Localization.getCurrentLanguageName(context).equals(Localization.Lang_Arabic)) {
            viewHolder.Translation.setVisibility(View.GONE);
            viewHolder.TranslationDivider.setVisibility(View.GONE);
        } else {
            fontManager.updateTextViewFontSize(viewHolder.Translation, false);
            viewHolder.Translation.setText(zekr.getTranslation());
            colorArabicZekr(viewHolder.ArabicZekr);

        }


        // Phonetics are shown by default when the preference was never saved, and only if the zekr
        // has phonetics; otherwise the divider under the Arabic text is hidden with them.
        if (BaseActivity.sharedPrefs.getBoolean(Tags.ShowPhonetics, true) && !zekr.getPhonetics().isEmpty()) {
            fontManager.updateTextViewFontSize(viewHolder.Phonetics, false);
            viewHolder.Phonetics.setText(zekr.getPhonetics());
        } else {
            viewHolder.ArabicZekrDivider.setVisibility(View.GONE);
            viewHolder.Phonetics.setVisibility(View.GONE);
        }


        viewHolder.parentLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap flips the card only while its back side is visible, and the cast requires
                // the context to be the AzkarActivity.
                if (AzkarActivity.cardBack.getVisibility() == View.VISIBLE)
                    ((AzkarActivity) context).flipCard();
            }
        });

        // Waits for the first layout pass, when the pager has a real height, then unregisters
        // itself so this runs once per page; the content column is then at least one page tall,
        // even for short text.
        viewHolder.scroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                viewHolder.scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                viewHolder.parentLinear.setMinimumHeight(AzkarActivity.azkarViewPager.getHeight());
            }
        });

        container.addView(v);
        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    private void colorArabicZekr(TextView ArabicZekr) {
        ArabicZekr.setTextColor(ColorManager.getColor(Tags.CurrentTheme_Text_Highlight_Color));
    }


    /**
     * Prefixes the text with one space and replaces that space with the virtue icon on the text
     * baseline; bounds are set to the icon's intrinsic size because an ImageSpan draws its
     * drawable within its bounds. Any exception is printed and the text is set only if all steps
     * before succeed.
     */
    private void appendTreasureDrawable(TextView Treasure) {
        try {
            Drawable image;
            image = context.getResources().getDrawable(R.drawable.ic_text_virtue);
            image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            SpannableString spannableString = new SpannableString(" " + Treasure.getText());
            ImageSpan imageSpan = new ImageSpan(image, DynamicDrawableSpan.ALIGN_BASELINE);
            spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            Treasure.setText(spannableString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Skips views that are GONE or INVISIBLE at call time, while the Arabic text is always
     * colored.
     */
    private void updateItemTheme(ViewHolder viewHolder) {

        // Update Item Views Color
        int textColor = ColorManager.getColor(Tags.CurrentTheme_Text_Title_Color);
        if (viewHolder.Treasure.getVisibility() == View.VISIBLE)
            viewHolder.Treasure.setTextColor(textColor);
        if (viewHolder.Translation.getVisibility() == View.VISIBLE)
            viewHolder.Translation.setTextColor(textColor);
        if (viewHolder.Phonetics.getVisibility() == View.VISIBLE)
            viewHolder.Phonetics.setTextColor(textColor);
        viewHolder.ArabicZekr.setTextColor(textColor);

        // Update Item Views Dividers Color
        int dividerColor = ColorManager.getColor(Tags.CurrentTheme_Divider_Color);
        if (viewHolder.TreasureDivider.getVisibility() == View.VISIBLE)
            viewHolder.TreasureDivider.setBackgroundColor(dividerColor);
        if (viewHolder.TranslationDivider.getVisibility() == View.VISIBLE)
            viewHolder.TranslationDivider.setBackgroundColor(dividerColor);
        if (viewHolder.ArabicZekrDivider.getVisibility() == View.VISIBLE)
            viewHolder.ArabicZekrDivider.setBackgroundColor(dividerColor);


    }

    /**
     * A new holder is made for each page and captured by that page's listeners, so holders are
     * never shared between pages.
     */
    static class ViewHolder {
        protected JustifiedTextView Treasure;
        protected JustifiedTextView Translation;
        protected TextView ArabicZekr;
        protected JustifiedTextView Phonetics;
        protected ScrollView scroll;
        protected LinearLayout parentLinear;
        protected View TreasureDivider;
        protected View TranslationDivider;
        protected View ArabicZekrDivider;

    }
}
