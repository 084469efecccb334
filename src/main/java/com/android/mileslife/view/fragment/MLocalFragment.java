/*
 * Shows the local-products tab as a web page and hosts the native controls around it. initViews
 * builds a city-specific page URL, keeps the unsigned form in actualWebUrl and loads it through
 * UrlVerifyUtil.addVerify, so later reloads (updateWebLoad, reVerifiedUrl, return from login)
 * reuse that field. Tapping the city label opens a language-dependent city picker. Its result,
 * handled in onActivityResult, rewrites the URL, reloads the page, stores the new city in
 * App.cityName, then refreshes cached tags, the city label and the push binding. interceptURL
 * routes page navigation to JavaScript coordinate updates, native search or food screens, or
 * DeliveryUrl. onResume and onPause pair analytics page tracking with starting and stopping
 * location on the host activity.
 */
package com.android.mileslife.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.view.MainActivity;
import com.android.mileslife.view.activity.C2FoodActivity;
import com.android.mileslife.view.activity.SceneHelper;
import com.android.mileslife.view.activity.SearchPageActivity;
import com.android.mileslife.view.activity.ntv.ScanerQrActivity;
import com.android.mileslife.view.activity.ntv.SearchActivity;
import com.android.mileslife.view.activity.ntv.SelectCityActivityV1;
import com.android.mileslife.view.activity.ntv.SelectCityActivityZh;
import com.android.mileslife.xutil.Check;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.TestModeUtil;
import com.android.mileslife.xutil.UMengShare;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.cache.ACache;
import com.android.mileslife.xutil.constant.S;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.constant.TrackName;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.MapCallback;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;
import com.dortalin.lorvador.droid.base.core.util.AppConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import okhttp3.Call;

