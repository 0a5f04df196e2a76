/*
 * Shows search results as tappable rows, one per Item, and opens the matching screen when a row is
 * tapped. onBindViewHolder sets the title, font and padding, then styles the row as selected or
 * not from the item's own flag. A tap moves that flag to the tapped result, refreshes the list
 * through SearchActivity.itemsAdapter, then starts AzkarActivity or SubCatgsActivity. The context
 * must be a SearchActivity, because fonts, the language tag, the result list and the database are
 * all read from it through casts.
 */
package com.velvitia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.activity.AzkarActivity;
import com.velvitia.activity.MainActivity;
import com.velvitia.activity.SearchActivity;
import com.velvitia.activity.SubCatgsActivity;
import com.velvitia.model.Category;
import com.velvitia.model.Item;
import com.velvitia.utils.Localization;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;

import java.util.ArrayList;
import java.util.List;

public class SearchItemsRecyclerAdapter extends RecyclerView.Adapter<SearchItemsRecyclerAdapter.catgItemViewHolder> {

    private List<Item> itemsList = new ArrayList<>();
    private Context context;
    /**
     * Position of the last tapped row, or -1 before any tap; a later tap on another row uses it to
     * clear the old selection flag.
     */
    private int lastSelectedPosition = -1;

    /**
     * Keeps the given list itself, not a copy, so binding and getItemCount follow any later
     * changes the caller makes to it.
     */
    public SearchItemsRecyclerAdapter(Context context, List<Item> itemsList){
        this.context = context;
        this.itemsList = itemsList;
    }

