/*
 * WebViewClient that reports page start, finish, loading state and errors to an optional
 * PageListener, and decides which navigations the listener may intercept. Any URL starting with
 * "http" that passes through shouldOverrideUrlLoading sets redirected, so the next onPageStarted
 * withholds pageStarted and resets both flags. Only loads that never pass through
 * shouldOverrideUrlLoading, such as a programmatic loadUrl, report pageStarted. The loaded flag is
 * true from onPageFinished until the next onPageStarted, so any http link followed from a finished
 * page goes to the listener.
 */
package com.norvofen.hbb.client;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LoginWebViewClient extends WebViewClient {

    /**
     * Starts true, so a navigation before any page has started already counts as coming from a
     * loaded page.
     */
    private boolean loaded = true;
    private boolean redirected = false;
    private String initialUrl = null;
    private String baseUrl = null;
    private String logPrefix = null;
    private String marker = "this";
    private PageListener listener;

    public LoginWebViewClient(String baseUrl, String initialUrl) {
        this.baseUrl = baseUrl;
        this.initialUrl = initialUrl;
    }


    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Set unconditionally, so the check below always passes and every finish is reported.
        loaded = true;
        Log.d("MilesWebViewClientOrder", logPrefix + "onPageFinished (lf = " + loaded + ",  rt = " + redirected + "): url = " + url);
        if (loaded) {
            if (null != listener) {
                listener.pageFinished(view, url);
                listener.setLoadingState(false);
            }
        }
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // The prefix is filled from the hosting Context's class name on the first page start.
        if (null == logPrefix && null != view.getContext()) {
            logPrefix = view.getContext().getClass().getSimpleName() + " || ";
        }
        Log.d("MilesWebViewClientOrder", logPrefix + "onPageStarted (reset: f/t = false): url = " + url);

        if (!redirected) {
            if (null != listener) {
                listener.pageStarted(view, url);
                listener.setLoadingState(true);
            }
        }
        // Set loaded to false, so that onPageFinished will set loaded to true if correct loading was performed
        loaded = false;
        // Clearing redirected here limits its effect to the one onPageStarted that follows
        // shouldOverrideUrlLoading.
        redirected = false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (null != listener) {
            listener.receivedError(view, errorCode);
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    @TargetApi(android.os.Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Log.e("HbbWebViewClient", "hpPay web Error = " + error.getDescription() + ",code=" + error.getErrorCode());
        // WebView's default for this request-based overload calls the int-code overload above only
        // for main-frame errors, so subframe errors are logged but never reach the listener.
        super.onReceivedError(view, request, error);
    }

    @Override
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        Log.e("HbbWebViewClient", "h5Ac HttpError(ErrorCode>=400) = " + errorResponse.getStatusCode() + ", reason: " + errorResponse.getReasonPhrase()
                + ", MimeType" + errorResponse.getMimeType() + "  ||  request: " + request.getUrl());
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.e("HbbWebViewClient", "h5Ac SslError = " + error.getUrl());

        if (null != listener) {
            listener.receivedSslError(view, handler, error);
        } else {
            // With no listener, the default handling cancels the load.
            super.onReceivedSslError(view, handler, error);
        }
    }


    @Override
    @TargetApi(android.os.Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Log.d("HbbWebViewClient", "WebResourceRequest: isMainFrame = " + request.isForMainFrame() + ", url = " + request.getUrl().getPath());
        // The default implementation passes the URL string to the overload below, so both paths
        // share its decision.
        return super.shouldOverrideUrlLoading(view, request);

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String extra = null;
        if (null != view.getHitTestResult()) {
            // A non-empty extra, such as a tapped link's URL, marks the navigation as
            // user-initiated.
            extra = view.getHitTestResult().getExtra();
        }


        if (url.startsWith("http")) {
            redirected = true;
        }

        Log.d("MilesWebViewClientOrder", logPrefix + "shouldOverrideUrlLoading (lf  = " + loaded + ",  rt is always true) :  url = " + url);

        // A return to the initial http URL always loads in the WebView itself, without asking the
        // listener.
        if (url.equals(initialUrl) && url.startsWith("http")) {
            Log.v("MilesWebViewClient", "same url do not skip");
            return false;
        }

        Log.v("MilesWebViewClient", "web login = " + url.contains(baseUrl + "/useraccount/login/"));

        boolean skip = false;
        // Because && binds tighter than ||, the listener is consulted in four cases. These are a
        // non-http scheme, any URL once a page has finished loading and a listener exists, a
        // hit-test extra other than empty or "null", and a login path under baseUrl. For example,
        // a redirect to baseUrl + "/useraccount/login/" in the middle of a load still goes to the
        // listener.
        skip = !url.startsWith("http") || loaded && null != listener || !TextUtils.isEmpty(extra) && !extra.toLowerCase().equals("null") || url.contains(baseUrl + "/useraccount/login/");

        if (skip && null != listener) {
            // With no listener, every URL falls through to false and loads in the WebView.
            return listener.shouldOverrideUrl(view, url);
        } else {
            return false;
        }
    }

}
