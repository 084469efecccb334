/*
 * Shows one notice page in the shared web view, with a title-bar action that offers to open the
 * same address in an outside browser. The address comes from the "ndUrl" intent extra and passes
 * through withVerify before loading. It is kept in ndUrl so the login redirect and the browser
 * action can reuse it. The web view client is installed after the first load call. It replaces
 * failed pages with a blank page and shows the no-network view.
 */
package com.android.mileslife.activity.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.R;
import com.android.mileslife.activity.BaseActivity;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.util.UrlVerifyUtil;

public class NoticeDetailActivity extends BaseActivity {

    /**
     * Notice address taken from the launching intent. It is null when the extra is absent, and
     * withVerify then returns null unchanged.
     */
    private String ndUrl;

    @Override

    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.notice_detail_activity);
        isWebPage = 98;
        setTitleBarBack(-1);
        setTitleBarOpt(1, 0, "浏览");
        setTitleBarTxt("消息详情");
        setWebView(this);
        ndUrl = getIntent().getStringExtra("ndUrl");
        InitApplication.sieLog.debug("nd url = " + ndUrl);
        loadWebUrl(withVerify(ndUrl));
        initWebViewClient();
    }

    private String withVerify(String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        if (uri != null && "www.app.example".equalsIgnoreCase(uri.getHost())
                && ("http".equalsIgnoreCase(uri.getScheme())
                        || "https".equalsIgnoreCase(uri.getScheme()))) {
            return UrlVerifyUtil.addVerify(url);
        }
        return url;
    }

    private void initWebViewClient() {// 处理各个点击的跳转
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                // Stopping and loading about:blank replaces whatever the failed load left in the
                // view before the no-network view is made visible.
                view.stopLoading();
                view.loadUrl("about:blank");
                noNet.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean ret = false;
                // A redirect to the login path is caught and the notice address is loaded again
                // with fresh verification. Returning true keeps the web view from following the
                // login URL itself; false lets every other link load in place.
                if (url.contains("/useraccount/login/?")) {
                    ret = true;
                    String mUrl = withVerify(ndUrl);
                    view.loadUrl(mUrl);
                }
                return ret;
            }
        });
    }

    @Override

    public void viewOnClick(View view) {
        switch (view.getId()) {
            case R.id.cmm_item_opt_tv:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("是否要在浏览器中打开?");
                builder.setTitle("提示");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the raw ndUrl, not the verified form, in whatever app
                                // handles ACTION_VIEW for it.
                                Uri uri = Uri.parse(ndUrl);
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(it);
                            }
                        });
                builder.setNegativeButton("取消", null);
                builder.create().show();
                break;
            default:
                break;
        }
    }
}
