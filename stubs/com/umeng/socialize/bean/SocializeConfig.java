// Stand-in for the old UMeng share SDK v4 (com.umeng.socialize.bean.SocializeConfig): the SSO handlers by request
// code. No platform SDK is on this machine, so none is registered. Not the real SDK.
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
    private final SparseArray<UMSsoHandler> ssoHandlers = new SparseArray<>();

    /**
     * The handler waiting for this request code, or null when none is.
     */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return ssoHandlers.get(requestCode);
    }
}
