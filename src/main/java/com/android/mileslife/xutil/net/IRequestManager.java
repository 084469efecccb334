/*
 * Declares the HTTP operations the app uses, each reporting its outcome asynchronously through a
 * callback; file downloads take a callback that also receives progress.
 */
package com.android.mileslife.xutil.net;

import java.util.HashMap;
import java.util.Map;

public interface IRequestManager {
    void get(String url, IResponseCallback responseCallback);
    void post(String url, Map<String, String> params, IResponseCallback responseCallback);
    void put(String url, Map<String, String> params, IResponseCallback responseCallback);
    void delete(String url, IResponseCallback responseCallback);
    void getForBitmap(String url, IResponseCallback responseCallback);
    void getForFile(String url, String dir, String filename, IFileResponseCallback callback);

    /**
     * Adds only onProgress to IResponseCallback; on success the map holds the downloaded file
     * under the FILE key.
     */
    interface IFileResponseCallback extends IResponseCallback {
        @Override
        void onSuccess(HashMap<String, Object> response);

        @Override
        void onFailure(Throwable e);

        void onProgress(float progress);
    }
}
