/*
 * Hosts a product detail page in the H5Activity web view, with a native title bar laid over it
 * that goes from transparent to white as the page scrolls. initView pulls the product id out of
 * the page URL. That id then drives the favourite-state check, the add and remove favourite
 * requests, and the collect icon. Page actions arrive as android: and other URLs in interceptURL.
 * Each is answered natively (often by calling back into page JavaScript through
 * evaluateJavascript), sent to another activity, or returned as false so the web view loads it.
 * State shared across these paths lives in fields such as isCollect, isNormalBar, hasShareInfo,
 * curIndex and albumUrls.
 */
package com.android.mileslife.view.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.udesk.UdeskSDKManager;

import com.android.mileslife.R;
import com.android.mileslife.xutil.Check;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UMengShare;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.constant.TrackPlugin;
import com.norvofen.hbb.client.ScrollListener;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.MapCallback;
import com.dortalin.lorvador.droid.base.core.util.AppConfig;
import com.dortalin.lorvador.droid.base.core.util.StatusBarUtil;
import com.dortalin.lorvador.droid.base.core.util.ToastTip;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.StringEscapeUtils;

public class MilesPayDetailActivity extends H5Activity {
    /**
     * The page address is assigned only in url(), and initView runs regexes over it, so url() must
     * have run before initView.
     */
    private String mpUrl;
    /**
     * True only for the city detail page; search links for one category query then open without
     * filter and map.
     */
    private boolean isDestination = false;
    private SystemBarTintManager tintManager;
    private View titleBar;
    private ImageView backIv, shareIv, collectIv;
    private TextView tTxtTv;
    private View lineV;
    /**
     * Product id sent to the favourite endpoints; it stays "0" when neither URL pattern in
     * initView matches.
     */
    private String pay_id = "0";
    /**
     * Whether the product is in the user's favourites; it picks the filled or outlined collect
     * icon and whether a click removes or adds.
     */
    private Boolean isCollect = false;
    /**
     * True only while the scrolled title bar is fully opaque (alpha 255); it selects dark icons
     * over the white bar rather than white icons over the page.
     */
    private boolean isNormalBar;

