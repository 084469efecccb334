/*
 * Shows the user's membership-grade page in a custom layout with its own back button and a tinted
 * status bar. interceptURL reloads on timeout and closes on the reload-previous signal. It opens
 * two kinds of links natively, grade rules in PersonalMSRuleActivity and the benefit area in
 * DistinguishedSpecialActivity, each receiving the tapped URL as an extra; all other URLs return
 * false.
 */
package com.android.mileslife.view.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.DistinguishedSpecialActivity;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 机能简述：个人中心 —— >会员等级
 */

public class PersonalMemberShipActivity extends H5Activity {

    @Override
    protected int getContentViewResId() {
        // Uses a dedicated layout rather than cmm_h5_content; it holds the pc_ms_item_back_iv view
        // that is used below in place of setTitleBarBack.
        return R.layout.personal_member_ship_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        // Fixed opaque dark status bar colour, given in ARGB form, for this screen.
        tintManager.setStatusBarTintColor(0xff1d1d1d);

        View backView = findViewById(R.id.pc_ms_item_back_iv);
        // The activity itself is the click listener; viewOnClick finishes the screen for this id.
        backView.setOnClickListener(this);

        loadWebUrl(UrlVerifyUtil.addVerify("https://www.travelpoints.example/useraccount/user/grade/"));
    }

    @Override
    public boolean interceptURL(WebView webView, String url) {
        LogPrinter.d("会籍 url = " + url);

        boolean bFlag = false;
        if (url.contains("android:timeOut")) {
            bFlag = true;
            this.webView.reload();
        } else if (url.startsWith("android:reloadPreviousPage")) {
            bFlag = true;
            pressBackRefreshA();
            finish();
        } else if (url.contains("www.travelpoints.example/statichtml/graderule/")) {    //等级规定
            bFlag = true;
            Intent milesRIntent = new Intent(PersonalMemberShipActivity.this, PersonalMSRuleActivity.class);
            // The key pmsrUrl must match what PersonalMSRuleActivity reads.
            milesRIntent.putExtra("pmsrUrl", url);
            startActivity(milesRIntent);
        } else if (url.contains("www.travelpoints.example/products/benefit/?benefit")) {    //特惠专区
            bFlag = true;
            Intent specialIntent = new Intent(PersonalMemberShipActivity.this, DistinguishedSpecialActivity.class);
            specialIntent.putExtra("distsUrl", url);
            startActivity(specialIntent);
        }

        return bFlag;
    }

    @Override
    public void viewOnClick(View view) {
        switch (view.getId()) {
            case R.id.pc_ms_item_back_iv:
                finish();
                break;
        }
    }
}
