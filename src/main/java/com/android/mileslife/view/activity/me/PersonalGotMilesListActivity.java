/*
 * Shows the page of miles the user has received and hands every link to DeliveryUrl.startOptUrl.
 * It also counts visits in the shared preference "enterNum" once "is_buy" is true.
 */
package com.android.mileslife.view.activity.me;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.constant.SieConstant;

public class PersonalGotMilesListActivity extends H5Activity {

    private String pgmlUrl = SieConstant.USER_GOT_MILES_NOTE_URL;

    @Override
    public String url() {
        return pgmlUrl;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
        // Defaults to 1 when unset. The count only grows while "is_buy" is true and the stored
        // value is at most 15, so it stops at 16: a stored 15 becomes 16, and 16 stays 16.
        int enterNum = SharedPref.getInt("enterNum", 1);
        LogPrinter.d(enterNum + " 进入多少次...");
        if (SharedPref.getBoolean("is_buy", false)) {
            if (enterNum <= 15)
                SharedPref.store("enterNum", enterNum + 1);
        }
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        return DeliveryUrl.startOptUrl(this, view, null, pgmlUrl, url);
    }

    @Override
    public void viewOnClick(View v) {

    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }
}
