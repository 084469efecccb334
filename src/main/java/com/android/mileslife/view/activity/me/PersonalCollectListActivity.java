/*
 * Shows the user's favorites page and sends product links to native detail screens with the tapped
 * URL: pay products go to MilesPayDetailActivity and packages to MilesPackageDetailActivity. The
 * hotel, life and mlf favorites tabs load in this same web view, and other URLs go to
 * DeliveryUrl.startOptUrl.
 */
package com.android.mileslife.view.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.MilesPackageDetailActivity;
import com.android.mileslife.view.activity.MilesPayDetailActivity;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.constant.TrackName;

public class PersonalCollectListActivity extends H5Activity {

    private String pclUrl = SieConstant.USER_COLLECT_LIST_WEB_URL;

    @Override
    protected String settleUmSKey() {
        // The tracking key is the enum constant's name, "MyFavorite".
        return TrackName.MyFavorite.name();
    }

    @Override
    protected void onResume() {
        // Adds nothing to the base resume handling.
        super.onResume();
    }

    @Override
    public String url() {
        return pclUrl;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        boolean interceptUrl = false;
        LogPrinter.d("我的收藏 = " + url);
        // The two detail paths differ ("detail_pay_product" against "detail_product"), so a URL
        // matches at most one of these two branches.
        if (url.contains(SieConstant.MATCH_URL + "/products/detail_pay_product/")) {
            interceptUrl = true;
            Intent mDetailIntent = new Intent(this, MilesPayDetailActivity.class);
            mDetailIntent.putExtra("milePayDUrl", url);
            startActivity(mDetailIntent);
        } else if (url.contains(SieConstant.MATCH_URL + "/products/detail_product/")) {
            interceptUrl = true;
            Intent mDetailIntent = new Intent(this, MilesPackageDetailActivity.class);
            mDetailIntent.putExtra("milesPackageDUrl", url);
            startActivity(mDetailIntent);
        } else if (url.contains("/products/myfav/hotel/") || url.contains("/products/myfav/life/")
                || url.contains("/products/myfav/mlf/")) {
            interceptUrl = true;
            // Returns true after loading the URL itself, so the tab change stays inside this web
            // view.
            view.loadUrl(url);
        } else
            interceptUrl = DeliveryUrl.startOptUrl(this, view, null, pclUrl, url);

        return interceptUrl;
    }

    @Override
    public void viewOnClick(View v) {

    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }
}
