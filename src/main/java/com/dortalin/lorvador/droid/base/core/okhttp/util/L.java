package com.dortalin.lorvador.droid.base.core.okhttp.util;

import android.util.Log;

/**
 * Debug log of the okhttp wrapper, under the tag "OkHttpTool".
 */
public class L {

    private static final String TAG = "OkHttpTool";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
