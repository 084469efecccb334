/*
 * Shows a web page whose address comes from the "pmsrUrl" intent extra, which the membership
 * screen supplies for grade-rule links, and hands every intercepted navigation to
 * DeliveryUrl.startOptUrl.
 */
package com.android.mileslife.view.activity.me;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.xutil.DeliveryUrl;

public class PersonalMSRuleActivity extends H5Activity {

    private String pmsrUrl;

    @Override
    public String url() {
        // Kept in a field so interceptURL can pass the same page as the base URL; a missing extra
        // leaves it null.
        pmsrUrl = getIntent().getStringExtra("pmsrUrl");
        return pmsrUrl;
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
    public boolean interceptURL(WebView view, String url) {
        return DeliveryUrl.startOptUrl(this, view, null, pmsrUrl, url);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }
}
