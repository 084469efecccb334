/*
 * Shows the user's order list in a WebView and steers navigation inside it. The list URL is always
 * signed with UrlVerifyUtil.addVerify before it is loaded. The custom WebViewClient reloads on a
 * timeout marker, loads the signed list URL again when sent to a login page, and opens
 * CheckOrderDetailActivity for order-detail links. A load error blanks the page and shows the
 * inherited noNet view.
 */
package com.android.mileslife.activity.personal;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.R;
import com.android.mileslife.activity.BaseActivity;
import com.android.mileslife.activity.CheckOrderDetailActivity;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.util.UrlVerifyUtil;

/**
 * 我的订单列表
 */
public class PersonalOrderListActivity extends BaseActivity {

    /**
     * Base list URL; both the first load and the reload after a login redirect pass it through
     * addVerify.
     */
    private String oUrl = "https://www.shop.example/order/myorders/";


    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.user_order_list_activity);
        isWebPage = 98;
        setTitleBarBack(-1);
        setTitleBarTxt("我的订单");
        InitApplication.sieLog.debug("我的订单列表 = " + oUrl);
        // Must run before loadWebUrl and initWebViewClient, because both use the inherited webView
        // field.
        setWebView(this);

        loadWebUrl(UrlVerifyUtil.addVerify(oUrl));

        initWebViewClient();

    }

    @Override
    public void viewOnClick(View view) {

    }


    @Override
    protected void onRestart() {
        super.onRestart();

    }


    private void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Stopping and loading about:blank replaces the WebView's own error page before
                // noNet is shown.
                view.stopLoading();
                view.loadUrl("about:blank");
                noNet.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                InitApplication.sieLog.debug("订单列表 web = " + url);

                // Returning true stops the WebView from loading url itself; false lets it navigate
                // normally. The checks run in order and the first match wins.
                boolean ret = false;
                if (url.contains("android:timeOut")) {
                    ret = true;
                    webView.reload();
                } else if (url.contains("/useraccount/login/")) {
                    // A login redirect is not followed; the signed list URL is loaded instead.
                    ret = true;

                    String mUrl = UrlVerifyUtil.addVerify(oUrl);

                    view.loadUrl(mUrl);

                } else if (url.contains("www.shop.example/order/detail_order/order/") || url.contains("www.shop.example/order/detail_order/payorder/")) {
                    // Either detail path opens the detail screen with the full URL under
                    // "orderDetailUrl", while this page stays on the list.
                    ret = true;
                    Intent intent = new Intent(PersonalOrderListActivity.this, CheckOrderDetailActivity.class);
                    intent.putExtra("orderDetailUrl", url);
                    startActivity(intent);

                }


                return ret;
            }

        });
    }



}
