// Stand-in for the UnionPay SDK (com.unionpay.UPPayAssistEx): this machine has no phone wallet (SE pay), so the
// query answers onError; the wallet check looks for the UnionPay wallet app. Not the real SDK.
package com.unionpay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UPPayAssistEx {
    private static final String WALLET_PACKAGE = "com.unionpay";

    /**
     * Asks which phone wallet is available; the answer comes later on the main thread.
     */
    public static void getSEPayInfo(Context context, final UPQuerySEPayInfoCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError("01", "no SE pay on this device", null, null);
            }
        });
    }

    public static boolean checkWalletInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WALLET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
