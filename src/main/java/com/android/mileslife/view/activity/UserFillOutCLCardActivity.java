/*
 * Shows the web page passed as addOneCardUrl. android:back replaces this screen with the native
 * card list, and every other URL goes to DeliveryUrl.
 */
package com.android.mileslife.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.ntv.PersonalCLCardListActivity;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;

public class UserFillOutCLCardActivity extends H5Activity
{
    private String ufoUrl;

    @Override
    public String url()
    {
        // Keeps the entry URL so interceptURL can hand it to DeliveryUrl as the reference page.
        return ufoUrl = getIntent().getStringExtra("addOneCardUrl");
    }

    @Override
    public void initView(Bundle savedInstanceState)
    {
        super.initView(savedInstanceState);

        setTitleBarBack(BackIcon.DEF_ICON, 0);
    }

    @Override
    protected int getContentViewResId()
    {
        return R.layout.cmm_h5_content;
    }

    @Override
    public void viewOnClick(View v)
    {
    }

    @Override
    public boolean interceptURL(WebView view, String url)
    {
        boolean intercept = true;
        LogPrinter.d("fillOut Web = " + url);

        // ███████████████ 通用型 ███████████████
        if (url.contains("android:back"))
        {
            startActivity(new Intent(this, PersonalCLCardListActivity.class));
            finishSilently();
        }

        // ███████████████ 业务型 ███████████████
        // 该逻辑必须放在最后！！！
        else
            intercept = DeliveryUrl.startOptUrl(this, view, null, ufoUrl, url);

        return intercept;
    }
}
