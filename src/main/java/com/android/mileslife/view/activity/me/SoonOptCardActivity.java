/*
 * Shows a web page for booking a credit card that is not yet open. It loads the URL from the
 * "socUrl" extra and routes the page's links: an "android:back" link closes the screen, any other
 * link starting with "http" opens in HelperActivity, and all other links are left unhandled.
 */
package com.android.mileslife.view.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.HelperActivity;

/**
 * <p>
 * 即将开办的 信用卡预约页面 web页面
 */
public class SoonOptCardActivity extends H5Activity {

    private String socUrl;

    @Override
    public String url() {
        socUrl = getIntent().getStringExtra("socUrl");
        return socUrl;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON , 0);

    }

    @Override
    public boolean interceptURL(WebView webView, String url) {
        // Starts true so both handled branches report the URL as consumed; only the fallback
        // branch clears it.
        boolean flag = true;
        if(url.contains("android:back")){
            finish();
        }else if(url.startsWith("http")){
            Intent webIntent = new Intent(this, HelperActivity.class);
            webIntent.putExtra("web_url" , url);
            startActivity(webIntent);
        }else{
            flag = false;
        }
        return flag;
    }

    @Override
    public void viewOnClick(View v) {

    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }
}
