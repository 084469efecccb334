package com.android.mileslife.xutil.cache;

import java.io.File;

/**
 * File-system helpers for the app's cache folders.
 */
public class FileHelper {

    private FileHelper() {
    }

    /**
     * Deletes everything inside the folder, sub-folders included, and keeps the folder itself.
     * Returns false when something could not be deleted or the path is not a folder.
     */
    public static boolean deleteFilesInDir(String dirPath) {
        return dirPath != null && deleteFilesInDir(new File(dirPath));
    }

    public static boolean deleteFilesInDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        boolean ok = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    ok &= deleteFilesInDir(f) && f.delete();
                } else {
                    ok &= f.delete();
                }
            }
        }
        return ok;
    }
}
