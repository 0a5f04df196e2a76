package com.velvitia.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.codesgood.views.JustifiedTextView;
import com.velvitia.R;
import com.velvitia.activity.BaseActivity;
import com.velvitia.activity.MainActivity;
import com.velvitia.adapter.DailyHadithListAdapter;
import com.velvitia.model.Hadith;
import com.velvitia.utils.Animation.Animator;
import com.velvitia.utils.Keys;
import com.velvitia.utils.Localization;
import com.velvitia.utils.PushWoosh.PushWooshSender;
import com.velvitia.utils.RandomUtils;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;
import com.velvitia.utils.parser.GettingDataResult;
import com.velvitia.utils.parser.GettingData_Caching;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists daily hadith fetched from the server, with pull-to-refresh and MoPub native ads placed by
 * server positioning. Each response is cached in BaseActivity.dataCache under its request URL.
 */
public class DailyHadithFragment extends Fragment
    implements SwipeRefreshLayout.OnRefreshListener, GettingDataResult {

    private View view;
    private ListView listView;
    private FrameLayout rootView;
    private SwipeRefreshLayout swipeRefreshLayout; // Used to enable pulling down to reload the ListView.
    private ProgressBar progressBar;
    private LinearLayout noConnectionLayout;
    private ImageView imgWeb;

    private List<Hadith> ahadeethList = new ArrayList<>();
    private DailyHadithListAdapter adapter;
    private String url = "";
    private final int AhadeethNum = 30;

    private boolean isDebugging = false;
    private MoPubAdAdapter myMoPubAdapter = null; // MoPub Native Ads.

    public DailyHadithFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.listview_pull_to_refresh, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views must be bound before the swipe and theme setup, since both dereference them.
        bindViews();
        setupSwipeToRefreshView();
        updatePageTheme();
        Animator.animateProgressBar(progressBar);
        // The first load passes the progress bar. Later reloads pass null and rely on the swipe
        // indicator instead.
        getAhadeethData(progressBar, false);
    }

    private void bindViews() {
        listView = (ListView) view.findViewById(R.id.listView);
        noConnectionLayout = (LinearLayout) view.findViewById(R.id.noConnectionLayout);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        rootView = (FrameLayout) view.findViewById(R.id.rootView);
        imgWeb = (ImageView) view.findViewById(R.id.imgWeb);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
    }

    private void updatePageTheme() {
        rootView.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_BKG_Color));

        ColorManager.colorize(imgWeb.getDrawable(), Tags.CurrentTheme_Icon_Color);
        ColorManager.colorize(progressBar.getIndeterminateDrawable(), Tags.CurrentTheme_Icon_Color);

        // Set the color of the indicator of
        // the pull to refresh process.
        int indicatorColor = ColorManager.getColor(Tags.CurrentTheme_NavBarColor);
        swipeRefreshLayout.setColorSchemeColors(indicatorColor, indicatorColor,
                indicatorColor, indicatorColor);
    }

    private void setupSwipeToRefreshView() {
        try {
            // To enable pull to refresh operation.
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setDistanceToTriggerSync(20);
            swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        } catch (Exception e) {e.printStackTrace();}
    }

    private void getAhadeethData(ProgressBar progressBar, boolean refresh) {

        // The URL is also the cache key. For day 5 and month 3 it ends in
        // "to=5-3&lang=<language>&limit=30", so a new day or language gives a new key and a cache
        // miss.
        url = getResources().getString(R.string.HadithOTD_BASE_URL);

        // to
        url += "to=" + RandomUtils.getCurrentDayOfTheMonth() +
                "-" + RandomUtils.getCurrentMonth();

        // Language
        url += ("&lang=" + Localization.getCurrentLanguageName(getActivity()));

        // Limit the number of Ahadeeth to be returned from the server.
        url += ("&limit=" + AhadeethNum);

        // Try getting cached data.
        String data = BaseActivity.dataCache.getString(url, "");

        if (isDebugging) {
            Log.e("getAhadeethData", "data: " + data);
            Log.e("getAhadeethData", "data isEmpty: " + data.isEmpty());
        }

        // If no cached data found or a refresh is requested, get data from the internet
        if (data.isEmpty() || refresh == true) {
            // Request code 0 must match the case handled in getData. Any other code is ignored
            // there.
            new GettingData_Caching(getActivity(), progressBar, url, this, 0)
                    .execute();
        } else {
            // If cached data found
            parseAndDisplayData(data);
        }
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        getAhadeethData(null, true);
    }

    @Override
    public void getData(int requestCode, boolean resultFlag, String data) {
        switch (requestCode) {
            case 0 : // Daily ahadith data.
                if (resultFlag == true) {
                    // Check if data returned successfully.
                    if ((data != null && !data.isEmpty())) {
                        onRequestSuccess(data);
                    } else {onRequestFail(data);}

                } else {onRequestFail(data);}
                break;
        }
    }

    private void onRequestSuccess(String data) {
        // Check if the user is in the reminder tab.
        // Then send a pushwoosh notification.
        if (MainActivity.viewPager.getCurrentItem() == 4) {
            PushWooshSender.sendReminderWoosh(getActivity());
        }

        // Clear any old entries from the cache, then.
        // Cache the new entries.
        BaseActivity.dataCache.edit().clear().apply();
        BaseActivity.dataCache.edit().putString(url, data).apply();

        parseAndDisplayData(data);
    }

    private void onRequestFail(String data) {
        // Check if the data returned is empty and the adapter is null or empty.
        // Then display the noConnectionLayout in the fragment.
        if (!(data != null &&
                !data.isEmpty()) &&
                (adapter == null || adapter.getCount() == 0)) {
            noConnectionLayout.setVisibility(View.VISIBLE);
        }

        // Check if there is a refreshing is in progress.
        // Then stop that process.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void parseAndDisplayData(String data) {
        try {
            // ahadeethList is cleared and refilled in place rather than replaced. If parsing
            // throws partway, the list shows only the items parsed so far, and is handled as a
            // failed request.
            ahadeethList.clear();
            progressBar.setVisibility(View.GONE);
            noConnectionLayout.setVisibility(View.GONE);

            // Create JSONArray and fill it with all the elements in the data string.
            JSONArray dataArray = new JSONArray(data);

            if (isDebugging) {Log.e("parseAndDisplayData", "dataArray size = " + dataArray.length());}

            // An empty array from the server or the cache is shown the same way as a failed
            // connection, and the list shown is told that it is empty now.
            if (dataArray.length() == 0) {
                noConnectionLayout.setVisibility(View.VISIBLE);
                if (myMoPubAdapter != null) {myMoPubAdapter.notifyDataSetChanged();}
            } else {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject object = dataArray.getJSONObject(i);

                    Hadith hadith = new Hadith();

                    // Every object must carry all six keys. A missing key throws and aborts the
                    // rest of the parse.
                    hadith.setId(object.getInt("id"));
                    hadith.setTitle(object.getString("title"));
                    hadith.setContent(object.getString("content"));
                    hadith.setImage(object.getString("image"));
                    hadith.setPublishDay(object.getString("publish_day"));
                    hadith.setPublishMonth(object.getString("publish_month"));

                    ahadeethList.add(hadith);
                }

                adapter = new DailyHadithListAdapter(getActivity(), ahadeethList, DailyHadithFragment.this);
                // A true value here means a pull-to-refresh is under way, which lets the existing
                // ad wrapper be reused instead of rebuilt.
                setupListViewWithMoPubAds(swipeRefreshLayout.isRefreshing());
            }

            // Check if a refresh is still in progress.
            // If it is then mark it as not refreshing.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (myMoPubAdapter != null) {myMoPubAdapter.notifyDataSetChanged();}
            onRequestFail(null);
        }
    }

    private void setupListViewWithMoPubAds(boolean isListRefreshing) {
       // A new ad wrapper is built on the first display or on any non-refresh reload. During a
       // refresh with an existing wrapper, it is only told that the data changed.
       if (!isListRefreshing || myMoPubAdapter == null) {
           // Create MoPub Ad Summary.
           ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_layout_daily_reminder)
                   .mainImageId(R.id.native_ad_main_image)
                   .iconImageId(R.id.native_ad_icon_image)
                   .titleId(R.id.native_ad_title)
                   .textId(R.id.native_ad_text)
                   .callToActionId(R.id.native_ad_Call_To_Action)
                   .privacyInformationIconImageId(R.id.native_ad_privacy_information_icon_image)
                   .build();

           // Create MoPub Content Stream Ad.
           final MoPubNativeAdPositioning.MoPubServerPositioning adPositioning = MoPubNativeAdPositioning.serverPositioning();

           MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
           // The wrapper that this one replaces is released first.
           if (myMoPubAdapter != null) {myMoPubAdapter.destroy();}
           myMoPubAdapter = new MoPubAdAdapter(getActivity(), adapter, adPositioning);
           myMoPubAdapter.registerAdRenderer(adRenderer);
           listView.setAdapter(myMoPubAdapter);
       } else {
           myMoPubAdapter.notifyDataSetChanged();
       }
    }

    // Create View to be used to create the HadithImage that will be shared.
    private View setHadithShareImgData(Hadith hadithData) {
        // Returns null if inflating or filling the layout throws. shareImage checks for null
        // before drawing the bitmap.
        View shareImgLayout = null;

        try {
            shareImgLayout =
                    LayoutInflater.from(getActivity()).inflate(R.layout.layout_share_hadith_image,
                            null);

            ImageView imgView = (ImageView)
                    shareImgLayout.findViewById(R.id.imgView);
            TextView title = (TextView)
                    shareImgLayout.findViewById(R.id.title);
            JustifiedTextView content = (JustifiedTextView)
                    shareImgLayout.findViewById(R.id.content);

            Picasso.with(getActivity()).load(hadithData.getImage()).into(imgView);
            title.setText(hadithData.getTitle().trim());
            content.setText(hadithData.getContent().trim() + "\n");

        } catch (Exception e) {e.printStackTrace();}

        return shareImgLayout;
    }

    // Share the hadith as an image.
    public void shareImage(Hadith hadithData) {
        View shareImgLayout = setHadithShareImgData(hadithData);

        if (shareImgLayout != null) {
            Bitmap bitmap = RandomUtils.getViewBitmap(shareImgLayout, listView);
            RandomUtils.shareImage(getActivity(), bitmap);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Save the current scroll state.
        ((MainActivity) getActivity()).indexListView_ScrollState = listView.onSaveInstanceState();
    }

    @Override
    public void onResume() {
        if (myMoPubAdapter != null) {
            myMoPubAdapter.loadAds(Keys.Reminder_Tab_Native_AD_ID);
        }

        super.onResume();
        Log.e("DailyHadithFragment", "onResume(): Called");

        updatePageTheme();

        // Reloads only when a list was already displayed. With refresh false, this reuses the
        // cached response unless the cache entry is missing.
        if (adapter != null && ahadeethList.size() != 0) {
            getAhadeethData(null, false);
        }

        // The scroll state is restored after the reload so the position applies to the current
        // rows.
        if (((MainActivity) getActivity()).indexListView_ScrollState != null) {
            listView.onRestoreInstanceState(((MainActivity) getActivity()).indexListView_ScrollState);
        }

        // Ad refresh runs after loadAds and the data reload, once the list is in its current
        // state.
        if (myMoPubAdapter != null) {
            myMoPubAdapter.refreshAds(listView, Keys.Reminder_Tab_Native_AD_ID);
        }
    }

    @Override
    public void onDestroy() {
        if (myMoPubAdapter != null) {
            myMoPubAdapter.destroy();
        }

        super.onDestroy();
    }
}
