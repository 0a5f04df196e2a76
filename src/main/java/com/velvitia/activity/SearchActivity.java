/*
 * Runs a search screen that queries the app database as the user types and lists the matches in
 * one RecyclerView. The selected state of the two mode buttons is the only record of whether the
 * search is by title or by content, and title mode is selected at start. Every text change or
 * keyboard search action funnels through callSearchFunction, then performSearch, then one of the
 * two search methods. The direction of the typed text picks the language tag sent to the database.
 * Each mode has its own results list and adapter, created on that mode's first search and
 * reattached to the view when the mode changes.
 */
package com.velvitia.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvitia.R;
import com.velvitia.adapter.SearchCatgsRecyclerAdapter;
import com.velvitia.adapter.SearchItemsRecyclerAdapter;
import com.velvitia.database.HisniiDB;
import com.velvitia.model.Category;
import com.velvitia.model.Item;
import com.velvitia.utils.Localization;
import com.velvitia.utils.RandomUtils;
import com.velvitia.utils.Tags;
import com.velvitia.utils.Themes.ColorManager;

import java.text.Bidi;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView viewTitle;
    private LinearLayout parentLinear;
    private EditText edtSearch;
    private TextView btn_ByTitle, btn_ByContent;
    private RecyclerView recyclerView;

    /**
     * Language name read once in onCreate; it becomes the database language tag whenever the typed
     * text is not right-to-left.
     */
    private String applangTag = "";
    public HisniiDB database;

    public SearchItemsRecyclerAdapter itemsAdapter;
    public SearchCatgsRecyclerAdapter catgsAdapter;

    /**
     * Results for each mode are kept separately. Each list is passed to its database search and
     * then replaced by what that search returns.
     */
    public List<Item> searchResults_Items = new ArrayList<>();
    public List<Category> searchResults_Catgs = new ArrayList<>();

    /**
     * Holds the tag of the most recent search and is overwritten by getDisplayLangTag on every
     * search, in either mode.
     */
    public String display_langTag = "";
    // Custom Fonts:
    public Typeface customArabicFont_Details, customArabicFont_Title, customEnglishFont;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so it runs before the base class sets up the activity.
        ColorManager.setEdgeGlowColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        bindViews();
        updatePageTheme();
        applangTag = Localization.getCurrentLanguageName(this);

        // The database is opened before setActionListeners runs, so the first text callback can
        // already query it.
        database = new HisniiDB(this);
        loadCustomFonts();
        setActionListeners();
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        RandomUtils.setupToolbar(this, toolbar);
        viewTitle = (TextView) findViewById(R.id.viewTitle);
        viewTitle.setText(getResources().getString(R.string.Search));
        parentLinear = (LinearLayout) findViewById(R.id.parentLinear);
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        btn_ByTitle = (TextView) findViewById(R.id.btn_ByTitle);
        btn_ByContent = (TextView) findViewById(R.id.btn_ByContent);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void updatePageTheme() {
        themeHandler.updateToolbarTheme(this, sharedPrefs, toolbar, getWindow());
        parentLinear.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_NavBarColor));
        recyclerView.setBackgroundColor(ColorManager.getColor(Tags.CurrentTheme_BKG_Color));

        // Starts in title mode. callSearchFunction and performSearch read this selected state to
        // pick the mode, so exactly one button should be selected at a time.
        selectButton(btn_ByTitle);
        unSelectButton(btn_ByContent);
    }

    private void loadCustomFonts() {
        // Load Fonts:
        customArabicFont_Title = Typeface.createFromAsset(getAssets(), "fonts/TheSans-Plain.otf");
        customArabicFont_Details = Typeface.createFromAsset(getAssets(), "fonts/DroidNaskh-Regular.ttf");
        customEnglishFont = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Regular.ttf");
    }

    /**
     * Selected and unselected buttons differ only in text colour; both tint their background
     * white.
     */
    private void selectButton(TextView button) {
        button.setSelected(true);
        button.setTextColor(ColorManager.getColor(Tags.CurrentTheme_Text_Highlight_Color));
        ColorManager.colorize(button.getBackground(), Color.WHITE);
    }

    private void unSelectButton(TextView button) {
        button.setSelected(false);
        button.setTextColor(Color.WHITE);
        ColorManager.colorize(button.getBackground(), Color.WHITE);
    }

    private void setActionListeners() {
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed. Any other action returns false
                // and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    new RandomUtils().hideKeyboard(SearchActivity.this);
                    callSearchFunction();
                    handled = true;
                }
                return handled;
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Searches on every edit, so deleting the last character lands in the empty-input
                // branch of callSearchFunction and clears the list.
                callSearchFunction();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Non-empty text is searched in the current mode. Empty text clears only the current mode's
     * list, and only if that mode's adapter exists, because an adapter appears only after a first
     * search.
     */
    private void callSearchFunction() {
        String keyWord = edtSearch.getText().toString();

        if (!keyWord.isEmpty()) {
            performSearch(keyWord);
        } else {
            // Empty input: clear the current results
            if (btn_ByTitle.isSelected() && itemsAdapter != null) {
                searchResults_Items.clear();
                itemsAdapter.notifyDataSetChanged();
            } else if (btn_ByContent.isSelected() && catgsAdapter != null) {
                searchResults_Catgs.clear();
                catgsAdapter.notifyDataSetChanged();
            }
        }
    }

    private void performSearch(String keyWord) {
        // Handle WRONG Direction:
        boolean isUserInputArabic = isUserInputArabic(keyWord);

        // The view may still hold the other mode's adapter after a switch over an empty box.
        if (btn_ByTitle.isSelected()) {
            // Example: the user switches to content while the box is empty, then switches back to
            // title and types. The view still holds catgsAdapter, so this argument is true and
            // searchByTitle reattaches itemsAdapter.
            searchByTitle(keyWord, isUserInputArabic, recyclerView.getAdapter() != itemsAdapter);
        } else if (btn_ByContent.isSelected()) {
            searchByContent(keyWord, isUserInputArabic, recyclerView.getAdapter() != catgsAdapter);
        }
    }

    /**
     * Bidi takes the paragraph direction from the first strongly directional character and falls
     * back to left-to-right when there is none. Text that is only digits or spaces therefore
     * counts as not Arabic.
     */
    private boolean isUserInputArabic(String keyWord) {
        boolean isUserInputArabic = true;
        Bidi bidi = new Bidi(keyWord, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
        // Base level 0 means a left-to-right paragraph. Any other level, meaning a right-to-left
        // paragraph, is treated as Arabic.
        if (bidi.getBaseLevel() == 0) {
            isUserInputArabic = false;
        }
        return isUserInputArabic;
    }

    /**
     * Returns the Arabic tag for right-to-left input and the app language otherwise. It also
     * stores the result in display_langTag and logs the choice under the caller's tag.
     */
    private String getDisplayLangTag(boolean isUserInputArabic, String LOGTAG) {
        if (isUserInputArabic) {
            Log.e(LOGTAG, "User input is Arabic");
            display_langTag = Localization.Lang_Arabic;
        } else {
            Log.e(LOGTAG, "User input is Latin");
            display_langTag = applangTag;
        }
        return display_langTag;
    }

    /**
     * Drops items whose parent ID is 0. After a removal the index steps back, so the item that
     * shifted into slot i is checked next, up to the list's current size. Any exception ends the
     * pass early and is only printed, not rethrown.
     */
    private void removeRootCatgsFromSearchResults() {
        try {
            for (int i = 0; i < searchResults_Items.size(); i++) {
                if (searchResults_Items.size() != 0) {
                    Item item = searchResults_Items.get(i);
                    if (item.getParentID() == 0) {
                        searchResults_Items.remove(searchResults_Items.indexOf(item));
                        i--;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The title search filters the returned items, then either builds the adapter or refreshes it.
     * reSetAdapter is true when the view shows the content adapter instead.
     */
    private void searchByTitle(String keyWord, boolean isUserInputArabic, boolean reSetAdapter) {
        display_langTag = getDisplayLangTag(isUserInputArabic, "searchByTitle");

        searchResults_Items = database.searchByTitle(keyWord, display_langTag, searchResults_Items);
        // Title results drop entries whose parent ID is 0. Content results get no such filter.
        removeRootCatgsFromSearchResults();
        Log.e("searchByTitle", "searchResults_Items: Size = " + searchResults_Items.size());

        // The first title search builds the adapter over the current list and attaches it. Later
        // searches only notify, and they reattach only when reSetAdapter asks for it.
        if (itemsAdapter == null) {
            itemsAdapter = new SearchItemsRecyclerAdapter(this, searchResults_Items);
            recyclerView.setAdapter(itemsAdapter);
        } else {
            if (reSetAdapter) {
                itemsAdapter.notifyDataSetChanged();
                recyclerView.setAdapter(itemsAdapter);
            } else {
                itemsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same flow as searchByTitle for categories, without removing any entries from the results.
     */
    private void searchByContent(String keyWord, boolean isUserInputArabic, boolean reSetAdapter) {
        display_langTag = getDisplayLangTag(isUserInputArabic, "searchByContent");

        searchResults_Catgs = database.searchByContent(keyWord, display_langTag, searchResults_Catgs);
        Log.e("searchByContent", "searchResults_Catgs: Size = " + searchResults_Catgs.size());
        // Assign:
        if (catgsAdapter == null) {
            catgsAdapter = new SearchCatgsRecyclerAdapter(this, searchResults_Catgs);
            recyclerView.setAdapter(catgsAdapter);
        } else {
            if (reSetAdapter) {
                catgsAdapter.notifyDataSetChanged();
                recyclerView.setAdapter(catgsAdapter);
            } else {
                catgsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click, including the two mode buttons handled
        // below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_ByTitle:
                // Tapping the selected mode does nothing. Switching reruns the current text at
                // once and reattaches this mode's adapter. With empty text the view keeps showing
                // the other mode's (cleared) adapter until the next search reattaches this one.
                if (!btn_ByTitle.isSelected()) {
                    unSelectButton(btn_ByContent);
                    selectButton(btn_ByTitle);

                    String keyWord = edtSearch.getText().toString();
                    if (!keyWord.isEmpty()) {
                        boolean isUserInputArabic = isUserInputArabic(keyWord);
                        searchByTitle(keyWord, isUserInputArabic, true);
                    }
                }
                break;

            case R.id.btn_ByContent:
                // Mirror of the title case: selects content, reruns non-empty text and forces its
                // adapter back onto the view.
                if (!btn_ByContent.isSelected()) {
                    unSelectButton(btn_ByTitle);
                    selectButton(btn_ByContent);

                    String keyWord = edtSearch.getText().toString();
                    if (!keyWord.isEmpty()) {
                        boolean isUserInputArabic = isUserInputArabic(keyWord);
                        searchByContent(keyWord, isUserInputArabic, true);
                    }
                }
                break;

        }
    }


}
