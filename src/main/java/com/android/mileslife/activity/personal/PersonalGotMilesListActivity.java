/*
 * Shows the miles record page in the shared web view and counts visits in shared preferences. Only
 * timeout and login-redirect links are caught; every other link loads in place.
 */
package com.android.mileslife.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.R;
import com.android.mileslife.activity.BaseActivity;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.util.UrlVerifyUtil;

public class PersonalGotMilesListActivity extends BaseActivity {

    private String pgmlUrl;

    public PersonalGotMilesListActivity() {
        pgmlUrl = "http://www.app.example/useraccount/list_usermiles/";
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.user_got_miles_list_activity);
        isWebPage = 98;
        setTitleBarBack(-1);
        setTitleBarTxt("里程记录");
        setWebView(this);
        loadWebUrl(UrlVerifyUtil.addVerify(pgmlUrl));
        initWebViewClient();
        // The stored "enterNum" defaults to 1 and is read back as an Integer. It rises by one per
        // visit only while InitApplication.isBuyed is true and the stored value is at most 15, so
        // it stops at 16. A read of 15 stores 16; a read of 16 stores nothing.
        int enterNum = (Integer) InitApplication.spUtil.get(
                "enterNum", 1);
        InitApplication.sieLog.debug(enterNum + " 进入多少次...");
        if (InitApplication.isBuyed && enterNum <= 15) {
            enterNum++;
            InitApplication.spUtil.put("enterNum", enterNum);
        }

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
                InitApplication.sieLog.debug("url = " + url);
                // A timeout link reloads the current page, and a login redirect reloads the miles
                // list with fresh verification. Both return true so the web view does not follow
                // them.
                if (url.contains("android:timeOut")) {
                    ret = true;
                    webView.reload();
                } else if (url.contains("/useraccount/login/?")) {
                    ret = true;
                    String mUrl = UrlVerifyUtil.addVerify(pgmlUrl);
                    view.loadUrl(mUrl);
                }
                return ret;
            }
        });
    }

    @Override
    public void viewOnClick(View view) {

    }
}
