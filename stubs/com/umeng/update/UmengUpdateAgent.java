// Stand-in for the UMeng update SDK (com.umeng.update.UmengUpdateAgent): the UMeng update service is gone, so
// every check answers "no update" (or "no Wi-Fi" when checks are limited to Wi-Fi) to the listener on the main
// thread. Not the real SDK.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static final int STATUS_NO_UPDATE = 1;
    private static final int STATUS_NO_WIFI = 2;

    private static boolean updateOnlyWifi = true;
    private static boolean updateAutoPopup = true;
    private static UmengUpdateListener updateListener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    /**
     * With an update found, the real SDK shows its dialog by itself. No update is ever found here, so
     * the flag is only kept.
     */
    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /**
     * Checks for an update. The answer comes later on the main thread, to the listener set by then.
     */
    public static void update(Context context) {
        boolean wifi = isOnWifi(context.getApplicationContext());
        report(updateOnlyWifi && !wifi ? STATUS_NO_WIFI : STATUS_NO_UPDATE);
    }

    /**
     * Checks for an update whatever the network.
     */
    public static void forceUpdate(Context context) {
        report(STATUS_NO_UPDATE);
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        if (response == null || !response.hasUpdate) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(response.version)
                .setMessage(response.updateLog)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static void report(final int status) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UmengUpdateListener listener = updateListener;
                if (listener != null) {
                    UpdateResponse response = new UpdateResponse();
                    response.hasUpdate = false;
                    listener.onUpdateReturned(status, response);
                }
            }
        });
    }

    private static boolean isOnWifi(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (SecurityException e) {
            return false;
        }
    }
}
