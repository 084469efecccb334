/*
 * Shows the refund web page named by the "refundUrl" extra. When navigation reaches an
 * order-detail address, the screen closes instead of following it.
 */
package com.android.mileslife.view.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.constant.SieConstant;

public class UserApplyRefundActivity extends H5Activity {

    private String rUrl;

    @Override
    public String url() {
        rUrl = getIntent().getStringExtra("refundUrl");
        return rUrl;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
    }

    @Override
    public void viewOnClick(View v) {

    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        boolean isMyOrder = false;
        // For an order-detail URL under MATCH_URL, this screen closes and the method returns true.
        // All other URLs go to DeliveryUrl.startOptUrl, whose result is returned.
        if (url.contains(SieConstant.MATCH_URL + "/order/detail_order/order/")) { // 我的订单
            isMyOrder = true;
            finish();
        } else {
            isMyOrder = DeliveryUrl.startOptUrl(this, view, null, rUrl, url);
        }

        return isMyOrder;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }
}
