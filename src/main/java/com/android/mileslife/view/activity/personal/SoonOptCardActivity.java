/*
 * Opens a web page whose address comes in the "socUrl" extra and maps its navigations to native
 * actions. interceptURL handles three android: signals (timeout reload, reload-previous and back).
 * Every other URL starting with http goes to NoExpectedWebActivity, so web links never load inside
 * this screen.
 */
package com.android.mileslife.view.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.other.NoExpectedWebActivity;
import com.android.mileslife.xutil.UrlVerifyUtil;

/**
 * FUNCTION: 马上开卡
 */

public class SoonOptCardActivity extends H5Activity {

    private String socUrl;

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);

        socUrl = getIntent().getStringExtra("socUrl");

        loadWebUrl(UrlVerifyUtil.addVerify(socUrl));
    }

    @Override
    public void viewOnClick(View v) {
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        boolean ret = false;

        // A timeout signal reloads the current page in place.
        if(url.contains("android:timeOut")){  //加载超时
            ret = true;
            webView.reload();
        }
        else if(url.startsWith("android:reloadPreviousPage")) {
            ret = true;
            pressBackRefreshA();
            finish();
        }
        else if (url.contains("android:back")) {
            ret = true;
            finish();
        }
        else if (url.startsWith("http")) {
            ret = true;
            Intent intent = new Intent(this, NoExpectedWebActivity.class);
            intent.putExtra("otherWebUrl", url);
            startActivity(intent);
        }

        return ret;
    }
}
