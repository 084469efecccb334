/*
 * Opens a web page whose address comes in the otherWebUrl extra and mirrors the page title in the
 * title bar. Its WebViewClient handles each navigation: a timeout marker reloads the view, and a
 * login link starts UserLoginActivity or reloads the original page if the user is already logged
 * in. Any other http link opens in NoExpectedWebActivity, which sends such links back here, so a
 * chain of links alternates between the two pages.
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
 * Other web page open in this class
 */
public class OtherWebActivity extends BaseActivity {
    private String owUrl;

    @Override public void initView(Bundle savedInstanceState) {

        setContentView(R.layout.other_web_activity);
        isWebPage = 98;
        //set back_icon
        setTitleBarBack(-1);
        setTitleBarTxt("");

        setWebView(this);

        //--- 1 start -----显示其他活动对应的HTML -------
        owUrl = getIntent().getStringExtra("otherWebUrl");//其他界面点击的url
        // The raw url stays in owUrl so the login branch can rebuild the verified address later.
        loadWebUrl(UrlVerifyUtil.addVerify(owUrl));
        initWebViewClient();
        //--- end -----

    }//end of InitView

    //----------Web的回掉start---------

    private void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override public void onReceivedError(WebView view, int errorCode, String description,
                                                  String failingUrl) {
                view.stopLoading();
                // The blank page hides the WebView's built-in error page while the no-network view
                // is shown.
                view.loadUrl("about:blank");
                noNet.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // true means this code handled the link; non-http links that match no marker
                // return false and the WebView loads them itself.
                boolean ret = false;
                if (url.contains("android:timeOut")) {//超时操作
                    ret = true;
                    webView.reload();
                } else if (url.contains("/useraccount/login/")) {
                    ret = true;
                    if (!InitApplication.isLogged){
                        Intent intent = new Intent(OtherWebActivity.this, UserLoginActivity.class);
                        OtherWebActivity.this.startActivity(intent);
                    }
                    else {
                        // Once logged in, the original page is loaded again with the verification
                        // that UrlVerifyUtil.addVerify adds.
                        String mUrl = UrlVerifyUtil.addVerify(owUrl);
                        view.loadUrl(mUrl);
                    }
                }else if(url.startsWith("http")) {
                    Intent intent = new Intent(OtherWebActivity.this, NoExpectedWebActivity.class);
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

    @Override
    public void viewOnClick(View v) {

    }

}//end of OtherWebActivity
