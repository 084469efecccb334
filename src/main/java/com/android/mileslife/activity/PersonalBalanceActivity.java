/*
 * Shows the user's balance web page from PERSONAL_BALANCE_URL and turns two of its links into
 * native behavior. A login redirect is answered by reloading the balance page with the API key
 * appended. A link to the recharge index opens UserRechargeActivity. Returning to this screen
 * reloads the page so the balance is fetched again, and load errors blank the view and reveal the
 * no-network view.
 */
package com.android.mileslife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.R;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.constant.SieConstant;
import com.android.mileslife.util.URLWithAPIKeyUtil;

public class PersonalBalanceActivity extends BaseActivity {
    private String pbUrl = SieConstant.PERSONAL_BALANCE_URL;
    @Override
    public void initView(Bundle savedInstanceState) {

        setContentView(R.layout.personal_balance_activity);
        isWebPage = 98;
        setTitleBarBack(-1);
        setTitleBarTxt("我的余额");
        setWebView(this);
        loadWebUrl(pbUrl);
        initWebViewClient();

    }
    @Override
    protected void onRestart() {

        // Runs each time the activity comes back from stopped, for example after
        // UserRechargeActivity closes, so the balance shown is refreshed.
        webView.reload();
        super.onRestart();
    }

    @Override
    public void viewOnClick(View v) {

    }

    private void initWebViewClient(){

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedError(WebView view,int errorCode,String description, String failingUrl) {

                view.stopLoading();
                view.loadUrl("about:blank");
                noNet.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean isContain = false;
                // The login match requires a query string after the path. Either branch returns
                // true, which cancels the WebView's navigation; any other URL returns false and
                // loads normally.
                if(url.contains("/useraccount/login/?")){
                    String mUrl = URLWithAPIKeyUtil.URLAddAPIKey(pbUrl, InitApplication.pApiKey);
                    view.loadUrl(mUrl);
                    isContain = true;
                }else if(url.contains("//www.app-host.example/recharge/index/")){

                    Intent intent = new Intent(PersonalBalanceActivity.this, UserRechargeActivity.class);
                    startActivity(intent);

                    isContain = true;
                }
                return isContain;
            }
        });

    }

}
