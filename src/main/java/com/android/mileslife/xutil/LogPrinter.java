package com.android.mileslife.xutil;

import android.util.Log;

/**
 * The app's one log channel: every message goes to logcat under the tag "MilesLog".
 */
public class LogPrinter {

    private static final String TAG = "MilesLog";

    private LogPrinter() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * Logs the throwable with its stack trace.
     */
    public static void ex(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
