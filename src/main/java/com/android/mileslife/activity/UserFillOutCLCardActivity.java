/*
 * Shows a member-information form web page whose address comes from the "addOneCardUrl" extra,
 * with verification added before loading. The WebViewClient reloads the page on a timeout marker
 * and reloads the form address on a login redirect. On a back marker it opens
 * PersonalCLCardListActivity and closes this screen. Load errors blank the page and show the noNet
 * view.
 */
package com.android.mileslife.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.R;
import com.android.mileslife.activity.personal.PersonalCLCardListActivity;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.util.UrlVerifyUtil;

public class UserFillOutCLCardActivity extends BaseActivity {
    /**
     * Kept in a field so the login-redirect branch can reload the same form.
     */
    private String ufoUrl;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.user_fill_out_clcard_activity);
        isWebPage = 98;
        setTitleBarBack(-1);
        setTitleBarTxt("会员信息填写");
        ufoUrl = getIntent().getStringExtra("addOneCardUrl");
        setWebView(this);
        loadWebUrl(UrlVerifyUtil.addVerify(ufoUrl));
        initWebViewClient();
    }

    @Override
    public void viewOnClick(View v) {

    }

    private void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Stops the failed load, swaps in a blank page, and shows the inherited noNet
                // view.
                view.stopLoading();
                view.loadUrl("about:blank");
                noNet.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @TargetApi(19)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = false;
                InitApplication.sieLog.debug("fillOut Web = " + url);
                // Each handled branch sets ret to true so the WebView does not load that URL
                // itself.
                if (url.contains("android:timeOut")) {
                    ret = true;
                    webView.reload();
                } else if (url.contains("/useraccount/login/?")) {
                    ret = true;
                    // The form is reloaded with verification added, rather than letting the login
                    // page load.
                    String mUrl = UrlVerifyUtil.addVerify(ufoUrl);
                    view.loadUrl(mUrl);
                } else if (url.contains("android:back")) {
                    ret = true;
                    // Opens the personal card list first, then finishes, so back from the list
                    // does not return to this form.
                    startActivity(new Intent(UserFillOutCLCardActivity.this, PersonalCLCardListActivity.class));
                    finish();
                } else if (url.contains("www.cardsite.example跳转如何获取会员卡帮助")) {
                }
                // Any URL that matches no branch returns false and loads in the WebView.
                return ret;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }
}
