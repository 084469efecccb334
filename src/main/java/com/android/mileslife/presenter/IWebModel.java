/*
 * Contract through which a web page's events reach the screen that hosts it: start, URL
 * interception, finish, progress, title, network failure and SSL errors. host() supplies the
 * Activity used for dialogs and for activity results.
 */
package com.android.mileslife.presenter;

import android.app.Activity;
import android.net.http.SslError;
import android.support.annotation.Nullable;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

public interface IWebModel {

    Activity host();

    void loadAuthCookies();

    void webStart(WebView view, String url);

    boolean intercept(WebView view, String url);

    void loaded(WebView view, String url);

    void degree(int progress);

    void title(String title);

    void netFail(WebView view ,int failError);

    void error(WebView view, @Nullable SslErrorHandler handler, SslError error);
}
