package com.android.mileslife.xutil.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Bitmaps kept in ACache under a key (as PNG), so ACache.remove(key) drops them too.
 */
public class PalCache {

    private PalCache() {
    }

    /**
     * Keeps the bitmap without time limit. A null bitmap removes the key.
     */
    public static void save(Context context, String key, Bitmap bitmap) {
        ACache cache = ACache.init(context);
        if (bitmap == null) {
            cache.remove(key);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        cache.put(key, out.toByteArray(), -1);
    }

    /**
     * The bitmap under key, or null when there is none or it cannot be decoded.
     */
    public static Bitmap getBitmap(Context context, String key) {
        byte[] data = ACache.init(context).getAsBinary(key);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
