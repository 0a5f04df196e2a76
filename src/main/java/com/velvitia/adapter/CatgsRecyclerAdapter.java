/*
 * Lists categories in a RecyclerView, each row showing a title, a details line, an icon and an
 * arrow, drawn selected (gradient background, white content) or unselected (theme colors) by the
 * category's selected flag. Icons come from app assets when found, otherwise from Picasso's cache
 * and then the web, with the tint reapplied once the image arrives. A tap moves the selected flag
 * in the fragment's list, refreshes the fragment's adapter so rows redraw, and opens
 * SubCatgsActivity with the category's data plus the title, root id and merge flag this adapter
 * was built with.
 */
package com.velvitia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.activity.BaseActivity;
import com.velvitia.activity.SubCatgsActivity;
import com.velvitia.fragment.CatgsFragment;
import com.velvitia.model.Category;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CatgsRecyclerAdapter extends RecyclerView.Adapter<CatgsRecyclerAdapter.MainCatgViewHolder> {
    private Context context;
    private List<Category> mainCatgsList = new ArrayList<Category>();
    private CatgsFragment fragment;
    private String catgTitle;
    private int rootCatgID;
    private int merge_virtue_with_invocations;
    /**
     * Position of the row last tapped through this adapter, or -1 before any tap; it starts at -1
     * whatever flags the list already holds.
     */
    private int lastSelectedPosition = -1;

    public CatgsRecyclerAdapter(Context context, List<Category> mainCatgsList, CatgsFragment fragment, String catgTitle, int merge_virtue_with_invocations, int rootCatgID) {
        this.context = context;
        this.mainCatgsList = mainCatgsList;
        this.fragment = fragment;
        this.catgTitle = catgTitle;
        this.rootCatgID = rootCatgID;
        this.merge_virtue_with_invocations = merge_virtue_with_invocations;
    }

    @Override
    public MainCatgViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.item_recycler_catg, viewGroup, false);

        return new MainCatgViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MainCatgViewHolder viewHolder, final int position) {
        final Category mainCatg = mainCatgsList.get(position);

        viewHolder.catgTitle.setText(mainCatg.getCatgTitle());
        viewHolder.catgDetails.setText(mainCatg.getCatgSubs());

        // Get Main Catg Icon
        Bitmap iconBitmap = BaseActivity.themeHandler.getBitmapFromAssets(context, mainCatg.getCatgIconName().toLowerCase(), 1);

        // If icon not saved in assets, download it then.
        if (iconBitmap == null) {
            loadMissingIconFromCacheOrWeb(viewHolder, mainCatg);
        } else {
            // A recycled row may still wait for the remote icon of the category it showed before.
            Picasso.with(context).cancelRequest(viewHolder.imgCatgIcon);
            Drawable icon = new BitmapDrawable(context.getResources(), iconBitmap);
            viewHolder.imgCatgIcon.setImageDrawable(icon);
        }

        // The arrow drawable is read once and passed on, so select and unselect tint the same
        // drawable and set it back.
        Drawable arrowIcon = viewHolder.arrow.getDrawable();
        if (mainCatg.isCatgSelected())
            selectItem(viewHolder, arrowIcon);
        else
            unSelectItem(viewHolder, arrowIcon);

        // Update Divider Color
        viewHolder.divider.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_Divider_Color));

        viewHolder.cellBKG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a different row sets its flag, clears the previous one and refreshes:
                // with last 2 and a tap on 4, item 4 is set, item 2 cleared and last becomes 4. A
                // repeat tap on the same row skips this but still opens the next screen.
                if (lastSelectedPosition != position) {
                    fragment.catgsList.get(position).setCatgSelected(true);
                    if (lastSelectedPosition != -1)
                        fragment.catgsList.get(lastSelectedPosition).setCatgSelected(false);
                    lastSelectedPosition = position;

                    // Goes through the fragment's adapter, so every row is rebound and picks its
                    // colors from its category's flag.
                    fragment.catgsAdapter.notifyDataSetChanged();
                }



                // The extras carry this category plus the adapter-wide title, root id and merge
                // flag.
                Intent subCatgs = new Intent(context, SubCatgsActivity.class);
                subCatgs.putExtra(Tags.ViewTitle, catgTitle);
                subCatgs.putExtra(Tags.CatgID, mainCatg.getCatgID());
                subCatgs.putExtra(Tags.CatgTitle, mainCatg.getCatgTitle());
                subCatgs.putExtra(Tags.CatgIcon, mainCatg.getCatgIconName());
                subCatgs.putExtra(Tags.CatgDescription, mainCatg.getCatgDescription());
                subCatgs.putExtra(Tags.rootCatgID, rootCatgID);
                subCatgs.putExtra(Tags.Merge, merge_virtue_with_invocations);
                context.startActivity(subCatgs);

            }
        });
    }

    /**
     * Paints a square-cornered left-to-right gradient from the theme's top bar start and end
     * colors, and turns the title, details, icon and arrow white.
     */
    private void selectItem(MainCatgViewHolder viewHolder, Drawable arrowIcon) {

        int start = ColorManager.getColor(Tags.CurrentTheme_TopBar_Gradient_Start_Color);
        int end = ColorManager.getColor(Tags.CurrentTheme_TopBar_Gradient_End_Color);


        // Update Cell Background to TopBar Background Color
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{start, end});
        gradientDrawable.setCornerRadius(0f);
        viewHolder.cellBKG.setBackgroundDrawable(gradientDrawable);

        viewHolder.catgTitle.setTextColor(Color.WHITE);
        viewHolder.catgDetails.setTextColor(Color.WHITE);

        // Any exception from tinting the icon is ignored so the arrow still gets tinted; a
        // remotely loaded icon is tinted again by onCatgIconLoaded once it arrives.
        try {
            viewHolder.imgCatgIcon.setImageDrawable(
                    ColorManager.colorize(
                            viewHolder.imgCatgIcon.getDrawable(),
                            Color.WHITE));
        } catch (Exception ex) {
        }

        viewHolder.arrow.setImageDrawable(ColorManager.colorize(arrowIcon, Color.WHITE));
    }

    private void unSelectItem(MainCatgViewHolder viewHolder, Drawable arrowIcon) {
        viewHolder.catgTitle.setTextColor(
                ColorManager.getColor(Tags.CurrentTheme_Text_Title_Color));

        viewHolder.catgDetails.setTextColor(
                ColorManager.getColor(Tags.CurrentTheme_Text_Details_Color));

        // A recycled row may still carry the gradient from selectItem, so the background is reset
        // to transparent here.
        viewHolder.cellBKG.setBackgroundColor(context.getResources().getColor(R.color.transparent));

        try {
            viewHolder.imgCatgIcon.setImageDrawable(
                    ColorManager.colorize(
                            viewHolder.imgCatgIcon.getDrawable(),
                            Tags.CurrentTheme_Icon_Color));
        } catch (Exception ex) {
        }

        viewHolder.arrow.setImageDrawable(
                ColorManager.colorize(
                        arrowIcon,
                        Tags.CurrentTheme_Arrow_Color));
    }


    @Override
    public int getItemCount() {
        return mainCatgsList.size();
    }

    /**
     * Row views are found once per holder; binding then only sets data, colors and the click
     * listener.
     */
    public static class MainCatgViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout cellBKG;
        protected ImageButton arrow;
        protected ImageView imgCatgIcon;
        protected TextView catgTitle;
        protected TextView catgDetails;
        protected View divider;


        public MainCatgViewHolder(View v) {
            super(v);
            cellBKG = (LinearLayout) v.findViewById(R.id.cellBKG);
            arrow = (ImageButton) v.findViewById(R.id.arrow);
            imgCatgIcon = (ImageView) v.findViewById(R.id.imgCatgIcon);
            catgTitle = (TextView) v.findViewById(R.id.catgTitle);
            catgDetails = (TextView) v.findViewById(R.id.catgDetails);
            divider = v.findViewById(R.id.divider);
        }
    }


    // Load Catg Icon from Picasso cache, or else from the web, when local Bitmap not found
    public void loadMissingIconFromCacheOrWeb(final MainCatgViewHolder viewHolder, final Category mainCatg) {
        final Context imgContext = viewHolder.imgCatgIcon.getContext();
        final String iconURL = BaseActivity.ICONS_BASE_URL + "/" + mainCatg.getCatgIconName();

        Picasso.with(imgContext)
                .load(iconURL)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(viewHolder.imgCatgIcon, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        Log.e("Picasso", "Image " + mainCatg.getCatgIconName() + " fetched from Picasso Cache");

                        // Icon loaded successfully
                        onCatgIconLoaded(viewHolder, mainCatg);
                    }

                    @Override
                    public void onError() {
                        Log.e("Picasso", "Could not fetch image " + mainCatg.getCatgIconName() + " from Picasso Cache");

                        // Try to load icon from web.
                        Picasso.with(imgContext)
                                .load(iconURL)
                                .into(viewHolder.imgCatgIcon, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        Log.e("Picasso", "Image " + mainCatg.getCatgIconName() + " fetched from Web");

                                        // Icon loaded successfully
                                        onCatgIconLoaded(viewHolder, mainCatg);
                                    }

                                    @Override
                                    public void onError() {
                                        Log.e("Picasso", "Could not fetch image " + mainCatg.getCatgIconName() + " from Web");
                                    }
                                });
                    }
                });
    }

    /**
     * Needed because selectItem or unSelectItem ran at bind time, before the remote image was set;
     * the flag is read now, so a selection change during the download is honored.
     */
    private void onCatgIconLoaded(MainCatgViewHolder viewHolder, Category mainCatg) {
        if (mainCatg.isCatgSelected())
            viewHolder.imgCatgIcon.setImageDrawable(ColorManager.colorize(viewHolder.imgCatgIcon.getDrawable(), Color.WHITE));
        else
            viewHolder.imgCatgIcon.setImageDrawable(ColorManager.colorize(viewHolder.imgCatgIcon.getDrawable(), Tags.CurrentTheme_Icon_Color));
    }
}
