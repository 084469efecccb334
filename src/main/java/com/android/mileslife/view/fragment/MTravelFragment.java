/*
 * Hosts the travel home page in a WebView and decorates it with a native top bar and search box.
 * On setup it loads the travel URL with the current city and verification appended, then fades the
 * top bar and search box in as the page scrolls. Clicks on page links go through interceptURL,
 * which opens native search or hotel screens for known paths and passes other links to
 * DeliveryUrl. The city-specific URL is kept in actualWebUrl so later reloads use the same
 * address. Analytics page timing is started in onResume and ended in onPause.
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

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.view.activity.C2HotelActivity;
import com.android.mileslife.view.activity.SceneHelper;
import com.android.mileslife.view.activity.SearchPageActivity;
import com.android.mileslife.view.activity.ntv.SearchActivity;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UMengShare;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.constant.TrackName;
import com.norvofen.hbb.client.ScrollListener;
import com.dortalin.lorvador.droid.base.core.util.AppConfig;
import com.umeng.analytics.MobclickAgent;

public class MTravelFragment extends H5Fragment {
    /**
     * Base page address; the city part is appended to it each time actualWebUrl is rebuilt.
     */
    public final String travelUrl = SieConstant.MILES_DOMAIN_URL + "/staticpage/products/travel.html";
    private UMengShare uMengShare;
    /**
     * Last URL built from travelUrl and the city, before verification is added. It is reused for
     * reloads after login and passed to DeliveryUrl as the page the link came from.
     */
    private String actualWebUrl = null;

    private View topBar;

    public MTravelFragment() {
    }

    /**
     * Only sets the inherited refreshWhenResume flag to true.
     */
    public void nexTimeUpdate() {
        refreshWhenResume = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the TravelHome page timing that onResume started, so each visible stretch is
        // counted once.
        MobclickAgent.onPageEnd(TrackName.TravelHome.name());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TrackName.TravelHome.name());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uMengShare = new UMengShare(getActivity());
    }

    @Override
    protected void pullDownHideTitleBar() {
        // topBar is only assigned in initViews, so these callbacks check for null in case they run
        // before the views exist.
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
        View searchView = rootView.findViewById(R.id.travel_item_search_ll);
        topBar = rootView.findViewById(R.id.hp_travel_top_bar);

        View fakeSTView = rootView.findViewById(R.id.hp_travel_fake_status_bar);
        // The fake status bar view is sized to the system status bar height so the top bar sits
        // below it.
        fakeSTView.getLayoutParams().height = AppConfig.getStatusHeight(getContext());
        searchView.setOnClickListener(this);
        // The page URL is built from the current city, and verification is added to it only when
        // it is loaded, so actualWebUrl keeps the plain form.
        actualWebUrl = travelUrl + appendCity(App.cityName.getCityVal(), null);
        LogPrinter.d("旅行 url = " + UrlVerifyUtil.addVerify(actualWebUrl));
        loadWebUrl(UrlVerifyUtil.addVerify(actualWebUrl));

        webView.setOnScrollChangeListener(new ScrollListener() {

            // Scroll thresholds in pixels. Below y1 the bar is clear, from y1 to y2 the alpha
            // rises with the offset up to 100, from y2 to y3 it is half the offset capped at 255,
            // and past y3 the bar is opaque.
            final int y1 = dip2px(15);
            final int y2 = dip2px(100);
            final int y3 = dip2px(163);

            // One drawable is reused for the search box on every scroll event, so no new object is
            // made per event.
            final GradientDrawable drawable = new GradientDrawable();


            @Override
            public void onScrolled(int l, int t, int oldl, int oldt) {
                int a;
                if (t <= y1) {
                    a = 0;
                } else if (t > y1 && t <= y2) {
                    if ((t - y1) > 100) {
                        a = 100;
                    } else {
                        a = t - y1;
                    }
                } else if (t > y2 && t <= y3) {
                    a = t / 2;
                    if (a > 255) {
                        a = 255;
                    }
                } else {
                    a = 255;
                }
                // The bar is black at the computed alpha.
                topBar.setBackgroundColor(Color.argb(a, 0, 0, 0));

                drawable.setCornerRadius(y2 *1.0f / 25);
                // The search box stays at least partly opaque, with an alpha of a + 80 capped at
                // 255. When a is 0 the box is white at alpha 80, and from a = 175 upward it is
                // fully opaque.
                drawable.setColor(Color.argb(Math.min(a + 80, 255), 255, 255, 255));
                searchView.setBackground(drawable);
            }
        });
    }

    @Override
    public void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.travel_item_search_ll:
                // Opens the native search screen on tab index 1, with the travel section label as
                // its entry point.
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("tabIndex", 1);
                intent.putExtra("searchPort", "旅行");
                intent.putExtra("secPort", "");
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        LogPrinter.d("酒店 = " + url);
        boolean canShare = true;
        // A link containing "android:finish" is not navigated. It shows the top bar again and
        // sends message 12 to the inherited handler.
        if (url.contains("android:finish")) {
            if (topBar != null) {
                topBar.setVisibility(View.VISIBLE);
            }
            maHandler.sendEmptyMessage(12);
        } else if (url.contains(SieConstant.MATCH_URL + "/products/v2/search/")
                || url.contains(SieConstant.MATCH_URL + "/products/search/")
                || url.contains(SieConstant.MATCH_URL + "/staticpage/products/search.html")) {
            Intent intent = new Intent(getActivity(), SearchPageActivity.class);
            intent.putExtra("searchUrl", url);
            intent.putExtra("hasMap", false);
            // Only links with this exact category and deal_tag query ask the search screen to skip
            // its filter.
            if (url.contains("category=%E7%94%9F%E6%B4%BB&deal_tag=47")) {
                intent.putExtra("noNeedFilter", true);
            }
            startActivity(intent);
        } else if (url.contains("/staticpage/products/hotel.html")) {
            Intent intent = new Intent(getActivity(), C2HotelActivity.class);
            intent.putExtra("secHotelPage", url);
            startActivity(intent);
        } else {
            // Links that no branch above matches go to DeliveryUrl, and its result becomes the
            // return value. Every branch above returns true.
            canShare = DeliveryUrl.startOptUrl(getActivity(), view, uMengShare, actualWebUrl, url);
        }
        return canShare;
    }

    @Override
    protected int getFmLayoutId() {
        return R.layout.hp_miles_travel_fragment;
    }

    @Override
    public String reVerifiedUrl() {
        // The URL is rebuilt here so that a city change since initViews is picked up before the
        // page is reloaded.
        actualWebUrl = travelUrl + appendCity(App.cityName.getCityVal(), null);
        return UrlVerifyUtil.addVerify(actualWebUrl);
    }

    @Override
    public void onDestroy() {
        uMengShare = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the login screen triggers a reload. The page reloads if
        // the result extra reports a login or the stored login state is already true.
        if (resultCode == Activity.RESULT_OK && requestCode == SceneHelper.REQ_LOGIN_CODE) {
            boolean state = data.getBooleanExtra("isLogin", false);
                if (state || SharedPref.getLoginState()){
                    webView.loadUrl(UrlVerifyUtil.addVerify(actualWebUrl));
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
