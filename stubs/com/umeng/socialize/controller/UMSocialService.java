// Stand-in for the old UMeng share SDK v4 (com.umeng.socialize.controller.UMSocialService): openShare hands a
// text share to Android's own chooser; no UMeng service is contacted. Not the real SDK.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {
    private final String descriptor;
    private final SocializeConfig config = new SocializeConfig();

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public SocializeConfig getConfig() {
        return config;
    }

    /**
     * Opens Android's share chooser for a text share. No platform needs a sign-in here, so
     * forceLogin changes nothing.
     */
    public void openShare(Activity activity, boolean forceLogin) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }
}
