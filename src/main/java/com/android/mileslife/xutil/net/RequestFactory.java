/*
 * Hands out the shared OkHttp-based manager, typed as the IRequestManager interface.
 */
package com.android.mileslife.xutil.net;

public class RequestFactory {

    public static IRequestManager getRequestManager() {
        return OkHttpReqManager.getNetManager();
    }
}
