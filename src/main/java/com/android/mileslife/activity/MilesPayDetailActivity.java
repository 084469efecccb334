/*
 * Shows a pay-product detail web page in a WebView under a title bar that starts transparent and
 * turns opaque white as the page scrolls. Setup reads the page URL from the launching intent, adds
 * verification only to shop-host http(s) URLs, pulls the numeric product id from the path, and
 * asks the server whether the product is collected when the user is logged in. The WebViewClient
 * intercepts marked links to reload, dial, open maps, or start order, producer or nested detail
 * screens. After each page load it pulls share data from page JavaScript and passes it to the
 * share helper through a handler. The collect button toggles the favourite with POST or DELETE;
 * isCollect and isNormalBar are shared by the scroll listener and the network callbacks to pick
 * the icon set.
 */
package com.android.mileslife.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.constant.SieConstant;
import com.android.mileslife.util.DeUnicodeUtil;
import com.android.mileslife.util.UMengShare;
import com.android.mileslife.util.UrlVerifyUtil;
import com.android.mileslife.webview.MilesWebView;
import com.android.mileslife.widget.ShadeDialog;
import com.lee.okhttplib.OkHttpTool;
import com.lee.okhttplib.callback.MapCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MilesPayDetailActivity extends BaseActivity {
    /**
     * Share service used by the share button, and by onActivityResult to finish SSO authorization.
     */
    UMSocialService mController = UMServiceFactory.getUMSocialService(
            "com.umeng.share");
    public SystemBarTintManager tintManager;
    private String mpUrl;
    /**
     * Stays "0" unless the detail URL yields a numeric id; the collect query, POST and DELETE
     * requests all send this value.
     */
    private String pay_id = "0";
    private Boolean isLogged = false;
    private Boolean isCollect = false;
    /**
     * True only while the bar alpha is 255; callbacks use it to choose dark icons (opaque bar) or
     * white icons (transparent bar).
     */
    private boolean isNormalBar;
    private View titleBar, lineV;
    private ImageView shareTv, collectIv, backTv;
    private TextView tTxtTv;
    private UMengShare umShare;
    private String sTitle, sDesc, sImage;
    /**
     * Created while the activity is constructed, so messages run on that thread's looper; message
     * 98, sent by initShareContent, pushes the parsed share fields and page URL into the share
     * helper. Returning false means the handler declares the message unhandled.
     */
    Handler shareHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 98) {
                umShare.setUmengContent(sDesc, sImage, sTitle, mpUrl);
            }
            return false;
        }
    });

    /**
     * Looks up the platform status_bar_height dimension; if the identifier is not found the result
     * stays 0 and the title bar gets no top offset.
     */
    public int getStatusBarHeight(Context ctx) {
        int result = 0;
        int resourceId = ctx.getResources().getIdentifier(
                "status_bar_height",
                "dimen",
                "android");
        if (resourceId > 0) {
            result = ctx.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * On API levels below 19 tintManager stays null, which is why every use of it is null-checked.
     */
    @TargetApi(19)
    public void initWindow() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
        }
    }

    private static boolean isShopUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && "www.shop.example".equalsIgnoreCase(uri.getHost());
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel; at density 2.75, 15dp gives 41.25
     * + 0.5 = 41.75, truncated to 41.
     */
    private int dip2px(float dipValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.mpay_detail_activity);
        isWebPage = 98;
        //设置透明状体栏
        initWindow();
        titleBar = this.findViewById(R.id.mpay_detail_bar);
        int top = getStatusBarHeight(this);
        // Pushes the title bar down by the status bar height so it sits just below the tinted
        // status bar; the cast assumes the bar's parent is a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) titleBar.getLayoutParams();
        lp.setMargins(0, top, 0, 0);
        if (tintManager != null) {
            // Starts fully transparent, matching the alpha 0 the scroll listener uses at the top
            // of the page.
            tintManager.setTintColor(Color.parseColor("#00000000"));
        }
        backTv = (ImageView) this.findViewById(R.id.mpay_detail_back_item_iv);
        backTv.setOnClickListener(this);
        shareTv = (ImageView) this.findViewById(R.id.mpay_detail_share_item_iv);
        collectIv = (ImageView) this.findViewById(R.id.mpay_detail_collect_item_iv);
        tTxtTv = (TextView) this.findViewById(R.id.mpay_detail_title_txt_tv);
        lineV = findViewById(R.id.mpay_detail_title_divider_line);
        shareTv.setOnClickListener(this);
        collectIv.setOnClickListener(this);
        mpUrl = getIntent().getStringExtra("milePayDUrl");
        // Share content is only filled through evaluateJavascript, which needs API 19, so the
        // share button is hidden and disabled on older devices.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            shareTv.setVisibility(View.GONE);
            shareTv.setEnabled(false);
        }
        // Must run before any use of webView below, including the encoding log and the scroll
        // listener.
        setWebView(this);
        InitApplication.sieLog.debug("encode = " + webView.getSettings().getDefaultTextEncodingName());
        //新手引导2
        if (InitApplication.onlyGuide <= 0) {
            if (SieConstant.g2_showOnce == 0) {
                ShadeDialog dialog = new ShadeDialog(this, R.style.activity_translucent, R.layout.guide_2_buy_dialog);
                dialog.show();
                SieConstant.g2_showOnce = 1;
            }
        }
        InitApplication.sieLog.debug("web url = " + mpUrl);
        // Verification is appended only to shop-host URLs; any other URL loads unchanged.
        loadWebUrl(isShopUrl(mpUrl) ? UrlVerifyUtil.addVerify(mpUrl) : mpUrl);
        // Matches the digits right after "/detail_pay_product/" when followed by "/" or the end;
        // ".../detail_pay_product/123/" gives "123", while ".../detail_pay_product/12a/" gives no
        // match and pay_id stays "0".
        String reg = "(?<=/detail_pay_product/)\\d+(?=/|$)";
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(mpUrl);
        if (m.find()) {
            pay_id = m.group();
            InitApplication.sieLog.debug("迈乐付deal_id = " + pay_id);
        }
        // Refreshes isLogged from the application state before deciding whether to query the
        // collect status.
        autoLogin();
        if (isLogged) {
            String isLoggedUrl = UrlVerifyUtil.addVerify(String.format("http://www.shop.example/products/fav/producer/?format=json&producer_id=%s", pay_id));
            getIsCollect(isLoggedUrl);
        }
        initWebViewClient();
        umShare = new UMengShare(mController, this);
        webView.setOnScroolChangeListener(new MilesWebView.ScrollInterface() {
            @Override
            public void onSChanged(int l, int t, int lo, int to) {
                // Maps scroll offset t to alpha in three bands; at density 2, y1=30, y2=200 and
                // y3=326, so t=80 gives 50 (capped at 100), t=250 gives 125 (t/2, capped at 255)
                // and t=400 gives 255.
                int alpha = 0;
                int y1 = dip2px(15);
                int y2 = dip2px(100);
                int y3 = dip2px(163);
                if (t <= y1) {
                    alpha = 0;
                } else if (t > y1 && t <= y2) {
                    if (t - y1 > 100) {
                        alpha = 100;
                    } else {
                        alpha = t - y1;
                    }
                } else if (t > y2 && t <= y3) {
                    if (t / 2 > 255) {
                        alpha = 255;
                    } else {
                        alpha = t / 2;
                    }
                } else if (t > y3) {
                    alpha = 255;
                }
                titleBar.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                tTxtTv.setTextColor(Color.argb(alpha, 0, 0, 0));
                lineV.setBackgroundColor(Color.argb(alpha, 178, 178, 178));
                if (tintManager != null) {
                    tintManager.setTintColor(Color.argb(alpha, 255, 255, 255));
                }
                // Only a fully opaque bar switches to dark icons on normal backgrounds; any lower
                // alpha keeps white icons on shaded backgrounds so they stay visible over the
                // page.
                if (alpha == 255) {
                    isNormalBar = true;
                    if (isCollect) {
                        collectIv.setImageResource(R.drawable.collected_icon);
                    } else {
                        collectIv.setImageResource(R.drawable.no_collect_icon);
                    }
                    collectIv.setBackgroundResource(R.drawable.product_detail_bar_icon_normal_shape);
                    shareTv.setImageResource(R.drawable.share_icon);
                    shareTv.setBackgroundResource(R.drawable.product_detail_bar_icon_normal_shape);
                    backTv.setImageResource(R.drawable.go_back_icon);
                    backTv.setBackgroundResource(R.drawable.product_detail_bar_icon_normal_shape);
                } else {
                    isNormalBar = false;
                    if (isCollect) {
                        collectIv.setImageResource(R.drawable.white_collected_icon);
                    } else {
                        collectIv.setImageResource(R.drawable.white_no_collect_icon);
                    }
                    collectIv.setBackgroundResource(R.drawable.product_detail_bar_icon_shape);
                    shareTv.setImageResource(R.drawable.white_share_icon);
                    shareTv.setBackgroundResource(R.drawable.product_detail_bar_icon_shape);
                    backTv.setImageResource(R.drawable.white_go_back_icon);
                    backTv.setBackgroundResource(R.drawable.product_detail_bar_icon_shape);
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        // Re-reads login state when returning, for example from the login screen opened by the
        // collect button.
        autoLogin();
        super.onRestart();
    }

    private void autoLogin() {
        if (InitApplication.isLogged) {
            isLogged = true;
        } else {
            isLogged = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the share SDK's SSO handler for this request code; other results are
        // not handled here.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing for an empty URL. The response body is checked for "true" before "false", so a
     * body containing both counts as collected, and one with neither leaves isCollect and the icon
     * unchanged; errors are ignored.
     */
    private void getIsCollect(String url) {
        if (url.length() > 0) {
            OkHttpTool.getInstance().get()
                    .url(url)
                    .build()
                    .asyncExecute(new MapCallback() {
                        @Override
                        public void onError(Call call, Exception e) {

                        }

                        @Override
                        public void onResponse(final HashMap<String, Object> response) {
                            String prompt = (String) response.get("body");
                            InitApplication.sieLog.debug("collect ret = " + prompt);
                            if (prompt != null && prompt.contains("true")) {
                                if (isNormalBar) {
                                    collectIv.setImageResource(R.drawable.collected_icon);
                                } else {
                                    collectIv.setImageResource(R.drawable.white_collected_icon);
                                }
                                isCollect = true;
                            } else if (prompt != null && prompt.contains("false")) {
                                if (isNormalBar) {
                                    collectIv.setImageResource(R.drawable.no_collect_icon);
                                } else {
                                    collectIv.setImageResource(R.drawable.white_no_collect_icon);
                                }
                                isCollect = false;
                            }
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
            case R.id.mpay_detail_share_item_iv:
                mController.openShare(this, false);
                break;
            case R.id.mpay_detail_collect_item_iv:
                // Without login the tap only opens the login screen; onRestart then refreshes
                // isLogged for the next tap.
                if (!isLogged) {
                    showToast("请先登录再收藏");
                    startActivity(new Intent(this, UserLoginActivity.class));
                    return;
                }
                if (isCollect) {
                    cancelCollect();
                } else {
                    doCollect();
                }
                break;
        }
    }

    private void initWebViewClient() {
        // Conditions are tested in order and the first match wins; returning true stops the
        // WebView from loading that URL itself.
        webView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                InitApplication.sieLog.debug("迈乐付详情 Web = " + url);
                boolean ret = false;
                // A URL carrying the timeout marker reloads the current page instead of
                // navigating.
                if (url.contains("android:timeOut")) {
                    ret = true;
                    webView.reload();
                } else if (url.contains("/useraccount/login/?")) {
                    ret = true;
                    String mUrl = isShopUrl(mpUrl) ? UrlVerifyUtil.addVerify(mpUrl) : mpUrl;
                    view.loadUrl(mUrl);
                } else if (url.startsWith("tel:")) {
                    ret = true;
                    callAskDialog(MilesPayDetailActivity.this, url);
                } else if (url.contains("map:into")) {
                    ret = true;
                    // Asks the page's getAddresses function for its address data and passes the
                    // returned value to intoMap.
                    view.evaluateJavascript("javascript:getAddresses()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(final String value) {
                            InitApplication.sieLog.debug("迈乐付详情 地址value = " + value);
                            intoMap(value);
                        }
                    });
                } else if (url.contains("www.shop.example/order/buy/?producer=") && isShopUrl(url)) {
                    ret = true;
                    if (InitApplication.pApiKey.length() > 0 && InitApplication.isLogged) {
                        String ioUrl = UrlVerifyUtil.addVerify(url);
                        Intent intent = new Intent(MilesPayDetailActivity.this, UserComimtOrderActivity.class);
                        intent.putExtra("orderUrl", ioUrl);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MilesPayDetailActivity.this, UserLoginActivity.class);
                        startActivity(intent);
                    }
                } else if (url.contains("www.shop.example/products/detail_producer")) {
                    ret = true;
                    Intent intent = new Intent(MilesPayDetailActivity.this, MilesPPMoreActivity.class);
                    intent.putExtra("mPPMore", url);
                    startActivity(intent);
                } else if (url.contains("www.shop.example/products/detail_pay_product/")) {
                    ret = true;
                    Intent intent = new Intent(MilesPayDetailActivity.this, MilesPayDetailActivity.class);
                    intent.putExtra("milePayDUrl", url);
                    startActivity(intent);
                }
                // False lets the WebView load any URL not matched above.
                return ret;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // evaluateJavascript returns the literal string "null" when the script yields
                // nothing, so that case is skipped along with a Java null.
                view.evaluateJavascript("javascript:getShareInfo()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (value != null) {
                            if (!value.equals("null")) {
                                initShareContent(value);
                            }
                        }
                    }
                });
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Replaces the failed page with a blank one and shows the no-network view.
                view.stopLoading();
                view.loadUrl("about:blank");
                noNet.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    private void doCollect() {
        // String.format has no arguments here, so the URL is used as written. The server answers
        // 201 for a new favourite and 404 for an unknown item; every other code counts as failure
        // and leaves isCollect unchanged.
        String ucurl = UrlVerifyUtil.addVerify(String.format("http://www.shop.example/products/fav/producer/"));
        OkHttpTool.getInstance().postForm().addParams("producer_id", pay_id).url(ucurl).
                build().asyncExecute(new MapCallback() {

            @Override
            public void onError(Call call, Exception e) {
                MilesPayDetailActivity.this.showToast("网络不给力,请重试!");
            }

            @Override
            public void onResponse(HashMap<String, Object> response) {
                // Unboxing expects the callback map to hold the status as an Integer under "code".
                int statusCode = (int) response.get("code");
                if (statusCode == 201) {
                    MilesPayDetailActivity.this.showToast("收藏成功");
                    if (isNormalBar) {
                        collectIv.setImageResource(R.drawable.collected_icon);
                    } else {
                        collectIv.setImageResource(R.drawable.white_collected_icon);
                    }
                    isCollect = true;
                } else if (statusCode == 404) {
                    MilesPayDetailActivity.this.showToast("该条目不存在!");
                } else {
                    MilesPayDetailActivity.this.showToast("收藏失败!");
                }
            }
        });
    }

    /**
     * 取消收藏
     */
    private void cancelCollect() {
        // The id goes into the URL path; only 204 counts as a successful removal, and 404 means
        // the item does not exist.
        String curl = UrlVerifyUtil.addVerify(String.format("http://www.shop.example/products/unfav/producer/%s/", pay_id));
        InitApplication.sieLog.debug("取消收藏DELETE" + curl);
        OkHttpTool.getInstance().delete().url(curl).build().asyncExecute(new MapCallback() {
            @Override
            public void onError(Call call, Exception e) {
                InitApplication.sieLog.debug("error = " + e.getMessage());
                MilesPayDetailActivity.this.showToast("访问出错,请重试!");
            }

            @Override
            public void onResponse(HashMap<String, Object> response) {
                int code = (int) response.get("code");
                if (code == 204) {
                    MilesPayDetailActivity.this.showToast("取消成功");
                    if (isNormalBar) {
                        collectIv.setImageResource(R.drawable.no_collect_icon);
                    } else {
                        collectIv.setImageResource(R.drawable.white_no_collect_icon);
                    }
                    isCollect = false;
                } else if (code == 404) {
                    MilesPayDetailActivity.this.showToast("该条目不存在!");
                } else {
                    MilesPayDetailActivity.this.showToast("取消失败!");
                }
            }
        });
    }

    /**
     * evaluateJavascript returns a JSON-encoded value, so an object returned as a string arrives
     * quoted with escaped quotes. The outer quotes are stripped, unicode escapes are decoded when
     * DeUnicodeUtil.hasChinese reports true, and backslashes are removed before parsing.
     */
    private void initShareContent(String value) {
        InitApplication.sieLog.debug("分享原始数据 value = " + value);
        if (value != null) {
            if (value.length() > 0) {
                String sr;
                // Assumes a value starting with a quote also ends with one, so the last character
                // is dropped as well.
                if (value.startsWith("\"")) {
                    sr = value.substring(1, (value.length() - 1));
                } else {
                    sr = value;
                }
                String shareStr;
                if (DeUnicodeUtil.hasChinese(sr)) {
                    shareStr = DeUnicodeUtil.decodeUnicode(sr.toString());
                } else {
                    shareStr = sr;
                    InitApplication.sieLog.debug("sie print->no unicode..");
                }
                // The regex "\\\\" matches one backslash; for example {\"title\":\"A\"} becomes
                // {"title":"A"}, which JSONObject can parse.
                String share = shareStr.replaceAll("\\\\", "");
                InitApplication.sieLog.debug("格式化后数据 share = " + share);
                try {
                    // All three keys are required; a missing one throws JSONException, which is
                    // reported, and no message is sent, so earlier share content stays in place.
                    JSONObject obj = new JSONObject(share);
                    sTitle = obj.getString("title");
                    sDesc = obj.getString("desc");
                    sImage = obj.getString("image");
                    // After onDestroy the handler is null, so a late JavaScript callback posts
                    // nothing.
                    if (shareHandler != null) {
                        shareHandler.sendEmptyMessage(98);
                    }
                } catch (JSONException e) {
                    InitApplication.reportException(this, e);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending share messages before the handler and helper are released, so none runs
        // against a destroyed activity.
        shareHandler.removeCallbacksAndMessages(null);
        shareHandler = null;
        umShare = null;
        super.onDestroy();
    }
}
