/*
 * Shows a fixed membership-selection web page. The "isBindCard" extra picks the title and decides
 * whether a "跳过" (skip) action appears. In bind mode, tapping skip opens MainActivity. The
 * WebViewClient reloads the page on a timeout marker, answers a login redirect by reloading the
 * selection page, and sends company edit links to UserBindCLCardActivity along with the bind flag.
 */
package com.android.mileslife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.mileslife.MainActivity;
import com.android.mileslife.R;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.util.UrlVerifyUtil;

public class UserChooseVIPActivity extends BaseActivity {
    private boolean bindCard;
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.user_clcard_activity);
        isWebPage = 98;
        setTitleBarBack(-1);
        // Defaults to false when the extra is missing, which gives the plain "选择会员" title and no
        // skip action.
        bindCard = getIntent().getBooleanExtra("isBindCard", false);
        if (bindCard) {
            setTitleBarTxt("绑定会员");
            ((TextView)findViewById(R.id.cmm_item_opt_tv)).setTextColor(0xff000000);
            setTitleBarOpt(1, 0, "跳过");
        } else {
            setTitleBarTxt("选择会员");
        }

        setWebView(this);
        loadWebUrl(UrlVerifyUtil.addVerify("http://www.cardsite.example/useraccount/ffp/select/"));
        initWebViewClient();
    }

    @Override
    public void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.cmm_item_opt_tv:
                // The skip action only navigates in bind mode; in the other mode a click on this
                // view does nothing.
                if (bindCard) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                break;
            default:
                break;
        }
    }

    private void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Replaces the failed page with about:blank and shows the inherited noNet view.
                view.stopLoading();
                view.loadUrl("about:blank");
                noNet.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                InitApplication.sieLog.debug("选择VIP web = " + url);

                boolean ret = false;
                if (url.contains("android:timeOut")) {
                    ret = true;
                    webView.reload();
                } else if (url.contains("/useraccount/login/?")) {
                    ret = true;
                    // The app does not follow the login page; it reloads the selection page with
                    // verification added.
                    String mUrl = UrlVerifyUtil.addVerify("http://www.cardsite.example/useraccount/ffp/select/");
                    view.loadUrl(mUrl);
                } else if (url.contains("www.cardsite.example/useraccount/ffp/edit/?company=")) {
                    ret = true;
                    Intent intent = new Intent(UserChooseVIPActivity.this, UserBindCLCardActivity.class);
                    intent.putExtra("bclcUrl", url);
                    // Passes the bind flag on so the next screen gets the same mode this one was
                    // opened with.
                    intent.putExtra("isBindCard", bindCard);
                    startActivity(intent);
                }
                // Only the three matched cases are handled here; any other URL returns false and
                // loads in the WebView.
                return ret;
            }
        });
    }
}
