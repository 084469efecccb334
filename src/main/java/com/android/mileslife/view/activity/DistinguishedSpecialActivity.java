/*
 * Shows a web page whose URL comes from the "distsUrl" extra, with a default back button, and
 * hands every intercepted link to DeliveryUrl.
 */
package com.android.mileslife.view.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;

public class DistinguishedSpecialActivity extends H5Activity {
    /**
     * Loaded URL; also the origin URL passed to DeliveryUrl.
     */
    private String distsUrl;

    @Override
    public String url() {
        distsUrl = getIntent().getStringExtra("distsUrl");
        return distsUrl;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
    }

    @Override
    public void viewOnClick(View v) {

    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public boolean interceptURL(WebView webView, String url) {
        LogPrinter.d("尊贵特享 url = " + url);
        // DeliveryUrl's return value decides whether the WebView treats the URL as handled.
        return DeliveryUrl.startOptUrl(this, webView, null, distsUrl, url);
    }
}
