/*
 * Shows the user's frequent-flyer card list in the WebView and sends card links to native screens.
 * initView loads the list URL from the Intent and installs the client. The client turns a
 * card-edit link that carries an id into UserDelAndEditCLCardActivity and an edit link without an
 * id into UserAddCLCardActivity. It also handles the login redirect and "android:back". onRestart
 * reloads the list so changes made on those screens show up.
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
 * 我的常旅卡Activity
 * 
 */  

public class UserManageCLCardActivity extends BaseActivity {

    private String clUrl;
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.user_manage_clcard_activity);
        isWebPage = 98;
        setTitleBarBack(-1);
        setTitleBarTxt("我的常旅卡");
        clUrl = getIntent().getStringExtra("cardListUrl");
        setWebView(this);
        loadWebUrl(clUrl);
        initWebViewClient();
    }

    @Override
    public void viewOnClick(View v) {
    }



    /**
     * The reload runs every time the user returns from another activity, such as after adding,
     * editing or deleting a card.
     */
    @Override
    protected void onRestart() {
        webView.reload();
        super.onRestart();
    }

    private void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = false;
                // A login redirect reloads the list URL with the API key added instead of
                // following the redirect.
                if (url.contains("/useraccount/login/?")) {
                    showToast("稍等...");
                    String mUrl = URLWithAPIKeyUtil.URLAddAPIKey(clUrl, InitApplication.pApiKey);
                    view.loadUrl(mUrl);
                    ret = true;
                }
                if (url.contains("android:back")) {
                    finish();
                    ret = true;
                }
                // The check with "?id=" must come first, because such a URL also contains the
                // plain edit path tested in the else branch. The id is the text after the first
                // '=' in the URL; for example, an edit URL ending in "?id=42" gives "42".
                if (url.contains("//www.travelapp.example/ffp/ffa/edit/?id=")) {
                    String cardId = url.substring(url.indexOf("=") + 1);
                    if (cardId != null) {
                        Intent intent = new Intent(UserManageCLCardActivity.this, UserDelAndEditCLCardActivity.class);
                        intent.putExtra("editOneCardUrl", url);
                        intent.putExtra("oneCardId", cardId);
                        startActivity(intent);
                        ret = true;
                    }
                } else if (url.contains("//www.travelapp.example/ffp/ffa/edit/")) {
                    Intent intent = new Intent(UserManageCLCardActivity.this, UserAddCLCardActivity.class);
                    intent.putExtra("addOneCardUrl", url);
                    startActivity(intent);
                    ret = true;
                }
                return ret;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.stopLoading();
                view.loadUrl("about:blank");
                noNet.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }
}
