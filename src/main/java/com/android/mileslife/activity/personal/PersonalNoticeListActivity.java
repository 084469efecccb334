/*
 * Shows the notification list in the shared web view and turns every link it emits into
 * navigation. Timeouts reload the page, and login redirects reload the list with fresh
 * verification. Balance, card-list and collection links open their native screens. Any other link
 * opens NoticeDetailActivity with the URL in "ndUrl".
 */
package com.android.mileslife.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.R;
import com.android.mileslife.activity.BaseActivity;
import com.android.mileslife.activity.SpecialSubjectActivity;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.util.UrlVerifyUtil;

public class PersonalNoticeListActivity extends BaseActivity {

    private String pnlUrl;

    public PersonalNoticeListActivity() {
        pnlUrl = "http://www.app.example/useraccount/message/";
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.user_notice_list_activity);
        isWebPage = 98;
        setTitleBarBack(-1);
        setTitleBarTxt("通知");
        setWebView(this);
        InitApplication.sieLog.debug("通知URL = " + pnlUrl);
        loadWebUrl(UrlVerifyUtil.addVerify(pnlUrl));
        initWebViewClient();
    }

    @Override
    public void viewOnClick(View view) {

    }

    private void initWebViewClient() {// 处理各个点击的跳转
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                view.stopLoading();
                view.loadUrl("about:blank");
                noNet.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent;
                // Every branch returns true, so the web view never loads a clicked link itself.
                boolean ret = true;
                // Checks run in order and the first match wins, so a URL containing both the login
                // path and a later pattern takes the login branch.
                if (url.contains("android:timeOut")) {
                    ret = true;
                    webView.reload();
                } else if (url.contains("/useraccount/login/?")) {
                    ret = true;
                    String mUrl = UrlVerifyUtil.addVerify(pnlUrl);
                    view.loadUrl(mUrl);
                } else if (url.contains("www.app.example/useraccount/balance/")) {
                    ret = true;
                    intent = new Intent(PersonalNoticeListActivity.this,
                            PersonalBalanceActivity.class);
                    startActivity(intent);
                } else if (url.contains("www.app.example/useraccount/ffp/show/")) {
                    ret = true;
                    intent = new Intent(PersonalNoticeListActivity.this,
                            PersonalCLCardListActivity.class);
                    startActivity(intent);
                } else if (url.contains("www.app.example/products/collection/?collection=")) {
                    ret = true;
                    intent = new Intent(PersonalNoticeListActivity.this,
                            SpecialSubjectActivity.class);
                    intent.putExtra("specialSubjectUrl", url);// 根据URL加载特定网页
                    startActivity(intent);
                } else {
                    ret = true;
                    Intent intent2 = new Intent(PersonalNoticeListActivity.this,
                            NoticeDetailActivity.class);
                    intent2.putExtra("ndUrl", url);// 根据URL加载特定网页
                    startActivity(intent2);
                }
                return ret;
            }
        });
    }
}
