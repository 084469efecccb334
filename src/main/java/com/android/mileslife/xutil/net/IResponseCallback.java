/*
 * Receives a request's outcome: either a map on success, keyed by the constants declared here, or
 * the exception on failure.
 */
package com.android.mileslife.xutil.net;

import java.util.HashMap;

public interface IResponseCallback {
    String HEAD = "headers";
    String CODE = "code";
    String BODY = "body";
    String BITMAP = "bitmap";
    String FILE = "file";

    void onSuccess(HashMap<String, Object> response);

    void onFailure(Throwable e);
}
