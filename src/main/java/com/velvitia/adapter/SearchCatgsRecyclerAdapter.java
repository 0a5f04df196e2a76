/*
 * Shows category search results in a RecyclerView hosted by a SearchActivity, reading that
 * activity's database, display language tag, fonts, result list and adapter through casts of the
 * context. Each bind fetches the title and parent icon in the display language, styles fonts and
 * spacing for Arabic or other languages, and takes the icon from bundled assets or else from
 * Picasso's cache and then the web. A tap marks that result selected, clears the previously tapped
 * one, rebinds the list, resolves the root category and its Merge value, and opens AzkarActivity
 * with the category's details. Selected rows get the top-bar gradient and white text and icons.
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.activity.AzkarActivity;
import com.velvitia.activity.BaseActivity;
import com.velvitia.activity.MainActivity;
import com.velvitia.activity.SearchActivity;
import com.velvitia.model.Category;
import com.velvitia.utils.Localization;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchCatgsRecyclerAdapter extends RecyclerView.Adapter<SearchCatgsRecyclerAdapter.MainCatgViewHolder> {
    private List<Category> catgsList = new ArrayList<>();
    private Context context;

    /**
     * Position of the last tapped result, -1 until the first tap; only the click handler changes
     * it.
     */
    private int lastSelectedPosition = -1;

    /**
     * The context must be a SearchActivity, since binding and clicks cast it; the list is kept by
     * reference, not copied.
     */
    public SearchCatgsRecyclerAdapter(Context context, List<Category> catgsList) {
        this.context = context;
        this.catgsList = catgsList;
    }

    @Override
    public SearchCatgsRecyclerAdapter.MainCatgViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recycler_catg, viewGroup, false);

        return new SearchCatgsRecyclerAdapter.MainCatgViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SearchCatgsRecyclerAdapter.MainCatgViewHolder viewHolder, final int position) {
        final Category catg = catgsList.get(position);

        viewHolder.catgDetails.setText(catg.getCatgDescription());

        //Get Catg Title in the Display Language
        final Category catgWithTitleAndIcon = ((SearchActivity) context).database.getCatgTitle_And_ParentCatgIcon(((SearchActivity) context).display_langTag, catg);

        viewHolder.catgTitle.setText(catgWithTitleAndIcon.getCatgTitle());

        adjustCustomFont(viewHolder);
        adjustMargins_And_Paddings(viewHolder);

        // Asset names are lowercased before the lookup, while the web fallback below uses the icon
        // name as stored.
        Bitmap bitmap = BaseActivity.themeHandler.getBitmapFromAssets(context, catgWithTitleAndIcon.getCatgIconName().toLowerCase(), 1);
        // A missing asset goes to the Picasso path, which paints the icon and tints it once the
        // image arrives.
        if (bitmap == null) {
            loadMissingIconFromTheWeb(viewHolder, catg);
        } else {
            // A recycled row may still wait for the remote icon of the result it showed before.
            Picasso.with(context).cancelRequest(viewHolder.imgCatgIcon);
            Drawable d = new BitmapDrawable(context.getResources(), bitmap);
            viewHolder.imgCatgIcon.setImageDrawable(d);
        }

        // The arrow drawable is read before either branch, so select and unselect both recolour
        // the drawable currently on this row.
        Drawable arrowDrawable = viewHolder.arrow.getDrawable();

        //Select or UnSelect Item
        if (catg.isCatgSelected()) {
            // Selection comes from the category's own flag, so the rebind after
            // notifyDataSetChanged repaints both the newly tapped row and the cleared one.
            selectItem(viewHolder, arrowDrawable);
        } else {
            unSelectItem(viewHolder, arrowDrawable);
        }

        viewHolder.divider.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_Divider_Color));

        viewHolder.cellBKG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected skips the selection update but still
                // opens the detail screen. For example, with row 2 selected, tapping row 5 marks
                // 5, clears 2 and stores 5.
                if (lastSelectedPosition != position) {
                    ((SearchActivity) context).searchResults_Catgs.get(position).setCatgSelected(true);
                    // A later search may have left fewer results than the last tapped position.
                    if (lastSelectedPosition != -1 && lastSelectedPosition < catgsList.size()) {
                        ((SearchActivity) context).searchResults_Catgs.get(lastSelectedPosition).setCatgSelected(false);
                    }
                    lastSelectedPosition = position;
                    ((SearchActivity) context).catgsAdapter.notifyDataSetChanged();
                }

                //Get 'Title' of the 'Parent Catg' in the selected Language
                String lang_Display = Localization.getCurrentLanguageName(context);
                // The view title is the parent category's title in the current app language,
                // looked up by parent ID; this language can differ from display_langTag, which the
                // row's own title uses.
                String ViewTitle = ((SearchActivity) context).database.getCatgTitleByID(lang_Display, catgWithTitleAndIcon.getParentID());

                // Only one level is climbed. For example, for parent 7 whose own parent is 3 the
                // root is 3, and if the lookup gives 0 the root becomes 7.
                int rootCatgID = ((SearchActivity) context).database.getCatgParentID(catgWithTitleAndIcon.getParentID());
                //No grandparent found: the parent itself is the root category
                if (rootCatgID == 0) {
                    rootCatgID = catgWithTitleAndIcon.getParentID();
                }

                //Get Merge value for this root category
                int Merge = 0;
                // Every root in MainActivity.rootCatgs is scanned without breaking, so the last
                // match wins, and Merge stays 0 when no root has rootCatgID.
                for (int i = 0; i < MainActivity.rootCatgs.size(); i++) {
                    Category rootCatg = MainActivity.rootCatgs.get(i);
                    if (rootCatg.getCatgID() == rootCatgID) {
                        Merge = rootCatg.getMerge_virtue_with_invocations();
                    }
                }

                // The extras tell AzkarActivity the entry came from search rather than from
                // favorites, and carry the zekr to show along with the root and Merge values just
                // found.
                Intent i = new Intent(context, AzkarActivity.class);

                i.putExtra(Tags.ComingFrom_Favorites, false);
                i.putExtra(Tags.ViewTitle, ViewTitle);                                  //ParentCatg Title
                i.putExtra(Tags.CatgID, catg.getCatgID());

                i.putExtra(Tags.CatgTitle, catgWithTitleAndIcon.getCatgTitle());

                i.putExtra(Tags.Merge, Merge);
                i.putExtra(Tags.rootCatgID, rootCatgID);
                i.putExtra(Tags.CatgIcon, catgWithTitleAndIcon.getCatgIconName());
                i.putExtra(Tags.ComingFrom_SearchResult, true);
                i.putExtra(Tags.ZekrID, catg.getZekrID());

                context.startActivity(i);
            }
        });
    }

    /**
     * Arabic uses the activity's Arabic title and detail fonts, with a 15sp title at a 0.7
     * line-spacing multiplier. Any other display language uses the English font with a 16sp title
     * at 1.2. Details are 12sp either way.
     */
    private void adjustCustomFont(final SearchCatgsRecyclerAdapter.MainCatgViewHolder viewHolder) {
        if (((SearchActivity) context).display_langTag.equals(Localization.Lang_Arabic)) {
            Log.e("customArabicFont_Title", "Set!");

            viewHolder.catgTitle.setTypeface(((SearchActivity) context).customArabicFont_Title);
            viewHolder.catgTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            viewHolder.catgTitle.setLineSpacing(0, 0.7f);

            Log.e("customArabicFont_Detail", "Set!");

            viewHolder.catgDetails.setTypeface(((SearchActivity) context).customArabicFont_Details);
            viewHolder.catgDetails.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            Log.e("customEnglishFont", "Set!");

            viewHolder.catgTitle.setTypeface(((SearchActivity) context).customEnglishFont);
            viewHolder.catgTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            viewHolder.catgTitle.setLineSpacing(0, 1.2f);

            viewHolder.catgDetails.setTypeface(((SearchActivity) context).customEnglishFont);
            viewHolder.catgDetails.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
    }

    /**
     * Only Arabic rows get new layout params, and the margins and paddings are raw pixels. A
     * two-line title gets a 5px top and 25px bottom margin with 5px vertical padding; any other
     * line count gets no margins and 10px bottom padding.
     */
    private void adjustMargins_And_Paddings(final SearchCatgsRecyclerAdapter.MainCatgViewHolder viewHolder) {
        if (((SearchActivity) context).display_langTag.equals(Localization.Lang_Arabic)) {
            LinearLayout.LayoutParams llp;
            llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (viewHolder.catgTitle.getLineCount() == 2) {
                llp.setMargins(0, 5, 0, 25);
                viewHolder.catgTitle.setPadding(0, 5, 0, 5);
            } else {
                llp.setMargins(0, 0, 0, 0);
                viewHolder.catgTitle.setPadding(0, 0, 0, 10);
            }

            viewHolder.catgTitle.setLayoutParams(llp);
        }
    }

    /**
     * Paints the selected look: a square-cornered, left-to-right gradient between the theme's
     * top-bar start and end colours, with white text, icon and arrow.
     */
    private void selectItem(SearchCatgsRecyclerAdapter.MainCatgViewHolder viewHolder, Drawable arrowDrawable) {
        int colorStart = ColorManager.getColor(Tags.CurrentTheme_TopBar_Gradient_Start_Color);
        int colorEnd = ColorManager.getColor(Tags.CurrentTheme_TopBar_Gradient_End_Color);
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{colorStart, colorEnd});

        gradientDrawable.setCornerRadius(0f);

        viewHolder.cellBKG.setBackgroundDrawable(gradientDrawable);

        viewHolder.catgTitle.setTextColor(Color.WHITE);
        viewHolder.catgDetails.setTextColor(Color.WHITE);

        try {
            viewHolder.imgCatgIcon.setImageDrawable(ColorManager.colorize(viewHolder.imgCatgIcon.getDrawable(), Color.WHITE));
        } catch (Exception ex) {
            //Ignored: the icon may not be set yet
        }

        viewHolder.arrow.setImageDrawable(ColorManager.colorize(arrowDrawable, Color.WHITE));
    }

    /**
     * Restores the unselected look from the current theme: title and details colours, background
     * colour, and the icon and arrow tints.
     */
    private void unSelectItem(SearchCatgsRecyclerAdapter.MainCatgViewHolder viewHolder, Drawable arrowDrawable) {
        viewHolder.catgTitle.setTextColor(ColorManager.getColor(Tags.CurrentTheme_Text_Title_Color));
        viewHolder.catgDetails.setTextColor(ColorManager.getColor(Tags.CurrentTheme_Text_Details_Color));

        viewHolder.cellBKG.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_BKG_Color)); // (not selected)
        try {
            viewHolder.imgCatgIcon.setImageDrawable(ColorManager.colorize(viewHolder.imgCatgIcon.getDrawable(), Tags.CurrentTheme_Icon_Color));
        } catch (Exception ex) {
            //Ignored: the icon may not be set yet
        }

        viewHolder.arrow.setImageDrawable(ColorManager.colorize(arrowDrawable, Tags.CurrentTheme_Arrow_Color));
    }

    @Override
    public int getItemCount() {
        return catgsList.size();
    }

    /**
     * Finds the row's views once per created holder; because RecyclerView reuses holders, every
     * bind must reset all the styling it sets.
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

    /**
     * Picasso first tries with NetworkPolicy.OFFLINE, so a cached icon appears without a request;
     * only when that fails does a second load go to the URL built from ICONS_BASE_URL. Both
     * success paths re-tint through onCatgIconLoaded, because the loaded image arrives untinted.
     */
    public void loadMissingIconFromTheWeb(final SearchCatgsRecyclerAdapter.MainCatgViewHolder viewHolder, final Category mainCatg) {
        //Only Refresh the current Cell in which you need this Icon

        final Context imgContext = viewHolder.imgCatgIcon.getContext();
        final String imgURL = BaseActivity.ICONS_BASE_URL + "/" + mainCatg.getCatgIconName();

        Picasso.with(imgContext)
                .load(imgURL)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(viewHolder.imgCatgIcon, new com.squareup.picasso.Callback() {

                            @Override
                            public void onSuccess() {
                                Log.e("Picasso", "Image " + mainCatg.getCatgIconName() + " fetched from Picasso Cache");
                                onCatgIconLoaded(viewHolder, mainCatg);
                            }

                            @Override
                            public void onError() {
                                Log.e("Picasso", "Could not fetch image " + mainCatg.getCatgIconName() + " from Picasso Cache");

                                //Try loading it from the WEB
                                Picasso.with(imgContext)
                                        .load(imgURL)
                                        .into(viewHolder.imgCatgIcon, new com.squareup.picasso.Callback() {

                                            @Override
                                            public void onSuccess() {
                                                Log.e("Picasso", "Image " + mainCatg.getCatgIconName() + " fetched from Web");
                                                onCatgIconLoaded(viewHolder, mainCatg);
                                            }

                                            @Override
                                            public void onError() {
                                                Log.e("Picasso", "Could not fetch image " + mainCatg.getCatgIconName() + " from Web");
                                            }
                                        });
                            }
                        }
                );
    }

    /**
     * The category's selected flag is read when the image arrives, not when the load began, so a
     * tap made during loading still gets the right tint.
     */
    private void onCatgIconLoaded(MainCatgViewHolder viewHolder, Category mainCatg) {
        if (mainCatg.isCatgSelected()) {
            viewHolder.imgCatgIcon.setImageDrawable(ColorManager.colorize(viewHolder.imgCatgIcon.getDrawable(), Color.WHITE));
        } else {
            viewHolder.imgCatgIcon.setImageDrawable(ColorManager.colorize(viewHolder.imgCatgIcon.getDrawable(), Tags.CurrentTheme_Icon_Color));
        }
    }
}
