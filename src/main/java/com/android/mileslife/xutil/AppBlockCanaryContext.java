/*
 * Supplies BlockCanary's configuration: the log path, the block threshold, notification display, a
 * fixed user id and network type, whitelisted package prefixes, and a qualifier built from the
 * app's version. Zipping reports false and upload does nothing.
 */
package com.android.mileslife.xutil;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.mileslife.App;
import com.github.moduth.blockcanary.BlockCanaryContext;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class AppBlockCanaryContext extends BlockCanaryContext {

    private static final String TAG = "AppBlockCanaryContext";

    @Override
    public String providePath() {
        return "/blockcanary/";
    }

    @Override
    public int provideBlockThreshold() {
        // Main-thread stalls of 1000 ms or more count as blocks.
        return 1000;
    }

    @Override
    public boolean displayNotification() {
        return true;
    }
    @Override
    public String provideUid() {
        return "00000000";
    }

    @Override
    public String provideNetworkType() {
        return "unknown";
    }

    @Override
    public List<String> provideWhiteList() {
        List<String> list = new LinkedList<>();
        list.add("org.chromium");
        list.add("de.robv.android.xposed");
        return list;
    }

    @Override
    public boolean zip(File[] src, File dest) {
        return false;
    }

    @Override
    public void upload(File zippedFile) {
    }

    @Override
    public String provideQualifier() {
        String qualifier = "";
        try {
            PackageInfo info = App.self.getApplicationContext().getPackageManager()
                    .getPackageInfo(App.self.getApplicationContext().getPackageName(), 0);
            // For example, versionCode 12 and versionName "1.2" give "12_1.2_YYB"; if the package
            // lookup fails, "" is returned.
            qualifier += info.versionCode + "_" + info.versionName + "_YYB";
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppBlockCanaryContext", "getQualifier exception", e);
        }
        return qualifier;
    }
}
