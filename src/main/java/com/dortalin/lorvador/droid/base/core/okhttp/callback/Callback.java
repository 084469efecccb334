package com.dortalin.lorvador.droid.base.core.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Result of one request. parseNetworkResponse runs on OkHttp's worker thread; onError, onResponse
 * and then onAfter run on the main thread (see OkHttpTool).
 */
public abstract class Callback<T> {

    /**
     * Turns the response into the value given to onResponse. An exception thrown here goes to
     * onError instead.
     */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    /**
     * call is null when the request could not be made at all (for example an unusable url).
     */
    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);

    /**
     * Called after onError or onResponse.
     */
    public void onAfter() {
    }

    /**
     * Used for a null callback: the response is closed and every result is dropped.
     */
    public static Callback CALLBACK_DEFAULT = new Callback() {

        @Override
        public Object parseNetworkResponse(Response response) throws Exception {
            response.close();
            return null;
        }

        @Override
        public void onError(Call call, Exception e) {
        }

        @Override
        public void onResponse(Object response) {
        }
    };
}
