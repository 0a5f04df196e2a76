package com.velvitia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.velvitia.R;
import com.velvitia.activity.BaseActivity;
import com.velvitia.activity.DetailsActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * Small helpers shared by the screens. The static ones are called on the class; readJSONFileFromAssets,
 * getDrawableByName, createDialog and hideKeyboard are called on an instance.
 */
public class RandomUtils {

	/*************************************************************************************************************************************************************************************************************************/
	// TOOLBAR & SCREEN
	/*************************************************************************************************************************************************************************************************************************/

	/**
	 * Every layout has its own viewTitle inside the toolbar, so the action bar's default title is hidden.
	 */
	public static void setupToolbar(AppCompatActivity activity, Toolbar toolbar) {
		activity.setSupportActionBar(toolbar);
		activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	/**
	 * Returns {width, height} in pixels.
	 */
	public static int[] getScreenDimentionsInPixels(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return new int[]{metrics.widthPixels, metrics.heightPixels};
	}

	/**
	 * Takes no context, so it asks the PowerManager of the last created activity (BaseActivity.ctx).
	 */
	public static boolean isScreenOn() {
		PowerManager powerManager = (PowerManager) BaseActivity.ctx.getSystemService(Context.POWER_SERVICE);
		return powerManager.isScreenOn();
	}

	public void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	public void createDialog(Context context, String title, String message, String positiveText, String negativeText,
							 DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		// Not cancelable: the user has to pick one of the two buttons.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener)
				.setCancelable(false)
				.show();
	}

	/*************************************************************************************************************************************************************************************************************************/
	// ASSETS & RESOURCES
	/*************************************************************************************************************************************************************************************************************************/

	/**
	 * Reads a whole file from assets as UTF-8. Callers parse the result with new JSONArray(...).
	 */
	public String readJSONFileFromAssets(Context context, String assetFileName) throws IOException {
		InputStream is = context.getAssets().open(assetFileName);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1)
				bytes.write(buffer, 0, n);
		} finally {
			is.close();
		}
		return bytes.toString("UTF-8");
	}

	/**
	 * Reads assets/<prefix><lang><suffix>, lang being the current language tag, for example
	 * "text/introduction_" + "fr" + ".txt". A missing file gives an empty string.
	 */
	public static String readLocalizedFileFromAssets(Context context, String prefix, String suffix) {
		String fileName = prefix + Localization.getCurrentLanguageName(context) + suffix;
		try {
			return new RandomUtils().readJSONFileFromAssets(context, fileName);
		} catch (IOException e) {
			Log.e("readLocalizedFile", "Can't read " + fileName);
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Returns null when the app has no drawable of that name.
	 */
	public Drawable getDrawableByName(Context context, String drawableName) {
		int resID = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
		if (resID == 0)
			return null;
		return ContextCompat.getDrawable(context, resID);
	}

	/*************************************************************************************************************************************************************************************************************************/
	// SCREENS & INTENTS
	/*************************************************************************************************************************************************************************************************************************/

	public static void openDetailsScreen(Context context, String title, String content, boolean isHtml) {
		Intent details = new Intent(context, DetailsActivity.class);
		details.putExtra(Tags.ViewTitle, title);
		details.putExtra(Tags.Content, content);
		details.putExtra(Tags.ContentType, isHtml);
		context.startActivity(details);
	}

	public static void openURLInBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Opens the app's page in the store app, or on the store's web site when no store app is installed.
	 */
	public static void rateAppOnMarket(Context context) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
		} catch (android.content.ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
		}
	}

	public static void shareAppLink(Context context, String appTitle, String shareText, String sentVia) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, appTitle);
		share.putExtra(Intent.EXTRA_TEXT, shareText + "\n" + "https://play.google.com/store/apps/details?id="
				+ context.getPackageName() + "\n\n" + sentVia);
		context.startActivity(Intent.createChooser(share, appTitle));
	}

	public static void shareZekr(Context context, String text) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.app_name)));
	}

	/**
	 * Opens an e-mail composer whose body carries the app version, the device and the language, for
	 * contacting the developer. No address is filled in.
	 */
	public static void getEmailInfo(Context context) {
		String appName = context.getResources().getString(R.string.app_name);
		String info = appName;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			info += " " + packageInfo.versionName + " (" + packageInfo.versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		info += "\n" + Build.MANUFACTURER + " " + Build.MODEL
				+ "\nAndroid " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")"
				+ "\n" + Localization.getCurrentLanguageName(context);

		Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		email.putExtra(Intent.EXTRA_SUBJECT, appName);
		email.putExtra(Intent.EXTRA_TEXT, "\n\n---\n" + info);
		context.startActivity(Intent.createChooser(email, appName));
	}

	/*************************************************************************************************************************************************************************************************************************/
	// SHARE AS IMAGE
	/*************************************************************************************************************************************************************************************************************************/

	/**
	 * The layout is inflated without a parent, so it is measured here at the width of sizeReference
	 * (the pager or list it is shared from), with the height it needs, then drawn into the bitmap.
	 */
	public static Bitmap getViewBitmap(View layout, View sizeReference) {
		int width = sizeReference.getWidth();
		Bitmap bitmap = null;
		// Twice: a JustifiedTextView only sets its justified text on its first draw, and shows it on the next.
		for (int pass = 0; pass < 2; pass++) {
			layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

			bitmap = Bitmap.createBitmap(layout.getMeasuredWidth(), layout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			layout.draw(new Canvas(bitmap));
		}
		return bitmap;
	}

	/**
	 * Saves the bitmap as a PNG in the app's external cache folder, replacing the last shared one, and
	 * shares that file.
	 */
	public static void shareImage(Context context, Bitmap bitmap) {
		File imageFile = new File(context.getExternalCacheDir(), "share_image.png");
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fOut != null)
					fOut.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
		context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.app_name)));
	}

	/*************************************************************************************************************************************************************************************************************************/
	// DATE
	/*************************************************************************************************************************************************************************************************************************/

	public static int getCurrentDayOfTheMonth() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 1 for January.
	 */
	public static int getCurrentMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}
}
