package com.dortalin.lorvador.droid.base.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

/**
 * Screen size and density, and the app's version. with(Context) must run first (BaseApp does it);
 * the screen values are read when asked, so they follow rotation.
 */
public class AppConfig {

    private static Context sContext;

    public static void with(Context context) {
        sContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    private static DisplayMetrics metrics() {
        if (sContext == null) {
            throw new IllegalStateException("AppConfig.with(Context) has not been called");
        }
        return sContext.getResources().getDisplayMetrics();
    }

    /**
     * Pixels per dp, e.g. 2.0 on an xhdpi screen.
     */
    public static float deviceDensity() {
        return metrics().density;
    }

    public static int deviceWidth() {
        return metrics().widthPixels;
    }

    public static int deviceHeight() {
        return metrics().heightPixels;
    }

    /**
     * dp to px, rounded to the nearest pixel.
     */
    public static int dip2px(float dpValue) {
        return (int) (dpValue * deviceDensity() + 0.5f);
    }

    /**
     * Height of the status bar in px, 0 when the system does not say.
     */
    public static int getStatusHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * versionCode of this app, 0 when it cannot be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * versionName of this app, "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