    /**
     * Converts dp to pixels with the screen density, adding 0.5 before truncation to round; at
     * density 2.625, 15 dp gives 39.875, so 39 px.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px, rounding the same way by adding 0.5 before the int cast.
     */
    private int px2dip(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    public String url() {
        // Read from the intent on each call, so mpUrl always reflects the URL this activity was
        // started with.
        mpUrl = getIntent().getStringExtra("milePayDUrl");
        return mpUrl;
    }

    @Override
    public void title(String title) {
        super.title(title);
        // tTxtTv is assigned only in initView, so this must not be reached before initView has
        // run.
        tTxtTv.setText(title);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.mpay_detail_activity;
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarTintColor(Color.TRANSPARENT);//通知栏所需颜色，部分手机默认透明
        tintManager.setNavigationBarTintColor(Color.BLACK);//导航栏所需颜色
        titleBar = findViewById(R.id.mpay_detail_bar);
        // Pushes the title bar down by the status bar height so it sits below the transparent
        // tinted status bar rather than under it.
        int statusHeight = AppConfig.getStatusHeight(this);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleBar.getLayoutParams();
        layoutParams.setMargins(0, statusHeight, 0, 0);
        backIv = (ImageView) findViewById(R.id.mpay_detail_back_item_iv);
        backIv.setOnClickListener(this);

        shareIv = (ImageView) findViewById(R.id.mpay_detail_share_item_iv);
        collectIv = (ImageView) findViewById(R.id.mpay_detail_collect_item_iv);
        tTxtTv = (TextView) findViewById(R.id.mpay_detail_title_txt_tv);
        lineV = findViewById(R.id.mpay_detail_title_divider_line);

        shareIv.setOnClickListener(this);
        collectIv.setOnClickListener(this);

        // Takes the digits after /detail_pay_product/ that end at a slash or at the end of the
        // URL; for example .../detail_pay_product/123/ yields 123.
        Pattern ptn = Pattern.compile("(?<=/detail_pay_product/)\\d+(?=/|$)");
        Matcher mh = ptn.matcher(mpUrl);
        if (mh.find()) {
            pay_id = mh.group();
            LogPrinter.d("迈乐付 deal_id = " + pay_id);
        }

        // Static pages carry the id in the fragment instead, as in detail.html#/456, and a match
        // here overrides the earlier one.
        if (mpUrl != null && (mpUrl.contains("/staticpage/products/citydetail.html") || mpUrl.contains("/staticpage/products/detail.html"))) {
            Pattern ptn1 = Pattern.compile("(?<=#/)\\d+(?=$|/)");
            Matcher mh1 = ptn1.matcher(mpUrl);
            if (mh1.find()) {
                pay_id = mh1.group();
                LogPrinter.d("迈乐付 deal_id (staticpage) = " + pay_id);
            }
        }

        // City detail pages offer neither sharing nor favourites, and they mark the activity as a
        // destination page for search routing.
        if (mpUrl.contains("/staticpage/products/citydetail.html")) {
            isDestination = true;
            shareIv.setVisibility(View.INVISIBLE);
        }
        if (mpUrl.contains("/staticpage/products/citydetail.html")) {
            collectIv.setVisibility(View.INVISIBLE);
            tTxtTv.setText("");
        } else {
            // Only logged-in users have a favourite state to fetch; others keep the default icon.
            if (SharedPref.getLoginState())
                getIsCollect(UrlVerifyUtil.addVerify(String.format(SieConstant.USER_COLLECT_PAY_STATE_URL, pay_id)));
        }
        // evaluateJavascript, which share needs to fetch data from the page, exists only from API
        // 19, so the share button is removed and disabled on older systems.
        if (Build.VERSION.SDK_INT < 19) {
            shareIv.setVisibility(View.GONE);
            shareIv.setEnabled(false);
        }

        LogPrinter.d("encode = " + webView.getSettings().getDefaultTextEncodingName());

        uMengShare = new UMengShare(this);
        // After a successful share, the platform name is passed to the page's
        // shareSuccessWithPlatform function; the script's return value is only logged.
        uMengShare.setSharedListener(new UMengShare.SharedListener() {
            @Override
            public void sendSuccessStatus(String platformStr) {
                webView.evaluateJavascript("javascript:shareSuccessWithPlatform('" + platformStr + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(final String str) {
                        LogPrinter.d("shared js ret: " + str);
                    }
                });
            }
        });

        // Fade the title bar in as the page scrolls down
        webView.setOnScrollChangeListener(new ScrollListener() {
            // Scroll thresholds in pixels; at density 2 they are 30, 200 and 326.
            final int y1 = dip2px(15);
            final int y2 = dip2px(100);
            final int y3 = dip2px(163);

            @Override
            public void onScrolled(int l, int t, int oldl, int oldt) {
                // Alpha a rises in steps: 0 up to y1, then the scroll distance past y1 capped at
                // 100, then half the scroll offset capped at 255, then 255. At density 2, t=50
                // gives 20, t=250 gives 125 and t=400 gives 255.
                int a = 0;
                if (t <= y1) {
                    a = 0;
                } else if (t <= y2) {
                    if (t - y1 > 100) {
                        a = 100;
                    } else {
                        a = t - y1;
                    }
                } else if (t <= y3) {
                    a = t / 2;
                    if (a > 255) {
                        a = 255;
                    }
                } else {
                    a = 255;
                }
                // One alpha fades the white bar, the black title and the grey divider together, so
                // they appear in step.
                titleBar.setBackgroundColor(Color.argb(a, 255, 255, 255));
                tTxtTv.setTextColor(Color.argb(a, 0, 0, 0));
                lineV.setBackgroundColor(Color.argb(a, 178, 178, 178));
                // At full opacity the icons switch to their dark forms with normal backgrounds and
                // StatusBarUtil.whiteStatusBar is applied; any lower alpha uses white icons on the
                // translucent shape and blackStatusBar.
                if (a == 255) {
                    isNormalBar = true;
                    if (isCollect) {
                        collectIv.setImageResource(R.drawable.collected_icon);
                    } else {
                        collectIv.setImageResource(R.drawable.no_collect_icon);
                    }
                    collectIv.setBackgroundResource(R.drawable.product_detail_bar_icon_normal_shape);
                    shareIv.setImageResource(R.drawable.share_icon);
                    shareIv.setBackgroundResource(R.drawable.product_detail_bar_icon_normal_shape);

                    backIv.setImageResource(R.drawable.go_back_icon);
                    backIv.setBackgroundResource(R.drawable.product_detail_bar_icon_normal_shape);

                    StatusBarUtil.whiteStatusBar(MilesPayDetailActivity.this);
                } else {
                    isNormalBar = false;
                    if (isCollect) {
                        collectIv.setImageResource(R.drawable.collected_icon);
                    } else {
                        collectIv.setImageResource(R.drawable.white_no_collect_icon);
                    }
                    collectIv.setBackgroundResource(R.drawable.product_detail_bar_icon_shape);
                    shareIv.setImageResource(R.drawable.white_share_icon);
                    shareIv.setBackgroundResource(R.drawable.product_detail_bar_icon_shape);

                    backIv.setImageResource(R.drawable.white_go_back_icon);
                    backIv.setBackgroundResource(R.drawable.product_detail_bar_icon_shape);

                    StatusBarUtil.blackStatusBar(MilesPayDetailActivity.this);
                }

                // The status bar tint follows the same alpha so it blends with the bar beneath it.
                tintManager.setStatusBarTintColor(Color.argb(a, 255, 255, 255));//通知栏所需颜色，部分手机默认透明
            }
        });
    }

