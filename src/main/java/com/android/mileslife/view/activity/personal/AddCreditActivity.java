/*
 * Hosts the add-credit-card web page and turns the page's "android:" URLs into native actions.
 * initView turns on zoom and loads the fixed page. webStart shows a wait toast when the page moves
 * to the card-binding payment path. interceptURL reloads on a timeout marker. On the done, back or
 * pay-success markers it returns RESULT_OK with "Added" set to true and finishes.
 */
package com.android.mileslife.view.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UrlVerifyUtil;

/**
 * 简述:增添信用卡
 */
public class AddCreditActivity extends H5Activity{


    private String addUrl = "https://www.travelapp.example/staticpage/account/creditcardinfo.html#/addcreditcard/";//添加信用卡功能
    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON,0);
        //网页缩放设置
        if (webView != null && webView.getSettings() != null){
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
        }
        loadWebUrl(UrlVerifyUtil.addVerify(addUrl));
    }

    @Override
    protected void webStart(WebView view, String url) {
        super.webStart(view, url);
        if (url.contains("/payment/2c2p/bind/")) {
            //跳转到第三方网站
            toast(getString(R.string.bp_pay_wait));
        }
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        LogPrinter.d("url load = " + url);
        boolean ret = false;
        // Branch order matters. The timeout test uses contains, so it wins over any other marker
        // in the same URL. The bare "android" prefix test must stay last, or it would catch the
        // specific markers first.
        if (url.contains("android:timeOut")) {
            ret = true;
            webView.reload();

        } else if (url.startsWith("android:creditDone")) {//添加信用卡成功
            ret = true;
            Intent data = new Intent();
            data.putExtra("Added",true);
            setResult(Activity.RESULT_OK,data);
            finish();

        } else if (url.contains("android:back")) {//返回
            ret = true;
            Intent data = new Intent();
            data.putExtra("Added",true);
            setResult(Activity.RESULT_OK,data);
            finish();
        }else if(url.startsWith("android:paySuccess")){//充值成功就直接返回
            ret = true;
            Intent data = new Intent();
            data.putExtra("Added",true);
            setResult(Activity.RESULT_OK,data);
            finish();
        }else if(url.startsWith("android")){
            ret = true;
        }
        return ret;

    }

    @Override
    public void viewOnClick(View v) {

    }
}
