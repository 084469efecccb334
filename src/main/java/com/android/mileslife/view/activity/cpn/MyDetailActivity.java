/*
 * Shows a campaign detail page from the "campDetailUrl" extra. Balance links open the miles
 * voucher screen, "android:back" closes the page, and all other links are delegated to
 * DeliveryUrl.
 */
package com.android.mileslife.view.activity.cpn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.UserMilesVoucherActivity;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.constant.SieConstant;

/**
 * Description: 领取兑换/我的详情
 */
public class MyDetailActivity extends H5Activity {

    private String cmilesUrl;

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public String url() {
        cmilesUrl = getIntent().getStringExtra("campDetailUrl");
        return cmilesUrl;
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
    }

    @Override
    public boolean interceptURL(WebView view, String loadUrl) {
        LogPrinter.d("camp detail url = " + loadUrl);
        // Matched by substring under MATCH_URL. The balance URL itself is not passed to
        // UserMilesVoucherActivity.
        if (loadUrl.contains(SieConstant.MATCH_URL + "/useraccount/balance/")) {
            startActivity(new Intent(MyDetailActivity.this, UserMilesVoucherActivity.class));
        } else if (loadUrl.contains("android:back")) {
            finish();
        } else {
            // DeliveryUrl's result decides whether the WebView loads the URL, with cmilesUrl as
            // the base page.
            return DeliveryUrl.startOptUrl(MyDetailActivity.this, view, null, cmilesUrl, loadUrl);
        }
        // true stops the WebView from loading the URL that was just handled.
        return true;
    }

    @Override
    public void viewOnClick(View view) {

    }
}
