/*
 * Turns a push message saved in shared preferences into navigation.
 * open_screen_requestedBy_pushMessage reads the stored JSON, clears it and takes its "userdata"
 * object, and getMsgType picks a type from the keys that object holds. The switch then opens
 * AzkarActivity (openInvocationForCategory) or SubCatgsActivity (openCategorySubs), calls a static
 * MainActivity opener, opens the virtues details screen, or switches a tab of the given ViewPager.
 * Titles, parents and icons come from the HisniiDB made in the constructor, and the merge flag
 * comes from MainActivity.rootCatgs, so that list should be filled before a message is handled. An
 * exception during parsing or lookup is printed, and no screen opens.
 */
package com.velvitia.utils.PushWoosh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.velvitia.R;
import com.velvitia.activity.AzkarActivity;
import com.velvitia.activity.MainActivity;
import com.velvitia.activity.SubCatgsActivity;
import com.velvitia.database.HisniiDB;
import com.velvitia.model.Category;
import com.velvitia.utils.Localization;
import com.velvitia.utils.RandomUtils;
import com.velvitia.utils.Tags;

import org.json.JSONObject;

public class PushWooshHandler {
    private Context context;
    private HisniiDB database;

    public PushWooshHandler(Context context) {
        this.context = context;
        database = new HisniiDB(context);
    }

