/*
 * Keeps a user's favorite Zekr items as one JSON array string under a single key in a private
 * SharedPreferences file. Each add, remove or lookup reads the whole list with getFavorites and
 * works on that copy. When something changes, it writes the whole list back with saveFavorites, so
 * no list is held between calls. Two items count as the same when both their zekr ID and parent
 * category ID are equal.
 */
package com.velvitia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.velvitia.model.Zekr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoritesManager {

    private final String PREFS_NAME = "Favorites_File";
    private final String FAVORITES = "Favorite_Items";

    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;

    public FavoritesManager(Context context) {
        sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    //These methods are used for maintaining favorites.
    public void saveFavorites(List<Zekr> favorites) {
        // A new editor is taken on each save and kept in the field until the next one.
        editor = sharedPrefs.edit();

        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(favorites);

        editor.putString(FAVORITES, jsonFavorites);

        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a getFavorites right after sees the new list.
        editor.apply();
    }

    public boolean addFavorite(Zekr zekr) {

        boolean added = false;

        List<Zekr> favorites = getFavorites();
        if (favorites == null)
            favorites = new ArrayList<Zekr>();

        // There is no duplicate check: adding an item already stored appends a second copy, and
        // ArrayList.add returns true, so the list is saved each time.
        added = favorites.add(zekr);

        if (added) {
            saveFavorites(favorites);
        }

        return added;
    }

    public boolean removeFavorite(Zekr zekr) {

        boolean removed = false;
        ArrayList<Zekr> favorites = getFavorites();

        if (favorites != null) {
            for (int i = 0; i < favorites.size(); i++) {
                Zekr favoriteItem = favorites.get(i);
                // Matches on the ID and the parent category, as isItemInFavorites does.
                if (favoriteItem.getZekrID() == zekr.getZekrID() && favoriteItem.getParentCatgID() == zekr.getParentCatgID()) {
                    Zekr removedZekr = favorites.remove(i);
                    if (removedZekr.getZekrID() == zekr.getZekrID()) {
                        removed = true;
                    }
                }
                // Stops after the first match, so only one copy of a duplicated item is removed
                // per call.
                if (removed)
                    break;
            }
        }

        if (removed) {
            saveFavorites(favorites);
        }

        return removed;
    }

    public ArrayList<Zekr> getFavorites() {
        List<Zekr> favorites = new ArrayList<Zekr>();
        // Before the first save the key is absent and an empty list is returned.
        if (sharedPrefs.contains(FAVORITES)) {
            String jsonFavorites = sharedPrefs.getString(FAVORITES, null);
            Gson gson = new Gson();
            Zekr[] favoriteItems = gson.fromJson(jsonFavorites, Zekr[].class);

            favorites = Arrays.asList(favoriteItems);
            // Arrays.asList is fixed-size; copying into an ArrayList lets addFavorite and
            // removeFavorite change it, and makes the cast on return valid.
            favorites = new ArrayList<Zekr>(favorites);
        }

        return (ArrayList<Zekr>) favorites;
    }

    public boolean isItemInFavorites(Zekr zekr) {

        boolean isItemInFavorites = false;

        List<Zekr> favorites = getFavorites();
        for (int i = 0; i < favorites.size(); i++) {
            Zekr favoriteItem = favorites.get(i);
            if (favoriteItem.getZekrID() == zekr.getZekrID() && favoriteItem.getParentCatgID() == zekr.getParentCatgID()) {
                isItemInFavorites = true;
            }
            if (isItemInFavorites)
                break;
        }

        return isItemInFavorites;
    }

}