    @Override
    public catgItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recycler_item, viewGroup, false);
        return new catgItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(catgItemViewHolder viewHolder, final int position) {
        final Item item = itemsList.get(position);
        viewHolder.catgTitle.setText(item.getItemTitle());
        // The font is applied before adjustMargins_And_Paddings, which branches on the title's
        // line count.
        adjustCustomFont(viewHolder);
        adjustMargins_And_Paddings(viewHolder);
        // The arrow's current drawable is handed to either style method, which tints it and sets
        // it back on the button.
        Drawable arrowIcon = viewHolder.arrow.getDrawable();
        // Both branches set the same three properties (background, title color, arrow tint), so a
        // recycled holder never keeps the look of a row it showed before.
        if(item.isItemSelected()){
            selectItem(viewHolder, arrowIcon);
        }else{
            unSelectItem(viewHolder, arrowIcon);
        }
        viewHolder.divider.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_Divider_Color));
        // The listener captures this bind's position and item; tapping the row that is already the
        // last selected one skips the flag update and only navigates.
        viewHolder.cellBKG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(lastSelectedPosition != position){
                    ((SearchActivity)context).searchResults_Items.get(position).setItemSelected(true);
                    // A later search may have left fewer results than the last tapped position.
                    if(lastSelectedPosition != -1 && lastSelectedPosition < itemsList.size()){
                        ((SearchActivity)context).searchResults_Items.get(lastSelectedPosition).setItemSelected(false);
                    }
                    lastSelectedPosition = position;
                    ((SearchActivity)context).itemsAdapter.notifyDataSetChanged();
                }

                String langTag = Localization.getCurrentLanguageName(context);
                String parentCatgTitle = ((SearchActivity) context).database.getCatgTitleByID(langTag, item.getParentID());
                int rootCatgID = ((SearchActivity) context).database.getCatgParentID(item.getParentID());
                // When the parent's own parent ID comes back as 0, the item's parent is taken as
                // the root: parent 5 whose parent ID is 0 gives rootCatgID 5, while parent 5 under
                // category 2 gives 2.
                if(rootCatgID == 0){
                    rootCatgID = item.getParentID();
                }
                // Stays 0 when no root category matches; the loop does not stop at a match, so if
                // two roots shared the ID the later one's value would win.
                int merge_virtue_with_invocations = 0;
                for(int i=0; i<MainActivity.rootCatgs.size(); ++i){
                    Category rootCatg = MainActivity.rootCatgs.get(i);
                    if(rootCatg.getCatgID() == rootCatgID){
                        merge_virtue_with_invocations = rootCatg.getMerge_virtue_with_invocations();
                    }
                }
                // Only 0 and 1 open a screen; any other value leaves just the selection change
                // made above.
                switch (item.getHasSubCatgs()){
                    case 0: //It is azkar
                        // Azkar screens get the parent category's icon and title as the view
                        // title, while the other case uses the item's own icon, title and
                        // description.
                        String mainCatgIconName = ((SearchActivity) context).database.getMainCatgIconNameByID(item.getParentID());
                        Intent azkar = new Intent(context, AzkarActivity.class);
                        azkar.putExtra(Tags.ComingFrom_Favorites, false);
                        azkar.putExtra(Tags.ViewTitle, parentCatgTitle);
                        azkar.putExtra(Tags.CatgID, item.getItemID());
                        azkar.putExtra(Tags.CatgTitle, item.getItemTitle());
                        azkar.putExtra(Tags.Merge, merge_virtue_with_invocations);
                        azkar.putExtra(Tags.rootCatgID, rootCatgID);
                        azkar.putExtra(Tags.CatgIcon, mainCatgIconName);
                        context.startActivity(azkar);
                        break;
                    case 1: //It has subCatgs
                        String catgIconName = ((SearchActivity) context).database.getMainCatgIconNameByID(item.getItemID());
                        String mainCatgDescription = ((SearchActivity) context).database.getMainCatgDescription(langTag, item.getItemID());
                        Intent subCatgs = new Intent(context, SubCatgsActivity.class);
                        subCatgs.putExtra(Tags.ViewTitle, item.getItemTitle());
                        subCatgs.putExtra(Tags.CatgID, item.getItemID());
                        subCatgs.putExtra(Tags.CatgTitle, item.getItemTitle());
                        subCatgs.putExtra(Tags.CatgIcon, catgIconName);
                        subCatgs.putExtra(Tags.CatgDescription, mainCatgDescription);
                        subCatgs.putExtra(Tags.rootCatgID, rootCatgID);
                        subCatgs.putExtra(Tags.Merge, merge_virtue_with_invocations);
                        context.startActivity(subCatgs);
                        break;
                };
            }
        });
    }

    /**
     * Both languages use 16 sp; Arabic titles also get a 0.7 line-spacing multiplier, which the
     * padding step never resets because it changes spacing only outside Arabic.
     */
    private void adjustCustomFont(catgItemViewHolder viewHolder) {
        if(((SearchActivity) context).display_langTag.equals(Localization.Lang_Arabic)){
            Log.e("customArabicFont", "Set!");
            viewHolder.catgTitle.setTypeface(((SearchActivity) context).customArabicFont_Title);
            viewHolder.catgTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            viewHolder.catgTitle.setLineSpacing(0,0.7f);
        }else{
            Log.e("customEnglishFont", "Set!");
            viewHolder.catgTitle.setTypeface(((SearchActivity) context).customEnglishFont);
            viewHolder.catgTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
    }

    private void adjustMargins_And_Paddings(catgItemViewHolder viewHolder) {
        // Only two-line titles get a 10 px bottom padding. Outside Arabic they also get 1.3 line
        // spacing, which overrides the default spacing. Other titles get both back, since the
        // holder may have shown a two-line title.
        if(viewHolder.catgTitle.getLineCount() == 2){//2 lines
            viewHolder.catgTitle.setPadding(0, 0, 0, 10);
            if(!((SearchActivity) context).display_langTag.equals(Localization.Lang_Arabic)) {
                viewHolder.catgTitle.setLineSpacing(0, 1.3f);
            }
        }else{
            viewHolder.catgTitle.setPadding(0, 0, 0, 0);
            if(!((SearchActivity) context).display_langTag.equals(Localization.Lang_Arabic)) {
                viewHolder.catgTitle.setLineSpacing(0, 1f);
            }
        }
    }

    /**
     * Paints the row with the top bar's left-to-right gradient and turns title and arrow white;
     * SRC_IN keeps the arrow's shape and replaces only the color of its visible pixels.
     */
    private void selectItem (catgItemViewHolder viewHolder, Drawable arrowIcon){

        int startColor = ColorManager.getColor(Tags.CurrentTheme_TopBar_Gradient_Start_Color);
        int endColor = ColorManager.getColor(Tags.CurrentTheme_TopBar_Gradient_End_Color);
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {startColor, endColor});
        gradient.setCornerRadius(0f);
        viewHolder.cellBKG.setBackgroundDrawable(gradient);
        viewHolder.catgTitle.setTextColor(Color.WHITE);
        arrowIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        viewHolder.arrow.setImageDrawable(arrowIcon);
    }

    /**
     * Restores the theme's title, background and arrow colors, undoing each change selectItem
     * makes.
     */
    private void unSelectItem (catgItemViewHolder viewHolder, Drawable arrowIcon){
        viewHolder.catgTitle.setTextColor(ColorManager.getColor(Tags.CurrentTheme_Text_Title_Color));
        viewHolder.cellBKG.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_BKG_Color));
        viewHolder.arrow.setImageDrawable(ColorManager.colorize(arrowIcon, Tags.CurrentTheme_Arrow_Color));
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }


    /**
     * Looks up the four row views once per inflated row, so later binds reuse them without
     * searching the layout.
     */
    public static class catgItemViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout cellBKG;
        protected ImageButton arrow;
        protected TextView catgTitle;
        protected View divider;

        public catgItemViewHolder(View v) {
            super(v);
            cellBKG = (LinearLayout) v.findViewById(R.id.cellBKG);
            arrow = (ImageButton) v.findViewById(R.id.arrow);
            catgTitle =  (TextView) v.findViewById(R.id.catgTitle);
            divider = v.findViewById(R.id.divider);
        }
    }
}