public class MLocalFragment extends H5Fragment {
    /**
     * Base page address; the city query is added by appendCity each time actualWebUrl is rebuilt.
     */
    private final String localUrl = SieConstant.MILES_DOMAIN_URL + "/staticpage/products/localproducts.html";
    private UMengShare uMengShare;
    private ACache aCache;
    private ImageView scanIv;
    private View endMg;
    /**
     * Unsigned URL of the page currently shown; every load passes it through addVerify again
     * rather than storing the signed form.
     */
    private String actualWebUrl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uMengShare = new UMengShare(getActivity());
        // Used by the asynchronous tag download; onDetach sets it to null and the callbacks check
        // for null before writing.
        aCache = ACache.init(getContext());
        LogPrinter.d("MLocal fm -- onCreate");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        aCache = null;
    }

    /**
     * Takes a full URL despite the parameter name. While webView is null it returns without
     * touching actualWebUrl.
     */
    public void updateWebLoad(String hiddenCityId) {
        if (webView == null) {
            return;
        }
        actualWebUrl = hiddenCityId;
        webView.loadUrl(UrlVerifyUtil.addVerify(actualWebUrl));
    }

    @Override
    protected int getFmLayoutId() {
        return R.layout.hp_miles_local_fragment;
    }

    @Override
    public String reVerifiedUrl() {
        return UrlVerifyUtil.addVerify(actualWebUrl);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TrackName.LocalHome.name());
        // Location is stopped while the tab is paused and restarted in onResume; both casts expect
        // the host to be MainActivity.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).stopLoc();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TrackName.LocalHome.name());
        if (getActivity() != null) {
            ((MainActivity) getActivity()).startLoc();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The search row has both a long-click (test screen) and a normal click (search), both
        // registered below.
        final LinearLayout v = rootView.findViewById(R.id.local_item_search_ll);
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getActivity() != null) {
                    TestModeUtil.Companion.openTestActivity(getActivity());
                }
                // Consumed only when the test screen opened, so the click does not also fire on
                // release; otherwise the release still opens search.
                return TestModeUtil.Companion.isDebug();
            }
        });
        v.setOnClickListener(this);

        scanIv = rootView.findViewById(R.id.local_item_scan_iv);
        scanIv.setOnClickListener(this);

        cityTv = rootView.findViewById(R.id.local_item_city_tv);

        // Label width depends on language and density: English on densities strictly between 2.5
        // and 3.0 gets 108dp, other English 100dp, other languages 120dp. Example: density 2.75
        // gives 108dp, while exactly 3.0 gives 100dp because the upper bound is exclusive.
        if (S.appLang.startsWith("en")) {
            if (AppConfig.deviceDensity() > 2.5f && AppConfig.deviceDensity() < 3.0f) {
                cityTv.setMaxWidth(dip2px(108));
            } else {
                cityTv.setMaxWidth(dip2px(100));
            }
        } else {
            cityTv.setMaxWidth(dip2px(120));
        }

        endMg = rootView.findViewById(R.id.local_end_margin);
        // The scan icon shows only when the language starts with "en" and the city value equals
        // 新加坡; otherwise the end-margin view takes its place. updateCityName repeats this rule, so
        // both must change together.
        if (!S.appLang.startsWith("en") || !App.cityName.getCityVal().equals("新加坡")) {
            endMg.setVisibility(View.VISIBLE);
            scanIv.setVisibility(View.GONE);
        } else {
            endMg.setVisibility(View.GONE);
            scanIv.setVisibility(View.VISIBLE);
        }

        // Label fallback chain: English name for English, city value otherwise, with the value 其他
        // replaced by the stored "selected_city_zh". An empty result falls back to "_showCity".
        final String showCity = SharedPref.getString("_showCity", "");
        String defCity = "";
        if (S.appLang.startsWith("en")) {
            defCity = App.cityName.getCityEn();
            LogPrinter.d("show city 0 - "+defCity);
        } else {
            defCity = App.cityName.getCityVal();

            if (!TextUtils.isEmpty(defCity) && defCity.equals("其他")) {
                defCity = SharedPref.getString("selected_city_zh", "");
            }

            LogPrinter.d("show city 1 - "+defCity);
        }

        if (TextUtils.isEmpty(defCity)) {
            defCity = showCity;
        }

        cityTv.setText(defCity);
        cityTv.setOnClickListener(this);

        // load web url
        actualWebUrl = localUrl + appendCity(App.cityName.getCityVal(), !TextUtils.isEmpty(showCity) ? showCity : defCity);
        LogPrinter.d("本地 url = " + UrlVerifyUtil.addVerify(actualWebUrl));
        // The stored "_showCity" takes precedence over the computed label as the display part of
        // the URL, while the city value always comes from App.cityName.
        loadWebUrl(UrlVerifyUtil.addVerify(actualWebUrl));
        LogPrinter.d("MLocal encode = " + webView.getSettings().getDefaultTextEncodingName());
    }

    @Override
    public void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.local_item_city_tv:
                v.playSoundEffect(SoundEffectConstants.NAVIGATION_UP);
                // The picker depends on the exact language: "en" or any value ending in "-hant"
                // opens SelectCityActivityV1, everything else (e.g. "zh-hans", or "en-gb" since
                // equals is used) opens SelectCityActivityZh. A cached city list that does not fit
                // the chosen picker is cleared: the V1 branch drops one containing 上海, the Zh
                // branch drops one lacking it.
                String cityList = ACache.init(getActivity()).getAsString("devCityList");
                Intent intent1;
                if (S.appLang.equals("en") || S.appLang.endsWith("-hant")) {
                    intent1 = new Intent(getActivity(), SelectCityActivityV1.class);
                    if (!TextUtils.isEmpty(cityList) && cityList.contains("上海")) {
                        ACache.init(getActivity()).put("devCityList", "");
                    }
                } else {
                    intent1 = new Intent(getActivity(), SelectCityActivityZh.class);
                    if (!TextUtils.isEmpty(cityList) && !cityList.contains("上海")) {
                        ACache.init(getActivity()).put("devCityList", "");
                    }
                }
                // The current label is passed to the picker; its choice comes back in
                // onActivityResult under REQ_CODE_CITY.
                intent1.putExtra("selectedCity", cityTv.getText().toString());
                startActivityForResult(intent1, REQ_CODE_CITY);
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_top);
                }
                LogPrinter.d("clr = " + cityTv.getTextColors().toString());

                break;

            case R.id.local_item_scan_iv:
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                Log.d("qrs", "local_item_scan_iv");
                startActivity(new Intent(getActivity(), ScanerQrActivity.class));
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                break;

            case R.id.local_item_search_ll:
                // tabIndex 0 with port 本地 marks a search started from this tab; the mall tab sends
                // 2 and 商城.
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("tabIndex", 0);
                intent.putExtra("searchPort", "本地");
                intent.putExtra("secPort", "");
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        url = TestModeUtil.Companion.injectFixedUrl(url);

        boolean intercept = true;
        // The finish marker sends message 12 to the inherited handler, then pushes the current
        // coordinates into the page.
        if (url.contains("android:finish")) {
            maHandler.sendEmptyMessage(12);
            StringBuilder js = new StringBuilder();
            js.append("javascript:latlngUpdate(").append(App.cityLatLong.js_params()).append(")");
            // A latitude of exactly 0.0 prints as "0.0" and is treated as no location, so no
            // script runs.
            if (!"0.0".equals(Double.toString(App.cityLatLong.getLatitude()))) {
                LogPrinter.d("js = " + js.toString());
                if (webView != null) {
                    webView.evaluateJavascript(js.toString(), new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            LogPrinter.d("android:finish -- latlngUpdate ret = " + value);
                        }
                    });
                }

            }

        } else if (url.contains(SieConstant.MATCH_URL + "/staticpage/products/nearby.html") ||
            url.contains(SieConstant.MATCH_URL + "/products/v2/search/")) {

            // The same coordinate push as the finish branch runs in the current page before the
            // native search screen opens.
            StringBuilder js = new StringBuilder();
            js.append("javascript:latlngUpdate(").append(App.cityLatLong.js_params()).append(")");
            if (!"0.0".equals(Double.toString(App.cityLatLong.getLatitude()))) {
                LogPrinter.d("addr js = "+js.toString());
                if (webView != null) {
                    webView.evaluateJavascript(js.toString(), new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            LogPrinter.d("latlngUpdate() ret = " + value);
                        }
                    });
                }
            }

            // 按以下category决定是否显示地图
            boolean needMap = true;
            // needMap starts true and only the first matching category branch changes it: the
            // first category keeps the map unless a listed sub_category is present, the other two
            // always drop it.
            if (url.contains("?category=%E7%94%9F%E6%B4%BB") || url.contains("&category=%E7%94%9F%E6%B4%BB")) {  // ?category=生活
                needMap = !url.contains("sub_category=spa") && !url.contains("sub_category=%E7%8E%A9%E4%B9%90");
            } else if (url.contains("?category=%E9%85%92%E5%BA%97") || url.contains("&category=%E9%85%92%E5%BA%97")) { // ?category=酒店
                needMap = false;
            } else if (url.contains("?category=%E6%97%85%E8%A1%8C") || url.contains("&category=%E6%97%85%E8%A1%8C")) { // ?category=旅行
                needMap = false;
            }

            Intent nIntent = new Intent(getActivity(), SearchPageActivity.class);
            nIntent.putExtra("searchUrl", url);
            nIntent.putExtra("hasMap", needMap);

            // Matches only when deal_tag=47 directly follows that category parameter.
            if (url.contains("category=%E7%94%9F%E6%B4%BB&deal_tag=47")) {
                nIntent.putExtra("noNeedFilter", true);
            }

            startActivity(nIntent);
        } else if (url.contains("/staticpage/products/food.html")) {
            Intent nIntent = new Intent(getActivity(), C2FoodActivity.class);
            nIntent.putExtra("secFoodPage", url);
            startActivity(nIntent);
        } else {
            // Any other URL is delegated; its return value decides whether the WebView navigation
            // is consumed.
            intercept = DeliveryUrl.startOptUrl(getActivity(), view, uMengShare, actualWebUrl, url);
        }

        return intercept;
    }


    @Override
    public void onDestroy() {
        uMengShare = null;
        super.onDestroy();
    }

    private void downAreaFoodTags() {
        // Fetches tags for the current city value. On error an empty string is cached under
        // "all_rtt_tag" with the same 5 * 60 argument as a success; an HTML response returns early
        // and leaves the previous entry untouched.
        final String foodTagUrl = String.format(SieConstant.RTT_TAG_URL, App.cityName.getCityVal());


        OkHttpTool.get().url(UrlVerifyUtil.addVerify(foodTagUrl)).build().asyncExecute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                if (aCache != null) {
                    aCache.put("all_rtt_tag", "", 5 * 60);
                }
            }

            @Override
            public void onResponse(String response) {
                LogPrinter.d("pd tags = " + response);
                if (Check.isHtml(response)) {
                    return;
                }
                if (aCache != null) {
                    aCache.put("all_rtt_tag", response, 5 * 60);
                }
            }
        });
    }

    private void bindToken(String cityValue) {
        // Play builds get the extra release parameter appended after formatting; the response code
        // is only logged.
        String rparam = "";
        if (Check.isPlayAppID()) {
            rparam = "&release=firebase";
        }

        String target = String.format(SieConstant.USER_PUSH_BIND, App.Companion.getSelf().getPhoneToken(), cityValue) + rparam;

        OkHttpTool.post().url(UrlVerifyUtil.addVerify(target)).build().asyncExecute(new MapCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(HashMap<String, Object> response) {
                Integer statusCode = (Integer) response.get("code");
                LogPrinter.d("bind token -> statusCode(200|201=成功) = " + statusCode.intValue());
            }
        });

    }

    /**
     * Returns early before initViews has set cityTv. Because it rereads App.cityName for the
     * scan-icon rule, it must run after App.cityName.setCity, as onActivityResult does.
     */
    public void updateCityName(String cityName) {
        if (cityTv == null) {
            return;
        }

        if (!S.appLang.startsWith("en") || !App.cityName.getCityVal().equals("新加坡")) {
            endMg.setVisibility(View.VISIBLE);
            scanIv.setVisibility(View.GONE);
        } else {
            endMg.setVisibility(View.GONE);
            scanIv.setVisibility(View.VISIBLE);
        }

        cityTv.setText(cityName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogPrinter.d("onACRlt----foodFm");
        // On a city result the page reloads with the loading animation before
        // App.cityName.setCity; downAreaFoodTags and updateCityName run after it because both read
        // App.cityName. An empty city value still shows the toast but changes nothing else.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_CITY) {
                String citySelectedVal = data.getStringExtra("cityValSlt");
                String citySelectedEn = data.getStringExtra("cityEnSlt");
                String citySelectedZh = data.getStringExtra("cityZhSlt");
                String citySelectedDisplay = data.getStringExtra("cityDisplaySlt");

                toast(getString(R.string.change_city));

                if (!TextUtils.isEmpty(citySelectedVal)) {
                    actualWebUrl = localUrl + appendCity(citySelectedVal, citySelectedDisplay);
                    rootView.findViewById(R.id.fm_loading_bird_m_iv).setVisibility(View.VISIBLE);
                    animMid.start();
                    webView.loadUrl(UrlVerifyUtil.addVerify(actualWebUrl));

                    LogPrinter.d("i city en - "+citySelectedEn);
                    App.cityName.setCity(citySelectedVal, citySelectedEn, citySelectedZh, citySelectedDisplay);

                    downAreaFoodTags();
                    updateCityName(citySelectedDisplay);
                    if (!isDetached()) {
                        ((MainActivity) getActivity()).updateRelatedFm();
                    }
                    bindToken(citySelectedVal);
                }
            } else if (requestCode == SceneHelper.REQ_LOGIN_CODE) {
                // Reloads the same page when the login screen reports success or the stored login
                // state is already set.
                boolean logIn = data.getBooleanExtra("isLogin", false);
                if (logIn || SharedPref.getLoginState()) {
                    webView.loadUrl(UrlVerifyUtil.addVerify(actualWebUrl));
                }
            }
        }

        // The base class gets every result after the local handling, including non-OK ones.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
