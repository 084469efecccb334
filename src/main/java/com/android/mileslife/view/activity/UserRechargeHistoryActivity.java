/*
 * Shows the top-up history page from the "rHUrl" extra with a default back icon, and every link
 * the page opens is delegated to DeliveryUrl.
 */
package com.android.mileslife.view.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.xutil.DeliveryUrl;

/**
 * Description: 余额充值记录
 */
public class UserRechargeHistoryActivity extends H5Activity {

    private String rHUrl;

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public String url() {
        rHUrl =  getIntent().getStringExtra("rHUrl");
        return rHUrl;
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
    }

    @Override
    public boolean interceptURL(WebView view, String loadUrl) {
        // Nothing is matched here. DeliveryUrl's result decides whether the WebView loads the URL,
        // with rHUrl as the base page.
        return DeliveryUrl.startOptUrl(UserRechargeHistoryActivity.this, view, null, rHUrl, loadUrl);
    }

    @Override
    public void viewOnClick(View view) {

    }
}
