/*
 * Shows a news-detail web page whose address arrives in the "airInfoUrl" extra, under a tinted
 * status bar and a white title. interceptURL handles the reload-previous-page marker. It sends the
 * card-edit page to SoonOptCardActivity when the user is logged in, or to web login otherwise.
 * Every other URL goes to DeliveryUrl.startOptUrl, with this page's address as the source.
 */
package com.android.mileslife.view.activity.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 简述:资讯详情页  监听连接 ...
 */
public class AirInfoActivity extends H5Activity {

    private String airInfoUrl;

    @Override
    protected int getContentViewResId() {
        return R.layout.air_info_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintColor(ContextCompat.getColor(this, R.color.statusBarColor));
        TextView title = (TextView) findViewById(R.id.cmm_item_title_tv);
        title.setTextColor(Color.WHITE);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
        // The raw address is kept in airInfoUrl so interceptURL can pass it to DeliveryUrl as the
        // starting page.
        airInfoUrl = getIntent().getStringExtra("airInfoUrl");
        loadWebUrl(UrlVerifyUtil.addVerify(airInfoUrl));
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        LogPrinter.d("资讯 url = " + url);
        boolean ret;
        if (url.startsWith("android:reloadPreviousPage")) {
            ret = true;
            pressBackRefreshA();
            finish();

        } else if (url.contains("www.travelapp.example/useraccount/ffp/edit/")) {  //编辑弹窗
            // The URL is consumed whether or not the user is logged in, so the edit page never
            // loads inside this WebView.
            ret = true;
            //是否登录
            if (SharedPref.getLoginState()) {
                Intent itd = new Intent(this, SoonOptCardActivity.class);
                itd.putExtra("socUrl", url);
                startActivity(itd);
            } else {
                goToLoginForWeb();
            }
        } else {
            ret = DeliveryUrl.startOptUrl(this, view, null, airInfoUrl, url);
        }
        return ret;
    }

    @Override
    public void viewOnClick(View v) {

    }
}
