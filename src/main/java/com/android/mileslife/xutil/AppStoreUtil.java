package com.android.mileslife.xutil;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Opens this app's page in an installed app market.
 */
public class AppStoreUtil {

    /**
     * Tencent's app market (应用宝).
     */
    private static final String TENCENT_MARKET = "com.tencent.android.qqdownloader";

    private AppStoreUtil() {
    }

    /**
     * The package of the Tencent market when it is installed, else null.
     */
    public static String checkTencent(Context context) {
        try {
            context.getPackageManager().getPackageInfo(TENCENT_MARKET, 0);
            return TENCENT_MARKET;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * A "market://details" intent for this app, sent to the given market package.
     */
    public static Intent getIntent(Context context, String marketPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        if (marketPkg != null) {
            intent.setPackage(marketPkg);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
