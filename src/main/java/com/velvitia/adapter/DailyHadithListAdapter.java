/*
 * Binds a list of Hadith items to card rows, each showing the trimmed title and content, an image
 * loaded by Picasso, and a publish date split into a day number and a month name. The constructor
 * resolves the language flag, font and month names once; getView reuses rows through ViewHolder,
 * then reapplies font sizes and theme colors before filling in the data. Two share buttons per row
 * set MainActivity.shareHadithActionPending before sharing, either as text through
 * RandomUtils.shareZekr or as an image through the owning fragment. selectView and unSelectView
 * swap the two buttons' tint, and each bind resets both buttons to unselected.
 */
package com.velvitia.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.activity.BaseActivity;
import com.velvitia.activity.MainActivity;
import com.velvitia.fragment.DailyHadithFragment;
import com.velvitia.model.Hadith;
import com.velvitia.utils.Localization;
import com.velvitia.utils.RandomUtils;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;
import com.velvitia.view.JustifiedTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DailyHadithListAdapter extends BaseAdapter {

	private Context context;
	private List<Hadith> ahadeethList = new ArrayList<Hadith>();
	private LayoutInflater inflater;
	/**
	 * True only when the current language equals Lang_Arabic; it picks the font size mode and the
	 * justified text alignment.
	 */
	private boolean isArabic = true;
	
	/**
	 * Receives image share requests through shareImage.
	 */
	private DailyHadithFragment fragment;
	
	/**
	 * Indexed by month number minus one, so month "03" maps to index 2.
	 */
	private String[] monthsNames;
	/**
	 * Loaded once here rather than per row, and applied by setupJustifiedTextView.
	 */
	private Typeface customFont;
	
	// ************************************************ Initialization ***********************************************************//
	/**
	 * Initialize the Adapter with the Data.
	 * @param context : The Context.
	 * @param ahadeethList : All the Ahadeeth.
	 */
	public DailyHadithListAdapter(Context context, List<Hadith> ahadeethList, DailyHadithFragment fragment){
		this.context = context;
		this.ahadeethList = ahadeethList;
		this.fragment = fragment;
		inflater = LayoutInflater.from(context);
		
		//Initializing the Primary View.
		customFont = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.ArabicNaskh_EnglishHelvetica));  
		monthsNames = context.getResources().getStringArray(R.array.months_names);
		
		//Initializing the Language.
		String langName = Localization.getCurrentLanguageName(context);
		isArabic = true;
		if (!langName.equals(Localization.Lang_Arabic)){
			isArabic = false;
		} //end of IF.
	} //Enf of Constructor.

	// *********************************************** The View Holders ******************************************************//
	static class ViewHolder{
		protected CardView cardView;
		
		protected ImageView itemImg;
		
		protected CardView dateCardLayout;
		protected LinearLayout dateLayout;
		protected TextView HadithDay;
		protected TextView HadithMonth;
		
		protected TextView HadithAlYoum;
		protected TextView HadithContent;
		
		protected TextView shareText;
		protected TextView shareImg;
	} //End of ViewHolder Class.
	
	// *********************************************** List Adater Methods ***************************************************//
	@Override
	public int getCount() {
		return ahadeethList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Hadith, so callers needing the data must index
		// ahadeethList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}// End of Overriden Methods.

	// *********************************************** View Adapter **********************************************************//
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View item_layout = convertView;
		
		ViewHolder holder;
		// The holder is built and stored as the tag only on first inflation; recycled rows reuse
		// it, so every view state below must be set on each bind, not only here.
		if (item_layout == null){
			item_layout = inflater.inflate(R.layout.item_list_daily_hadith, null, false);
			holder = new ViewHolder();
			
			holder.cardView = (CardView)item_layout.findViewById(R.id.cardView);
			
			holder.itemImg = (ImageView)item_layout.findViewById(R.id.itemImg);
			
			holder.dateCardLayout = (CardView)item_layout.findViewById(R.id.dateCardLayout);
			holder.dateLayout = (LinearLayout)item_layout.findViewById(R.id.dateLayout);
			holder.HadithDay = (TextView)item_layout.findViewById(R.id.HadithDay);
			holder.HadithMonth = (TextView)item_layout.findViewById(R.id.HadithMonth);
			
			holder.HadithAlYoum = (TextView)item_layout.findViewById(R.id.HadithAlYoum);
			holder.HadithContent = (TextView)item_layout.findViewById(R.id.HadithContent);
			
			holder.shareText = (TextView)item_layout.findViewById(R.id.shareText);
			holder.shareImg = (TextView)item_layout.findViewById(R.id.shareImg);
			
			item_layout.setTag(holder);
		} //end of IF.
		else{
			holder = (ViewHolder)item_layout.getTag();
		} //end of ELSE.
		
		//Updating the Font Size.
		BaseActivity.fontManager.updateTextViewFontSize(holder.HadithAlYoum, isArabic);
		// Applied on every bind so recycled rows pick up the current font size as well.
		BaseActivity.fontManager.updateTextViewFontSize(holder.HadithContent, isArabic);
		
		//Update the Item Theme.
		updateItemTheme(holder);
				
		// Fetched outside the try, so a bad position throws instead of being logged.
		final Hadith hadithData = ahadeethList.get(position);		
		final ViewHolder finalHolder = holder;
		
		// Any failure here, such as a null title or a bad month, is only logged; the row is
		// returned partly filled, and the share listeners below are still attached.
		try{
			//Title.
			holder.HadithAlYoum.setText(hadithData.getTitle().trim());
			
			//Content.
			holder.HadithContent.setText(hadithData.getContent().trim());
						
			//Images.
			Picasso.with(context).load(hadithData.getImage()).into(holder.itemImg);			
			
			//Calculating Date.
			String day = hadithData.getPublishDay();
			// Strips one leading zero, so "07" becomes "7"; "10" does not start with zero and
			// stays as it is.
			if (day.startsWith("0")){
				day = day.replaceFirst("0", "");
			}
			holder.HadithDay.setText(day);
			
			// "12" maps to monthsNames[11]; a non-numeric value or "0" throws and is caught below.
			int month = Integer.parseInt(hadithData.getPublishMonth());
			holder.HadithMonth.setText(monthsNames[month-1]); //Getting the Publish Month Name.
			
			//Shifting the Date Layout for non-Arabic Languages.
			if (!Localization.getCurrentLanguageName(context).equals(Localization.Lang_Arabic))
				holder.dateLayout.setTranslationY(15.0F);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		//Event Listeners.
		holder.shareText.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Unselecting the sibling first keeps only one share button highlighted at a time.
				unSelectView(finalHolder.shareImg);
				selectView(finalHolder.shareText);
				
				//Mark the Share Action as Pending.
				MainActivity.shareHadithActionPending = true;
				
				//Share The Text
				String shareText = hadithData.getTitle() + "\n" + hadithData.getContent();
				// Shares the untrimmed title and content, joined by a newline.
				RandomUtils.shareZekr(context, shareText);				
			}
		});
		
		// Unlike text sharing, building the image is handed to the fragment.
		holder.shareImg.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				unSelectView(finalHolder.shareText);
				selectView(finalHolder.shareImg);
				
				//Mark the Share Action as Pending.
				MainActivity.shareHadithActionPending = true;
				
				//Share The Image.
				fragment.shareImage(hadithData);
			}
		});return item_layout;
	} //end of METHOD.
	
	// ****************************************************** Theming ************************************************************//
	private void setupJustifiedTextView(JustifiedTextView jTextView){
		//Setting the Text Alignemnt based on the Language.
		if (isArabic){
			// Arabic text is right-aligned with spacing 22; other languages are left-aligned with
			// spacing 15.
			jTextView.setAlignment(Paint.Align.RIGHT);
			jTextView.setLineSpacing(22);
		} //end of IF.
		else{
			jTextView.setAlignment(Paint.Align.LEFT);
			jTextView.setLineSpacing(15);
		} //end of ELSE.
		
		//Settup the Font.
		jTextView.setTypeFace(customFont);
	} //end of METHOD.
	
	/**
	 * Runs on every bind, so a theme change reaches recycled rows and both share buttons start
	 * unselected.
	 */
	private void updateItemTheme(ViewHolder viewHolder){	
		
		//Card View Color.
		viewHolder.cardView.setCardBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_Cell_Color));
		viewHolder.dateCardLayout.setCardBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_NavBarColor));
		
		viewHolder.HadithDay.setTextColor(ColorManager.getColor(Tags.CurrentTheme_NavBarTintColor));
		viewHolder.HadithMonth.setTextColor(ColorManager.getColor(Tags.CurrentTheme_NavBarTintColor));
		
		//Text Color
		viewHolder.HadithAlYoum.setTextColor(ColorManager.getColor(Tags.CurrentTheme_Text_Highlight_Color));
		viewHolder.HadithContent.setTextColor(ColorManager.getColor(Tags.CurrentTheme_Text_Title_Color));
		
		//Buttons.
		unSelectView(viewHolder.shareText);
		unSelectView(viewHolder.shareImg);
	} //end of METHOD.
	
	private void selectView(TextView view){
		// Selected state: the background is tinted with the highlight color and the text takes the
		// background color, the reverse of unSelectView.
		view.setBackground(ColorManager.colorize(view.getBackground(), ColorManager.getColor(Tags.CurrentTheme_Text_Highlight_Color)));
		view.setTextColor(ColorManager.getColor(Tags.CurrentTheme_BKG_Color));
	} //end of METHOD.
	
	private void unSelectView(TextView view){
		// Unselected state: the background takes the theme background color and the text takes the
		// highlight color.
		view.setBackground(ColorManager.colorize(view.getBackground(), ColorManager.getColor(Tags.CurrentTheme_BKG_Color)));
		view.setTextColor(ColorManager.getColor(Tags.CurrentTheme_Text_Highlight_Color));		
	} //end of METHOD.
	
} //end of Class.
