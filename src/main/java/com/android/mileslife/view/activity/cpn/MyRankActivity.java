/*
 * Shows the web page named by the "rankUrl" extra with only a back button, and routes its links.
 * An "android:home" link returns to the main screen, pay-product and package-product detail URLs
 * open their native detail screens, and any other URL goes to DeliveryUrl together with the page's
 * own URL.
 */
package com.android.mileslife.view.activity.cpn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.MilesPackageDetailActivity;
import com.android.mileslife.view.activity.MilesPayDetailActivity;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.constant.SieConstant;

/**
 * 优惠活动通用internalUrl静态页面
 */

public class MyRankActivity extends H5Activity {

    private String rankUrl;

    @Override
    public String url() {
        // Cached so interceptURL can pass it as the current page URL.
        rankUrl = getIntent().getStringExtra("rankUrl");
        return rankUrl;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setTitleBarBack(BackIcon.DEF_ICON, 0);
    }

    /**
     * No option icons are set on this screen, so clicks have nothing to handle.
     */
    @Override
    public void viewOnClick(View v) {

    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        // True for the three cases handled here; otherwise DeliveryUrl's result is returned.
        boolean isIntercept = true;

        if (url.contains("android:home")) {
            DeliveryUrl.backMain(this, new Intent());
        } else if (url.contains(SieConstant.MATCH_URL + "/products/detail_pay_product/")) {
            Intent intent = new Intent(this, MilesPayDetailActivity.class);
            intent.putExtra("milePayDUrl", url);
            startActivity(intent);
        } else if (url.contains(SieConstant.MATCH_URL + "/products/detail_product/")) {
            Intent intent = new Intent(this, MilesPackageDetailActivity.class);
            intent.putExtra("milesPackageDUrl", url);
            startActivity(intent);
        } else {
            isIntercept = DeliveryUrl.startOptUrl(this, view, null, rankUrl, url);
        }

        return isIntercept;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

}
