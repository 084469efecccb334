// Stand-in for the UMeng analytics SDK (com.umeng.analytics.MobclickAgent): keeps page and event calls in an
// in-memory list that tests read through recordedEvents(); nothing is sent anywhere. Not the real SDK.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private static final List<String> EVENTS = new ArrayList<>();
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void onResume(Context context) {
        record("resume", context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("pause", context.getClass().getName());
    }

    public static void onPageStart(String pageName) {
        record("pageStart", pageName);
    }

    public static void onPageEnd(String pageName) {
        record("pageEnd", pageName);
    }

    public static void onEvent(Context context, String eventId) {
        record("event", eventId);
    }

    /**
     * Every call so far, oldest first, as "kind:name" (for example "pageStart:MainPage" or
     * "event:share_click"). Returns a copy.
     */
    public static List<String> recordedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    private static void record(String kind, String name) {
        String entry = kind + ":" + name;
        synchronized (EVENTS) {
            EVENTS.add(entry);
        }
        if (debugMode) {
            Log.d(TAG, entry);
        }
    }
}
