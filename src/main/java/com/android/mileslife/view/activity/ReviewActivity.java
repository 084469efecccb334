/*
 * Loads a review page whose URL comes from the rvUrl extra, which OrderResultActivity supplies,
 * and hands every intercepted link to DeliveryUrl with that URL as the base and no share helper.
 */
package com.android.mileslife.view.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.xutil.DeliveryUrl;

public class ReviewActivity extends H5Activity {
    private String rvUrl;

    @Override
    public String url() {
        rvUrl = getIntent().getStringExtra("rvUrl");
        return rvUrl;
    }

    @Override
    public void initView(Bundle savedInst) {
        super.initView(savedInst);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
    }

    @Override
    protected void onPause() {
        // Called each time the screen is paused, before super.onPause, so leaving the review page
        // always triggers pressBackRefreshA.
        pressBackRefreshA();
        super.onPause();
    }


    @Override
    public void viewOnClick(View view) {

    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        return DeliveryUrl.startOptUrl(ReviewActivity.this, view, null, rvUrl, url);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }
}
