/*
 * Shows a fixed about page, supplied through url() rather than an intent extra, with a back
 * control on the title bar. interceptURL handles only the timeout marker, by reloading, and
 * returns false for every other URL.
 */
package com.android.mileslife.view.activity.help;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;

public class AppAboutUsActivity extends H5Activity {
    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public String url() {
        return "https://www.travelrewards.example/about/";
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setTitleBarBack(BackIcon.DEF_ICON, 0);
    }

    @Override
    public void viewOnClick(View view) {

    }

    @Override
    public boolean interceptURL(WebView view, String url) {

        // This is the only URL the screen itself consumes.
        if (url.contains("android:timeOut")) {
            webView.reload();
            return true;
        }
        return false;
    }
}
