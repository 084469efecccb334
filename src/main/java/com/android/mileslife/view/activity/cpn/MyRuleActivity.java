/*
 * Displays the rule page whose URL arrives in the "ruleUrl" extra, as MyIndexActivity sends it,
 * with only a back button. Each URL the page loads is logged and handed to DeliveryUrl with the
 * rule URL, and its result becomes the intercept flag.
 */
package com.android.mileslife.view.activity.cpn;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;

/**
 * 展示规则Url页面
 */

public class MyRuleActivity extends H5Activity {

    private String ruleUrl;

    @Override
    public String url() {
        ruleUrl = getIntent().getStringExtra("ruleUrl");
        return ruleUrl;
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
        LogPrinter.d("camp rule url = " + url);
        return DeliveryUrl.startOptUrl(this, view, null, ruleUrl, url);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }
}
