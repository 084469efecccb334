/*
 * Shows an information web page whose address comes from the "airInfoUrl" extra of the launching
 * intent, under a tinted status bar with a white back icon and a white title. interceptURL sends
 * edit links for a frequent-flyer card to SoonOptCardActivity when the user is logged in, or to
 * login() otherwise. It hands every other URL to DeliveryUrl.startOptUrl together with the page's
 * own address.
 */
package com.android.mileslife.view.activity.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.constant.SieConstant;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class AirInfoActivity extends H5Activity {

    /**
     * Set only when url() runs; interceptURL passes it on, so it is null until then.
     */
    private String airInfoUrl;

    @Override
    public String url() {
        // Null when the intent carries no such extra.
        airInfoUrl = getIntent().getStringExtra("airInfoUrl");
        return airInfoUrl;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintColor(ContextCompat.getColor(this, R.color.statusBarColor));

        TextView centerTV = (TextView) findViewById(R.id.cmm_item_title_tv);
        ImageView backIv = (ImageView) findViewById(R.id.cmm_item_back_iv);
        backIv.setImageResource(R.drawable.white_go_back_icon);
        centerTV.setTextColor(Color.WHITE);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        LogPrinter.d("资讯 url = " + url);
        boolean interceptUrl = false;
        // Checked before delegation, so these links are always claimed here whatever the login
        // state; the whole URL is passed on as "socUrl".
        if (url.contains(SieConstant.MATCH_URL + "/useraccount/ffp/edit/")) {
            interceptUrl = true;
            if (SharedPref.getLoginState()) {
                // 启动积分卡
                Intent softWareIntent = new Intent(this, SoonOptCardActivity.class);
                softWareIntent.putExtra("socUrl", url);
                startActivity(softWareIntent);
            } else
                login();
        } else
            interceptUrl = DeliveryUrl.startOptUrl(this, view, null, airInfoUrl, url);
        return interceptUrl;
    }

    @Override
    public void viewOnClick(View v) {

    }

    @Override
    protected int getContentViewResId() {
        return R.layout.air_info_activity;
    }
}
