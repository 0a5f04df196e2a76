package com.velvitia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.activity.ReminderAddEditActivity;
import com.velvitia.utils.Localization;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the week days as checkable rows. The checked days live in
 * ReminderAddEditActivity.daysIDsList, keyed by each day's "id", so every bind takes its state
 * from that list and not from the recycled row.
 */
public class CheckListDaysAdapter extends BaseAdapter {

	private Context context;
	private JSONArray daysArray;
	private LayoutInflater inflater;
	private String langTag;
	
	// ************************************************ Initialization ***********************************************************//
	/**
	 * Initialize the Adapter with the Data.
	 * @param context : The Context.
	 * @param daysArray : All the Days.
	 */
	public CheckListDaysAdapter(Context context, JSONArray daysArray){
		this.daysArray = new JSONArray();
		this.context = context;
		this.daysArray = daysArray;
		inflater = LayoutInflater.from(context);
		langTag = Localization.getCurrentLanguageName(context);
	} //Enf of Constructor.

	// *********************************************** The View Holders ******************************************************//
	public static class ViewHolder{
		protected LinearLayout cellBKG;			//The Cell Container
		protected ImageView checkMark;			//The Check Mark
		protected TextView dayName;				//The Name of the Day
		protected View divider;					//The Divider
	} //End of ViewHolder Class.
	
	// *********************************************** List Adater Methods ***************************************************//
	@Override
	public int getCount() {
		return daysArray.length();
	}

	@Override
	public Object getItem(int position) {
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
		if (item_layout == null){
			item_layout = inflater.inflate(R.layout.item_check_list, null, false);
			holder = new ViewHolder();
			
			holder.cellBKG = (LinearLayout)item_layout.findViewById(R.id.cellBKG);			//The Cell Container
			holder.checkMark = (ImageView)item_layout.findViewById(R.id.checkMark);			//The Check Mark
			holder.dayName = (TextView)item_layout.findViewById(R.id.name);						//The Name of the Day
			holder.divider = item_layout.findViewById(R.id.divider);				//The Divider
				
			item_layout.setTag(holder);
		} //end of IF.
		else{
			holder = (ViewHolder)item_layout.getTag();
		} //end of ELSE.
		
		//Update the Item Theme.
		updateItemTheme(holder);
				
		try{
			//Get the Selected Object.
			final JSONObject dayObj = daysArray.getJSONObject(position);
			final ViewHolder finalHolder = holder;
			
			//Determine the Name Key.
			String nameKey = "name";
			// Name key by language: English reads "name_en", French reads "name_fr", and any other
			// language keeps plain "name".
			if (langTag.equals(Localization.Lang_English)){
				nameKey = nameKey + "_en";
			} //end of IF.
			else if (langTag.equals(Localization.Lang_French)){
				nameKey = nameKey + "_fr";
			} //end of ELSE IF.
			
			//Assign Values.
			holder.dayName.setText(context.getResources().getString(R.string.every) + " " + dayObj.getString(nameKey));
			
			//Check the Check Mark.
			if (ReminderAddEditActivity.daysIDsList.contains(dayObj.getInt("id"))){
				// The selected flag is what onClick reads to choose between removing and adding.
				// It is set on every bind together with alpha, because a recycled row still
				// carries the previous day's state.
				holder.checkMark.setSelected(true);
				holder.checkMark.setAlpha(1); //Show the Check Mark.
			} //end of IF.
			else{
				holder.checkMark.setSelected(false);
				holder.checkMark.setAlpha(0); //Hide the Check Mark.
			} //end of ELSE.
						
			//Hide the Divider in case it's the last Child.
			if (position == daysArray.length()-1)
				holder.divider.setVisibility(View.GONE);
			else
				holder.divider.setVisibility(View.VISIBLE);
			
			// The listener is replaced on every bind, so it always acts on this row's dayObj and
			// holder.
			holder.cellBKG.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// On removal the id is first turned into its index, because List.remove with
					// an int argument removes by position. Adding checks contains first, so an id
					// is never stored twice.
					try {
						//Check if it's already Selected.
						if (finalHolder.checkMark.isSelected()){
							//Delete the Day.
							ReminderAddEditActivity.daysIDsList.remove(ReminderAddEditActivity.daysIDsList.indexOf(dayObj.getInt("id")));
							
							//Change the Check State.
							finalHolder.checkMark.setSelected(false);
							finalHolder.checkMark.animate().alpha(0).setDuration(200).start(); //Hide the Check Mark.							
						} //end of IF.
						else{
							//Select the Day.
							if (!ReminderAddEditActivity.daysIDsList.contains(dayObj.getInt("id")))
								ReminderAddEditActivity.daysIDsList.add(dayObj.getInt("id"));
							
							//Change the Check State.
							finalHolder.checkMark.setSelected(true);
							finalHolder.checkMark.animate().alpha(1).setDuration(200).start(); //Show the Check Mark.
						} //end of ELSE.
					} //end of TRY.
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e){
			// A failure reading the entry is only logged. The row is still returned with the theme
			// already applied.
			e.printStackTrace();
		}

		return item_layout;
	} //end of METHOD.
	
	// ****************************************************** Theming ************************************************************//
	private void updateItemTheme(ViewHolder holder){
		
		//Update the Check Mark.
		ColorManager.colorize(holder.checkMark.getDrawable(), Tags.CurrentTheme_NavBarColor);
		
		//Update the Divider.
		holder.divider.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_Divider_Color));
		
	} //end of METHOD.
	
} //end of Class.
