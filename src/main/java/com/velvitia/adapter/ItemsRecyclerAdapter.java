/*
 * Lists the sub-items of one root category in a RecyclerView and highlights the selected row. A
 * tap marks the row selected in fragment.catgItems and opens AzkarActivity with the item's id and
 * title, plus the parent title, root category id, icon name and merge value given to the
 * constructor. The selection lives on the fragment's list and is redrawn through
 * fragment.itemsAdapter, and each bind paints the row from isItemSelected.
 */
package com.velvitia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.activity.AzkarActivity;
import com.velvitia.fragment.CatgsFragment;
import com.velvitia.model.Item;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;

import java.util.ArrayList;
import java.util.List;

public class ItemsRecyclerAdapter extends  RecyclerView.Adapter<ItemsRecyclerAdapter.catgItemViewHolder> {

	private Context context;
	private String rootCatg_IconName = "";
	private CatgsFragment fragment;	
	private String parentCatgTitle;
	private int rootCatgID;
	private List<Item> catgItemsList = new ArrayList<Item>();
	/**
	 * -1 until the first tap; it then holds the index last marked selected by a tap.
	 */
	private int lastSelectedPosition = -1;
	private int merge_virtue_with_invocations = 0;
	
	/**
	 * The list is kept as given, and the other values are forwarded unchanged into every
	 * AzkarActivity intent.
	 */
	public ItemsRecyclerAdapter(Context context, List<Item> catgItemsList, CatgsFragment fragment, String parentCatgTitle, int merge_virtue_with_invocations, int rootCatgID, String rootCatg_IconName) {
		this.context = context;
		this.catgItemsList = catgItemsList;
		this.fragment = fragment;		
		this.parentCatgTitle = parentCatgTitle;
		this.rootCatgID = rootCatgID;
		this.merge_virtue_with_invocations = merge_virtue_with_invocations;
		this.rootCatg_IconName = rootCatg_IconName;
	}	

	@Override
	public catgItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View itemView = LayoutInflater.
				from(viewGroup.getContext()).
				inflate(R.layout.item_recycler_item, viewGroup, false);

		return new catgItemViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(catgItemViewHolder viewHolder, final int position) {
		// Both the item and the position are captured by the click listener, which is set again on
		// every bind.
		final Item item = catgItemsList.get(position);
		viewHolder.catgTitle.setText(item.getItemTitle());
		
		Drawable arrowIcon = viewHolder.arrow.getDrawable();
		if (item.isItemSelected()){
			selectItem(viewHolder, arrowIcon);
		}
		else {
			unSelectItem(viewHolder, arrowIcon);
		}
		viewHolder.divider.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_Divider_Color));
		
		viewHolder.cellBKG.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) {                	
		        
		        // Flags change only when a different row is tapped. Example: with last = -1,
		        // tapping 3 sets item 3 true and last = 3; then tapping 1 sets item 1 true, item 3
		        // false and last = 1. Tapping 1 again skips this block.
		        if(lastSelectedPosition != position){
		        	fragment.catgItems.get(position).setItemSelected(true);
	                // Reset the last selected item, if available
	                if (lastSelectedPosition != -1){
	                	fragment.catgItems.get(lastSelectedPosition).setItemSelected(false);
	                }
	                lastSelectedPosition = position;
	                fragment.itemsAdapter.notifyDataSetChanged();
		        }
		        
		        
	    		// The activity is started on every tap, whether or not the selection changed.
	    		Intent azkar = new Intent(context, AzkarActivity.class);
		        azkar.putExtra(Tags.ComingFrom_Favorites, false);
		        azkar.putExtra(Tags.ViewTitle, parentCatgTitle);    			        
	    		azkar.putExtra(Tags.CatgID, item.getItemID());
	    		azkar.putExtra(Tags.CatgTitle, item.getItemTitle());	    		
		    	azkar.putExtra(Tags.Merge, merge_virtue_with_invocations);
		    	azkar.putExtra(Tags.rootCatgID, rootCatgID);
		    	azkar.putExtra(Tags.CatgIcon, rootCatg_IconName);
	            context.startActivity(azkar);
		    }
		});
	}

	/**
	 * Looks up the row's views once, when the holder is created.
	 */
	public static class catgItemViewHolder extends RecyclerView.ViewHolder {		
		protected LinearLayout cellBKG;
		protected View divider;
		protected ImageButton arrow;
		protected TextView catgTitle;		

		public catgItemViewHolder(View v) {
			super(v);
			cellBKG = (LinearLayout) v.findViewById(R.id.cellBKG);
			arrow = (ImageButton) v.findViewById(R.id.arrow);
			catgTitle = (TextView) v.findViewById(R.id.catgTitle);
			divider = v.findViewById(R.id.divider);			
		}
	}
	
	public int getItemCount() {
		return catgItemsList.size();
	}
	
	/**
	 * Tints the arrow with a color filter set directly on the drawable read from the view, whereas
	 * unSelectItem goes through ColorManager.colorize.
	 */
	private void selectItem(catgItemViewHolder viewHolder, Drawable arrowIcon){
		// Paint the view with contrasting colors
		int startColor = ColorManager.getColor(Tags.CurrentTheme_TopBar_Gradient_Start_Color);
		int endColor = ColorManager.getColor(Tags.CurrentTheme_TopBar_Gradient_End_Color);
		GradientDrawable gradient1 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, 
				new int[] {startColor, endColor});							
		gradient1.setCornerRadius(0f);				
		viewHolder.cellBKG.setBackgroundDrawable(gradient1);
		int newTextColor = Color.WHITE;
		viewHolder.catgTitle.setTextColor(newTextColor);
		arrowIcon.setColorFilter(newTextColor, PorterDuff.Mode.SRC_IN);
		viewHolder.arrow.setImageDrawable(arrowIcon);
	}
	
	/**
	 * Resets the title, background and arrow to the theme's colors.
	 */
	private void unSelectItem(catgItemViewHolder viewHolder, Drawable arrowIcon){
		viewHolder.catgTitle.setTextColor(ColorManager.getColor(Tags.CurrentTheme_Text_Title_Color));
		viewHolder.cellBKG.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_BKG_Color));
		viewHolder.arrow.setImageDrawable( ColorManager.colorize(arrowIcon, Tags.CurrentTheme_Arrow_Color));
	}
}
