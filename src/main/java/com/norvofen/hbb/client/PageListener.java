/*
 * Callbacks through which LoginWebViewClient and SkipWebViewClient hand navigation decisions, load
 * start and finish, loading state, and network and SSL errors to the host.
 */
package com.norvofen.hbb.client;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

public interface PageListener {

    /**
     * Return true when the host handles url itself, so the WebView does not load it.
     */
    boolean shouldOverrideUrl(WebView view, String url);

    void pageStarted(WebView view, String url);

    void pageFinished(WebView view, String url);

    void receivedError(WebView view, int errorCode);

    void receivedSslError(WebView view, SslErrorHandler handler, SslError error);

    void setLoadingState(boolean state);

}
