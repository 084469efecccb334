/*
 * Shows the user's order list in the WebView. initView loads the URL from the Intent and installs
 * a client that handles the login redirect and opens each order-detail link in
 * UserOrderDetailActivity. If a load fails, a blank page is loaded and the no-network view is
 * shown.
 */
package com.android.mileslife.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.R;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.util.URLWithAPIKeyUtil;

/** 
 * 我的订单列表Activity
 * 
 */  

public class UserOrderListActivity extends BaseActivity {

    private static String oUrl;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.user_order_list_activity);
        isWebPage = 98;
        setTitleBarBack(-1);
        setTitleBarTxt("我的订单");
        oUrl = getIntent().getStringExtra("orderListUrl");
        InitApplication.sieLog.debug("我的订单列表 = " + oUrl);
        setWebView(this);
        loadWebUrl(oUrl);
        initWebViewClient();
    }

    @Override
    public void viewOnClick(View v) {
    }

    /**
     * Unlike the detail and card screens, the list is not reloaded when the user comes back to it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.stopLoading();
                view.loadUrl("about:blank");
                noNet.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = false;
                // This check leaves out the "?" that the other screens require, so any URL
                // containing the login path reloads the list with the API key.
                if (url.contains("/useraccount/login/")) {
                    showToast("稍等...");
                    String mUrl = URLWithAPIKeyUtil.URLAddAPIKey(oUrl, InitApplication.pApiKey);
                    view.loadUrl(mUrl);
                    ret = true;
                }
                // Order-detail links open in a new native screen that gets the full URL, and the
                // list page itself stays where it is.
                if (url.contains("//www.travelapp.example/order/detail_order/order/")) {
                    Intent intent = new Intent(UserOrderListActivity.this, UserOrderDetailActivity.class);
                    intent.putExtra("orderDetailUrl", url);
                    startActivity(intent);
                    ret = true;
                }
                return ret;
            }
        });
    }
}
