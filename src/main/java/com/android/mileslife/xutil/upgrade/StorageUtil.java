package com.android.mileslife.xutil.upgrade;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where downloaded update packages go.
 */
public class StorageUtil {

    private StorageUtil() {
    }

    /**
     * The app's external cache folder when external storage is mounted and writable, else its
     * internal cache folder.
     */
    public static File getCacheDirectory(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null || (!dir.exists() && !dir.mkdirs()) || !dir.canWrite()) {
            dir = context.getCacheDir();
        }
        return dir;
    }
}
