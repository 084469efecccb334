/*
 * Shows the mall tab as a web page under a native top bar with search and cart buttons. initViews
 * builds the mall URL from the current city, loads it signed through addVerify and installs a
 * scroll listener that darkens the top bar and fades the search pill as the page scrolls. onResume
 * asks the server for the cart count when logged in and drives the badge. interceptURL sends
 * search links to the native search screen without a map, restores the top bar on the finish
 * marker and delegates the rest. reVerifiedUrl rebuilds the URL from the current city, so it
 * follows city changes made elsewhere.
 */
package com.android.mileslife.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.view.activity.SceneHelper;
import com.android.mileslife.view.activity.SearchPageActivity;
import com.android.mileslife.view.activity.ntv.SearchActivity;
import com.android.mileslife.view.activity.ntv.ShoppingCartActivity;
import com.android.mileslife.view.widget.BadgeView;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UMengShare;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.constant.TrackName;
import com.norvofen.hbb.client.ScrollListener;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;
import com.dortalin.lorvador.droid.base.core.util.AppConfig;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MMallFragment extends H5Fragment {
    private final String mallUrl = SieConstant.MILES_DOMAIN_URL + "/staticpage/products/ebusiness.html";
    private View topBar;
    private UMengShare uMengShare;
    private BadgeView cartBv;
    private String actualWebUrl = null;

    /**
     * Only sets the inherited refreshWhenResume flag; nothing in this class reads it.
     */
    public void nexTimeUpdate() {
        refreshWhenResume = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uMengShare = new UMengShare(getActivity());
    }

    @Override
    protected int getFmLayoutId() {
        return R.layout.hp_miles_mall_fragment;
    }

    @Override
    protected void pullDownHideTitleBar() {
        if (topBar != null) {
            topBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void noLoadShowTitleBar() {
        if (topBar != null) {
            topBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        final View searchView = rootView.findViewById(R.id.mall_item_search_ll);
        topBar = rootView.findViewById(R.id.hp_mall_top_bar);
        // The fake status bar is sized to the real status bar height so the top bar sits below it.
        rootView.findViewById(R.id.hp_mall_fake_status_bar).getLayoutParams().height = AppConfig.getStatusHeight(getContext());
        searchView.setOnClickListener(this);

        ImageView cartIv = rootView.findViewById(R.id.mall_item_cart_iv);
        cartIv.setOnClickListener(this);
        cartBv = new BadgeView(getContext());
        cartBv.setTargetView(cartIv);
        // Null is passed as the display name, unlike the local tab which passes a city label.
        actualWebUrl = mallUrl + appendCity(App.cityName.getCityVal(), null);
        LogPrinter.d("商城 url = "+UrlVerifyUtil.addVerify(actualWebUrl));
        loadWebUrl(UrlVerifyUtil.addVerify(actualWebUrl));

        webView.setOnScrollChangeListener(new ScrollListener() {
            // Scroll thresholds are converted to pixels once when the listener is created.
            final int y1 = dip2px(15), y2 = dip2px(100), y3 = dip2px(163);
            final GradientDrawable drawable = new GradientDrawable();
            @Override
            public void onScrolled(int x, int y, int oldX, int oldY) {

                // Bar alpha grows with scroll. Example at density 2 (y1=30, y2=200, y3=326): y=20
                // gives 0, y=100 gives 70, y=150 gives 100 (capped), y=250 gives 125 (y/2), and
                // y=400 gives 255.
                int a;
                if (y <= y1) {
                    a = 0;
                } else if (y <= y2)  {
                    if (y - y1 > 100) {
                        a = 100;
                    } else {
                        a = y - y1;
                    }

                } else if (y <= y3){
                    a = y / 2;
                    if (a > 255) {
                        a = 255;
                    }
                } else {
                    a = 255;
                }

                topBar.setBackgroundColor(Color.argb(a,0,0,0));
                // One drawable is reused on every scroll. The radius is y2/25 (8px at density 2),
                // and the pill alpha is a + 80 capped at 255, so it never drops below 80.
                drawable.setCornerRadius(y2 * 1f / 25f);
                drawable.setColor(Color.argb(Math.min((a + 80),255),255,255,255));
                searchView.setBackground(drawable);
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TrackName.ShopHome.name());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TrackName.ShopHome.name());
        // When logged out the badge is not touched and keeps whatever state it had.
        if (SharedPref.getLoginState()) {
            getCartNum();
        }
    }

    @Override
    public void viewOnClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.mall_item_cart_iv: {
                // Opening the cart needs a login; otherwise the inherited login flow starts, and
                // its result reloads the page in onActivityResult.
                if (SharedPref.getLoginState()) {
                    intent = new Intent(getActivity(), ShoppingCartActivity.class);
                    startActivity(intent);
                } else {
                    login();
                }
                break;
            }
            case R.id.mall_item_search_ll: {
                intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("tabIndex", 2);
                intent.putExtra("searchPort", "商城");
                intent.putExtra("secPort", "");
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * The count is read from "amount" when present, else from "shopping_carts". The badge shows
     * only when "success" is true and the count is above zero; e.g.
     * {"success":true,"shopping_carts":3} shows 3. Network errors are ignored.
     */
    private void getCartNum() {
        String target = SieConstant.MILES_DOMAIN_URL + "/order/shopping_cart/amount/";
        OkHttpTool.get().url(UrlVerifyUtil.addVerify(target)).build().asyncExecute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {

                try {
                    LogPrinter.d("cart num ret - "+response);
                    JSONObject jo = new JSONObject(response);
                    String key = "amount";
                    if (!jo.has("amount")) {
                        key = "shopping_carts";
                    }
                    Boolean status = jo.optBoolean("success");
                    int cartNum = jo.optInt(key);
                    if (status && cartNum > 0) {
                        cartBv.setBadgeCount(jo.optInt(key));
                        cartBv.setHideOnNull(false);
                    } else {
                        cartBv.setHideOnNull(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        boolean intercept = true;
        LogPrinter.d("商城 = "+url);

        // The finish marker makes the top bar visible again, since pullDownHideTitleBar may have
        // hidden it.
        if (url.contains("android:finish")) {
            if (topBar != null) {
                topBar.setVisibility(View.VISIBLE);
            }
            maHandler.sendEmptyMessage(12);
        } else if (url.contains(SieConstant.MATCH_URL + "/products/v2/search/") ||
                url.contains(SieConstant.MATCH_URL + "/products/search/")) {
            Intent nIntent = new Intent(getActivity(), SearchPageActivity.class);
            nIntent.putExtra("searchUrl", url);
            nIntent.putExtra("hasMap", false);

            if (url.contains("category=%E7%94%9F%E6%B4%BB&deal_tag=47")) {
                nIntent.putExtra("noNeedFilter", true);
            }

            startActivity(nIntent);
        } else {
            intercept = DeliveryUrl.startOptUrl(getActivity(), view, uMengShare, actualWebUrl, url);
        }

        return intercept;
    }

    @Override
    public String reVerifiedUrl() {
        // Side effect: actualWebUrl is replaced, so later login reloads and DeliveryUrl calls use
        // the rebuilt URL.
        actualWebUrl = mallUrl + appendCity(App.cityName.getCityVal(), null);
        return UrlVerifyUtil.addVerify(actualWebUrl);
    }

    @Override
    public void onDestroy() {
        uMengShare = null;
        super.onDestroy();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SceneHelper.REQ_LOGIN_CODE) {
                // Reloads the current page when the login screen reports success or the stored
                // login state is set.
                boolean logIn = data.getBooleanExtra("isLogin", false);
                if (logIn || SharedPref.getLoginState()) {
                    webView.loadUrl(UrlVerifyUtil.addVerify(actualWebUrl));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
