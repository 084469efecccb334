/*
 * Catches WebView URLs containing the detail_pay_product path under SieConstant.MATCH_URL. It
 * opens MilesPayDetailActivity with the full URL in the milePayDUrl extra, or runs the
 * goFoodDetail Action instead when one is set. fixed returns false for every other URL.
 */
package com.android.mileslife.model.impl;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.android.mileslife.model.IUrlScheme;
import com.android.mileslife.view.activity.MilesPayDetailActivity;
import com.android.mileslife.xutil.constant.SieConstant;

public class HttpDoer implements IUrlScheme {
    private Action goFoodDetail;

    @Override
    public boolean fixed(Activity activity, WebView webView, String url) {
        // Uses contains rather than startsWith, so the path may sit anywhere in the URL.
        if (url.contains(SieConstant.MATCH_URL + "/products/detail_pay_product/")) {
            if (goFoodDetail == null) {
                Intent intent = new Intent(activity, MilesPayDetailActivity.class);
                intent.putExtra("milePayDUrl", url);
                activity.startActivity(intent);
            } else {
                goFoodDetail.handle(activity);
            }
        } else {
            return false;
        }
        return true;
    }

    public void setGoFoodDetail(Action goFoodDetail) {
        this.goFoodDetail = goFoodDetail;
    }
}
