/*
 * Shows the account balance page in the shared web view and sends certain links from it to native
 * screens. The fixed address in pbUrl is loaded through UrlVerifyUtil.addVerify, and the same
 * wrapping is used again when the page redirects to login. The web view reloads each time the
 * activity comes back from being stopped.
 */
package com.android.mileslife.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.R;
import com.android.mileslife.activity.BaseActivity;
import com.android.mileslife.activity.UserRechargeActivity;
import com.android.mileslife.activity.UserRechargeHistoryActivity;
import com.android.mileslife.util.UrlVerifyUtil;

public class PersonalBalanceActivity extends BaseActivity {

    private String pbUrl;

    public PersonalBalanceActivity() {
        pbUrl = "http://www.app.example/useraccount/balance/";
    }

    @Override

    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.personal_balance_activity);
        isWebPage = 98;
        setTitleBarBack(-1);
        setTitleBarTxt("余额和里程券");
        setWebView(this);
        loadWebUrl(UrlVerifyUtil.addVerify(pbUrl));// 加载页面
        initWebViewClient();
    }

    @Override

    protected void onRestart() {
        // Reloads on every restart, for example after the user returns from a recharge screen
        // opened by the client below.
        webView.reload();
        super.onRestart();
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

                boolean ret = false;
                // Checks run in order and the first match wins. Matched links return true so the
                // web view does not load them itself; unmatched links load in place. An
                // "android:timeOut" link reloads the current page instead of navigating.
                if (url.contains("android:timeOut")) {
                    ret = true;
                    webView.reload();
                } else if (url.contains("/useraccount/login/?")) {
                    ret = true;
                    String mUrl = UrlVerifyUtil.addVerify(pbUrl);
                    view.loadUrl(mUrl);
                } else if (url.contains("www.app.example/recharge/index/")) {
                    ret = true;
                    startActivity(new Intent(PersonalBalanceActivity.this,
                            UserRechargeActivity.class));
                } else if (url.contains("www.app.example/recharge/history/")) {
                    ret = true;
                    Intent intent = new Intent(PersonalBalanceActivity.this,
                            UserRechargeHistoryActivity.class);
                    intent.putExtra("rHUrl", url);// 根据URL加载特定网页
                    startActivity(intent);
                }
                return ret;
            }
        });
    }

    @Override
    public void viewOnClick(View view) {
    }
}
