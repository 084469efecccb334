/*
 * Shows the membership page in a web view under a dark status bar with its own back button.
 * Grade-rule links go to PersonalMSRuleActivity and benefit links to DistinguishedSpecialActivity,
 * each receiving the full URL as an extra.
 */
package com.android.mileslife.view.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.DistinguishedSpecialActivity;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.constant.SieConstant;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class PersonalMemberShipActivity extends H5Activity {

    @Override
    public String url() {
        return SieConstant.USER_MS_URL;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        // Opaque dark grey (alpha ff, RGB 1d1d1d) behind the status bar.
        tintManager.setStatusBarTintColor(0xff1d1d1d);
        // The listener is this activity, and viewOnClick finishes the screen for this view.
        findViewById(R.id.pc_ms_item_back_iv).setOnClickListener(this);
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        LogPrinter.d("会籍 url = " + url);
        // Both launched cases end by returning true, so the web view does not also open the link,
        // and any other URL returns false. Matches are substring tests on MATCH_URL plus a path,
        // so URLs with extra query text after the path still match.
        if (url.contains(SieConstant.MATCH_URL + "/statichtml/graderule/")) {
            Intent intent = new Intent(this, PersonalMSRuleActivity.class);
            intent.putExtra("pmsrUrl", url);
            startActivity(intent);
        }
        else if (url.contains(SieConstant.MATCH_URL + "/products/benefit/?benefit")) {
            Intent intent = new Intent(this, DistinguishedSpecialActivity.class);
            intent.putExtra("distsUrl", url);
            startActivity(intent);
            return true;
        }
        else return false;
        return true;
    }

    @Override
    public void viewOnClick(View v) {
        if (v.getId() == R.id.pc_ms_item_back_iv) finish();
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.personal_member_ship_activity;
    }
}
