// Stand-in for the CMB Life payment SDK (com.cmbchina.ccd.sdk.CmblifeSDK): the CMB Life app is not on this machine,
// so startCmblife opens nothing and only remembers the request; the next handleCallBack (called by the app when its
// screen is shown again) reports that request as cancelled (respCode "2000"). Not the real SDK.
package com.cmbchina.ccd.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CmblifeSDK {
    private static final String TAG = "CmblifeSDK";
    private static final String RESP_CODE_CANCELLED = "2000";

    private static String pendingRequestCode;

    /**
     * Would open CMB Life with the protocol URL and have it call back into callbackClass. Nothing
     * can be opened here; the request waits for handleCallBack.
     */
    public static void startCmblife(Activity activity, String protocol, Class<?> callbackClass, String requestCode) {
        Log.i(TAG, "CMB Life is not installed; request " + requestCode + " for " + callbackClass.getName()
                + " is not sent");
        synchronized (CmblifeSDK.class) {
            pendingRequestCode = requestCode;
        }
    }

    /**
     * Reports the waiting request, if any, to the listener as cancelled by the user. Without a waiting
     * request the intent carries no CMB Life result and nothing is reported.
     */
    public static void handleCallBack(ICmblifeListener listener, Intent intent) {
        String requestCode;
        synchronized (CmblifeSDK.class) {
            requestCode = pendingRequestCode;
            pendingRequestCode = null;
        }
        if (requestCode == null || listener == null) {
            return;
        }
        Map<String, String> result = new HashMap<>();
        result.put("respCode", RESP_CODE_CANCELLED);
        result.put("respMsg", "cancelled: CMB Life is not installed");
        listener.onCmblifeCallBack(requestCode, result);
    }
}
