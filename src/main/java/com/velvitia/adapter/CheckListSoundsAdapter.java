package com.velvitia.adapter;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.activity.CheckListActivity;
import com.velvitia.activity.ReminderAddEditActivity;
import com.velvitia.utils.Localization;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single-choice list of reminder sounds. The check mark follows
 * ReminderAddEditActivity.selectedSoundID compared with the row position. Tapping a row also
 * previews it through the shared CheckListActivity.mediaPlayer.
 */
public class CheckListSoundsAdapter extends BaseAdapter {

	private Context context;
	private JSONArray soundsArray = new JSONArray();
	private LayoutInflater inflater;
	private String langTag;
	
	// ************************************************ Initialization ***********************************************************//
	/**
	 * Initialize the Adapter with the Data.
	 * @param context : The Context.
	 * @param soundsArray : All the Sounds.
	 */
	public CheckListSoundsAdapter(Context context, JSONArray soundsArray){
		// Each construction assigns a new MediaPlayer to the activity's static field, replacing
		// any earlier instance.
		this.context = context;
		this.soundsArray = soundsArray;
		inflater = LayoutInflater.from(context);
		langTag = Localization.getCurrentLanguageName(context);
		
		//Initializing the MediaPlayer.
		CheckListActivity.mediaPlayer = new MediaPlayer();
	} //Enf of Constructor.

	// *********************************************** The View Holders ******************************************************//
	public static class ViewHolder{
		protected LinearLayout cellBKG;			//The Cell Container
		protected ImageView checkMark;			//The Check Mark
		protected TextView soundName;			//The Name of the Sound
		protected View divider;					//The Divider
	} //End of ViewHolder Class.
	
