/*
 * Shows a web page of pay products for the current city in the WebView set up by setWebView, and
 * turns the page's navigations into native screens. onCreate writes a cache marker; onCreateView
 * sizes the title bar, loads the list URL and installs both the WebViewClient and a scroll
 * listener that fades the title bar and status-bar tint together. shouldOverrideUrlLoading matches
 * URLs against a fixed order of substrings: "android:" commands reload the page, end the loading
 * overlay or start sharing, and site paths open their own activities. Sharing runs through
 * getShareInfo in the page, then initShareInviteContent, then message 91 on shareHandler. A city
 * picked in SelectCityActivity, or a changed InitApplication.cityName seen in onHiddenChanged,
 * reloads the list.
 */
package com.android.mileslife.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.mileslife.MainActivity;
import com.android.mileslife.R;
import com.android.mileslife.activity.CampaignActivity;
import com.android.mileslife.activity.MilesDealNearbyActivity;
import com.android.mileslife.activity.MilesPackageDetailActivity;
import com.android.mileslife.activity.MilesPayDetailActivity;
import com.android.mileslife.activity.SearchActivity;
import com.android.mileslife.activity.SelectCityActivity;
import com.android.mileslife.activity.SpecialSubjectActivity;
import com.android.mileslife.activity.UserLoginActivity;
import com.android.mileslife.activity.UserRechargeActivity;
import com.android.mileslife.activity.other.NoExpectedWebActivity;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.cache.ACache;
import com.android.mileslife.util.DeUnicodeUtil;
import com.android.mileslife.util.UMengShare;
import com.android.mileslife.util.UrlVerifyUtil;
import com.android.mileslife.webview.MilesWebView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class MilesPayFragment extends BaseFragment {

    /**
     * Rebuilt from InitApplication.cityName before each list load, so the list always follows the
     * current global city.
     */
    private String mpfUrl;    //请求地址
    private ACache aCache;
    /**
     * Holds the value read at creation, before it is overwritten; onDestroy compares this old
     * value with "7".
     */
    private String saveCache;
    private View inflaterView;
    private String iCityName;

    /**
     * Request code for SelectCityActivity; the login screen uses the literal 20 instead.
     */
    public static final int CITY_REQUEST_CODE = 121;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //添加缓存
        aCache = ACache.get(getContext());
        // When the marker is absent or differs from "7", it is rewritten as "7" with a lifetime of
        // 604800, which is seven days in seconds.
        saveCache = aCache.getAsString("saveCache");

        if (saveCache == null) {
            aCache.put("saveCache", "7", 604800);
        } else {
            if (!saveCache.equals("7")) {
                aCache.put("saveCache", "7", 604800);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        inflaterView = inflater.inflate(R.layout.hp_miles_pay_fragment, container, false);

        titleBar = inflaterView.findViewById(R.id.hp_mpay_bar);
        // The bar's top margin equals the status-bar height, so the bar sits below a transparent
        // status bar instead of under it.
        int top = getStatusBarHeight(getActivity());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) titleBar.getLayoutParams();
        lp.setMargins(0, top, 0, 0);

        // onProgressUpdate only updates progressWeb while isWebPage is 98.
        isWebPage = 98;

        //使状态栏透明
        if (MainActivity.tintManager != null)
            MainActivity.tintManager.setTintColor(Color.parseColor("#00000000"));

        TextView searchIv = (TextView) inflaterView.findViewById(R.id.mpay_item_search_tv);
        searchIv.setOnClickListener(this);
        cityTv = (TextView) inflaterView.findViewById(R.id.mpay_item_city_tv);
        cityTv.setText(InitApplication.cityName);
        cityTv.setOnClickListener(this);

        setWebView(getContext(), inflaterView);
        // The city name goes into the query unencoded through %s.
        mpfUrl = String.format("http://www.payapp.example/products/list_products/?is_pay=true&city=%s", InitApplication.cityName);

        loadWebUrl(UrlVerifyUtil.addVerify(mpfUrl), inflaterView);

        //设置WebView的客户端
        initWebViewClient();
        umShare = new UMengShare(mController, getActivity());

        // Alpha is 0 up to 15dp of scroll, then rises one step per pixel, capped at 200 of 255. At
        // density 2 the limits are 30 and 326 px: t=100 gives 70, t=250 gives 220, which is capped
        // to 200.
        webView.setOnScroolChangeListener(new MilesWebView.ScrollInterface() {
            @Override
            public void onSChanged(int l, int t, int oldl, int oldt) {

                int alpha;

                int heightPixels = dip2px(15);
                int switchPixels = dip2px(163);

                if(t <= heightPixels){
                    alpha = 0;
                } else if(t > heightPixels && t <=switchPixels){
                    if(t - heightPixels > 200){
                        alpha = 200;
                    }else{
                        alpha = t - heightPixels;
                    }
                } else if(t > switchPixels){
                    alpha = 200;
                }else{
                    alpha = 0;
                }
                titleBar.setBackgroundColor(Color.argb(alpha, 0, 0, 0));

                // isHideTop is set when an animation starts, so repeated scroll events in one
                // direction do not restart the 800 ms fade.
                if (oldt < t) {
                    //手指向上滑动
                    if (!isHideTop) {
                        hideTop();
                    }
                } else if (oldt > t) {
                    //手指向下滑动
                    if (isHideTop) {
                        showTop();
                    }
                }

                // Kept so onHiddenChanged can restore the same status-bar tint.
                lastAlpha = alpha;

                //状态栏
                if (MainActivity.tintManager != null)
                    MainActivity.tintManager.setTintColor(Color.argb(alpha, 0, 0, 0));
            }
        });

        String encodingName = webView.getSettings().getDefaultTextEncodingName();
        InitApplication.sieLog.debug("webMpay encode type = " + encodingName);

        return inflaterView;
    }

    private void showTop() {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(800);
        anim.setAnimationListener(showListener);
        titleBar.startAnimation(anim);
    }

    private void hideTop() {
        AlphaAnimation hideAnim = new AlphaAnimation(1.0f, 0.0f);
        hideAnim.setDuration(800);
        hideAnim.setAnimationListener(hideListener);
        titleBar.startAnimation(hideAnim);
    }

    /**
     * An AlphaAnimation without fillAfter leaves the view opaque again when it ends, so
     * onAnimationEnd sets INVISIBLE to keep the bar hidden.
     */
    private Animation.AnimationListener hideListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation hide) {
            isHideTop = true;
        }

        @Override
        public void onAnimationEnd(Animation hide) {
            titleBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * The bar becomes VISIBLE as the fade-in starts; otherwise the animation would run on an
     * invisible view.
     */
    private Animation.AnimationListener showListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation hide) {
            titleBar.setVisibility(View.VISIBLE);
            isHideTop = false;
        }

        @Override
        public void onAnimationEnd(Animation hide) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Rounds half up: density 1.5 turns 15dp into 22.5 + 0.5 = 23 px.
     */
    private int dip2px(float dipValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    public void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.mpay_item_search_tv:      //搜索
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("isPay", true);
                startActivity(intent);
                break;
            case R.id.mpay_item_city_tv:        //切换城市
                // Passes the label's current city so the picker can mark it; the choice comes back
                // in onActivityResult under CITY_REQUEST_CODE.
                Intent intentCity = new Intent(getActivity(), SelectCityActivity.class);
                intentCity.putExtra("selectedCity", cityTv.getText().toString());
                startActivityForResult(intentCity, CITY_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    private void initWebViewClient() {
        // History is cleared both when a page starts and when it finishes, so the WebView keeps no
        // back stack of earlier list pages.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                getWebCookies(url);

                view.clearHistory();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.clearHistory();
                super.onPageFinished(view, url);
            }


            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Marks progress complete, hides the loading overlay, swaps the failed page for
                // about:blank and shows the noNet view in its place.
                progressWeb = 100;
                inflaterView.findViewById(R.id.loading_anim_web_rl).setVisibility(View.INVISIBLE);
                webView.stopLoading();
                webView.loadUrl("about:blank");
                noNet.setVisibility(View.VISIBLE);

                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                InitApplication.sieLog.debug("迈乐付 url = " + url);

                // Branches are tested top to bottom and the first match wins; every site-path
                // branch must stay above the final "http" catch-all. A true result stops the
                // WebView from loading the URL itself, and URLs matching no branch return false
                // and load in place.
                boolean ret = false;
                if (url.contains("android:timeOut")) {
                    ret = true;
                    webView.reload();
                } else if (url.contains("android:finish")) {
                    ret = true;
                    InitApplication.sieLog.debug("finish");
                    // The STOP message hides the loading overlay; the page then gets the city's
                    // coordinates, e.g. "javascript:latlngUpdate(31.2,121.4)".
                    handler.sendEmptyMessage(STOP);

                    String excjs = "javascript:latlngUpdate(" + InitApplication.cityLat + "," + InitApplication.cityLong + ")";
                    InitApplication.sieLog.debug("js = " + excjs);

                    view.evaluateJavascript(excjs, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            InitApplication.sieLog.debug("value = " + value);
                        }
                    });
                } else if (url.contains("/useraccount/login/?")) {
                    ret = true;
                    // A logged-out user gets the login screen, with the result handled under code
                    // 20; a logged-in user gets the list reloaded instead of the login page.
                    if (!InitApplication.isLogged) {
                        Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                        startActivityForResult(intent, 20);
                    } else {
                        mpfUrl = String.format("http://www.payapp.example/products/list_products/?is_pay=true&city=%s", InitApplication.cityName);
                        String mUrl = UrlVerifyUtil.addVerify(mpfUrl);
                        view.loadUrl(mUrl);
                    }
                } else if (url.contains("www.payapp.example/products/detail_pay_product/")) {     //商家商品
                    //迈乐付-详情
                    ret = true;

                    Intent detailIntent = new Intent(getActivity(), MilesPayDetailActivity.class);
                    detailIntent.putExtra("milePayDUrl", url);
                    startActivity(detailIntent);
                } else if (url.contains("www.payapp.example/products/collection/?collection=")) {
                    //专题页
                    ret = true;

                    Intent speSubIntent = new Intent(getActivity(), SpecialSubjectActivity.class);
                    speSubIntent.putExtra("specialSubjectUrl", url);
                    startActivity(speSubIntent);
                } else if (url.contains("www.payapp.example/products/detail_product/")) {    //迈乐包
                    ret = true;
                    //迈乐包-详情
                    Intent intentDetail = new Intent(getActivity(), MilesPackageDetailActivity.class);
                    intentDetail.putExtra("milesPackageDUrl", url);
                    startActivity(intentDetail);
                } else if (url.contains("www.payapp.example/products/campaign/")) {        //迈星活动
                    //迈星活动
                    ret = true;

                    Intent intentCapgn = new Intent(getActivity(), CampaignActivity.class);
                    intentCapgn.putExtra("campaignUrl", url);
                    startActivity(intentCapgn);
                } else if (url.contains("www.payapp.example/recharge/index/")) {
                    ret = true;

                    startActivity(new Intent(getActivity(), UserRechargeActivity.class));
                } else if (url.contains("www.payapp.example/products/search/?is_pay=true")) {
                    //搜索详情
                    ret = true;

                    InitApplication.sieLog.debug("nearby detail");

                    Intent nearbyIntent = new Intent(getActivity(), MilesDealNearbyActivity.class);
                    nearbyIntent.putExtra("nearbyUrl", url);
                    startActivity(nearbyIntent);
                } else if (url.contains("android:share")) {
                    ret = true;
                    // evaluateJavascript returns the JSON encoding of the script result, which is
                    // the text "null" when the function returns nothing, so that case is skipped.
                    view.evaluateJavascript("javascript:getShareInfo()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            if (value != null && !value.equals("null")) {
                                initShareInviteContent(value);
                            }
                        }
                    });
                } else if (url.startsWith("http")) {
                    // Any other web URL opens in NoExpectedWebActivity rather than inside this
                    // list page.
                    ret = true;
                    //普通H5网页
                    Intent intent = new Intent(getActivity(), NoExpectedWebActivity.class);
                    intent.putExtra("otherWebUrl", url);
                    startActivity(intent);
                }
                return ret;
            }
        });
    }

    private void initShareInviteContent(String value) {
        InitApplication.sieLog.debug("分享邀请礼原始数据 value = " + value);
        String sr;
        if (value != null && value.length() > 0) {
            if (value.startsWith("\"")) {
                sr = value.substring(1, value.length() - 1);
            } else {
                sr = value;
            }

            String shareStr;
            if (DeUnicodeUtil.hasChinese(sr)) {
                //有中文
                shareStr = DeUnicodeUtil.decodeUnicode(sr.toString());

            } else {
                //没有中文

                shareStr = sr;
                InitApplication.sieLog.debug("sie print->no unicode..");
            }

            String share = shareStr.replaceAll("\\\\", "");
            InitApplication.sieLog.debug("格式化后数据 share = " + share);

            try {
                // All four keys are required; a missing one throws JSONException, which is
                // reported, and the share panel is not opened.
                JSONObject obj = new JSONObject(share);
                sTitle = obj.getString("title");
                sDesc = obj.getString("desc");
                sAdUrl = obj.getString("adUrl");
                sImage = obj.getString("image");

                // The null check covers a callback arriving after onDestroy has cleared
                // shareHandler.
                if (shareHandler != null) {
                    shareHandler.sendEmptyMessage(91);
                }
            } catch (JSONException e) {
                InitApplication.reportException(this, e);
            }
        }
    }


    /**
     * Shared by the share panel and by the SSO callback routing in onActivityResult.
     */
    UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    Handler shareHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Opens the share panel with the four values parsed in initShareInviteContent, which
            // must be set before message 91 is sent.
            if (msg.what == 91) {
                umShare.setUmengContent(sDesc, sImage, sTitle, sAdUrl);
                mController.openShare(getActivity(), false);
            }

            return false;
        }
    });


    private int lastAlpha;
    private boolean isHideTop = false;
    private UMengShare umShare;
    private String sTitle;
    private String sDesc;
    private String sAdUrl;
    private String sImage;

    /**
     * Handles STOP from the "android:finish" branch the same way onReceivedError does: progress is
     * set to 100 and the loading overlay is hidden.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == STOP) {
                InitApplication.sieLog.debug("handler send isStop");

                progressWeb = 100;
                inflaterView.findViewById(R.id.loading_anim_web_rl).setVisibility(View.INVISIBLE);
            }
            return false;
        }
    });

    @Override
    public void onDestroy() {
        // Pending messages are dropped before the handlers are cleared, so none is delivered after
        // the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        handler = null;

        shareHandler.removeCallbacksAndMessages(null);
        shareHandler = null;

        umShare = null;

        // The WebView cache is cleared only when a marker other than "7" was found in onCreate; a
        // missing marker (null) leaves the cache alone.
        if (saveCache != null && !saveCache.equals("7")) {
            webView.clearCache(true);
        }
        super.onDestroy();
    }

    @Override
    public void onProgressUpdate(int newProgress) {
        if (isWebPage == 98) {
            // The reported progress is shifted down by 10, with 10 as the minimum: 5 gives 10, 60
            // gives 50, and 100 gives 90. Only STOP or an error sets it to 100.
            progressWeb = (newProgress - 10 < 0) ? 10 : (newProgress - 10);
            InitApplication.sieLog.debug("newProgress = " + newProgress);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        InitApplication.sieLog.debug("onhide -- ");
        // Runs when the fragment is hidden and when it is shown. It restores the tint from the
        // last scroll position, and reloads the list if another screen changed
        // InitApplication.cityName.
        if (MainActivity.tintManager != null)
            MainActivity.tintManager.setTintColor(Color.argb(lastAlpha, 0, 0, 0));
        if (!cityTv.getText().toString().equals(InitApplication.cityName)) {
            cityTv.setText(InitApplication.cityName);
            String newUrl = UrlVerifyUtil.addVerify(String.format("http://www.payapp.example/products/list_products/?is_pay=true&city=%s", InitApplication.cityName));
            webView.loadUrl(newUrl);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result is first offered to the UMeng SSO handler for its request code, before the
        // fragment's own codes are checked.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        if (requestCode == CITY_REQUEST_CODE) {
            //城市选择后
            if (resultCode == Activity.RESULT_OK) {
                iCityName = data.getStringExtra("cityNameSelect");
                InitApplication.sieLog.debug("迈乐付 cityname = " + iCityName);
                showToast("切换城市");

                // The list reloads only for a non-empty city that differs from the label. This URL
                // uses https and appends the phone token before addVerify, unlike the other list
                // loads.
                if (iCityName != null && !iCityName.equals("") && !iCityName.equals(cityTv.getText().toString())) {
                    String cityUrl = UrlVerifyUtil.addVerify(String.format("https://www.payapp.example/products/list_products/?is_pay=true&city=%s",
                            iCityName) + "&token=" + InitApplication.phoneToken);

                    if (cityUrl != null) {
                        // The page loads first; then the label, the global city and the stored
                        // "selected_city" preference all take the new name, so onHiddenChanged
                        // sees no difference and does not reload again.
                        webView.loadUrl(cityUrl);
                        updateCityName(iCityName);
                        InitApplication.cityName = iCityName;
                        InitApplication.spUtil.put("selected_city", iCityName);
                    }
                }
            }
        } else if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK) {
                // Reloads the list when the login screen reports success or the global flag is
                // already set.
                boolean isLogin = data.getBooleanExtra("isLogin", false);
                if (isLogin || InitApplication.isLogged) {
                    mpfUrl = String.format("http://www.payapp.example/products/list_products/?is_pay=true&city=%s", InitApplication.cityName);
                    webView.loadUrl(UrlVerifyUtil.addVerify(mpfUrl));
                }

            }
        }
    }
}