    //验证是否已经收藏
    private void getIsCollect(String listUrl) {
        // Blank URLs are skipped. The body must be JSON with a boolean result. Bodies that
        // Check.isHtml flags, unparsable JSON and network errors all leave the icon and isCollect
        // unchanged.
        if (listUrl != null && listUrl.length() > 0) {
            OkHttpTool.get().url(listUrl).build().asyncExecute(new MapCallback() {
                @Override
                public void onResponse(HashMap<String, Object> return_map) {
                    String result_txt = (String) return_map.get("body");
                    LogPrinter.d("collect ret = " + result_txt);
                    if (result_txt != null && !Check.isHtml(result_txt)) {
                        try {
                            JSONObject result = new JSONObject(result_txt);
                            boolean rst = result.optBoolean("result");
                            if (rst) {
                                if (isNormalBar) {
                                    collectIv.setImageResource(R.drawable.collected_icon);
                                } else {
                                    collectIv.setImageResource(R.drawable.collected_icon);
                                }
                                isCollect = true;
                            } else {
                                // The outlined icon comes in a dark and a white form, chosen by
                                // isNormalBar to match what the scroll listener would show.
                                if (isNormalBar) {
                                    collectIv.setImageResource(R.drawable.no_collect_icon);
                                } else {
                                    collectIv.setImageResource(R.drawable.white_no_collect_icon);
                                }

                                isCollect = false;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                }
            });
        }
    }

    @Override
    public void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.mpay_detail_back_item_iv:
                finish();
                break;
            case R.id.mpay_detail_collect_item_iv:
                // Logged-out users are routed to login instead. Otherwise isCollect decides
                // between removing and adding, and only adding is tracked as an event.
                if (!SharedPref.getLoginState()) {
                    toast(getString(R.string.login_first));
                    Intent intent = new Intent();
                    DeliveryUrl.routeLogin(MilesPayDetailActivity.this, intent);
                } else {
                    if (isCollect) {
                        cancelCollect();
                    } else {
                        doCollect();
                        TrackPlugin.bindEvent(this, TrackPlugin.EventName.TapProducerCollect.getValue());
                    }
                }
                break;
            case R.id.mpay_detail_share_item_iv:
                // Share data is fetched from the page through getShareInfo() until it arrives;
                // later taps reuse what initShareContent gave uMengShare. evaluateJavascript
                // returns its result as JSON text, so an undefined or null result arrives as the
                // string "null" and leaves hasShareInfo false, and the next tap asks again.
                if (hasShareInfo) {
                    uMengShare.openShare();
                } else {
                    // Before loaded() has run, the user is told the page is not ready, but the
                    // script is still tried.
                    if (!isHadJs) {
                        toast(getString(R.string.not_ready));
                    }
                    webView.evaluateJavascript("javascript:getShareInfo()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            LogPrinter.d("分享原始数据 value = " + value);
                            if (value != null && !value.equals("null")) {
                                hasShareInfo = true;
                                initShareContent(value);
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Share SDK result handling is skipped once the activity is finishing.
        if (!isFinishing()) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode == RESULT_OK) {
            // The album preview returns the index last viewed; the page is told through
            // setAlbumIndex only when that differs from curIndex.
            if (requestCode == SceneHelper.REQ_ALBUM_CODE) {//专辑返回
                int sIndex = data.getIntExtra("sIndex", 0);
                if (sIndex != curIndex) {
                    curIndex = sIndex;
                    webView.evaluateJavascript("javascript:setAlbumIndex(" + curIndex + ")", null);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set when the page returns share data; initShareContent clears it again if parsing fails.
     */
    private boolean hasShareInfo = false;
    /**
     * Set in loaded(), once a page has finished loading and its scripts can be called.
     */
    private boolean isHadJs = false;

    @Override
    public boolean interceptURL(final WebView view, final String url) {
        LogPrinter.d("美食详情 Web = " + url);
        // These three prefixes do not return here, so control carries on into the second chain
        // below and, unless a later test matches, ends with the result of DeliveryUrl.startOptUrl.
        if (url.startsWith("android:updateTitle")) {
            setTitleBarTxt(view.getTitle());
        } else if (url.startsWith("android:commentSkip")) {
            // The commentUrl() result arrives JSON-encoded; the first and last characters are cut
            // when it starts with a quote, so HelperActivity gets a bare URL.
            view.evaluateJavascript("javascript:commentUrl()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String cUrl) {
                    Intent intent = new Intent(MilesPayDetailActivity.this, HelperActivity.class);
                    if (!TextUtils.isEmpty(cUrl) && cUrl.startsWith("\"")) {
                        cUrl = cUrl.substring(1, cUrl.length() - 1);
                    }
                    intent.putExtra("web_url", cUrl);
                    startActivity(intent);
                }
            });
        } else if (url.startsWith("android:onlineChat")) {
            postCommodity();
        }

        if (url.startsWith("android:mailto")) {
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
            mailIntent.setData(Uri.parse("mailto:" + "support@mail.example"));
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_cs));
            if (mailIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mailIntent);
            } else {
                ToastTip.show("Email App not found");
            }
            return true;
        } else if (url.startsWith("android:getAlbum")) {
            // Cleared first so a repeated tap does not append to the previous album.
            albumUrls.clear();
            // Expects a JSON array of image URLs. Only a non-empty array goes on to preHandler,
            // which then asks the page for the current index.
            view.evaluateJavascript("javascript:getAlbumArr()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (value != null) {
                        try {
                            LogPrinter.d("str = " + value);
                            JSONArray jsonArray = new JSONArray(value);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                albumUrls.add(jsonArray.getString(i));
                            }
                            if (albumUrls.size() > 0) {
                                Message msg = new Message();
                                msg.what = 13;
                                preHandler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else if (url.startsWith("android:copy")) {
            // The text arrives as a JSON string with its surrounding quotes stripped; a "null"
            // result copies nothing.
            view.evaluateJavascript("javascript:copyStr()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogPrinter.d("复制 地址value = " + value);
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (value != null && !value.equals("null")) {
                        if (value.length() > 0) {
                            if (value.startsWith("\"") && value.endsWith("\"")) {
                                value = value.substring(1, value.length() - 1);
                            }
                            ClipData clip = ClipData.newPlainText("address", value);
                            clipboard.setPrimaryClip(clip);
                            toast(getString(R.string.can_copy_addr));
                        }
                    }
                }
            });
        } else if (url.contains("map:into")) {
            // The address data is passed to intoMap exactly as the script returned it.
            view.evaluateJavascript("javascript:getAddresses()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogPrinter.d("迈乐付详情 地址value = " + value);
                    intoMap(value);
                }
            });
        } else if (url.contains(SieConstant.MATCH_URL + "/products/detail_pay_product/")) {
            // Links to other pay products open a new instance of this activity rather than loading
            // in place.
            Intent intent = new Intent(this, MilesPayDetailActivity.class);
            intent.putExtra("milePayDUrl", url);
            startActivity(intent);
        } else if (url.contains(SieConstant.MATCH_URL + "/products/v2/search/")
                || url.contains(SieConstant.MATCH_URL + "/products/search/")
                || url.contains(SieConstant.MATCH_URL + "/staticpage/products/search.html")) {
            Intent intent = new Intent(this, SearchPageActivity.class);
            intent.putExtra("searchUrl", url);
            // Search pages get a map, except on a city detail page for the one category query
            // tested here.
            if (isDestination && url.contains("category=%E7%94%9F%E6%B4%BB&deal_tag=47")) {
                intent.putExtra("noNeedFilter", true);
                intent.putExtra("hasMap", false);
            } else {
                intent.putExtra("hasMap", true);
            }
            startActivity(intent);
        } else if (url.contains("/comment/") && url.contains(SieConstant.MATCH_URL + "/staticpage/products/detail.html")) {
            // Comment links on detail pages open in HelperActivity; other detail.html links return
            // false and load in this web view.
            Intent intent = new Intent(this, HelperActivity.class);
            intent.putExtra("web_url", url);
            startActivity(intent);
        } else if (url.contains("/staticpage/products/detail.html")) {
            return false;
        } else {
            // Anything else goes to DeliveryUrl.startOptUrl, whose return value decides whether
            // the web view loads it.
            return DeliveryUrl.startOptUrl(this, view, uMengShare, mpUrl, url);
        }
        return true;
    }

    private void postCommodity() {
        Map<String, String> map = new HashMap<>();
        // Passes the chat SDK token with the stored name, phone and email as user info, then opens
        // the chat screen.
        String sdk_token = UdeskSDKManager.getInstance().getSdkToken(this);
        map.put("sdk_token", sdk_token);
        map.put("nick_name", SharedPref.getUserName());
        map.put("cellphone", SharedPref.getUserPhone());
        map.put("email", SharedPref.getEmail());
        UdeskSDKManager.getInstance().setUserInfo(getApplicationContext(), sdk_token, map);
        UdeskSDKManager.getInstance().entryChat(this);
    }

    @Override
    public void loaded(final WebView view, String url) {
        LogPrinter.d("height 1200 = " + statusBar);
        // Marks that page scripts can now be called before the page receives statusBar.
        isHadJs = true;
        String fun = "getPaddingTop(" + statusBar + ")";
        // statusBar goes to the page's getPaddingTop; the typeof test skips the call on pages that
        // lack that function, so no script error is raised.
        String load = "javascript:if (typeof getPaddingTop == 'function') " + fun + ";";
        webView.evaluateJavascript(load, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                LogPrinter.d("value = " + value);
                if (!TextUtils.isEmpty(value)) {
                    if (value.contains("true")) {
                        LogPrinter.d("sendTop true...");
                    }
                }
            }
        });
    }

