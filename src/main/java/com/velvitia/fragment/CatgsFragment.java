/*
 * Shows one category's contents in a RecyclerView, as either a list of its sub-categories with
 * native ads mixed in or the item list of a single sub-category. onActivityCreated calls
 * readInitialData, which fills the shared fields (ids, language, title, merge flag, icon name),
 * and then setupRecyclerView, which reads them to choose the path and build the adapter. onResume
 * loads ads, re-applies the theme background and refreshes whichever adapter exists. onDestroy
 * releases the ad wrapper.
 */
package com.velvitia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvitia.R;
import com.velvitia.activity.MainActivity;
import com.velvitia.activity.SubCatgsActivity;
import com.velvitia.adapter.CatgsRecyclerAdapter;
import com.velvitia.adapter.ItemsRecyclerAdapter;
import com.velvitia.model.Category;
import com.velvitia.model.Item;
import com.velvitia.utils.Keys;
import com.velvitia.utils.Localization;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.List;

public class CatgsFragment extends Fragment {
    /**
     * Only one of the two adapters is built, depending on the path taken in setupRecyclerView;
     * onResume notifies whichever one is non-null.
     */
    public CatgsRecyclerAdapter catgsAdapter;
    public ItemsRecyclerAdapter itemsAdapter;

    /**
     * Passed into the database query, and the field is replaced by the list the query returns.
     */
    public List<Category> catgsList = new ArrayList<>();
    public List<Item> catgItems = new ArrayList<>();

    private View view;
    private RecyclerView recyclerview;
    private String langTag;
    /**
     * A first-level category id, or the sub-category id itself when displayOnlySub is set.
     */
    private int catgID = 0;
    private String catgTitle = "";
    private boolean displayOnlySub = false;
    private int merge_virtue_with_invocations;
    private String rootCatg_IconName = "";
    private int rootCatgID = 0;

    private MoPubRecyclerAdapter myMoPubAdapter = null; // MoPub Native Ads.

    public CatgsFragment() {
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
        view = inflater.inflate(R.layout.recycler_view, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order matters: setupRecyclerView reads the fields that readInitialData sets.
        readInitialData();
        setupRecyclerView();
    }

    /**
     * Fills the fields from one of two sources. When displayOnlySub is false, the first-level
     * category is looked up by language and id. When it is true, the title is taken from
     * SubCatgsActivity's title view and the merge flag and icon from the arguments. Any exception
     * is caught, which leaves the defaults in place (id 0, empty title).
     */
    private void readInitialData() {
        try {
            Bundle args = this.getArguments();
            catgID = args.getInt(Tags.CatgID, 0);
            rootCatgID = args.getInt(Tags.rootCatgID, 0);
            langTag = Localization.getCurrentLanguageName(getContext());

            displayOnlySub = args.getBoolean(Tags.displayOnlySub, false);

            if (!displayOnlySub) {
                Category mainCatg =
                        MainActivity.database.getFirstLevelCategory(langTag, catgID);

                catgTitle = mainCatg.getCatgTitle();
                merge_virtue_with_invocations = mainCatg.getMerge_virtue_with_invocations();
                rootCatg_IconName = mainCatg.getCatgIconName().toLowerCase();
            } else {
                // Reads a static view of SubCatgsActivity, so that activity's title view must
                // already be set up.
                catgTitle = SubCatgsActivity.viewTitle.getText().toString();
                merge_virtue_with_invocations = args.getInt(Tags.Merge);
                rootCatg_IconName = args.getString(Tags.CatgIcon);
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Three outcomes when displayOnlySub is false. With one sub-category, its items are shown
     * directly under its own icon. With two or more, the category adapter is wrapped with ads.
     * With none, no adapter is set and the list stays empty.
     */
    private void setupRecyclerView() {
        try {
            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
            recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerview.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_BKG_Color));

            if (displayOnlySub == true) {
                displaySubItems(catgID);
            } else {
                // get the second level categories under the tapped category
                catgsList = MainActivity.database.getSecondLevelCatgs(catgsList, langTag, catgID);

                if (catgsList.size() == 1) {
                    int subCatgID = catgsList.get(0).getCatgID();
                    // This replaces the root icon, so the items adapter gets the single
                    // sub-category's icon.
                    rootCatg_IconName = catgsList.get(0).getCatgIconName().toLowerCase();
                    displaySubItems(subCatgID);
                } else if (catgsList.size() > 1) {
                    catgsAdapter = new CatgsRecyclerAdapter(getActivity(), catgsList, CatgsFragment.this, catgTitle, merge_virtue_with_invocations, rootCatgID);

                    setupRecyclerWithMoPubAds();
                }
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    // Setup the RecyclerView with MoPub Native Ads.
    private void setupRecyclerWithMoPubAds() {
        // Maps the native ad layout's view ids to the parts of the ad that MoPub renders.
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_layout_main)
                .mainImageId(R.id.native_ad_main_image)
                .iconImageId(R.id.native_ad_icon_image)
                .titleId(R.id.native_ad_title)
                .textId(R.id.native_ad_text)
                .callToActionId(R.id.native_ad_Call_To_Action)
                .privacyInformationIconImageId(R.id.native_ad_privacy_information_icon_image)
                .build();

        // Only the multi-category list gets native ads. The single-subcategory and sub-only paths
        // set itemsAdapter directly and leave myMoPubAdapter null. A wrapper from an earlier
        // setup of the view is released first.
        if (myMoPubAdapter != null) {myMoPubAdapter.destroy();}
        // The RecyclerView is given this wrapper rather than catgsAdapter, so ad rows are placed
        // among the category rows.
        myMoPubAdapter = new MoPubRecyclerAdapter(getActivity(), catgsAdapter);
        MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        myMoPubAdapter.registerAdRenderer(adRenderer);
        recyclerview.setAdapter(myMoPubAdapter);
    }

    /**
     * Loads the items of the given id for the current language and sets them directly with no ad
     * wrapper. The items adapter receives the title, merge flag, root id and icon name read
     * earlier.
     */
    private void displaySubItems(int subCatgID) {
        catgItems = MainActivity.database.getCatgItems(catgItems, langTag, subCatgID);
        itemsAdapter = new ItemsRecyclerAdapter(getActivity(), catgItems, CatgsFragment.this, catgTitle, merge_virtue_with_invocations, rootCatgID, rootCatg_IconName);
        recyclerview.setAdapter(itemsAdapter);
    }

    @Override
    public void onResume() {
        // Ads are only requested when the multi-category path built a wrapper.
        if (myMoPubAdapter != null) {
            myMoPubAdapter.loadAds(Keys.Hisnii_Tab_Native_AD_ID);
        }

        super.onResume();
        Log.e("onResume: CatgsFragment", "Called");

        try {
            // Reads the current theme colour again, and the notify calls rebind the rows.
            if (recyclerview != null) {recyclerview.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_BKG_Color));}
            if (catgsAdapter != null) {catgsAdapter.notifyDataSetChanged();}
            if (itemsAdapter != null) {itemsAdapter.notifyDataSetChanged();}
        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public void onDestroy() {
        // The ad wrapper is released before the fragment's own teardown.
        if (myMoPubAdapter != null) {
            myMoPubAdapter.destroy();
        }

        super.onDestroy();
    }
}
