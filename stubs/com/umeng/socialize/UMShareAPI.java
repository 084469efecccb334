// Stand-in for the UMeng share SDK (com.umeng.socialize.UMShareAPI): platform sign-in without the platforms'
// SDKs. Each platform has an authorised account that starts empty; while it is empty the request is cancelled,
// as when the user backs out. Only tests fill it, through authorise(). Not the real SDK.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final Map<SHARE_MEDIA, Map<String, String>> ACCOUNTS = new EnumMap<>(SHARE_MEDIA.class);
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
     * The profile the platform's own app would hand back after the user signs in there (for example
     * "uid", "name", "accessToken"). A null account removes it again.
     */
    public static void authorise(SHARE_MEDIA platform, Map<String, String> account) {
        synchronized (ACCOUNTS) {
            if (account == null) {
                ACCOUNTS.remove(platform);
            } else {
                ACCOUNTS.put(platform, new HashMap<>(account));
            }
        }
    }

    /**
     * Reports onStart, then onComplete with a copy of the platform's authorised account, or onCancel
     * when the platform has none.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> account;
        synchronized (ACCOUNTS) {
            Map<String, String> stored = ACCOUNTS.get(platform);
            account = stored == null ? null : new HashMap<>(stored);
        }
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        if (account == null) {
            listener.onCancel(platform, UMAuthListener.ACTION_GET_PROFILE);
        } else {
            listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, account);
        }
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
