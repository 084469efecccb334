// Stand-in for the UMeng share SDK (com.umeng.socialize.UMShareAPI): platform sign-in without the platforms'
// SDKs. A dialog stands for the platform app's own consent screen (Allow / Cancel). Each platform has this
// device's account, made on its first use (a random id and a plain name) and kept in the app's preferences, so
// a later sign-in is the same account; once allowed, the platform answers without asking again. Not the real SDK.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static UMShareAPI instance;

    private Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        } else if (instance.context == null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * Reports onStart, then onComplete with the profile of this device's account on the platform ("uid", "name",
     * "accessToken", and for WeChat "unionid" and "openid"), or onCancel when the user does not allow it.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        SharedPreferences accounts = activity.getSharedPreferences("umeng_platform_accounts", Context.MODE_PRIVATE);
        String key = platform.name();
        if (accounts.getBoolean(key + ".allowed", false)) {
            listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, profile(accounts, platform));
            return;
        }
        String label = platform.toSnsPlatform().mShowWord;
        new AlertDialog.Builder(activity)
                .setTitle(label)
                .setMessage("Allow this app to use your " + label + " account?")
                .setPositiveButton("Allow", (dialog, which) -> {
                    accounts.edit().putBoolean(key + ".allowed", true).apply();
                    listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, profile(accounts, platform));
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> listener.onCancel(platform, UMAuthListener.ACTION_GET_PROFILE))
                .show();
    }

    /** The device's account on the platform, made on first use; a fresh access token for each sign-in. */
    private static Map<String, String> profile(SharedPreferences accounts, SHARE_MEDIA platform) {
        String key = platform.name();
        String uid = accounts.getString(key + ".uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            accounts.edit().putString(key + ".uid", uid)
                    .putString(key + ".name", platform.toSnsPlatform().mShowWord + " user " + uid.substring(0, 4)).apply();
        }
        Map<String, String> account = new HashMap<>();
        account.put("uid", uid);
        account.put("name", accounts.getString(key + ".name", ""));
        account.put("accessToken", UUID.randomUUID().toString());
        if (platform == SHARE_MEDIA.WEIXIN) {
            account.put("unionid", uid);
            account.put("openid", uid);
        }
        return account;
    }

    /**
     * The real SDK routes the result of a platform app it started. This stand-in starts nothing for a
     * result, so no result belongs to it and the call is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Drops the context held for the current screen.
     */
    public void release() {
        context = null;
    }
}
