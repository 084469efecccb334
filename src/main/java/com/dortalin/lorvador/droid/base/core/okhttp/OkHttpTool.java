/*
 * Holds one process-wide OkHttpClient and a main-thread Handler. create or switchLang builds the
 * client with a persistent cookie jar, an optional user-agent and language interceptor, and a
 * Stetho network interceptor. Static factories return request builders. asyncRequest enqueues a
 * RequestCall and posts either the parsed result or the error, followed by onAfter, to the main
 * thread. The client must be built before asyncRequest, the cancel methods or the setters run,
 * since they all use okHttpClient and mRetHandler. The timeout and certificate setters swap in a
 * modified copy of the client.
 */
package com.dortalin.lorvador.droid.base.core.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.dortalin.lorvador.droid.base.core.okhttp.builder.DeleteBuilder;
import com.dortalin.lorvador.droid.base.core.okhttp.builder.GetBuilder;
import com.dortalin.lorvador.droid.base.core.okhttp.builder.PostBuilder;
import com.dortalin.lorvador.droid.base.core.okhttp.builder.PostFileBuilder;
import com.dortalin.lorvador.droid.base.core.okhttp.builder.PostFormBuilder;
import com.dortalin.lorvador.droid.base.core.okhttp.builder.PostStringBuilder;
import com.dortalin.lorvador.droid.base.core.okhttp.builder.PutBuilder;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.Callback;
import com.dortalin.lorvador.droid.base.core.okhttp.cookie.CookieSharedPrefsPersistor;
import com.dortalin.lorvador.droid.base.core.okhttp.cookie.cookiejar.PersistentCookieJar;
import com.dortalin.lorvador.droid.base.core.okhttp.request.RequestCall;
import com.dortalin.lorvador.droid.base.core.okhttp.util.L;
import com.dortalin.lorvador.droid.base.core.okhttp.util.TrustUtils;
import com.dortalin.lorvador.droid.base.core.okhttp.util.UserAgentInterceptor;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.jsoup.Jsoup;

public class OkHttpTool {
    public static final String TAG = "OkHttpTool";
    public static final long DEFAULT_MILLISECONDS = 10_000L;
    private Handler mRetHandler;
    private OkHttpClient okHttpClient;

    private String tag;
    private boolean debug;

    /**
     * Holder idiom: the instance is created lazily and once, when the holder class is first
     * loaded.
     */
    private static class JustOnceHolder {
        private final static OkHttpTool singleInstance = new OkHttpTool();
    }

    private OkHttpTool() {
    }

    /**
     * 创建 OkHttpClient
     */
    public static void create(String userAgent, String lang, Context context) {
        // Each call runs init again, replacing the client and handler.
        OkHttpTool.getInstance().init(userAgent, lang, context);
    }

    public static OkHttpTool getInstance() {
        return JustOnceHolder.singleInstance;
    }


    /**
     * 切换语言 --
     */
    public static void switchLang(String userAgent, String lang, Context context) {

        // With an existing client the interceptor is updated in place. If init skipped it because
        // userAgent or lang was empty, nothing changes here, and the cookie jar keeps the lang it
        // was built with.
        final OkHttpClient client = OkHttpTool.getInstance().okHttpClient;
        if (client != null) {
            List<Interceptor> list = client.networkInterceptors();
            for (int i = 0, length = list.size(); i < length; i++) {
                Interceptor inc = list.get(i);
                if (inc instanceof UserAgentInterceptor) {
                    UserAgentInterceptor interceptor = (UserAgentInterceptor) inc;
                    interceptor.setLang(lang);
                    interceptor.setUserAgent(userAgent);
                }
            }
        } else {
            OkHttpTool.getInstance().init(userAgent, lang, context);
        }
    }


    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostBuilder post() {
        return new PostBuilder();
    }

    public static PostStringBuilder postStringWithType() {
        return new PostStringBuilder();
    }

    public static PostFormBuilder postForm() {
        return new PostFormBuilder();
    }

    public static PostFileBuilder postFile() {
        return new PostFileBuilder();
    }

    public static DeleteBuilder delete() {
        return new DeleteBuilder();
    }

    public static PutBuilder put() {
        return new PutBuilder();
    }

    private void init(String userAgent, String lang, Context context) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //cookie enabled
        builder.cookieJar(new PersistentCookieJar(
                new CookieSharedPrefsPersistor(context.getApplicationContext()),
                lang));

