/*
 * WebViewClient that, like LoginWebViewClient, forwards page events to a PageListener, but asks
 * the listener about a navigation only when it is not judged a redirect. shouldOverrideUrlLoading
 * marks a navigation as a redirect when it arrives before the current page has finished, unless
 * the hit-test result shows a tap or the URL is non-http. While the flag is set, onPageStarted
 * skips pageStarted, and onPageFinished clears the flag without reporting. The listener is not
 * null-checked in onPageFinished or shouldOverrideUrlLoading, so setListener must be called before
 * loading.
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

public class SkipWebViewClient extends WebViewClient {

    /**
     * True between a finished page and the next navigation; shouldOverrideUrlLoading reads it to
     * tell a redirect from a fresh navigation.
     */
    private boolean loaded = true;
    private boolean redirected = false;

    private String initialUrl = null;
    private String baseUrl = null;
    private String logPrefix = null;
    private String marker = "thiss";
    private PageListener listener;

    public SkipWebViewClient(String baseUrl, String initialUrl) {
        this.baseUrl = baseUrl;
        this.initialUrl = initialUrl;
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // A finish while redirected leaves loaded false and only clears redirected, so the next
        // finish is the one reported.
        if (!redirected) {
            loaded = true;
        }
        if (loaded && !redirected) {
            listener.pageFinished(view, url);
            listener.setLoadingState(false);
        } else {
            redirected = false;
        }
        Log.d("MilesWebViewClientOrder", logPrefix + "onPageFinished (lf = " + loaded + ",  rt = " + redirected + "): url = " + url);
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        if (null == logPrefix && null != view.getContext()) {
            logPrefix = view.getContext().getClass().getSimpleName() + " || ";
        }
        Log.d("MilesWebViewClientOrder", logPrefix + "onPageStarted (reset: f = false, t = " + redirected + "): url = " + url);

        // Pages started inside a redirect chain do not re-notify the listener. Unlike
        // LoginWebViewClient, redirected is not cleared here but in onPageFinished or
        // shouldOverrideUrlLoading.
        if (!redirected) {
            if (null != listener) {
                listener.pageStarted(view, url);
                listener.setLoadingState(true);
            }
        }
        // Set loaded to false, so that onPageFinished will set loaded to true if correct loading was performed
        loaded = false;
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
        // WebView's default for this overload routes only main-frame errors to the int-code
        // overload above, so only those reach the listener.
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
            // Without a listener, the default handling cancels the load.
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    @TargetApi(android.os.Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Log.d("HbbWebViewClient", "WebResourceRequest: isMainFrame = " + request.isForMainFrame() + ", url = " + request.getUrl().getPath());
        // The default implementation calls the String overload below with the request URL.
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Captured before loaded is cleared below, so the final step knows whether the navigation
        // began from a finished page.
        boolean wasLoaded = loaded;
        if (!wasLoaded) {// 页面尚未加载完成又发生跳转，记为重定向
            redirected = true;
        }

        if (redirected) {// 当前是重定向
            String hitResultExtra = null;
            // redirected stays set when getHitTestResult returns null.
            if (null != view.getHitTestResult()) {
                hitResultExtra = view.getHitTestResult().getExtra();
                boolean isInvalidInput = TextUtils.isEmpty(hitResultExtra) || hitResultExtra.toLowerCase().equals("null");
                if (!isInvalidInput) {// 不为空，且不为null，说明是点击触发的跳转
                    redirected = false;
                }
            }
        }

        if (!url.startsWith("http")) {
            redirected = false; // could be a scheme
        }

        // Cleared for every navigation, so any further URL arriving before onPageFinished is
        // treated as a redirect by the check above.
        loaded = false;

        Log.d("MilesWebViewClientOrder", logPrefix + "shouldOverrideUrlLoading (lf reset false, rt = " + redirected + ") :  url = " + url);
        // The initial http URL always loads in the WebView, skipping the listener and leaving
        // loaded false.
        if (url.equals(initialUrl) && url.startsWith("http")) {
            Log.v("MilesWebViewClient", "same url do not skip");
            return false;
        }

        Log.v("MilesWebViewClient", "web login = " + url.contains(baseUrl + "/useraccount/login/"));

        boolean skip = false;
        // Redirects are never offered to the listener and always load in the WebView.
        if (!redirected) {
            skip = listener.shouldOverrideUrl(view, url);
            if (skip && wasLoaded) {
                Log.d("MilesWebViewClient", "(lf set true)");
                // If the listener takes the URL, no page load follows, so loaded is restored to
                // keep the next tap from looking like a redirect. For example, with loaded true, a
                // listener that returns true leaves loaded true again.
                loaded = true;
            }
        }

        if (skip) {
            return true;
        } else {
            return false;
        }

    }
}
