/*
 * Shows a web page whose address arrives in the otherWebUrl extra, using the web view set up by
 * BaseActivity, and keeps the title bar in step with the page title. Its WebViewClient reloads on
 * a timeout marker. It sends login links to UserLoginActivity, or reloads the page once logged in.
 * Other http links open in OtherWebActivity, which in turn opens such links here, so nested links
 * alternate between the two pages.
 */
package com.android.mileslife.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.R;
import com.android.mileslife.activity.BaseActivity;
import com.android.mileslife.activity.UserLoginActivity;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.util.UrlVerifyUtil;

/**
 * 在Web界面中的其他链接点过去的页面
 */
public class NoExpectedWebActivity extends BaseActivity {
    private String owUrl;

    @Override public void initView(Bundle savedInstanceState) {

        setContentView(R.layout.no_expected_web_activity);
        isWebPage = 98;
        //set back_icon
        setTitleBarBack(-1);
        setTitleBarTxt("");

        setWebView(this);

        //--- 1 start -----显示其他活动对应的HTML -------
        owUrl = getIntent().getStringExtra("otherWebUrl");//其他界面点击的url
        // owUrl is kept in a field so the login branch can reload the same page later.
        loadWebUrl(UrlVerifyUtil.addVerify(owUrl));
        initWebViewClient();
        //--- end -----

    }//end of InitView

    @Override
    public void viewOnClick(View v) {

    }


    //----------Web的回掉start---------
    private void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override public void onReceivedError(WebView view, int errorCode, String description,
                                                  String failingUrl) {
                // Loading about:blank replaces the WebView's own error page before the no-network
                // view is shown.
                view.stopLoading();
                view.loadUrl("about:blank");
                noNet.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the url itself; only links that
                // match neither marker and do not start with http return false and load in place.
                boolean ret = false;
                if (url.contains("android:timeOut")) {//超时操作
                    ret = true;
                    webView.reload();
                } else if (url.contains("/useraccount/login/")) {
                    ret = true;
                    if (!InitApplication.isLogged){
                        Intent intent = new Intent(NoExpectedWebActivity.this, UserLoginActivity.class);
                        NoExpectedWebActivity.this.startActivity(intent);
                    }else {
                        // A logged-in user gets the original page again, passed through
                        // UrlVerifyUtil.addVerify as on first load.
                        String mUrl = UrlVerifyUtil.addVerify(owUrl);
                        view.loadUrl(mUrl);
                    }
                }else if(url.startsWith("http")) {
                    Intent intent = new Intent(NoExpectedWebActivity.this, OtherWebActivity.class);
                    intent.putExtra("otherWebUrl",url);
                    startActivity(intent);
                    ret = true;
                }
                return ret;
            }
        });
    }//end WebViewClient;

    @Override
    public void onShowWebTitle(String txt) {
        setTitleBarTxt(txt);
    }
    //----------Web的回掉end---------



}//end of NoExpectedWebActivity
