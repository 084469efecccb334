// Stand-in for the Baidu Map SDK (com.baidu.mapapi): keeps the application context the SDK services work with; not the real SDK.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static volatile Context appContext;

    private SDKInitializer() {}

    /** Hands the SDK the application context; the search services (GeoCoder) need it. */
    public static void initialize(Context context) {
        if (context == null) throw new IllegalArgumentException("BDMapSDKException: context can not be null");
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The context given to {@link #initialize}, or null before it was called. */
    public static Context getContext() {
        return appContext;
    }
}
