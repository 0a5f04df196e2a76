/*
 * Fills a grid of 68 cells for picking a picture. Cell 0 is a camera tile that calls the
 * activity's pickPhoto, and every other cell shows the drawable at the same index of
 * PhotoPickerActivity.picsBitmapList. Tapping a picture cell loads a full image from the assets,
 * named after its position, and passes it with the localized zekr text to shareZekrImage. The
 * listeners cast the context, so it must be a PhotoPickerActivity.
 */
package com.velvitia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvitia.R;
import com.velvitia.activity.BaseActivity;
import com.velvitia.activity.PhotoPickerActivity;

public class PhotoPickerGridAdapter extends BaseAdapter
{	
	private LayoutInflater inflater;
	private Context context;

	public PhotoPickerGridAdapter(Context context) 
	{
		this.context = context;		
		inflater = LayoutInflater.from(context);
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		View listItem = convertView;
		ViewHolder viewHolder;

		if (listItem == null) {
			listItem = inflater.inflate(R.layout.item_grid_photo_picker, null, false);

			viewHolder = new ViewHolder();
			viewHolder.cellBKG = (LinearLayout) listItem.findViewById(R.id.cellBKG);
			viewHolder.imgView = (ImageView) listItem.findViewById(R.id.imgView);
			listItem.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) listItem.getTag();
		}

		try {			
			if (position == 0){
				viewHolder.imgView.setImageResource(R.drawable.ic_camera);
	    		viewHolder.imgView.setBackgroundColor(Color.LTGRAY);
			}
			else {
				// The picture is set as the background, and the image resource is cleared so that
				// a recycled cell does not keep the camera icon.
				viewHolder.imgView.setBackground(((PhotoPickerActivity) context).picsBitmapList.get(position));
				viewHolder.imgView.setImageResource(0);				
			}
						
			viewHolder.imgView.setOnClickListener(new View.OnClickListener() 
			{
			    @Override
			    public void onClick(View v) {     
			    	if (position == 0){
	    				((PhotoPickerActivity) context).pickPhoto();
		    		}
		    		else {
		    			// Positions below 10 get a leading zero: position 7 gives "Hisnii-07.jpg"
		    			// and position 42 gives "Hisnii-42.jpg".
		    			String numPrefix = "";
		    			if (position < 10){
		    				numPrefix = "0";
		    			}
		    			Bitmap imgBitmap = BaseActivity.themeHandler.getBitmapFromAssets(context, "Hisnii-" + numPrefix + position + ".jpg" , 0);
		    			
		    			String zekrText = ((PhotoPickerActivity) context).getLocalizedZekrText_WithTashkeelOrNot();			    			
		    			
		    			// When the asset cannot be read, the tap does nothing.
		    			if (imgBitmap != null){
		    				((PhotoPickerActivity) context).shareZekrImage(zekrText, imgBitmap);	    		
		    			}
		    		}			    	
			    }
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return listItem;
	}

	public int getCount() {
		// The count is fixed and does not depend on the size of picsBitmapList.
		return 68;
	}

	public Object getItem(int position) {
		// The position itself, boxed, stands in for the item.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		protected LinearLayout cellBKG;
		protected ImageView imgView;		
	}	
}
