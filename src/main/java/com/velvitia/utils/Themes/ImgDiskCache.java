/*
 * Saves bitmaps under a file name and reads them back through a two-level lookup. The write path
 * compresses a bitmap into the app files directory. The read path tries the VelvitiaApp memory
 * cache, keyed by the same file name; on a miss it decodes the file and adds the result to that
 * cache. Writes do not touch the memory cache.
 */
package com.velvitia.utils.Themes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.velvitia.VelvitiaApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Stores bitmaps as PNG files in the app's private files directory. Reads check the in-memory
 * cache in VelvitiaApp before going to disk.
 */
public class ImgDiskCache {


    /**
     * Any existing file of that name is deleted first, so the file holds only the new image.
     * Errors are printed, not thrown, so the caller gets no sign of a failed write.
     */
    public static void cacheImageOnDisk(Context context, Bitmap mBitmap, String fileName_WithExtention) {

        File fileDir = context.getFilesDir();
        File imageFile = new File(fileDir, fileName_WithExtention);
        if ( imageFile.exists() ) {
            imageFile.delete();
            imageFile = new File(fileDir, fileName_WithExtention);
        }

        FileOutputStream fOut = null;

        try {
            fOut = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

            Log.e("cacheImageOnDisk", fileName_WithExtention + " Image Cached on Disk");

        } catch ( Exception e ) {
            e.printStackTrace();
        } finally {
            // Flushing and closing in finally releases the file even when compress throws.
            try {
                if ( fOut != null ) {
                    fOut.flush();
                    fOut.close();
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
    }


    public static Bitmap readImageFromDiskOrMemory(Context context, String fileName_WithExtention) {

        Bitmap bitmap = VelvitiaApp.getBitmapFromMemCache(fileName_WithExtention);

        if ( bitmap == null ) {

            Log.e("readImageFromDisk", "No Memory Cache: " + fileName_WithExtention);

            File fileDir = context.getFilesDir();
            File imageFile = new File(fileDir, fileName_WithExtention);
            FileInputStream streamIn = null;
            try {
                streamIn = new FileInputStream(imageFile);
                // A missing file throws FileNotFoundException before the cache insert; it is
                // caught and the method returns null.
                bitmap = BitmapFactory.decodeStream(streamIn);
                Log.e("readImageFromDisk", "Fetched From Disk: " + fileName_WithExtention);
                VelvitiaApp.addBitmapToMemoryCache(fileName_WithExtention, bitmap);
            } catch ( Exception e ) {
                e.printStackTrace();
            } finally {
                try {
                    if ( streamIn != null ) {
                        streamIn.close();
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.e("readImageFromDisk", "Fetched From Memory: " + fileName_WithExtention);
        }

        return bitmap;
    }
}
