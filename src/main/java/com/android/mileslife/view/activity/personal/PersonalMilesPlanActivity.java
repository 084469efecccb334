/*
 * Shows the miles-plan page and reloads it each time the user comes back to it. initView loads the
 * verified plan URL and bumps the visit counter shared with PersonalGotMilesListActivity. onResume
 * skips the first resume; on later ones it blanks the WebView and reloads the plan page after 300
 * ms. interceptURL keeps some pages in the WebView, sends route list and route detail links to
 * their own screens, opens any other http link in NoExpectedWebActivity and passes the rest to
 * DeliveryUrl.
 */
package com.android.mileslife.view.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.other.NoExpectedWebActivity;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.MilesHandler;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UMengShare;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.TrackName;

/**
 * 机能简述：个人中心———>里程计划
 */
public class PersonalMilesPlanActivity extends H5Activity {
    private String pgmlUrl = "https://www.travelpoints.example/promotion/milestone/index/";
    /**
     * Stays true until the first onResume, which follows initView's own load, so that load is not
     * repeated.
     */
    private boolean firCreate = true;

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setTitleBarBack(BackIcon.DEF_ICON, 0);
        loadWebUrl(UrlVerifyUtil.addVerify(pgmlUrl));

        // Same enterNum rule as the earned-miles screen: the count only grows while is_buy is true
        // and is capped at 16.
        int iEnterNum = SharedPref.getInt("enterNum", 1);
        LogPrinter.d(iEnterNum + " 进入多少次...");
        if (SharedPref.getBoolean("is_buy", false) && iEnterNum <= 15) {
            iEnterNum = iEnterNum + 1;
            SharedPref.store("enterNum", iEnterNum);
        }
    }

    @Override
    protected void onResume() {
        settleUmSKey(TrackName.MyMiles.name());
        super.onResume();

        if (firCreate) {
            firCreate = false;
        } else {
            // Loading the blank asset first clears the old page, then the delayed task loads
            // pgmlUrl. The runnable checks webView for null because it runs 300 ms later.
            webView.loadUrl("file:///android_asset/blank.html");
            try {
                new MilesHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.loadUrl(pgmlUrl);
                        }
                        startLoading();
                    }
                }, 300);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;

        // Back always finishes the activity instead of reaching super.onKeyDown; other keys keep
        // the base behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    @Override
    public boolean interceptURL(WebView webView, String url) {
        LogPrinter.d("pmpa url = " + url);
        boolean bFlag;

        if (url.contains("android:timeOut")) {
            bFlag = true;
            this.webView.reload();
        } else if (url.startsWith("android:reloadPreviousPage")) {
            bFlag = true;

            pressBackRefreshA();
            finish();
        } else if (url.contains("/useraccount/usermiles/time/")
                || url.contains("/useraccount/usermiles/company/")
                || url.contains("/promotion/milestone/index/")) {
            // These pages return false so the WebView keeps them. This test comes before the http
            // branch below, which would otherwise open them in another screen.
            bFlag = false;
        } else if (url.contains("www.travelpoints.example/promotion/milestone/list/")) {
            bFlag = true;

            Intent chooseRouteIntent = new Intent(this, ChooseRouteActivity.class);
            chooseRouteIntent.putExtra("routeUrl", url);
            startActivity(chooseRouteIntent);
        } else if (url.contains("www.travelpoints.example/promotion/milestone/info")) {
            bFlag = true;

            Intent detailRouteIntent = new Intent(this, DetailRouteActivity.class);
            detailRouteIntent.putExtra("dRouteUrl", url);
            startActivity(detailRouteIntent);
        } else if (url.startsWith("http")) {
            // Any remaining http or https link leaves this screen for NoExpectedWebActivity.
            bFlag = true;

            Intent otherWebIntent = new Intent(this, NoExpectedWebActivity.class);
            otherWebIntent.putExtra("otherWebUrl", url);
            startActivity(otherWebIntent);
        } else {
            UMengShare uMengShare = null;
            // A share helper is built only for android:share links; other schemes reach
            // DeliveryUrl with null.
            if (url.startsWith("android:share")) {
                uMengShare = new UMengShare(this);
                uMengShare.initShareContent();
            }
            bFlag = DeliveryUrl.startOptUrl(this, webView, uMengShare, pgmlUrl, url);
        }

        return bFlag;
    }

    @Override
    public void viewOnClick(View view) {
    }
}
