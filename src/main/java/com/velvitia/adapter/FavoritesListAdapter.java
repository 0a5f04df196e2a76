/*
 * Binds a list of favorite Zekr entries to swipeable rows. Each row shows the parent category
 * title, the Arabic text or the translation depending on the current language, and a category icon
 * taken from the assets or, failing that, fetched through Picasso. A tap on a row either closes an
 * open swipe item through the hosting FavoritesActivity, or marks the row selected and starts
 * AzkarActivity with the whole list as JSON and the tapped index. Selection flags are written to
 * the fragment's favoriteAzkar_InCatg list and redrawn through fragment.adapter, while swipe open
 * and close states are reported back to the activity.
 */
package com.velvitia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.velvitia.R;
import com.velvitia.activity.AzkarActivity;
import com.velvitia.activity.BaseActivity;
import com.velvitia.activity.FavoritesActivity;
import com.velvitia.fragment.FavoritesFragment;
import com.velvitia.model.Zekr;
import com.velvitia.utils.Localization;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FavoritesListAdapter extends BaseAdapter
{	
	private LayoutInflater inflater;
	private Context context;
	private FavoritesFragment fragment;
	/**
	 * The list given to the constructor replaces this empty one. It feeds getCount, getItem, the
	 * row contents and the JSON sent on a tap, but selection flags are written elsewhere.
	 */
	private List<Zekr> azkarList = new ArrayList<Zekr>();
	/**
	 * -1 means nothing has been selected through this adapter yet; only selectItem(int, boolean)
	 * updates it.
	 */
	private int lastSelectedPosition = -1;
	/**
	 * Passed on unchanged as the Tags.Merge extra when a row opens AzkarActivity.
	 */
	private int merge_virtue_with_invocations = 0;
	/**
	 * Stays false until getView has bound the last position, and is never set back. Until then
	 * onOpen reports nothing to the activity, while onClose reports in every case.
	 */
	private Boolean callOnOpen = false;

	/**
	 * The list object itself is kept, so changes the caller makes to it show up on the next
	 * notifyDataSetChanged.
	 */
	public FavoritesListAdapter(Context context, List<Zekr> azkarList, FavoritesFragment fragment, int merge_virtue_with_invocations) 
	{
		this.context = context;
		this.azkarList = azkarList;
		this.fragment = fragment;
		this.merge_virtue_with_invocations = merge_virtue_with_invocations;			
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Reuses the ViewHolder kept in a recycled row's tag. The binding runs inside a try block, so
	 * a failure leaves the row's earlier contents, but the listeners below are still attached with
	 * the current position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View listItem = convertView;
		ViewHolder viewHolder;

		if (listItem == null) {
			listItem = inflater.inflate(R.layout.item_list_favorites, null, false);

			viewHolder = new ViewHolder();
			viewHolder.cellBKG = (LinearLayout) listItem.findViewById(R.id.cellBKG);
			viewHolder.arrow = (ImageButton) listItem.findViewById(R.id.arrow);
			viewHolder.divider = listItem.findViewById(R.id.divider);
			viewHolder.imgRootCatgIcon = (ImageView) listItem.findViewById(R.id.imgCatgIcon);
			viewHolder.zekrTitle = (TextView) listItem.findViewById(R.id.catgTitle);
			viewHolder.zekrDetails = (TextView) listItem.findViewById(R.id.catgDetails);
			viewHolder.btn_delete = (TextView) listItem.findViewById(R.id.btn_delete);
			viewHolder.swipeLayout = (SwipeLayout) listItem.findViewById(R.id.swipeLayout);
			// The show mode and swipe switch are set once per inflated row, not on each rebind.
			viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
			viewHolder.swipeLayout.setSwipeEnabled(true);
			listItem.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) listItem.getTag();
		}

		try {			
			final Zekr favoriteZekr = azkarList.get(position);			
			
			viewHolder.zekrTitle.setText(favoriteZekr.getParentCatgTitle());			
			String zekrDetails = favoriteZekr.getArabicZekr();			
			// Every language other than Arabic shows the translation. Only an exact match with
			// Localization.Lang_Arabic keeps the Arabic text.
			if (!Localization.getCurrentLanguageName(context).equals(Localization.Lang_Arabic)){
				zekrDetails = favoriteZekr.getTranslation();
			}
			viewHolder.zekrDetails.setText(zekrDetails);			
			
			// Use the category icon from the assets, or load it from the web when it is missing
			Bitmap iconBitmap = BaseActivity.themeHandler.getBitmapFromAssets(context, favoriteZekr.getRootCatg_IconName().toLowerCase(), 1);
			// The asset lookup uses the lowercased icon name, while the web request in
			// loadMissingIconFromTheWeb uses the name as stored.
			if (iconBitmap == null){
				loadMissingIconFromTheWeb(viewHolder, favoriteZekr);
			}
			else {
				// A recycled row may still wait for the remote icon of the favorite it showed before.
				Picasso.with(context).cancelRequest(viewHolder.imgRootCatgIcon);
				Drawable icon =  new BitmapDrawable(context.getResources(), iconBitmap);
				viewHolder.imgRootCatgIcon.setImageDrawable(icon);
			}

			// The arrow drawable is read back from the view, so each bind recolors whatever tint
			// the row last had.
			Drawable arrowIcon = viewHolder.arrow.getDrawable();
			if (favoriteZekr.isZekrSelected()){
				selectItem(viewHolder, arrowIcon);								
			}
			else {
				unSelectItem(viewHolder, arrowIcon);
			}			
			viewHolder.divider.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_Divider_Color));
			
			// Restores this favorite's stored swipe state, since a recycled row may still show the
			// state of the entry it held before.
			if (favoriteZekr.isSwipeLayoutOpened()){
				viewHolder.swipeLayout.open(true, false);
			}
			else {
				viewHolder.swipeLayout.close(true, false);
			}
			
			// Reaching the last position turns on onOpen reporting for every row from then on.
			if (position == (azkarList.size() - 1)){
				callOnOpen = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A new listener is set on every bind so that it captures the current position.
		viewHolder.cellBKG.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) {     
		    	Log.e("viewHolder.cellBKG", "Clicked");
		    	
		    	// Some swipe item was open
		    	if (((FavoritesActivity) context).shouldCloseOtherOpenedItems(-1) ) {
		    		((FavoritesActivity) context).closeOtherOpenedItems(-1);
		    	}
		    	
		    	else {
		    		// startActivity returns without waiting, so the row is selected and then
		    		// deselected within the same click.
		    		selectItem(position, true);
		    		
		    		Intent azkar = new Intent(context, AzkarActivity.class);
			    	azkar.putExtra(Tags.ComingFrom_Favorites, true);
			    	// The title is read from FavoritesActivity's static viewTitle at click time.
			    	azkar.putExtra(Tags.ViewTitle, FavoritesActivity.viewTitle.getText().toString());    	
			    	azkar.putExtra(Tags.Merge, merge_virtue_with_invocations);
					
					Gson gson = new Gson();        			
					// The full list is serialized, not just the tapped entry. Tags.Index tells
					// AzkarActivity which entry to show first.
					String azkarData = gson.toJson(azkarList);        			
					azkar.putExtra(Tags.AzkarListData, azkarData);			    	
			    	azkar.putExtra(Tags.Index, position);
			    	
			    	context.startActivity(azkar);			   
		            
		            selectItem(position, false);
		    	}
		    }
		});
		
		// The listener returns false in every case, so the touch is never consumed and the
		// button's own handling still gets the events.
		viewHolder.btn_delete.setOnTouchListener(new View.OnTouchListener()
		{
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {            	
		    	Log.e("viewHolder.btn_delete", "Touched");
		    	// A tap brings a down, moves and an up: the removal is requested once, on the down.
		    	if (event.getAction() != MotionEvent.ACTION_DOWN)
		    		return false;
		    	try {
		    		// The id is only logged.
		    		int zekrID = azkarList.get(position).getZekrID();		    		
		    		Log.e("deleteZekr", "zekrID = " + zekrID);
		    		// Passes the entry and position captured at bind time. Any failure, for
		    		// example an index beyond a list that has since shrunk, is caught and printed.
		    		fragment.animateZekrRemoval(azkarList.get(position), position);
		    		
		    	}
		    	catch (Exception e) {
		    		e.printStackTrace();
		    	}
		        return false;
		    }
		});
		
		// The swipe listener is added, not set, so the one of the position this row showed before
		// is removed first; it would report this row's swipes for that position too.
		viewHolder.swipeLayout.removeSwipeListener(viewHolder.swipeListener);
		// A new listener is built for each bind so its callbacks carry this bind's position.
		viewHolder.swipeListener = new SwipeLayout.SwipeListener(){			
	        @Override
	        public void onStartOpen(SwipeLayout layout) {
	        	
	        }
	        @Override
	        public void onOpen(SwipeLayout layout) {
	        	if (callOnOpen){
	        		Log.e("viewHolder.swipeLayout", "onOpen: Called");
	        		((FavoritesActivity) context).updateItemSwipeStatus(position, true);
	        	}       
	        }
	        @Override
	        public void onStartClose(SwipeLayout layout) {
	        	
	        }

			@Override
			public void onClose(SwipeLayout layout) {	
				// Unlike onOpen, this reports every close regardless of callOnOpen.
				Log.e("viewHolder.swipeLayout", "onOpen: Called");
				((FavoritesActivity) context).updateItemSwipeStatus(position, false);				
			}
	        
	        //when user's hand released.
	        @Override
	        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
	        }

			@Override
			public void onUpdate(SwipeLayout layout, int leftOffset,
					int topOffset) {
			
			}
			
	    };
		// Kept in the holder so the next bind of this row can remove it.
		viewHolder.swipeLayout.addSwipeListener(viewHolder.swipeListener);

		return listItem;
	}

	public int getCount() {
		return azkarList.size();
	}

	public Object getItem(int position) {
		return azkarList.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they shift when an entry is deleted.
		return position;
	}
	
	/**
	 * Selection flags live on fragment.favoriteAzkar_InCatg, not on azkarList. The previous
	 * position, when another, gets the opposite flag. Example: last = 2, selectItem(5, true) sets
	 * item 5 true, item 2 false and last = 5; then selectItem(5, false) sets item 5 false.
	 */
	private void selectItem(int position, boolean toSelect){			
		// The same index as in azkarList is used on favoriteAzkar_InCatg, so the two lists are
		// read as aligned.
		fragment.favoriteAzkar_InCatg.get(position).setZekrSelected(toSelect);
		// Reset the last selected item, if available: the list may have shrunk since (a deletion, or a rebuild on resume)
		if (lastSelectedPosition != -1 && lastSelectedPosition != position && lastSelectedPosition < fragment.favoriteAzkar_InCatg.size()){
			fragment.favoriteAzkar_InCatg.get(lastSelectedPosition).setZekrSelected(!toSelect);
		}
		lastSelectedPosition = position;
		// Rebinding every row makes getView repaint each one from its isZekrSelected flag.
		fragment.adapter.notifyDataSetChanged();
	}
	
	/**
	 * Paints a selected row with the theme's top-bar gradient and white text. The icon recolor may
	 * throw, for instance while no icon is set yet, and that failure is ignored.
	 */
	private void selectItem(ViewHolder viewHolder, Drawable arrowIcon){
		// Paint the view with contrasting colors
		int startColor = ColorManager.getColor(Tags.CurrentTheme_TopBar_Gradient_Start_Color);
		int endColor = ColorManager.getColor(Tags.CurrentTheme_TopBar_Gradient_End_Color);
		GradientDrawable gradient1 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, 
				new int[] {startColor, endColor});							
		gradient1.setCornerRadius(0f);				
		viewHolder.cellBKG.setBackgroundDrawable(gradient1);
		
		viewHolder.zekrTitle.setTextColor(Color.WHITE);
		viewHolder.zekrDetails.setTextColor(Color.WHITE);
		try {
			viewHolder.imgRootCatgIcon.setImageDrawable( ColorManager.colorize(viewHolder.imgRootCatgIcon.getDrawable(), Color.WHITE));
		} catch (Exception e) {		}
		
		viewHolder.arrow.setImageDrawable( ColorManager.colorize(arrowIcon, Color.WHITE));
	}
	
	/**
	 * Restores the theme's title, detail and background colors, and recolors the icon and arrow
	 * with the theme's icon and arrow colors.
	 */
	private void unSelectItem(ViewHolder viewHolder, Drawable arrowIcon){
		viewHolder.zekrTitle.setTextColor(ColorManager.getColor(Tags.CurrentTheme_Text_Title_Color));				
		viewHolder.zekrDetails.setTextColor(ColorManager.getColor(Tags.CurrentTheme_Text_Details_Color));				
		viewHolder.cellBKG.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_BKG_Color));
		try {
			viewHolder.imgRootCatgIcon.setImageDrawable( ColorManager.colorize(viewHolder.imgRootCatgIcon.getDrawable(), Tags.CurrentTheme_Icon_Color));
		} catch (Exception e) {		}
		
		viewHolder.arrow.setImageDrawable( ColorManager.colorize(arrowIcon, Tags.CurrentTheme_Arrow_Color));
	}
	
	/**
	 * First asks Picasso for the icon with NetworkPolicy.OFFLINE, so only cached copies are used.
	 * On failure it issues a second request that may use the network. Either success recolors the
	 * icon through onCatgIconLoaded; a second failure is only logged.
	 */
	public void loadMissingIconFromTheWeb(final ViewHolder viewHolder, final Zekr favoriteZekr){
		// Picasso is started from the image view's own context, which is also kept for the retry.
		final Context imgContext = viewHolder.imgRootCatgIcon.getContext(); // The image view's own context, not the outer "context"
    	final String iconURL = BaseActivity.ICONS_BASE_URL + "/" + favoriteZekr.getRootCatg_IconName();
    	Picasso.with(imgContext)
        .load(iconURL)    
        .networkPolicy(NetworkPolicy.OFFLINE)
        .into(viewHolder.imgRootCatgIcon, new Callback() {
            @Override
            public void onSuccess() {
            	Log.e("Picasso", "Image " + favoriteZekr.getRootCatg_IconName() + " fetched from Picasso Cache");
            	onCatgIconLoaded(viewHolder, favoriteZekr);
            }

            @Override
            public void onError() {
            	Log.e("Picasso", "Could not fetch image " + favoriteZekr.getRootCatg_IconName() + " from Picasso Cache");
            	Picasso.with(imgContext)
                .load(iconURL)
                .into(viewHolder.imgRootCatgIcon, new Callback() {
                    @Override
                    public void onSuccess() {
                    	Log.e("Picasso", "Image " + favoriteZekr.getRootCatg_IconName() + " fetched from Web");
                    	onCatgIconLoaded(viewHolder, favoriteZekr);
                    }
                    @Override
                    public void onError() {
                    	Log.e("Picasso", "Could not fetch image " + favoriteZekr.getRootCatg_IconName() + " from Web");                    	
                    }
            	});
            }
    	});
	}
	
	/**
	 * Picasso sets the plain image, so the tint must be applied after it loads. The tint follows
	 * the favorite's selection flag at that moment.
	 */
	private void onCatgIconLoaded(ViewHolder viewHolder, Zekr favoriteZekr){
		if (favoriteZekr.isZekrSelected()){
			viewHolder.imgRootCatgIcon.setImageDrawable( ColorManager.colorize(viewHolder.imgRootCatgIcon.getDrawable(), Color.WHITE));
		}
		else {
			viewHolder.imgRootCatgIcon.setImageDrawable( ColorManager.colorize(viewHolder.imgRootCatgIcon.getDrawable(), Tags.CurrentTheme_Icon_Color));
		}
	}
	
	/**
	 * Besides the row views, it holds the swipe listener added on the last bind so that a rebind
	 * can remove it.
	 */
	static class ViewHolder {
		protected LinearLayout cellBKG;
		protected View divider;
		protected ImageButton arrow;
		protected ImageView imgRootCatgIcon;
		protected TextView zekrTitle;
		protected TextView zekrDetails;
		protected TextView btn_delete;
		protected SwipeLayout swipeLayout;
		protected SwipeLayout.SwipeListener swipeListener;
	}	
}