	// *********************************************** List Adater Methods ***************************************************//
	@Override
	public int getCount() {
		return soundsArray.length();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		View item_layout = convertView;
		
		ViewHolder holder;
		if (item_layout == null){
			item_layout = inflater.inflate(R.layout.item_check_list, null, false);
			holder = new ViewHolder();
			
			holder.cellBKG = (LinearLayout)item_layout.findViewById(R.id.cellBKG);			//The Cell Container
			holder.checkMark = (ImageView)item_layout.findViewById(R.id.checkMark);			//The Check Mark
			holder.soundName = (TextView)item_layout.findViewById(R.id.name);						//The Name of the Sound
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
			final JSONObject soundObj = soundsArray.getJSONObject(position);
			final ViewHolder finalHolder = holder;
			
			//Determine the Name Key.
			String nameKey = "name";
			// Name key by language: Arabic reads "name_ar", French reads "name_fr", and any other
			// language keeps plain "name".
			if (langTag.equals(Localization.Lang_Arabic)){
				nameKey = nameKey + "_ar";
			} //end of IF.
			else if (langTag.equals(Localization.Lang_French)){
				nameKey = nameKey + "_fr";
			} //end of ELSE IF.
			
			//Assign Values.
			holder.soundName.setText(soundObj.getString(nameKey));
			
			//Check the Check Mark.
			if (position == ReminderAddEditActivity.selectedSoundID){
				holder.checkMark.setSelected(true);
				holder.checkMark.setAlpha(1); //Show the Check Mark.
			} //end of IF.
			else{
				holder.checkMark.setSelected(false);
				holder.checkMark.setAlpha(0); //Hide the Check Mark.
			} //end of ELSE.
			
			//Hide the Divider in case it's the last Child.
			if (position == soundsArray.length()-1)
				holder.divider.setVisibility(View.GONE);
			else
				holder.divider.setVisibility(View.VISIBLE);
			
			// Tapping a row other than the current selection checks it, passes its JSON "id" to
			// selectSound, and plays it. Tapping the current selection only replays the sound.
			// This handler does not clear marks on other rows.
			holder.cellBKG.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					//Check if it's already Selected.
					if (position != ReminderAddEditActivity.selectedSoundID){
						if (finalHolder.checkMark.isSelected()){
							//Change the Check State.
							finalHolder.checkMark.setSelected(false);
							finalHolder.checkMark.animate().alpha(0).setDuration(200).start(); //Hide the Check Mark.							
						} //end of IF.
						else{
							//Change the Check State.
							finalHolder.checkMark.setSelected(true);
							finalHolder.checkMark.animate().alpha(1).setDuration(200).start(); //Show the Check Mark.
							
							try {
								//Select the Sound.
								((CheckListActivity)context).selectSound(soundObj.getInt("id"));
								
								//Check if it's the Default Sound.
								if (position == 0){
									//Play the Default Sound.
									playNotificationSound_Default();
								} //end of IF.
								else{
									//Read the Sound File Source.
									String mediaSrc = soundObj.getString("file");
									
									//Play the Sound.
									playNotificationSound_FromAssets(mediaSrc);
								} //end of ELSE.
							} //end of TRY.
							catch (Exception e) {
								e.printStackTrace();
							}							
						} //end of ELSE.
					} //end of IF.
					else{
						// Position 0 is the default entry. It plays the system notification tone,
						// so its "file" key is never read.
						try {
							//Check if it's the Default Sound & Play it.
							if (position == 0){
								playNotificationSound_Default();
							} //end of IF.
							else{
								//Read the Sound File Source.
								String mediaSrc = soundObj.getString("file");
								
								//Play the Sound.
								playNotificationSound_FromAssets(mediaSrc);
							} //end of ELSE.
						} //end of TRY.
						catch (Exception e) {
							e.printStackTrace();
						}
					} //end of ELSE.
				}
			});
		}catch(Exception e){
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
	
	// ********************************************* Playing Audio *******************************************************************//
	private void resetMediaPlayer(){
		//Reset the MediaPlayer.
		if (CheckListActivity.mediaPlayer.isPlaying()){
			CheckListActivity.mediaPlayer.stop();
		} //end of IF.
		// reset returns the player to the idle state, which setDataSource requires. stop is only
		// called while the player is playing.
		CheckListActivity.mediaPlayer.reset();
	} //end of METHOD.
	
	/**
	 * Plays the device's default notification tone on the notification stream. Errors are only
	 * logged.
	 */
	private void playNotificationSound_Default() {
		
		 try {
			 //Reset the MediaPlayer.
			resetMediaPlayer();
			 
			// Player Code.
	        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	        CheckListActivity.mediaPlayer.setDataSource(context, notification);
	        
	        // The stream type must be set before prepare to take effect.
	        CheckListActivity.mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
	        // prepare is synchronous and runs on the thread of the click handler until the source
	        // is ready.
	        CheckListActivity.mediaPlayer.prepare();
	        CheckListActivity.mediaPlayer.start();
		} //end of TRY CATCH.
	    catch (Exception e) {
			Log.e("playNotifDefault", ": Error");
			e.printStackTrace();
		}
	} //End of METHOD.
	
	/**
	 * Plays an asset from the "audio" folder, e.g. a "file" value of "a.mp3" opens "audio/a.mp3".
	 * openFd only works for assets stored uncompressed.
	 */
	private void playNotificationSound_FromAssets(String soundFileName) {
	     
	     try {

				//Reset the MediaPlayer.
				resetMediaPlayer();
				
				//Setting the PLayer Parameters.
	    		AssetFileDescriptor afd = context.getAssets().openFd("audio/" + soundFileName);
	    		// Offset and length are needed because the descriptor spans the whole package
	    		// file, not just this asset.
	    		CheckListActivity.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()); 

	    		// The descriptor can be closed once setDataSource returns, before preparing.
	    		afd.close();
	    		CheckListActivity.mediaPlayer.prepare();
	    		CheckListActivity.mediaPlayer.start();
	        } catch (Exception e) {
	            Log.e("playNotifFromAssets", ": Error");
	            e.printStackTrace();
	        }
	 } //End of METHOD for Player.
	
} //end of Class.
