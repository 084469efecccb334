/*
 * Shows the voucher web page given as umvUrl, with a help action in the title bar that opens the
 * voucher help page in HelperActivity. Voucher list URLs with a status= filter are not handled
 * here, android:back closes the screen, and every other URL goes to DeliveryUrl with umvUrl as the
 * reference.
 */
package com.android.mileslife.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.xutil.UMengShare;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.constant.SieConstant;

public class UserMilesVoucherActivity extends H5Activity
{
    private String umvUrl;

    @Override
    protected void onPause()
    {
        // pressBackRefreshA runs before super.onPause on every pause, not only when the screen is
        // being left.
        pressBackRefreshA();
        super.onPause();
    }

    @Override
    public String url()
    {
        return umvUrl = getIntent().getStringExtra("umvUrl");
    }

    @Override
    public void initView(Bundle savedInstanceState)
    {
        super.initView(savedInstanceState);

        setTitleBarBack(BackIcon.DEF_ICON, 0);

        // The help text is recoloured black; its taps are handled in viewOnClick.
        setTitleBarTxtOpt(getString(R.string.menu_help));
        ((TextView) findViewById(R.id.cmm_item_opt_tv)).setTextColor(Color.BLACK);
    }

    @Override
    protected int getContentViewResId()
    {
        return R.layout.cmm_h5_content;
    }

    @Override
    public void loaded(WebView webView, String url)
    {
        // History is cleared after every load and super.loaded is not called, so the WebView keeps
        // no earlier page to go back to.
        webView.clearHistory();
    }

    @Override
    public boolean interceptURL(WebView view, String url)
    {
        boolean intercept = true;
        LogPrinter.d("web url = " + url);

        // ███████████████ 通用型 ███████████████
        if (url.contains("android:back"))
            finish();
        else if(url.contains("/useraccount/myvoucher/?") && url.contains("status="))
        {
            // Switching the status filter of the voucher list returns false, so the URL is not
            // counted as handled here.
            intercept = false;
        }
        // ███████████████ 业务型 ███████████████
        // 该逻辑必须放在最后！！！
        else
        {
            UMengShare accId = null;
            // Unlike the commit order page, this fallback passes umvUrl as the reference URL.
            intercept = DeliveryUrl.startOptUrl(this, view, accId, umvUrl, url);
        }
        return intercept;
    }

    @Override
    public void viewOnClick(View v)
    {
        switch (v.getId())
        {
            case R.id.cmm_item_opt_tv:
                Intent intent = new Intent(this, HelperActivity.class);
                intent.putExtra("web_url", SieConstant.MILES_DOMAIN_URL + "/about_voucher/");
                startActivity(intent);
                break;
        }
    }
}
