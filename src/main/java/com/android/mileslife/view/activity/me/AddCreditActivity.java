/*
 * Shows the add-credit-card web page and turns the page's "android:" callback URLs into an
 * activity result for the caller. url() gives the fixed page address and initView turns on zoom.
 * interceptURL closes the screen with RESULT_OK and the extra "Added" set to true in three cases:
 * when the page reports completion, when it asks to go back, and when it reports a bound payment
 * method.
 */
package com.android.mileslife.view.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.constant.SieConstant;

public class AddCreditActivity extends H5Activity {

    private String addUrl = SieConstant.MILES_DOMAIN_URL + "/staticpage/account/creditcardinfo.html#/addcreditcard/";

    @Override
    public String url() {
        return addUrl;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
        if (webView != null && webView.getSettings() != null) {
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
        }
    }

    @Override
    public void webStart(WebView view, String url) {
        super.webStart(view, url);
        // The wait toast appears whenever a page load starts on a 2C2P binding path, at any
        // position in the URL.
        if (url.contains("/payment/2c2p/bind/"))
            toast(getString(R.string.bp_pay_wait));
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        LogPrinter.d("url load = " + url);
        boolean interceptUrl = false;
        // Branches are tried in order, and the three closing branches return the same result, so
        // the caller cannot tell them apart. Any other URL that begins with "android" is claimed
        // without action, and every remaining URL returns false.
        if (url.startsWith("android:creditDone")) {
            // 已添加
            Intent resIntent = new Intent();
            resIntent.putExtra("Added", true);
            setResult(RESULT_OK, resIntent);
            finish();
            interceptUrl = true;
        } else if (url.contains("android:back")) {
            // 返回刷新
            Intent resIntent = new Intent();
            resIntent.putExtra("Added", true);
            setResult(RESULT_OK, resIntent);
            finish();
            interceptUrl = true;
        } else if (url.startsWith("android:paySuccess")) {
            // 绑定支付方式，刷新列表
            Intent resIntent = new Intent();
            resIntent.putExtra("Added", true);
            setResult(RESULT_OK, resIntent);
            finish();
            interceptUrl = true;
        } else if (url.startsWith("android"))
            interceptUrl = true;
        return interceptUrl;
    }

    @Override
    public void viewOnClick(View v) {

    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }
}
