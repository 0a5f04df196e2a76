/*
 * Shows the favorites that belong to one root category, as one tab whose host must be
 * FavoritesActivity. readInitialData filters the static FavoritesActivity.DB_All_FavoriteAzkar by
 * the tab's root category id into favoriteAzkar_InCatg. setupListView then shows either that list
 * or the no-favorites layout. A removal runs animateZekrRemoval, which slides the row out and then
 * calls deleteZekr to drop it locally and from the favorites manager. onResume rebuilds the
 * filtered list, and an idle scroll asks the activity to close opened rows.
 */
package com.velvitia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.activity.BaseActivity;
import com.velvitia.activity.FavoritesActivity;
import com.velvitia.activity.MainActivity;
import com.velvitia.adapter.FavoritesListAdapter;
import com.velvitia.model.Zekr;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends Fragment {
    /**
     * The list object is never reassigned; it is cleared and refilled both here and in onResume.
     */
    public List<Zekr> favoriteAzkar_InCatg = new ArrayList<>();
    private View view;
    private ListView listView;
    private RelativeLayout noFavsLayout;
    private TextView noFavsText;
    private ImageView imgHeart;
    public FavoritesListAdapter adapter;
    private int merge_virtue_with_invocations = 0;
    /**
     * The tab's position; the root category used for the title is at index + 1.
     */
    private int index;
    /**
     * The filter key that decides which favorites appear in this tab.
     */
    private int rootCatgID;

    public FavoritesFragment() {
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
        view = inflater.inflate(R.layout.listview_drag_drop, container, false);

        // Binding here makes noFavsText available before readInitialData sets its text in
        // onActivityCreated.
        bindViews();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        readInitialData();
        setupListView();
    }

    private void bindViews() {
        noFavsLayout = (RelativeLayout) view.findViewById(R.id.noFavsLayout);
        noFavsText = (TextView) view.findViewById(R.id.noFavsText);
        imgHeart = (ImageView) view.findViewById(R.id.imgHeart);

        // Colorize the imgHeart View.
        ColorManager.colorize(imgHeart.getDrawable(), Tags.CurrentTheme_Icon_Color);
    }

    /**
     * getArguments() must be non-null because this method has no catch. For example, index 0 reads
     * rootCatgs entry 1. Favorites whose root id matches are kept in their order in the database
     * list.
     */
    private void readInitialData() {
        Bundle args = this.getArguments();

        index = args.getInt(Tags.Index, 0);
        // The title and the merge flag come from rootCatgs at index + 1, since entry 0 is the app
        // title, so index + 1 must be a valid position.
        noFavsText.setText(getResources().getString(R.string.noFavs) + " " + MainActivity.rootCatgs.get((index + 1)).getCatgTitle());

        merge_virtue_with_invocations = MainActivity.rootCatgs.get(index + 1).getMerge_virtue_with_invocations();

        rootCatgID = args.getInt(Tags.CatgID, 0);

        // Clearing first keeps a repeat call from adding the same favorites twice.
        favoriteAzkar_InCatg.clear();
        for (int i = 0; i < FavoritesActivity.DB_All_FavoriteAzkar.size(); i++) {
            Zekr favoriteZekr = FavoritesActivity.DB_All_FavoriteAzkar.get(i);

            if (favoriteZekr.getRootCatgID() == rootCatgID) {
                favoriteAzkar_InCatg.add(favoriteZekr);
            }
        }
    }

    /**
     * The adapter is only created when the filtered list has entries. An empty tab keeps adapter
     * null, so the refresh in onResume is skipped for it.
     */
    private void setupListView() {
        listView = (ListView) view.findViewById(R.id.listView);

        if (favoriteAzkar_InCatg.size() == 0) {
            noFavsLayout.setVisibility(View.VISIBLE);
        } else {
            noFavsLayout.setVisibility(View.GONE);

            adapter = new FavoritesListAdapter(getActivity(), favoriteAzkar_InCatg, this, merge_virtue_with_invocations);
            listView.setAdapter(adapter);
        }

        // The listener is attached whether or not an adapter was set.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                Log.e("Lv.onScrollStateChanged", "Called");
                Log.e("SCROLL_STATE", "=" + scrollState);

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // -1 is passed to the activity's check and close calls; the cast requires the
                    // host to be FavoritesActivity.
                    if (((FavoritesActivity) getActivity()).shouldCloseOtherOpenedItems(-1)) {
                        ((FavoritesActivity) getActivity()).closeOtherOpenedItems(-1);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });
    }

    /**
     * position is a list position. Its row is found as a child index by subtracting the first
     * visible position; for example, position 7 with row 5 first visible gives child 2. The row
     * must be on screen for getChildAt to return it.
     */
    public void animateZekrRemoval(final Zekr zekrToRemove, final int position) {
        Animation anim = AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.slide_out_right);

        anim.setDuration(350);
        listView.getChildAt(position -
                listView.getFirstVisiblePosition()).startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The data changes only once the slide ends, so the row animates before the list
                // shrinks.
                deleteZekr(zekrToRemove, position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Removes by position and then checks, by both zekr id and parent category id, that the
     * removed entry is the expected one. Only then is the list refreshed and the empty layout
     * checked. The favorites manager removal runs either way. An exception, such as a bad
     * position, skips everything after it.
     */
    private void deleteZekr(final Zekr zekrToRemove, final int position) {
        try {
            Zekr removedZekr = favoriteAzkar_InCatg.remove(position);

            if (removedZekr.getZekrID() == zekrToRemove.getZekrID() &&
                    removedZekr.getParentCatgID() == zekrToRemove.getParentCatgID()) {
                adapter.notifyDataSetChanged();

                if (favoriteAzkar_InCatg.size() == 0) {
                    noFavsLayout.setVisibility(View.VISIBLE);
                }
            }

            boolean removed = BaseActivity.favoritesManager.removeFavorite(zekrToRemove);
            Log.e("removeFavorite()", "removed = " + removed);

            if (removed == true) {
                // On success, the static list is reloaded from the manager so other tabs filter
                // fresh data.
                FavoritesActivity.DB_All_FavoriteAzkar = BaseActivity.favoritesManager.getFavorites();
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume: FavsFragment", "Called");

        try {
            // Tabs with no adapter, which started empty, are left as they are.
            if (adapter != null) {
                // The tab's list is rebuilt on every resume, so removals made elsewhere appear.
                // The no-favorites layout shows when this tab has no favorites left.
                favoriteAzkar_InCatg.clear();

                FavoritesActivity.refreshFavoritesList();

                // When no favorites remain anywhere, the cleared local list stays empty and the
                // empty layout is shown.
                if (FavoritesActivity.DB_All_FavoriteAzkar.size() == 0) {
                    noFavsLayout.setVisibility(View.VISIBLE);
                } else {
                    for (int i = 0; i < FavoritesActivity.DB_All_FavoriteAzkar.size(); i++) {
                        Zekr favoriteZekr = FavoritesActivity.DB_All_FavoriteAzkar.get(i);
                        if (favoriteZekr.getRootCatgID() == rootCatgID) {
                            favoriteAzkar_InCatg.add(favoriteZekr);
                        }
                    }
                    noFavsLayout.setVisibility(favoriteAzkar_InCatg.size() == 0 ? View.VISIBLE : View.GONE);
                }

                // Rebinds the rows after the list is refilled.
                adapter.notifyDataSetChanged();
            }
         } catch (Exception e) {e.printStackTrace();}
    }
}
