package com.norvofen.hbb.client;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/**
 * PageListener under the names a web screen's agent uses: each page event of the WebViewClient
 * is passed on to the matching method below. The value shouldInterceptUrl returns is the
 * override decision; onNavigationFlag gets the loading state (true when a page starts, false
 * when it has finished).
 */
public abstract class WebClientListener implements PageListener {

    public abstract void onPageStarted(WebView view, String url);

    public abstract boolean shouldInterceptUrl(WebView view, String url);

    public abstract void onPageFinished(WebView view, String url);

    public abstract void onNavigationFlag(boolean flag);

    public abstract void onSslError(WebView view, SslErrorHandler handler, SslError error);

    public abstract void onNetError(WebView view, int error);

    @Override
    public final boolean shouldOverrideUrl(WebView view, String url) {
        return shouldInterceptUrl(view, url);
    }

    @Override
    public final void pageStarted(WebView view, String url) {
        onPageStarted(view, url);
    }

    @Override
    public final void pageFinished(WebView view, String url) {
        onPageFinished(view, url);
    }

    @Override
    public final void receivedError(WebView view, int errorCode) {
        onNetError(view, errorCode);
    }

    @Override
    public final void receivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        onSslError(view, handler, error);
    }

    @Override
    public final void setLoadingState(boolean state) {
        onNavigationFlag(state);
    }
}
