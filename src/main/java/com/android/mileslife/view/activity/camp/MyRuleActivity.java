/*
 * Shows a rules or terms web page whose URL comes from the "ruleUrl" extra; MyIndexActivity fills
 * that extra with a fixed page for each campaign. A timeout marker reloads the page. The
 * previous-page marker refreshes back and closes this screen. All other URLs go to
 * DeliveryUrl.startOptUrl, with ruleUrl as the start page.
 */
package com.android.mileslife.view.activity.camp;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UrlVerifyUtil;

public class MyRuleActivity extends H5Activity {

    private String ruleUrl;

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setTitleBarBack(BackIcon.DEF_ICON, 0);

        ruleUrl = getIntent().getStringExtra("ruleUrl");
        // The unmodified extra stays in ruleUrl for routing. Only the loaded address goes through
        // UrlVerifyUtil.addVerify.
        loadWebUrl(UrlVerifyUtil.addVerify(ruleUrl));
    }

    @Override
    public void viewOnClick(View view) {

    }

    @Override
    public boolean interceptURL(WebView view, String url) {

        LogPrinter.d("camp rule url = "+ url);
        if (url.contains("android:timeOut")) {
            webView.reload();
            return true;
        } else if (url.startsWith("android:reloadPreviousPage")) {
            pressBackRefreshA();
            finish();
            return true;
        }
        return DeliveryUrl.startOptUrl(this, view, null, ruleUrl, url);
    }


}
