/*
 * Shows the user's miles-plan web page, counts visits by buyers in shared preferences, and reloads
 * the page each time the user returns to the screen after the first time. Its URL interceptor lets
 * some miles and milestone pages load in place and opens route lists and route details in their
 * own screens. Other http links go to HelperActivity, and the rest go to DeliveryUrl.startOptUrl,
 * with a fresh share helper for share URLs.
 */
package com.android.mileslife.view.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.HelperActivity;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UMengShare;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.constant.TrackName;

public class PersonalMilesPlanActivity extends H5Activity {

    private String pgmlUrl = SieConstant.USER_MILES_PLAN_URL;

    private boolean firCreate = true;

    @Override
    public String url() {
        return pgmlUrl;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
        //记录已购买用户进入本页的次数
        int enterNum = SharedPref.getInt("enterNum", 1);
        LogPrinter.d(enterNum + " 进入多少次...");
        // The count only grows while the "is_buy" flag is set and stops at 16: a stored 15 becomes
        // 16, after which enterNum <= 15 fails.
        if (SharedPref.getBoolean("is_buy", false) && enterNum <= 15)
            SharedPref.store("enterNum", enterNum + 1);
    }

    @Override
    protected String settleUmSKey() {
        return TrackName.MyMiles.name();
    }

    @Override
    public void viewOnClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume comes right after creation, so it is skipped; later resumes reload
        // pgmlUrl and show the loading indicator.
        if (firCreate) {
            firCreate = false;
            return;
        }
        if (webView != null) {
            webView.loadUrl(pgmlUrl);
            startLoading();
        }
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        LogPrinter.d("pmpa url = " + url);
        // Order matters: these in-place paths and the route paths must be tested before the
        // generic http check, or they would open HelperActivity.
        if (url.contains("/useraccount/usermiles/time/"))
            return false;
        else if (url.contains("/useraccount/usermiles/company/"))
            return false;
        else if (url.contains("/promotion/milestone/index/"))
            return false;
        else if (url.contains(SieConstant.MATCH_URL + "/promotion/milestone/list/")) {
            Intent intent = new Intent(this, ChooseRouteActivity.class);
            intent.putExtra("routeUrl", url);
            startActivity(intent);
        }
        else if (url.contains(SieConstant.MATCH_URL + "/promotion/milestone/info")) {
            Intent intent = new Intent(this, DetailRouteActivity.class);
            intent.putExtra("dRouteUrl", url);
            startActivity(intent);
        }
        else if (url.startsWith("http")){
            Intent intent = new Intent(this, HelperActivity.class);
            intent.putExtra("web_url", url);
            startActivity(intent);
        }
        else {
            // Only non-http URLs reach here, and a UMengShare is built only when the URL starts
            // with "android:share".
            return DeliveryUrl.startOptUrl(this, view, url.startsWith("android:share") ?
                    new UMengShare(this) : null, pgmlUrl, url);
        }
        return true;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }
}
