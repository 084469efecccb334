package com.dortalin.lorvador.droid.base.core.okhttp.request;

import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * One request ready to go: asyncExecute makes the okhttp3.Call on the client OkHttpTool.create
 * built and enqueues it; the callback then runs on the main thread.
 */
public class RequestCall {

    private final OkHttpRequest okHttpRequest;
    private Request request;
    private Call call;

    public RequestCall(OkHttpRequest request) {
        this.okHttpRequest = request;
    }

    /**
     * Needs OkHttpTool.create to have run. A url okhttp cannot parse is reported to the callback
     * as an error (with a null call) instead of being thrown.
     */
    public void asyncExecute(final Callback callback) {
        try {
            buildCall();
        } catch (final IllegalArgumentException e) {
            if (callback != null) {
                OkHttpTool.getInstance().getRetHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(null, e);
                        callback.onAfter();
                    }
                });
            }
            return;
        }
        OkHttpTool.getInstance().asyncRequest(this, callback);
    }

    private Call buildCall() {
        if (OkHttpTool.getInstance().getOkHttpClient() == null) {
            throw new IllegalStateException("OkHttpTool.create(userAgent, lang, context) has not been called");
        }
        request = okHttpRequest.generateRequest();
        call = OkHttpTool.getInstance().getOkHttpClient().newCall(request);
        return call;
    }

    public Call getCall() {
        return call;
    }

    public Request getRequest() {
        return request;
    }

    public OkHttpRequest getOkHttpRequest() {
        return okHttpRequest;
    }
}