    private void doCollect() {
        // POST form with producer_id=pay_id. 201 means added, 404 means no such product, and any
        // other code shows a failure toast; only 201 changes isCollect.
        final String collectUrl = UrlVerifyUtil.addVerify(String.format(SieConstant.USER_COLLECT_PRO_URL));

        OkHttpTool.postForm()
                .addParams("producer_id", pay_id)
                .url(collectUrl)
                .build().asyncExecute(new MapCallback() {
            @Override
            public void onResponse(HashMap<String, Object> return_map) {
                int code = (Integer) return_map.get("code");
                if (code == 201) {
                    toast(getString(R.string.collect_success));
                    if (isNormalBar) {
                        collectIv.setImageResource(R.drawable.collected_icon);
                    } else {
                        collectIv.setImageResource(R.drawable.collected_icon);
                    }
                    isCollect = true;
                } else if (code == 404) {
                    toast(getString(R.string.no_item));
                } else {
                    toast(getString(R.string.uncollect_fail));
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                toast(getString(R.string.req_error) + e.getMessage());
            }
        });
    }

    private void cancelCollect() {
        // DELETE with pay_id in the URL. 204 means removed and resets the icon to the outlined
        // form matching the bar; 404 and other codes only show a toast.
        String cancelUrl = UrlVerifyUtil.addVerify(String.format(SieConstant.USER_CANCEL_PRO_COLLECT_URL, pay_id));
        LogPrinter.d("取消收藏DELETE" + cancelUrl);
        OkHttpTool.delete().url(cancelUrl).build().asyncExecute(new MapCallback() {
            @Override
            public void onResponse(HashMap<String, Object> return_map) {
                int code = (Integer) return_map.get("code");
                if (code == 204) {
                    toast(getString(R.string.uncollect_success));
                    if (isNormalBar) {
                        collectIv.setImageResource(R.drawable.no_collect_icon);
                    } else {
                        collectIv.setImageResource(R.drawable.white_no_collect_icon);
                    }
                    isCollect = false;
                } else if (code == 404) {
                    toast(getString(R.string.no_item));
                } else {
                    toast(getString(R.string.uncollect_fail));
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                LogPrinter.d("error = " + e.getMessage());
                toast(getString(R.string.req_error) + e.getMessage());
            }
        });
    }

    private UMengShare uMengShare;
    /**
     * Album image index shared with the page and the preview screen; it is read from getAlbumIndex
     * and updated in onActivityResult.
     */
    private int curIndex;
    private ArrayList<String> albumUrls = new ArrayList<>();
    /**
     * Created on the thread that builds the activity, so messages are handled there. Only what 13,
     * sent by the getAlbum path, is acted on.
     */
    private Handler preHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 13) {
                // Reads the page's current album index and opens the photo preview with albumUrls.
                // A non-numeric result makes parseInt throw; that is swallowed, so no preview
                // opens.
                webView.evaluateJavascript("javascript:getAlbumIndex()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        try {
                            curIndex = Integer.parseInt(value);
                            Intent intent = new Intent();
                            intent.putStringArrayListExtra("amUrls", albumUrls);
                            intent.putExtra("amIndex", curIndex);
                            DeliveryUrl.routePhotoPreview(MilesPayDetailActivity.this, intent);
                        } catch (Exception e) {
                        }
                    }
                });
            }
            // Returning false lets Handler go on to its own handleMessage after this callback.
            return false;
        }
    });

    /**
     * Unescapes the JSON text from getShareInfo, strips one layer of quotes, then parses an
     * object; for example a quoted "{\"title\":\"A\"}" becomes {"title":"A"}. title and image are
     * required, and a missing one throws. desc and adUrl are optional, an empty adUrl falls back
     * to mpUrl, and isWxmp defaults to false.
     */
    private void initShareContent(String shareInfo) {
        try {
            LogPrinter.d("share--origin strings = " + shareInfo);
            String strings = StringEscapeUtils.unescapeJson(shareInfo);
            LogPrinter.d("share--unescapeJson strings = " + strings);
            if (strings != null && strings.length() > 0) {
                if (strings.startsWith("\"")) {
                    strings = strings.substring(1, strings.length() - 1);
                    LogPrinter.d("share--quotation strings = " + strings);
                }
                JSONObject jsonObject = new JSONObject(strings);
                String title = jsonObject.getString("title");
                String desc = jsonObject.optString("desc");
                String image = jsonObject.getString("image");
                String adUrl = jsonObject.optString("adUrl");
                boolean isWxMiniProgram = jsonObject.optBoolean("isWxmp", false);
                if (TextUtils.isEmpty(adUrl)) {
                    adUrl = mpUrl;
                }
                if (uMengShare != null) {
                    uMengShare.setUmengContent(isWxMiniProgram, title, desc, image, adUrl);
                    uMengShare.openShare();
                }
            }
        } catch (Exception e) {
            // Any failure clears hasShareInfo so the next share tap asks the page again.
            hasShareInfo = false;
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the UMShareAPI instance obtained for this activity after the base class has
        // torn down.
        UMShareAPI.get(this).release();
    }
}