    /**
     * The key is cleared only once the whole string parses as JSON. Text that fails at new
     * JSONObject stays stored and is tried again on the next call. A message that parses is
     * consumed even if a later step throws, such as a missing "userdata" or a bad id.
     */
    public void open_screen_requestedBy_pushMessage(SharedPreferences sharedPrefs, final ViewPager tabsViewPager) {
        String pushMessage = sharedPrefs.getString(Tags.PushWooshMsg, "");
        Log.e("open_screen_requested", "pushMessage: " + pushMessage);

        if (!pushMessage.isEmpty()) {
            try {
                JSONObject msgObj = new JSONObject(pushMessage);
                sharedPrefs.edit().putString(Tags.PushWooshMsg, "").apply();

                JSONObject msgUserData = msgObj.getJSONObject("userdata");
                String msgString = msgUserData.toString();
                Log.e("msgString", "" + msgString);

                // Type 0, given when no known key appears, matches no case, so nothing opens.
                int msgType = getMsgType(msgString);
                int zekrID, catgID;
                switch (msgType) {
                    case 1:
                        zekrID = msgUserData.getInt("invocation_id");
                        catgID = msgUserData.getInt("category_id");
                        openInvocationForCategory(catgID, zekrID, false);
                        break;

                    case 2:
                        catgID = msgUserData.getInt("category_id");
                        // A category with children shows its subcategory list. A leaf category
                        // opens all its invocations, so the 0 passed as zekrID is never used.
                        if (database.catgHasChildrens(catgID)) {
                            openCategorySubs(catgID);
                        } else {
                            openInvocationForCategory(catgID, 0, true);
                        }

                        break;

                    case 3:
                        zekrID = msgUserData.getInt("invocation_id");
                        // Only the invocation id is sent, so its parent category is looked up
                        // before the invocation is opened.
                        catgID = database.getZekrParentCatgID(zekrID);
                        openInvocationForCategory(catgID, zekrID, false);
                        break;

                    case 4:
                        int open_setting = msgUserData.getInt("open_setting");
                        if (open_setting == 1) {
                            MainActivity.openSettings();
                        }
                        break;

                    case 5:
                        int open_virtues = msgUserData.getInt("open_virtues");
                        if (open_virtues == 1) {
                            String virtue = RandomUtils.readLocalizedFileFromAssets(context, "html/virtues_", ".html");
                            RandomUtils.openDetailsScreen(context, context.getResources().getString(R.string.nav_item_4),
                                    virtue, true);
                        }
                        break;

                    case 6:
                        // The "open_main" value is used directly as the tab index, and passing
                        // false switches tabs without the scroll animation.
                        final int tabPos = msgUserData.getInt("open_main");
                        //Switch to the requested tab after a short delay
                        tabsViewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tabsViewPager.setCurrentItem(tabPos, false);
                            }
                        }, 100);
                        break;

                    case 7:
                        int open_search = msgUserData.getInt("open_search");
                        if (open_search == 1) {
                            MainActivity.openSearch();
                        }
                        break;

                    case 8:
                        int open_favorite = msgUserData.getInt("open_favorite");
                        if (open_favorite == 1) {
                            MainActivity.openFavorites();
                        }
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("open_screen_requested", "pushMessage is Empty ");
        }
    }

    /**
     * Types come from substring tests on the whole JSON text, tried in this order. A message with
     * both ids is type 1, not 2 or 3, and {"category_id":4} gives 2. A key name that appears
     * inside some value also counts as present.
     */
    private int getMsgType(String msgString) {
        int type = 0;

        if (msgString.contains("category_id") && msgString.contains("invocation_id")) {
            type = 1;

        } else if (msgString.contains("category_id")) {
            type = 2;

        } else if (msgString.contains("invocation_id")) {
            type = 3;

        } else if (msgString.contains("open_setting")) {
            type = 4;

        } else if (msgString.contains("open_virtues")) {
            type = 5;

        } else if (msgString.contains("open_main")) {
            type = 6;

        } else if (msgString.contains("open_search")) {
            type = 7;

        } else if (msgString.contains("open_favorite")) {
            type = 8;
        }

        Log.e("PushMessage", "type: " + type);
        return type;
    }

    /**
     * The view title is the title of the category's parent, and the root is the parent of that
     * parent. For example, category 31 under 12 under 200 gives rootCatgID 200. Merge stays 0 if
     * no entry of MainActivity.rootCatgs has that id, and the loop does not break, so the last
     * match wins.
     */
    private void openInvocationForCategory(int catgID, int zekrID, boolean openAllInvocations) {
        try {
            Category catg = new Category();
            catg.setCatgID(catgID);
            String langTag = Localization.getCurrentLanguageName(context);
            Category catgWithTitleAndIcon = database.getCatgTitle_And_ParentCatgIcon(langTag, catg);
            String parentCatgTitle = database.getCatgTitleByID(langTag, catgWithTitleAndIcon.getParentID());
            int rootCatgID = database.getCatgParentID(catgWithTitleAndIcon.getParentID());

            int merge_virtue_with_invocations = 0;
            for (int i = 0; i < MainActivity.rootCatgs.size(); i++) {
                Category rootCatg = MainActivity.rootCatgs.get(i);
                if (rootCatg.getCatgID() == rootCatgID) {
                    merge_virtue_with_invocations = rootCatg.getMerge_virtue_with_invocations();
                }
            }

            Intent azkar = new Intent(context, AzkarActivity.class);
            azkar.putExtra(Tags.ComingFrom_Favorites, false);
            azkar.putExtra(Tags.ViewTitle, parentCatgTitle);
            azkar.putExtra(Tags.CatgID, catgID);
            azkar.putExtra(Tags.CatgTitle, catgWithTitleAndIcon.getCatgTitle());
            azkar.putExtra(Tags.Merge, merge_virtue_with_invocations);
            azkar.putExtra(Tags.rootCatgID, rootCatgID);
            azkar.putExtra(Tags.CatgIcon, catgWithTitleAndIcon.getCatgIconName());
            // A single invocation is opened as if from a search result, with its ZekrID. When
            // openAllInvocations is true, neither extra is set.
            if (!openAllInvocations) {
                azkar.putExtra(Tags.ComingFrom_SearchResult, true);
                azkar.putExtra(Tags.ZekrID, zekrID);
            }
            context.startActivity(azkar);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no try here, so an exception goes to the catch in
     * open_screen_requestedBy_pushMessage.
     */
    private void openCategorySubs(int catgID) {
        String langTag = Localization.getCurrentLanguageName(context);
        String catgTitle = database.getCatgTitleByID(langTag, catgID);
        int parentCatgID = database.getCatgParentID(catgID);
        // The root is the grandparent, as in openInvocationForCategory, or the parent when the
        // parent is itself a root.
        int rootCatgID = database.getCatgParentID(parentCatgID);
        // For example, category 12 whose parent 200 has a parent id of 0 gets root 200.
        if (rootCatgID == 0) rootCatgID = parentCatgID;
        int merge_virtue_with_invocations = 0;
        for (int i = 0; i < MainActivity.rootCatgs.size(); i++) {
            Category rootCatg = MainActivity.rootCatgs.get(i);
            if (rootCatg.getCatgID() == rootCatgID) {
                merge_virtue_with_invocations = rootCatg.getMerge_virtue_with_invocations();
            }
        }

        String catgIconName = database.getMainCatgIconNameByID(catgID);
        String mainCatgDescription = database.getMainCatgDescription(langTag, catgID);

        Intent subCatgs = new Intent(context, SubCatgsActivity.class);
        subCatgs.putExtra(Tags.ViewTitle, catgTitle);
        subCatgs.putExtra(Tags.CatgID, catgID);
        subCatgs.putExtra(Tags.CatgTitle, catgTitle);
        subCatgs.putExtra(Tags.CatgIcon, catgIconName);
        subCatgs.putExtra(Tags.CatgDescription, mainCatgDescription);
        subCatgs.putExtra(Tags.rootCatgID, rootCatgID);
        subCatgs.putExtra(Tags.Merge, merge_virtue_with_invocations);
        context.startActivity(subCatgs);
    }

}
