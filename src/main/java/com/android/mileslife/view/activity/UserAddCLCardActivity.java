/*
 * Shows the add-card web page named by the "addOneCardUrl" extra, with a back button in the title
 * bar. Title-bar taps are ignored.
 */
package com.android.mileslife.view.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.xutil.DeliveryUrl;

public class UserAddCLCardActivity extends H5Activity {

    private String aocUrl;

    @Override
    public String url() {
        aocUrl = getIntent().getStringExtra("addOneCardUrl");
        return aocUrl;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public void viewOnClick(View v) {

    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        // Every URL goes to DeliveryUrl.startOptUrl with no share helper and with this page's URL,
        // and its return value becomes the result.
        return DeliveryUrl.startOptUrl(this, view, null, aocUrl, url);
    }


}
