/*
 * Shows a notice page whose address comes from the "ndUrl" extra, supplied through url() rather
 * than loaded in initView. In url(), only addresses containing the site host used across these
 * screens get addVerify. interceptURL reloads on a timeout marker and closes on the
 * reload-previous-page marker, returning false for everything else.
 */
package com.android.mileslife.view.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UrlVerifyUtil;

/**
 * 简述:通知详情页
 */
public class NoticeDetailActivity extends H5Activity {

    private String ndUrl;

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
    }

    @Override
    public String url() {
        // The extra is read on every call to url(), so ndUrl always reflects the current intent.
        ndUrl = getIntent().getStringExtra("ndUrl");


        // The log shows the verified form even for addresses that are returned unchanged below.
        LogPrinter.d("noExpected Page url = " + UrlVerifyUtil.addVerify(ndUrl));
        String mDomainStr;
        if (ndUrl.contains("www.travelapp.example")) {//前置地址处理
            mDomainStr = UrlVerifyUtil.addVerify(ndUrl);
        } else {
            mDomainStr = ndUrl;
        }
        // The base class loads the returned URL after addVerify.
        return mDomainStr;
    }


    @Override
    public boolean interceptURL(WebView view, String url) {
        boolean ret = false;
        if (url.contains("android:timeOut")) {
            ret = true;
            webView.reload();
        } else if (url.startsWith("android:reloadPreviousPage")) {
            ret = true;
            pressBackRefreshA();
            finish();
        }

        return ret;
    }

    @Override
    public void viewOnClick(View v) {
        switch (v.getId()) {
        }
    }
}
