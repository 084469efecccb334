/*
 * Shows a membership grade-rule page whose address arrives in the pmsrUrl intent extra, as sent by
 * PersonalMemberShipActivity. interceptURL only handles the timeout and reload-previous signals
 * and returns false for every other URL.
 */
package com.android.mileslife.view.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.xutil.UrlVerifyUtil;

/**
 * 机能简述：个人中心 —— >会员等级 —— > H5：等级规定。
 */
public class PersonalMSRuleActivity extends H5Activity {
    private String pmsrUrl;

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setTitleBarBack(BackIcon.DEF_ICON, 0);

        Intent specialSubIntent = getIntent();
        // The caller must put this extra; this screen has no fallback URL.
        pmsrUrl = specialSubIntent.getStringExtra("pmsrUrl");
        loadWebUrl(UrlVerifyUtil.addVerify(pmsrUrl));
    }

    @Override
    public boolean interceptURL(WebView webView, String url) {

        boolean bFlag = false;
        if (url.contains("android:timeOut")) {
            bFlag = true;
            // A timeout signal reloads the activity's own WebView field, not the webView
            // parameter.
            this.webView.reload();
        } else if (url.startsWith("android:reloadPreviousPage")) {
            bFlag = true;
            pressBackRefreshA();
            finish();
        }

        return bFlag;
    }

    @Override
    public void viewOnClick(View view) {

    }
}
