/*
 * Checks that FavoritesManager keeps a favourite where a new instance over the same context finds
 * it, and that a favourite is matched on both zekr id and parent category.
 */
package com.velvitia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velvitia.model.Zekr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoritesManagerTest {

    private static Zekr zekr(int id, int parentCatgID) {
        Zekr zekr = new Zekr();
        zekr.setZekrID(id);
        zekr.setParentCatgID(parentCatgID);
        return zekr;
    }

    @Test
    public void keepsFindsAndRemovesAFavoriteAcrossInstances() {
        Context context = RuntimeEnvironment.getApplication();
        // Adding a new favourite returns true.
        assertTrue(new FavoritesManager(context).addFavorite(zekr(7, 10)));

        FavoritesManager other = new FavoritesManager(context);
        assertEquals(1, other.getFavorites().size());
        assertTrue(other.isItemInFavorites(zekr(7, 10)));
        // The same id under parent 12 instead of 10 counts as a different item.
        assertFalse("another category's copy is not the favourite", other.isItemInFavorites(zekr(7, 12)));

        assertTrue(other.removeFavorite(zekr(7, 10)));
        // A fresh instance no longer finds it, so the removal is stored, not only held by other.
        assertFalse(new FavoritesManager(context).isItemInFavorites(zekr(7, 10)));
        // Removing an item that is not there returns false.
        assertFalse(other.removeFavorite(zekr(7, 10)));
    }
}
