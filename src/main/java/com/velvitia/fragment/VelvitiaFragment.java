/*
 * Shows a start screen that pairs a background picture from the app assets with one text entry
 * from the database, animates both in, and lets the user share them as an image or tap the text to
 * open its category. onActivityCreated binds the views, loads the entry list from start.json, and
 * then calls checkLastStartScreenOpenDate. Within 60 minutes of the last stored time, that method
 * redisplays the stored image and ids; otherwise it moves to the next image and a random entry and
 * saves them to shared preferences. The display paths fill catgID, zekrID, imgBitmap and
 * zekrShareString, which the share and open actions later read.
 */
package com.velvitia.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.activity.AzkarActivity;
import com.velvitia.activity.BaseActivity;
import com.velvitia.activity.MainActivity;
import com.velvitia.model.Category;
import com.velvitia.model.Zekr;
import com.velvitia.utils.Animation.Animator;
import com.velvitia.utils.Localization;
import com.velvitia.utils.RandomUtils;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class VelvitiaFragment extends Fragment
{
	/**
	 * Highest image index, not a count: the index wraps only when it goes past 59, so indices 0
	 * through 59 are used.
	 */
	public static final int ASSETS_PICS_NUMBER = 59;

	private View view;
	private ImageView imgBKG;
	private RelativeLayout parentRelative;
	private TextView zekrText;
	private FloatingActionButton fabShare;

	private JSONArray dataArray;

	/**
	 * The current background bitmap, kept so the share image can draw the same picture.
	 */
	private Bitmap imgBitmap = null;

	/**
	 * The text now on screen; both display paths copy it here so the shared image carries the same
	 * words.
	 */
	private String zekrShareString = "";
	private String langTag;

	/**
	 * Ids of the entry on screen, set by either display path and read by openZekr when the text is
	 * tapped.
	 */
	private int catgID, zekrID;
	/**
	 * Passed unchanged to every getBitmapFromAssets call.
	 */
	private final int resizingFactor = 0;

	private SharedPreferences.Editor editor;


	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_velvitia, container, false);
        return view;
    }


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Views must be bound before listeners are attached and before any display path writes
		// text or images into them.
		bindViews();
		setActionListeners();

		try
		{
			// If reading or parsing fails, the error is only printed and dataArray stays null, so
			// getRandomInvocation later fails inside its own catch and shows no text.
			String jsonData = new RandomUtils().readJSONFileFromAssets(getActivity(), "start.json");
			dataArray = new JSONArray(jsonData);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// editor and langTag must be set before checkLastStartScreenOpenDate, because the display
		// paths write through editor and look up text by langTag.
		editor = BaseActivity.sharedPrefs.edit();
		langTag = Localization.getCurrentLanguageName(getActivity());

		// Kept hidden until animateZekr plays the entry animation.
		zekrText.setVisibility(View.INVISIBLE);

		checkLastStartScreenOpenDate();
	}


	private void bindViews()
	{
		imgBKG = (ImageView) view.findViewById(R.id.imgBKG);
		zekrText = (TextView) view.findViewById(R.id.zekrText);
		parentRelative = (RelativeLayout) view.findViewById(R.id.parentRelative);
		fabShare = (FloatingActionButton) view.findViewById(R.id.fabShare);

		fabShare.setVisibility(View.INVISIBLE);
	}


	private void setActionListeners()
	{
		fabShare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				shareImage();
			}
		});

		zekrText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openZekr();
			}
		});
	}

	/*******************************************************************************************************
	 * @function: checkLastStartScreenOpenDate
	 * @param:
	 * @return:
	 * @comment: Retrieve the last time the Start Screen was seen (opened), and then check if it was at leas
	 * 			 before 1 hour, if it was, get the Next Start Image to view, also, get a random invocation,
	 * 		     and update new time. If it was seen first time ever, get a new Start Screen.
	 *******************************************************************************************************/
	private void checkLastStartScreenOpenDate()
	{
		// 0 is the default when nothing has been stored, and the check below treats it as a first
		// opening.
		long lastCheckDateTimeInMillis = BaseActivity.sharedPrefs.getLong(Tags.LastStartScreen_DateInMillis, 0);
		long currentDateTimeInMillis = Calendar.getInstance().getTimeInMillis();

		// Integer division floors to whole minutes: 59 minutes 59 seconds gives 59, which still
		// reuses the last screen, while a full 60 minutes picks a new one.
		long differanceInMinutes = (currentDateTimeInMillis - lastCheckDateTimeInMillis) / (1000 * 60);
		Log.e("LastStartScreenOpenDate", "differanceInMinutes: " + differanceInMinutes + " Minutes");

		if(lastCheckDateTimeInMillis != 0 && differanceInMinutes < 60)
		{
			displayLastStartScreen();
		}
		else
		{
			displayNextStartImg();
		}
	}

	/*******************************************************************************************************
	 * @function: displayLastStartScreen
	 * @param:
	 * @return:
	 * @comment: Get the last used Start Screen (image, invocation ...) and display.
	 *******************************************************************************************************/
	private void displayLastStartScreen()
	{
		// Reads back the name saved by displayNextStartImg; the ids below come from the keys
		// getRandomInvocation wrote, and each falls back to 0 if it was never saved.
		String lastUsed_ImgName = BaseActivity.sharedPrefs.getString(Tags.LastStartScreen_ImgName, "");
		Log.e("HisniiStart", "ImgName: " + lastUsed_ImgName);

		imgBitmap = BaseActivity.themeHandler.getBitmapFromAssets(getActivity(), lastUsed_ImgName, resizingFactor);
		// On a null bitmap the view keeps whatever image it already had.
		if(imgBitmap != null) imgBKG.setImageBitmap(imgBitmap);

		catgID = BaseActivity.sharedPrefs.getInt(Tags.LastStartScreen_ZekrCatgID, 0);
		zekrID = BaseActivity.sharedPrefs.getInt(Tags.LastStartScreen_ZekrID, 0);

		Log.e("displayLastStartScreen", "catgID = " + catgID + " --- zekrID = " + zekrID);

		String lastUsed_ZekrText = getLocalizedZekrContent(catgID, zekrID);
		zekrText.setText(lastUsed_ZekrText);

		this.zekrShareString = lastUsed_ZekrText;

		animateZekr();
	}

	/*******************************************************************************************************
	 * @function: displayNextStartImg
	 * @param:
	 * @return:
	 * @comment: Get the following Start Screen image to view from ASSETS, update its new index,
	 * 			 Also, update new time, and get a random invocation.
	 *******************************************************************************************************/
	private void displayNextStartImg()
	{
		// With nothing stored, the default 0 makes the first image shown index 1; from 59 the next
		// index is 60, which wraps to 0.
		int lastUsedImgIndex = BaseActivity.sharedPrefs.getInt(Tags.LastUsedStartImageIndex, 0);

		int nextImgIndex = lastUsedImgIndex + 1; // Get the next following index
		if(nextImgIndex > ASSETS_PICS_NUMBER) nextImgIndex = 0; // If the next index is larger that the max number of images, return to 0

		String numPrefix = "";
		// Pads single digits to two places: index 7 gives "Hisnii-07.jpg" and index 12 gives
		// "Hisnii-12.jpg".
		if(nextImgIndex < 10) numPrefix = "0";

		String imgName = "Hisnii-" + numPrefix + nextImgIndex + ".jpg";
		Log.e("HisniiStart", "ImgName: " + imgName);

		imgBitmap = BaseActivity.themeHandler.getBitmapFromAssets(getActivity(), imgName, resizingFactor);
		if(imgBitmap != null) imgBKG.setImageBitmap(imgBitmap);

		long currentDateTimeInMillis = Calendar.getInstance().getTimeInMillis();
		// Time, index and name are saved before the text is picked, so they are stored even if
		// getRandomInvocation then fails.
		editor.putLong(Tags.LastStartScreen_DateInMillis, currentDateTimeInMillis).apply();
		editor.putInt(Tags.LastUsedStartImageIndex, nextImgIndex).apply();
		editor.putString(Tags.LastStartScreen_ImgName, imgName).apply();

		getRandomInvocation();
	}

	/*******************************************************************************************************
	 * @function: getRandomInvocation
	 * @param:
	 * @return:
	 * @comment: Randomly select an invocation (catgID and zekrID) from the array list invocations and display on the sceen
	 *******************************************************************************************************/
	private void getRandomInvocation()
	{
		try
		{
			// length() throws on a null array and nextInt throws on an empty one; both land in the
			// catch below, which leaves the text unset and skips the animation.
			int randomItemPosition = new Random().nextInt(dataArray.length());

			JSONObject object = dataArray.getJSONObject(randomItemPosition);
			catgID = object.getInt("cat_id");
			zekrID = object.getInt("inv_id");

			Log.e("getRandomInvocation", "catgID = " + catgID + " --- zekrID = " + zekrID);

			String randomZekrText = getLocalizedZekrContent(catgID, zekrID);
			zekrText.setText(randomZekrText);

			this.zekrShareString = randomZekrText;

			// The ids are stored only after the text lookup has succeeded, so a failure keeps the
			// earlier ids for any reuse within the hour.
			editor.putInt(Tags.LastStartScreen_ZekrID, zekrID).apply();
			editor.putInt(Tags.LastStartScreen_ZekrCatgID, catgID).apply();

			animateZekr();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void animateZekr()
	{
		// Posting to the view delays the animation until the view has been laid out.
		zekrText.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs the animations in sequence: the text slides in first, the share button
				// jumps in only when that ends, and the ad load waits for the button to finish.
				final Animator animator = new Animator(getActivity());
				final Animation anim = animator.animateViewFromRes(R.anim.slide_small_with_fade, zekrText);

				anim.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation) { }

					@Override
					public void onAnimationEnd(Animation animation)
					{
						Animation anim = animator.animateViewFromRes(R.anim.fab_jump_from_down, fabShare);

						anim.setAnimationListener(new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation) { }
							@Override
							public void onAnimationEnd(Animation animation)
							{
								// Check that this is not the initial run of the App, also, has Not been Updated
								// and then load the full screen ad.
								if(!MainActivity.isFirstLaunch && !MainActivity.appWasUpdated)
								{
									MainActivity.loadFullScreenAd();
								}
							}
							@Override
							public void onAnimationRepeat(Animation animation) { }
						});
					}

					@Override
					public void onAnimationRepeat(Animation animation) { }
				});
			}
		});
	}

	private String getLocalizedZekrContent(int catgID, int zekrID)
	{
		Zekr zekrContent = MainActivity.database.getZekrContentByLangTag(langTag, catgID, zekrID);
		String zekrText;

		// Arabic shows the Arabic text, and every other language shows the translation of the same
		// entry.
		if(langTag.equals(Localization.Lang_Arabic))
			zekrText = zekrContent.getArabicZekr();
		else
			zekrText = zekrContent.getTranslation();

		return zekrText;
	}

	/*******************************************************************************************************
	 * @function: setZekrShareImgData
	 * @param:
	 * @return: shareImageLayout
	 * @comment: This will set background image of Zekr and set the Zekr text on their states, and then
	 * 			 return the set View
	 *******************************************************************************************************/
	private View setZekrShareImgData()
	{
		// Stays null if inflation or a view lookup throws; shareImage checks for this before it
		// renders.
		View shareImgLayout = null;
		try
		{
			// Inflated with no parent, so it is never attached to the screen; it exists only to be
			// drawn into a bitmap.
			shareImgLayout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_share_start_image, null);

			ImageView shareImgBKG = (ImageView) shareImgLayout.findViewById(R.id.shareImgBKG);
			TextView shareZekrText = (TextView) shareImgLayout.findViewById(R.id.shareZekrText);

			shareImgBKG.setImageBitmap(imgBitmap);
			shareZekrText.setText(zekrShareString);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return shareImgLayout;
	}

	public void shareImage()
	{
		final View shareImgLayout = setZekrShareImgData();
		if(shareImgLayout != null)
		{
			// The detached layout is drawn to a bitmap, with parentRelative passed alongside, and
			// the bitmap is handed to the share helper.
			Bitmap bitmap = RandomUtils.getViewBitmap(shareImgLayout, parentRelative);
			RandomUtils.shareImage(getActivity(), bitmap);
		}
	}


	private void openZekr()
	{
		// A category with children counts as a main category; otherwise catgID is a sub-category
		// and its parent supplies the icon.
		boolean isMainCatg = MainActivity.database.catgHasChildrens(catgID);
		Log.e("openZekr", "isMainCatg: " + isMainCatg);

		String mainCatgIconName;
		int rootCatgID;

		// Example: for sub-category 12 with parent 3 and grandparent 1, the icon comes from 3 and
		// the root is 1; if 12 had children, the icon would come from 12 and the root would be 3.
		if(isMainCatg) // If this category is already a Main category, then ...
		{
			mainCatgIconName = MainActivity.database.getMainCatgIconNameByID(catgID);
			rootCatgID = MainActivity.database.getCatgParentID(catgID);
		}
		else
		{
			int parentCatgID = MainActivity.database.getCatgParentID(catgID);
			mainCatgIconName = MainActivity.database.getMainCatgIconNameByID(parentCatgID);
			rootCatgID = MainActivity.database.getCatgParentID(parentCatgID);
		}

		String viewTitle = "";
		int merge_virtue_with_invocations = 0;
		// There is no break, so if several root entries share the id the last one wins; if none
		// matches, the title stays empty and the merge flag stays 0.
		for (int i = 0; i < MainActivity.rootCatgs.size(); i++)
		{
			Category rootCatg = MainActivity.rootCatgs.get(i);
			if(rootCatg.getCatgID() == rootCatgID)
			{
				viewTitle = rootCatg.getCatgTitle();
				merge_virtue_with_invocations = rootCatg.getMerge_virtue_with_invocations();
			}
		}

		String catgTitle = MainActivity.database.getCatgTitleByID(langTag, catgID);

		// Opens the entry screen for this category and also passes zekrID with it.
		Intent azkar = new Intent(getActivity(), AzkarActivity.class);
		azkar.putExtra(Tags.ComingFrom_Favorites, false);
		azkar.putExtra(Tags.ViewTitle, viewTitle);
		azkar.putExtra(Tags.CatgID, catgID);
		azkar.putExtra(Tags.CatgTitle, catgTitle);
		azkar.putExtra(Tags.Merge, merge_virtue_with_invocations);
		azkar.putExtra(Tags.rootCatgID, rootCatgID);
		azkar.putExtra(Tags.CatgIcon, mainCatgIconName);
		azkar.putExtra(Tags.ComingFrom_SearchResult, true);
		azkar.putExtra(Tags.ZekrID, zekrID);
		getActivity().startActivity(azkar);
	}


	@Override
	public void onResume()
	{
		super.onResume();

		Log.e("onResume: VelvitiaFragment", "Called");

		// Re-tinted on each resume, so the button takes whatever theme color is current at that
		// time.
		fabShare.setBackgroundTintList(ColorStateList.valueOf(ColorManager.getColor(Tags.CurrentTheme_NavBarColor)));
	}

}
