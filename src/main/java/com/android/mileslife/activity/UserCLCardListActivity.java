/*
 * Shows a member-card list as a web page whose address comes from the "cardListUrl" extra, with
 * UrlVerifyUtil.addVerify applied before loading. A custom WebViewClient turns special links into
 * app actions: a timeout marker reloads the page, a login redirect reloads the original list
 * address, a back marker closes the screen, and card edit links open native card screens. The page
 * also reloads each time the user returns to this activity.
 */
package com.android.mileslife.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.R;
import com.android.mileslife.util.UrlVerifyUtil;

public class UserCLCardListActivity extends BaseActivity {
    private String clUrl;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.user_manage_clcard_activity);
        isWebPage = 98;
        setTitleBarBack(-1);
        setTitleBarTxt("我的常旅卡");
        // Kept in a field because the login-redirect branch reloads this same address later.
        clUrl = getIntent().getStringExtra("cardListUrl");
        setWebView(this);
        loadWebUrl(UrlVerifyUtil.addVerify(clUrl));
        initWebViewClient();
    }

    @Override
    public void viewOnClick(View v) {

    }

    @Override
    protected void onRestart() {
        // Reloads each time the activity comes back from the stopped state, for example after
        // returning from the edit or add screen opened below.
        webView.reload();
        super.onRestart();
    }

    private void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {

            @TargetApi(19)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = false;
                // The branch order matters: a URL with ".../ffp/ffa/edit/?id=" also contains
                // ".../ffp/ffa/edit/". If the id check came after the plain edit check, edit links
                // would open the add screen instead.
                if (url.contains("android:timeOut")) {
                    ret = true;
                    webView.reload();
                } else if (url.contains("/useraccount/login/?")) {
                    ret = true;
                    String mUrl = UrlVerifyUtil.addVerify(clUrl);
                    view.loadUrl(mUrl);
                } else if (url.contains("android:back")) {
                    ret = true;
                    finish();
                } else if (url.contains("www.cardsite.example/ffp/ffa/edit/?id=")) {
                    ret = true;
                    // Takes everything after the first "=", so ".../edit/?id=42" gives "42", and
                    // ".../edit/?id=42&x=1" gives "42&x=1".
                    String cardId = url.substring(url.indexOf("=") + 1);
                    if (cardId != null) {
                        Intent intent = new Intent(UserCLCardListActivity.this, UserOptCLCardActivity.class);
                        intent.putExtra("editOneCardUrl", url);
                        intent.putExtra("oneCardId", cardId);
                        startActivity(intent);
                    }
                } else if (url.contains("www.cardsite.example/ffp/ffa/edit/")) {
                    ret = true;
                    Intent intent = new Intent(UserCLCardListActivity.this, UserAddCLCardActivity.class);
                    intent.putExtra("addOneCardUrl", url);
                    startActivity(intent);
                }
                // True means the app handled the URL and the WebView does not load it; false lets
                // the WebView navigate normally.
                return ret;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Stops the failed load, replaces it with a blank page, and shows the noNet view
                // inherited from the base activity.
                view.stopLoading();
                view.loadUrl("about:blank");
                noNet.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }
}
