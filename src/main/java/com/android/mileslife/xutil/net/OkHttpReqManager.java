/*
 * Implements IRequestManager on top of OkHttpTool, with each method building one request and
 * running it asynchronously. Each library callback is adapted to the app callback: errors go to
 * onFailure, map responses pass straight to onSuccess, and bitmap or file results are wrapped in a
 * one-entry map under the BITMAP or FILE key. getNetManager lazily creates one shared instance,
 * which RequestFactory hands out.
 */
package com.android.mileslife.xutil.net;

import android.graphics.Bitmap;

import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.BitmapCallback;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.FileCallBack;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.MapCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class OkHttpReqManager implements IRequestManager {
    /**
     * Declared volatile so that a thread seeing it non-null in getNetManager's double-checked
     * locking also sees a fully constructed object.
     */
    private volatile static OkHttpReqManager instance = null;

    /**
     * The first check skips the lock once the instance exists; the second, inside the lock, keeps
     * two threads that both saw null from each building an instance.
     */
    public static OkHttpReqManager getNetManager() {
        if (instance == null) {
            synchronized (OkHttpReqManager.class) {
                if (instance == null) {
                    instance = new OkHttpReqManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void get(String url, final IResponseCallback responseCallback) {
        // The map from MapCallback is forwarded unchanged, so its keys are whatever that callback
        // fills in.
        OkHttpTool.get().url(url).build().asyncExecute(new MapCallback() {
            @Override
            public void onError(Call call, Exception e) {
                responseCallback.onFailure(e);
            }

            @Override
            public void onResponse(HashMap<String, Object> response) {
                responseCallback.onSuccess(response);
            }
        });
    }

    @Override
    public void post(String url, Map<String, String> params, final IResponseCallback responseCallback) {
        // A null params map is replaced by an empty one before it reaches the form builder.
        if (params == null) params = new HashMap<>();
        OkHttpTool.postForm().params(params).url(url).build().asyncExecute(new MapCallback() {
            @Override
            public void onError(Call call, Exception e) {
                responseCallback.onFailure(e);
            }

            @Override
            public void onResponse(HashMap<String, Object> response) {
                responseCallback.onSuccess(response);
            }
        });
    }

    @Override
    public void put(String url, Map<String, String> params, final IResponseCallback responseCallback) {
        OkHttpTool.put().params(params).url(url).build().asyncExecute(new MapCallback() {
            @Override
            public void onError(Call call, Exception e) {
                responseCallback.onFailure(e);
            }

            @Override
            public void onResponse(HashMap<String, Object> response) {
                responseCallback.onSuccess(response);
            }
        });
    }

    @Override
    public void delete(String url, final IResponseCallback responseCallback) {
        OkHttpTool.delete().url(url).build().asyncExecute(new MapCallback() {
            @Override
            public void onError(Call call, Exception e) {
                responseCallback.onFailure(e);
            }

            @Override
            public void onResponse(HashMap<String, Object> response) {
                responseCallback.onSuccess(response);
            }
        });
    }

    @Override
    public void getForBitmap(String url, final IResponseCallback responseCallback) {
        // Same GET as get, but the result arrives as a Bitmap, which is wrapped so callers read it
        // with the BITMAP key.
        OkHttpTool.get().url(url).build().asyncExecute(new BitmapCallback() {
            @Override
            public void onError(Call call, Exception e) {
                responseCallback.onFailure(e);
            }

            @Override
            public void onResponse(Bitmap response) {
                HashMap<String, Object> map = new HashMap<>();
                map.put(IResponseCallback.BITMAP, response);
                responseCallback.onSuccess(map);
            }
        });
    }

    @Override
    public void getForFile(String url, String dir, String filename, final IFileResponseCallback callback) {
        // FileCallBack receives the target directory and file name; progress values are forwarded
        // as they arrive, and the finished File is delivered under the FILE key.
        OkHttpTool.get().url(url).build().asyncExecute(new FileCallBack(dir, filename) {
            @Override
            public void onProgress(float progress) {
                callback.onProgress(progress);
            }

            @Override
            public void onError(Call call, Exception e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(File response) {
                HashMap<String, Object> map = new HashMap<>();
                map.put(IResponseCallback.FILE, response);
                callback.onSuccess(map);
            }
        });
    }
}
