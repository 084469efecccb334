/*
 * Shows the web page named by the "hgCardUrl" extra with the default back icon. It ignores view
 * taps and passes every URL the page loads to DeliveryUrl.startOptUrl together with that starting
 * address, with no share helper.
 */
package com.android.mileslife.view.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.xutil.DeliveryUrl;

public class HowGainCLCardActivity extends H5Activity {

    @Override
    public String url() {
        // Stored here because interceptURL passes it on as the starting page.
        this.hgCardUrl = getIntent().getStringExtra("hgCardUrl");
        return hgCardUrl;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
    }

    @Override
    public void viewOnClick(View v) {
        //nothing
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        return DeliveryUrl.startOptUrl(this, view, null, hgCardUrl, url);
    }

    private String hgCardUrl;

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }
}
