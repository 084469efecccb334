/*
 * Shows a web page whose URL arrives in the "mPayMore" intent extra, inside the web view that
 * BaseActivity's setWebView prepares. initView loads that page and then installs a WebViewClient.
 * When the page later navigates to a login path, and the page's own host matches the host of
 * PERSONAL_BALANCE_URL, the client reloads the original page with the user's API key appended.
 * Load errors blank the view and reveal the no-network view.
 */
package com.android.mileslife.activity;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.R;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.constant.SieConstant;
import com.android.mileslife.util.URLWithAPIKeyUtil;

public class MilePayMoreActivity extends BaseActivity {
    private String mpmUrl;
    @Override
    public void initView(Bundle savedInstanceState) {

        setContentView(R.layout.mile_pay_more_activity);
        isWebPage = 98;
        setTitleBarBack(-1);
        setTitleBarTxt("更多介绍");

        mpmUrl = getIntent().getStringExtra("mPayMore");
        setWebView(this);
        loadWebUrl(mpmUrl);
        initWebViewClient();
    }

    @Override
    public void viewOnClick(View v) {

    }

    /**
     * True only when both URLs yield a host and the hosts match ignoring case. A null URL, or one
     * without a parsable host, gives false, so the API key below is appended only for pages on the
     * balance page's host.
     */
    private boolean isAppHost(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String appHost = Uri.parse(SieConstant.PERSONAL_BALANCE_URL).getHost();
        return host != null && appHost != null && host.equalsIgnoreCase(appHost);
    }
    private void initWebViewClient(){

        webView.setWebViewClient(new WebViewClient(){
            @Override
            @TargetApi(19)
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean ret = false;
                InitApplication.sieLog.debug("cWeb = "+url);
                // Returning true cancels the WebView's own navigation to the login page. Any other
                // URL returns false and loads normally.
                if(url.contains("/useraccount/login/") && isAppHost(mpmUrl)){
                    showToast("稍等...");
                    String mUrl = URLWithAPIKeyUtil.URLAddAPIKey(mpmUrl, InitApplication.pApiKey);
                    view.loadUrl(mUrl);
                    ret = true;
                }
                return ret;
            }

            @Override
            public void onReceivedError(WebView view,int errorCode,String description, String failingUrl) {

                view.stopLoading();
                view.loadUrl("about:blank");
                noNet.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });
    }

}
