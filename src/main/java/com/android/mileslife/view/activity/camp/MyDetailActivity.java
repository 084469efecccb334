/*
 * Opens a campaign detail page and handles the links clicked inside it. A timeout marker reloads
 * the page and a balance link opens the miles voucher screen. The reload-previous and back markers
 * close this screen. Every other URL goes to DeliveryUrl.startOptUrl, whose result decides whether
 * the WebView loads it.
 */
package com.android.mileslife.view.activity.camp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.UserMilesVoucherActivity;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UrlVerifyUtil;

public class MyDetailActivity extends H5Activity {

    private String cmilesUrl;

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
        // The detail URL is kept so it can be handed to DeliveryUrl for each URL this screen does
        // not handle itself.
        cmilesUrl = getIntent().getStringExtra("campDetailUrl");
        loadWebUrl(UrlVerifyUtil.addVerify(cmilesUrl));
    }

    @Override
    public void viewOnClick(View v) {

    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        LogPrinter.d("camp detail url = " + url);
        boolean flag = false;
        if (url.contains("android:timeOut")) {
            flag = true;
            webView.reload();
        } else if (url.contains("www.shop.example/useraccount/balance/")) {
            flag = true;
            Intent intent = new Intent(this, UserMilesVoucherActivity.class);
            startActivity(intent);
        } else if (url.startsWith("android:reloadPreviousPage")) {
            flag = true;
            pressBackRefreshA();
            finish();
        } else if (url.contains("android:back")) {
            flag = true;
            finish();
        } else {
            boolean b = DeliveryUrl.startOptUrl(this, view, null, cmilesUrl, url);
            flag = b;
        }
        return flag;
    }
}
