/*
 * Hosts the web page named by the "campIndex" extra and adapts the title bar to it: a
 * referral-merchant page gets a rule icon, while the VIP page gets a search icon, a second rule
 * icon and a white-on-primary bar. Taps on those icons open SearchActivity or MyRuleActivity with
 * a rule URL chosen from the page URL. On other pages, a rule icon appears only after the page
 * navigates to an "android:showRuleButton" URL and its getAbsQaUrl script then returns an http
 * address, which replaces qAUrl.
 */
package com.android.mileslife.view.activity.cpn;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.ntv.SearchActivity;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.constant.SieConstant;

/**
 * 优惠活动静态首页活动
 */

public class MyIndexActivity extends H5Activity {

    /**
     * Set only in url(). Every other method branches on it to know which page variant is showing,
     * and treats null as no variant.
     */
    private String camScheUrl;
    /**
     * Turned on when the page asks for the rule button and never turned off.
     */
    private boolean isShowRule = false;
    /**
     * Rule URL for the customize page; layQA overwrites it with the address the page returns.
     */
    private String qAUrl = SieConstant.MILES_DOMAIN_URL + "/travelCustomizeClause.html#/";

    @Override
    public String url() {
        // Cached so initView, viewOnClick and interceptURL can branch on the same URL.
        camScheUrl = getIntent().getStringExtra("campIndex");
        return camScheUrl;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setTitleBarBack(BackIcon.DEF_ICON, 0);
        // Depends on url() having already filled camScheUrl; if it is null, the bar keeps only the
        // back icon.
        if (camScheUrl != null) {
            if (camScheUrl.contains("/products/refer_merchant/")) {
                setTitleBarPicOpt(R.drawable.vip_plc_blk);
            } else if (camScheUrl.contains("/staticpage/products/vip.html")) {
                setTitleBarPicOpt(R.drawable.mf_sec_opt_search);
                setSecBarOpt(R.drawable.vip_plc_wit);

                // The VIP page gets a white back arrow and title, a hidden bottom line and a
                // primary-coloured bar.
                ImageView backIv = findViewById(R.id.cmm_item_back_iv);
                backIv.setImageResource(R.drawable.white_go_back_icon);
                TextView titleTv = findViewById(R.id.cmm_item_title_tv);
                View bottomLineV = findViewById(R.id.cmm_bar_line);
                bottomLineV.setVisibility(View.INVISIBLE);
                titleTv.setTextColor(Color.WHITE);
                // The bar is taken to be the bottom line's direct parent, so this relies on that
                // nesting in the layout.
                View topBarV = (View) bottomLineV.getParent();
                topBarV.setBackgroundResource(R.color.colorPrimary);
            }
        }
    }

    @Override
    public void viewOnClick(View v) {
        // The first icon's action depends on the page: VIP opens search on tab 1, a referral
        // merchant opens merchant rules, and customize opens qAUrl.
        if (v.getId() == R.id.cmm_item_opt_iv) {
            if (camScheUrl != null) {
                if (camScheUrl.contains("/staticpage/products/vip.html")) {
                    Intent intent = new Intent(this, SearchActivity.class);
                    intent.putExtra("tabIndex", 1);
                    intent.putExtra("searchPort", "旅行");
                    intent.putExtra("secPort", "vip");
                    startActivity(intent);
                } else if (camScheUrl.contains("/products/refer_merchant/")) {
                    Intent intent = new Intent(this, MyRuleActivity.class);
                    String ruleStr = SieConstant.MILES_DOMAIN_URL + "/referMerchantTC.html#/";
                    // The Hong Kong city value switches to a separate rule page whose URL has no
                    // "#/" suffix.
                    if (App.cityName.getCityVal().equals("香港")) {
                        ruleStr = SieConstant.MILES_DOMAIN_URL + "/referMerchantTC_hk.html";
                    }
                    intent.putExtra("ruleUrl", ruleStr);
                    startActivity(intent);
                } else if (camScheUrl.contains("/staticpage/products/customize.html")) {
                    Intent intent = new Intent(this, MyRuleActivity.class);
                    intent.putExtra("ruleUrl", qAUrl);
                    startActivity(intent);
                }
            }
        } else if (v.getId() == R.id.cmm_item_sec_opt_iv) {
            // Only the VIP page sets the second icon, so only that page acts on it.
            if (camScheUrl != null && camScheUrl.contains("/staticpage/products/vip.html")) {
                Intent intent = new Intent(this, MyRuleActivity.class);
                intent.putExtra("ruleUrl", SieConstant.MILES_DOMAIN_URL + "/travelVipClause.html#/");
                startActivity(intent);
            }
        }
    }

    @Override
    public void loaded(WebView view, String url) {
        super.loaded(view, url);

        // Queries again after every load, so the icon appears whether the rule request or the page
        // load comes first.
        layQA();
    }

    /**
     * Does nothing until the page has asked for the rule button. It then calls the page's
     * getAbsQaUrl with one empty-string argument and, on a reply containing "http", stores it in
     * qAUrl and shows the rule icon.
     */
    private void layQA() {
        if (isShowRule) {
            callJavascript("getAbsQaUrl", new String[]{""}, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (!TextUtils.isEmpty(value) && value.contains("http")) {
                        // A quoted reply has its first and last characters dropped, which assumes
                        // it also ends with a quote.
                        if (value.startsWith("\"")) {
                            qAUrl = value.substring(value.indexOf("\"") + 1, value.length() - 1);
                        } else {
                            qAUrl = value;
                        }
                        // For pages other than the referral and VIP pages, this is the only place
                        // the first icon is set.
                        setTitleBarPicOpt(R.drawable.vip_plc_blk);
                    }
                }
            });
        }
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        LogPrinter.d("my index url = " + url);

        // True for the two URLs handled here; any other URL takes the flag that DeliveryUrl
        // returns.
        boolean isIntercept = true;

        // The page signals that it wants a rule button by loading a URL containing this marker.
        if (url.contains("android:showRuleButton")) {
            isShowRule = true;
            layQA();
        } else if (url.contains(SieConstant.MATCH_URL + "/promotion/uefa/voucher/")) {
            Intent intent = new Intent(this, MyDetailActivity.class);
            intent.putExtra("campDetailUrl", url);
            startActivity(intent);
        } else {
            // Passes camScheUrl along as the current page URL with the target.
            isIntercept = DeliveryUrl.startOptUrl(this, view, null, camScheUrl, url);
        }

        return isIntercept;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }
}
