/*
 * Shows the user's favourites page in the shared H5 web container and routes the links tapped
 * inside it. initView loads the verified favourites URL, and onResume sets the tracking key before
 * the base resume runs. interceptURL decides for each URL whether to close the screen, open a
 * native detail screen, stay in this WebView or hand the URL to DeliveryUrl.
 */
package com.android.mileslife.view.activity.personal;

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
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.TrackName;

/**
 * 机能简述：个人中心 ——> 收藏
 */
public class PersonalCollectListActivity extends H5Activity {
    /**
     * Favourites start page. It is also passed to DeliveryUrl as this screen's base URL for links
     * that no branch below claims.
     */
    private String pclUrl = "https://www.travelpoints.example/products/myfav/mlf/";

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    protected void onResume() {
        settleUmSKey(TrackName.MyFavorite.name());
        super.onResume();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setTitleBarBack(BackIcon.DEF_ICON, 0);

        LogPrinter.d("收藏 = " + pclUrl);
        loadWebUrl(UrlVerifyUtil.addVerify(pclUrl));
    }

    @Override
    public boolean interceptURL(WebView webView, String url) {
        LogPrinter.d("我的收藏 = " + url);
        boolean bFlag = false;

        // The checks run top to bottom and the first match wins; each branch that acts on the URL
        // itself returns true.
        if (url.startsWith("android:reloadPreviousPage")) {
            bFlag = true;
            pressBackRefreshA();
            finish();
        } else if (url.contains("www.travelpoints.example/products/detail_pay_product/")) {       //开启里程常规兑换详情URL
            bFlag = true;
            Intent milePayDIntent = new Intent(this, MilesPayDetailActivity.class);
            milePayDIntent.putExtra("milePayDUrl", url);
            startActivity(milePayDIntent);
        } else if (url.contains("www.travelpoints.example/products/detail_product/")) {              //里程兑换详情URL
            bFlag = true;
            Intent milesPackageDetail = new Intent(this, MilesPackageDetailActivity.class);
            milesPackageDetail.putExtra("milesPackageDUrl", url);
            startActivity(milesPackageDetail);
        } else if (url.contains("/products/myfav/hotel/")
                || url.contains("/products/myfav/life/")
                || url.contains("/products/myfav/mlf/")) {
            // The three favourites tabs (hotel, life, mlf) load in place instead of opening a new
            // screen.
            bFlag = true;
            webView.loadUrl(url);
        } else {
            // Any other URL gets its result from DeliveryUrl, with no share helper passed (null).
            bFlag = DeliveryUrl.startOptUrl(this, webView, null, pclUrl, url);
        }

        return bFlag;
    }

    @Override
    public void viewOnClick(View view) {

    }
}
