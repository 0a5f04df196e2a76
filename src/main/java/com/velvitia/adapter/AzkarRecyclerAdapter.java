/*
 * Fills the quick navigator list with one row per Zekr: a 1-based number, the Arabic text under an
 * Arabic UI or the translation otherwise, and a check mark on the selected entry. Each bind first
 * recolors every row view from the current theme, then sets the data. A tap moves the selection in
 * AzkarActivity's static list and index and then asks the hosting QuickNavigatorActivity to exit,
 * so the context must be that activity.
 */
package com.velvitia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.activity.AzkarActivity;
import com.velvitia.activity.QuickNavigatorActivity;
import com.velvitia.model.Zekr;
import com.velvitia.utils.Animation.Animator;
import com.velvitia.utils.Localization;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;

import java.util.ArrayList;
import java.util.List;

public class AzkarRecyclerAdapter extends RecyclerView.Adapter<AzkarRecyclerAdapter.ZekrViewHolder> {
    private Context context;
    private List<Zekr> azkarList = new ArrayList<>();


    public AzkarRecyclerAdapter(Context context, List<Zekr> azkarList) {
        this.context = context;
        this.azkarList = azkarList;
    }

    @Override
    public ZekrViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.item_quick_navigator, viewGroup, false);

        return new ZekrViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ZekrViewHolder viewHolder, final int position) {

        // Update Item Theme
        updateItemTheme(viewHolder);


        // Update Item Data
        final Zekr zekr = azkarList.get(position);
        if (Localization.getCurrentLanguageName(context).equals(Localization.Lang_Arabic))
            viewHolder.zekrText.setText(zekr.getArabicZekr());
        else
            viewHolder.zekrText.setText(zekr.getTranslation());
        // Rows are numbered from 1, so position 0 shows "1".
        viewHolder.zekrNum.setText(String.valueOf(position + 1));

        // Update item check mark visibility
        if (zekr.isZekrSelected()) {
            viewHolder.checkMark.setVisibility(View.VISIBLE);
            if (QuickNavigatorActivity.flashSelectedItem) {
                Animator animator = new Animator(context);
                animator.animateView(Animator.ONE_TIME_BLINK, viewHolder.colorLayer, true);
            }
        } else
            viewHolder.checkMark.setVisibility(View.GONE);

        // The old flag must be cleared before currentIndex is overwritten: with index 2 and a tap
        // on row 5, item 2 is cleared, the index becomes 5 and item 5 is set. The row position
        // indexes AzkarActivity.azkarList, and the tap ends by closing the navigator.
        viewHolder.cellBKG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselect last Zekr
                AzkarActivity.azkarList.get(AzkarActivity.currentIndex).setZekrSelected(false);

                // Select new Zekr
                AzkarActivity.currentIndex = position;
                AzkarActivity.azkarList.get(AzkarActivity.currentIndex).setZekrSelected(true);
                ((QuickNavigatorActivity) context).exitActivity();
            }
        });
    }

    @Override
    public int getItemCount() {
        return azkarList.size();
    }


    // Adjust Colors
    private void updateItemTheme(ZekrViewHolder viewHolder) {
        // Update Drawables Icon Color
        ColorManager.colorize(viewHolder.zekrNumCircle.getDrawable(), Tags.CurrentTheme_Icon_Color);
        // Colorize is applied to the holder's drawables on every bind.
        ColorManager.colorize(viewHolder.checkMark.getDrawable(), Tags.CurrentTheme_Icon_Color);
        viewHolder.colorLayer.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_Icon_Color));

        // Update Text Color
        viewHolder.zekrNum.setTextColor(ColorManager.getColor(Tags.CurrentTheme_TopBar_BKG_Color));
        viewHolder.zekrText.setTextColor(ColorManager.getColor(Tags.CurrentTheme_Text_Title_Color));

        // Update Background Color
        viewHolder.cellBKG.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_BKG_Color));

        // Update Divider Color
        viewHolder.divider.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_Divider_Color));
    }


    /**
     * Looks up every row view once when the holder is created, so binding only sets data, colors
     * and the listener.
     */
    public static class ZekrViewHolder extends RecyclerView.ViewHolder {
        protected FrameLayout cellBKG;
        protected View colorLayer;
        protected ImageView zekrNumCircle;
        protected TextView zekrNum;
        protected ImageView checkMark;
        protected TextView zekrText;
        protected View divider;

        public ZekrViewHolder(View v) {
            super(v);
            cellBKG = (FrameLayout) v.findViewById(R.id.cellBKG);
            colorLayer = v.findViewById(R.id.colorLayer);
            zekrNumCircle = (ImageView) v.findViewById(R.id.zekrNumCircle);
            zekrNum = (TextView) v.findViewById(R.id.zekrNum);
            checkMark = (ImageView) v.findViewById(R.id.checkMark);
            zekrText = (TextView) v.findViewById(R.id.zekrText);
            divider = v.findViewById(R.id.divider);
        }
    }
}
