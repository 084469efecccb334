/*
 * Shows the user's favourites page in the shared web view and hands product links to native detail
 * screens. The fixed address pclUrl is loaded through UrlVerifyUtil.addVerify, and the page
 * reloads each time the activity restarts. Failed loads are replaced by a blank page and the
 * no-network view.
 */
package com.android.mileslife.activity.personal;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.R;
import com.android.mileslife.activity.BaseActivity;
import com.android.mileslife.activity.MilesPackageDetailActivity;
import com.android.mileslife.activity.MilesPayDetailActivity;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.util.UrlVerifyUtil;

public class PersonalCollectListActivity extends BaseActivity {
    private String pclUrl;

    public PersonalCollectListActivity() {
        pclUrl = "http://www.app.example/products/myfav/";
    }

    @Override

    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.user_collect_list_activity);
        isWebPage = 98;
        setTitleBarBack(-1);
        setTitleBarTxt("我的收藏");
        setWebView(this);
        InitApplication.sieLog.debug("收藏 = " + pclUrl);
        loadWebUrl(UrlVerifyUtil.addVerify(pclUrl));
        initWebViewClient();
    }

    @Override

    public void viewOnClick(View view) {

    }

    @Override

    protected void onRestart() {
        // Reloads on every restart, so coming back from a detail screen shows the list fetched
        // again.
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
            @TargetApi(19)
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                InitApplication.sieLog.debug("我的收藏 = " + url);

                // Matched links return true so the web view leaves them to this code; anything
                // else loads in place.
                boolean ret = false;
                if (url.contains("android:timeOut")) {
                    ret = true;
                    webView.reload();
                } else if (url.contains("/useraccount/login/")) {
                    ret = true;
                    String mUrl = UrlVerifyUtil.addVerify(pclUrl);
                    view.loadUrl(mUrl);
                } else if (url.contains("www.app.example/products/detail_pay_product/")) {
                    ret = true;
                    Intent intent = new Intent(PersonalCollectListActivity.this,
                            MilesPayDetailActivity.class);
                    intent.putExtra("milePayDUrl", url);// 根据URL加载特定网页
                    startActivity(intent);
                } else if (url.contains("www.app.example/products/detail_product/")) {
                    ret = true;
                    Intent intent = new Intent(PersonalCollectListActivity.this,
                            MilesPackageDetailActivity.class);
                    intent.putExtra("milesPackageDUrl", url);// 根据URL加载特定网页
                    startActivity(intent);
                }
                return ret;
            }
        });
    }
}
