/*
 * Pages help screens built from a JSON array. Each page takes its title and content from the
 * current language name used as a key, and its image from a drawable named "help" plus a number
 * derived from the entry's Arabic image name. Pages are inflated on demand, added to the
 * container, and removed in destroyItem; the page view itself serves as the page key.
 */
package com.velvitia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.utils.Localization;
import com.velvitia.utils.RandomUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpPagerAdapter extends PagerAdapter {

	private LayoutInflater inflater;
	private Context context;
	private JSONArray imgsDataArray; 
	private RandomUtils utils;

	public HelpPagerAdapter(Context context, JSONArray imgsDataArray) { 
		this.context = context;
		this.imgsDataArray = imgsDataArray;
		inflater = LayoutInflater.from(context);
		utils = new RandomUtils();
	}
	
	@Override
	public int getCount() {
		return imgsDataArray.length();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {		
		View v = inflater.inflate(R.layout.item_pager_help, null, false);
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		ImageView helpImg = (ImageView) v.findViewById(R.id.helpImg);
		TextView title = (TextView) v.findViewById(R.id.title);
		TextView content = (TextView) v.findViewById(R.id.content);

		// A missing key, language entry or drawable throws or returns null. The page is still
		// added with whatever was filled in before that point.
		try {
			JSONObject itemObj = imgsDataArray.getJSONObject(position);
			String langTag = Localization.getCurrentLanguageName(context);
			title.setText(itemObj.getJSONObject("title").getString(langTag));
			content.setText(itemObj.getJSONObject("content").getString(langTag));
			
			// Takes the first two characters and drops a leading zero: "07..." gives "07", then
			// "7", so the drawable is "help7", while "12..." gives "help12". A name shorter than
			// two characters throws and is caught below.
			String imgIndex = itemObj.getJSONObject("image").getString("ar").substring(0, 2);
			if(imgIndex.startsWith("0")){
				imgIndex = imgIndex.charAt(1)+"";
			}
			Drawable helpDrawable = utils.getDrawableByName(context, "help"+imgIndex);			
			if (helpDrawable != null){
				helpImg.setImageDrawable(helpDrawable);
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}		
		container.addView(v);
		return v;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the inflated view itself as the page object.
		return view == object;		
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
}
