/*
 * Hosts a web page passed in the "bridgeUrl" extra and adds two native actions the page triggers
 * by navigating to marker URLs. One opens a map with addresses the page supplies, and the other
 * copies a page string to the clipboard. Each action calls a JavaScript function in the page and
 * uses its callback value. Any other URL goes to DeliveryUrl with the share helper made in
 * initView.
 */
package com.android.mileslife.view.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UMengShare;

public class BridgeActivity extends H5Activity {

    private String bridgeUrl;
    private UMengShare uMengShare;

    @Override
    public String url() {
        bridgeUrl = getIntent().getStringExtra("bridgeUrl");
        return bridgeUrl;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
        uMengShare = new UMengShare(this);
    }
    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        // Both marker URLs return true below, so the WebView does not load them. The map marker
        // may appear anywhere in the URL, but the copy marker only at its start.
        if ( url.contains("map:into") ) {
            view.evaluateJavascript("javascript:getAddresses()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogPrinter.d("进入地图address = " + value);
                    intoMap(value);
                }
            });
        } else if ( url.startsWith("android:copy")) {
            view.evaluateJavascript("javascript:copyStr()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogPrinter.d("复制 地址value = " + value);
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // A page function that returns nothing yields null or the text null, and the
                    // clipboard is then left unchanged.
                    if ( null == value || "null".equals(value) || value.length() <= 0) {
                        return;
                    }
                    // evaluateJavascript returns the result as JSON, so a string arrives wrapped
                    // in double quotes; those outer quotes are cut off before copying.
                    if ( value.startsWith("\"") && value.endsWith("\"") ) {
                        value = value.substring(1, value.length() - 1);
                    }
                    ClipData mClipData = ClipData.newPlainText("address", value);
                    cm.setPrimaryClip(mClipData);
                    toast(getString(R.string.can_copy_addr));
                }
            });
        } else {
            return DeliveryUrl.startOptUrl(this, view, uMengShare, bridgeUrl, url);
        }
        return true;
    }

    @Override
    public void viewOnClick(View v) {

    }
}
