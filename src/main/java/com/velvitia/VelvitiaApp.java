package com.velvitia;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The Application. It sets Calligraphy's default font, which BaseActivity's context wrapper
 * applies to every inflated text view, and holds the bitmap memory cache that ImgDiskCache reads
 * before the disk.
 */
public class VelvitiaApp extends Application {

    // Sized in kilobytes: an eighth of the memory the VM may use.
    private static LruCache<String, Bitmap> mMemoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024) / 8) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };

    @Override
    public void onCreate() {
        super.onCreate();

        // The font is read once, in the language the process starts with. Layouts can still set
        // their own font through the fontPath attribute.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getResources().getString(R.string.ArabicSans_EnglishHelvetica))
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public static Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }
}
