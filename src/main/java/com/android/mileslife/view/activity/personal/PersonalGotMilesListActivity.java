/*
 * Shows the list of miles the user has earned in the H5 container and counts visits. initView
 * loads the verified list URL and bumps a stored counter. interceptURL closes the screen on the
 * reload-previous signal and passes every other URL to DeliveryUrl.
 */
package com.android.mileslife.view.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UrlVerifyUtil;

/**
 * 机能简述：获取里程Activity
 */

public class PersonalGotMilesListActivity extends H5Activity {
    private String pgmlUrl = "https://www.travelpoints.example/useraccount/list_usermiles/";

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setTitleBarBack(BackIcon.DEF_ICON, 0);
        loadWebUrl(UrlVerifyUtil.addVerify(pgmlUrl));

        // The counter under key enterNum defaults to 1 and only grows while is_buy is true and the
        // count is at most 15, so it stops at 16: a stored 15 becomes 16, and 16 stays 16.
        // PersonalMilesPlanActivity updates the same key.
        int iEnterNum = SharedPref.getInt("enterNum", 1);
        LogPrinter.d(iEnterNum + " 进入多少次...");
        if (SharedPref.getBoolean("is_buy", false) && iEnterNum <= 15) {
            iEnterNum = iEnterNum + 1;
            SharedPref.store("enterNum", iEnterNum);
        }
    }

    @Override
    public boolean interceptURL(WebView webView, String url) {
        LogPrinter.d("url = " + url);
        boolean bFlag;

        if (url.startsWith("android:reloadPreviousPage")) {
            bFlag = true;

            pressBackRefreshA();
            finish();
        } else {
            bFlag = DeliveryUrl.startOptUrl(this, webView, null, pgmlUrl, url);
        }

        return bFlag;
    }

    @Override
    public void viewOnClick(View view) {

    }
}