        // User Agent 将语言塞进去
        if (!TextUtils.isEmpty(userAgent) && !TextUtils.isEmpty(lang)) {
            // Added only when both userAgent and lang are non-empty.
            builder.addNetworkInterceptor(new UserAgentInterceptor(userAgent, lang));
        }

        builder.addNetworkInterceptor(new StethoInterceptor());

        // All result callbacks are delivered on the main thread through this handler.
        mRetHandler = new Handler(Looper.getMainLooper());
        okHttpClient = builder.build();
    }

    public Handler getRetHandler() {
        return mRetHandler;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public void asyncRequest(final RequestCall requestCall, Callback callback) {

        if (debug) {
            if (TextUtils.isEmpty(tag)) {
                tag = TAG;
            }
            L.d("tag -- {method:" + requestCall.getRequest().method()
                    + ", detail:" + requestCall.getOkHttpRequest().toString() + "}");
        }

        // A null callback is replaced so the result path below never needs a null check.
        final Callback finalCallback = (callback == null) ? Callback.CALLBACK_DEFAULT : callback;
        requestCall.getCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                sendFailResultCallback(call, e, finalCallback);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                // Statuses 405 to 599 count as failures carrying the body text; 404 and below go
                // to parseNetworkResponse, e.g. 500 fails here, 404 is parsed.
                if (response.code() > 404 && response.code() <= 599) {
                    try {
                        // Reading the body can throw; that exception is then reported instead.
                        sendFailResultCallback(call, new IOException(response.body().string()), finalCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendFailResultCallback(call, e, finalCallback);
                    }
                    return;
                }
                try {
                    // Parsing runs on OkHttp's thread; any exception it throws becomes a failure.
                    Object o = finalCallback.parseNetworkResponse(response);
                    sendSuccessResultCallback(o, finalCallback);
                } catch (Exception e) {
                    sendFailResultCallback(call, e, finalCallback);
                }
            }
        });
    }

    private boolean isHtml(String msg) {
        // && binds tighter than ||. It returns true if the text starts with "\n<!DOCTYPE html>",
        // or if it starts with neither { nor [ and ends with "</html>\n"; "{}</html>\n" gives
        // false.
        return msg.startsWith("\n<!DOCTYPE html>") || !msg.startsWith("{") && !msg.startsWith("[") && msg.endsWith("</html>\n");
    }

    private void sendFailResultCallback(final Call call, final Exception e, final Callback callback) {
        if (callback == null) return;

        // onError always runs before onAfter, both on the main thread.
        mRetHandler.post(new Runnable() {
            @Override
            public void run() {
                // HTML bodies are reduced to their text: "<html><body>Bad</body></html>\n" becomes
                // "Bad". Any other exception, even one with a null message, reaches onError as is.
                if (e.getMessage() != null && isHtml(e.getMessage())) {
                    String message = Jsoup.parse(e.getMessage()).text();
                    callback.onError(call, new Exception(message));
                } else {
                    callback.onError(call, e);
                }
                callback.onAfter();
            }
        });
    }

    private void sendSuccessResultCallback(final Object object, final Callback callback) {
        if (callback == null) return;
        mRetHandler.post(new Runnable() {
            @Override
            public void run() {
                // onResponse then onAfter, in that order, on the main thread.
                callback.onResponse(object);
                callback.onAfter();
            }
        });
    }

    public void cancelTaskWithTag(Object tag) {
        // Queued and running calls whose request tag equals the argument are cancelled; tag must
        // be non-null because equals is called on it.
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    public void cancelAllTask() {
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            call.cancel();
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            call.cancel();
        }
    }

    /**
     * 设置证书
     */
    public void setCertificates(InputStream... certificates) {
        // A new client is built from the current one with the given certificates; only requests
        // built after this see it.
        okHttpClient = getOkHttpClient().newBuilder().sslSocketFactory(TrustUtils.getSslSocketFactory(certificates, null, null)).build();
    }

    /**
     * 设置超时
     */
    public void setConnectTimeout(int timeout, TimeUnit unit) {
        // Like setCertificates, this replaces the client with a copy that has only the connect
        // timeout changed.
        okHttpClient = getOkHttpClient().newBuilder().connectTimeout(timeout, unit).build();
    }


    public OkHttpTool debug(String tag) {
        return this;
    }

}
