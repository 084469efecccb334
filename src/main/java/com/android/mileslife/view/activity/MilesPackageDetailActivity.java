/*
 * Shows a product detail web page inside the H5Activity base and lays a native title bar over it
 * with back, share, collect and cart buttons. initView reads the deal id from the URL that url()
 * stored, asks the server whether the deal is collected, and fades the bar as the page scrolls.
 * The page talks to native code by navigating to "android:" pseudo-URLs that interceptURL handles,
 * often by calling back a page JavaScript function whose result drives sharing, album preview,
 * date picking, copying or the cart badge. Results from screens opened here come back through
 * onActivityResult and are pushed into the page again.
 */
package com.android.mileslife.view.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.ntv.CommonActivity;
import com.android.mileslife.view.activity.ntv.ShoppingCartActivity;
import com.android.mileslife.view.fragment.fms.SelectDayFragment;
import com.android.mileslife.view.widget.BadgeView;
import com.android.mileslife.xutil.AddCartAnimation;
import com.android.mileslife.xutil.Check;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.MilesHandler;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UMengShare;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.constant.TrackPlugin;
import com.facebook.appevents.AppEventsLogger;
import com.norvofen.hbb.client.ScrollListener;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.MapCallback;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;
import com.dortalin.lorvador.droid.base.core.util.StatusBarUtil;
import com.dortalin.lorvador.droid.base.core.util.ToastTip;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * description Miles Package Detail
 */
public class MilesPackageDetailActivity extends H5Activity {

    /**
     * Looks up the system dimension resource for the status bar height and returns 0 when the
     * identifier is not found. initView uses the result as the title bar's top margin, because the
     * status bar tint is transparent and the bar would otherwise sit under it.
     */
    public int getStatusBarHeight(Context ctx) {
        int result = 0;
        int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = ctx.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private FrameLayout rootView;
    private RelativeLayout titleBar;
    private ImageView backIv, shareIv, collectIv, cartIv;
    private TextView tTxtTv;
    private BadgeView cartBv;
    private View cnBvCt, lineV;
    private ImageView cartDotIv;
    /**
     * Set as a side effect of url(), so initView only sees a value here if url() ran before it; it
     * is also the fallback share link and is passed on to DeliveryUrl for unhandled URLs.
     */
    private String receiveUrl;
    private UMengShare uMengShare;
    private String sTitle, sDesc, sImage;
    private SystemBarTintManager tintManager;
    private boolean isNormalBar;
    /**
     * Boxed flag read by the scroll listener to choose the collect icon, and flipped only by
     * server replies in getIsCollect, doCollect and cancelCollect.
     */
    private Boolean isCollect = false;
    /**
     * Stays "0" when neither URL pattern in initView matches; it is then sent as-is in the collect
     * requests.
     */
    private String deal_id = "0";
    /**
     * Filled by the "android:getAlbum" branch and handed whole to the photo preview screen.
     */
    private ArrayList<String> albumUrls = new ArrayList<>();
    /**
     * Last album position, read from the page before preview and updated from the preview result
     * so that setAlbumIndex is only called when it changed.
     */
    private int curIndex;

    /**
     * Rounds by adding 0.5 before truncation, e.g. 15 dp at density 2.0 gives 30.5, which becomes
     * 30 px.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Receives message 13 once the album list has been filled, then asks the page for the current
     * index and opens the preview at it.
     */
    private Handler preHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 13) {
                webView.evaluateJavascript("javascript:getAlbumIndex()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        try {
                            // evaluateJavascript hands back a JSON-encoded result; a non-numeric
                            // answer such as "null" makes parseInt throw, the catch swallows it
                            // and no preview opens.
                            curIndex = Integer.parseInt(s);
                            // 启动预览
                            Intent intent = new Intent();
                            intent.putStringArrayListExtra("amUrls", albumUrls);
                            intent.putExtra("amIndex", curIndex);
                            DeliveryUrl.routePhotoPreview(MilesPackageDetailActivity.this, intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // Returning false leaves the message unconsumed by this callback so the Handler's own
            // handleMessage may still run.
            return false;
        }
    });

    /**
     * Request code for the SelectDayFragment screen; onActivityResult matches on it to feed the
     * chosen day back to the page.
     */
    private static final int REQ_CODE_DAY = 42;

    @Override
    public String url() {
        // Caches the intent URL in receiveUrl as well as returning it, since initView, sharing and
        // DeliveryUrl all read the field later.
        receiveUrl = getIntent().getStringExtra("milesPackageDUrl");
        return receiveUrl;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Makes the status bar tint transparent so the web content shows through until scrolling
        // fades it to white; the navigation bar is tinted black.
        tintManager = new SystemBarTintManager(this);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        // enable navigation bar tint
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarTintColor(Color.TRANSPARENT);
        tintManager.setNavigationBarTintColor(Color.BLACK);
        rootView = (FrameLayout) findViewById(R.id.pkg_deal_root_fl);
        titleBar = (RelativeLayout) findViewById(R.id.mpkg_detail_bar);
        int statusBarHeight = getStatusBarHeight(this);
        ((FrameLayout.LayoutParams) titleBar.getLayoutParams()).setMargins(0, statusBarHeight, 0, 0);
        backIv = (ImageView) findViewById(R.id.miles_pkg_back_item_iv);
        backIv.setOnClickListener(this);
        shareIv = (ImageView) findViewById(R.id.miles_pkg_share_item_iv);
        tTxtTv = (TextView) findViewById(R.id.mpkg_detail_title_txt_tv);
        cartIv = (ImageView) findViewById(R.id.miles_pkg_cart_iv);
        cnBvCt = findViewById(R.id.cart_num_bv_fl);
        cartBv = new BadgeView(this);
        cartBv.setTargetView(cnBvCt);
        cartDotIv = (ImageView) findViewById(R.id.cart_dot);
        lineV = findViewById(R.id.mpkg_detail_title_divider_line);
        shareIv.setOnClickListener(this);
        collectIv = (ImageView) findViewById(R.id.miles_pkg_collect_item_iv);
        collectIv.setOnClickListener(this);
        cnBvCt.setOnClickListener(this);
        isFromCart = getIntent().getBooleanExtra("isCart", false);
        // share content
        uMengShare = new UMengShare(this);
        // After a successful share, tells the page which platform was used; the platform string is
        // placed inside single quotes in the script.
        uMengShare.setSharedListener(new UMengShare.SharedListener() {
            @Override
            public void sendSuccessStatus(String platform) {
                webView.evaluateJavascript("javascript:shareSuccessWithPlatform('" + platform + "')",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                LogPrinter.d("shared js ret: " + value);
                            }
                        });
            }
        });
        // Takes the digits after "/detail_product/" when followed by "/" or the end, e.g.
        // ".../detail_product/123/" gives "123". A null URL is matched as the text "null", which
        // never matches, so deal_id stays "0".
        Pattern r = Pattern.compile("(?<=/detail_product/)\\d+(?=/|$)");
        Matcher m = r.matcher(receiveUrl == null ? "null" : receiveUrl);
        if (m.find()) {
            deal_id = m.group();
            LogPrinter.d("套餐详情 deal_id = " + deal_id);
        }
        // For the three static product pages the id sits after "#/", e.g. "deal.html#/456" gives
        // "456", and this overrides any id found by the first pattern.
        if (receiveUrl != null && (receiveUrl.contains("/staticpage/products/detailplay.html") ||
                receiveUrl.contains("/staticpage/products/deal.html") ||
                receiveUrl.contains("/staticpage/products/shopdetail.html"))) {
            Pattern r1 = Pattern.compile("(?<=#/)\\d+(?=$|/)");
            Matcher m1 = r1.matcher(receiveUrl);
            if (m1.find()) {
                deal_id = m1.group();
                LogPrinter.d("套餐详情 deal_id(staticpage) = " + deal_id);
            }
        }
        // The collected state is only requested for logged-in users; otherwise the icon keeps its
        // default until the user taps collect and is sent to login.
        if (SharedPref.getLoginState()) {// is logged
            getIsCollect(UrlVerifyUtil.addVerify(String.format(SieConstant.USER_COLLECT_PKG_STATE_URL, deal_id)));
        }
        // Fades the title bar, title text and divider in with the scroll offset and swaps the
        // icons to their dark variants once fully opaque.
        webView.setOnScrollChangeListener(new ScrollListener() {

            // Thresholds in pixels, computed once per listener; at density 2.0 they are 30, 200
            // and 326.
            final int y1 = dip2px(15), y2 = dip2px(100), y3 = dip2px(163);

            @Override
            public void onScrolled(int scrollX, int scrollY, int oldX, int oldY) { // oldY - old value
                int alpha;
                // Up to y1 the bar is fully clear. Between y1 and y2 alpha is the distance past y1
                // capped at 100, e.g. scrollY 80 at density 2.0 gives 50. Between y2 and y3 it is
                // half the offset, e.g. 250 gives 125. Beyond y3 it is 255.
                if (scrollY <= y1) {
                    alpha = 0;
                } else if (scrollY <= y2) {
                    alpha = (scrollY - y1) > 100 ? 100 : (scrollY - y1);
                } else if (scrollY <= y3) {
                    alpha = scrollY / 2;
                    if (alpha > 255)
                        alpha = 255;
                } else {
                    alpha = 255;
                }
                titleBar.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                tTxtTv.setTextColor(Color.argb(alpha, 0, 0, 0));
                lineV.setBackgroundColor(Color.argb(alpha, 178, 178, 178));
                // Only a fully opaque bar counts as normal; isNormalBar is what getIsCollect and
                // cancelCollect use to choose icon variants outside this listener.
                if (alpha == 255) {
                    isNormalBar = true;
                    shareIv.setImageResource(R.drawable.share_icon);
                    shareIv.setBackgroundResource(R.drawable.product_detail_bar_icon_normal_shape);
                    cartIv.setImageResource(R.drawable.ico_org_cart);
                    cnBvCt.setBackgroundResource(R.drawable.product_detail_bar_icon_normal_shape);
                    if (isCollect)
                        collectIv.setImageResource(R.drawable.collected_icon);
                    else
                        collectIv.setImageResource(R.drawable.no_collect_icon);
                    collectIv.setBackgroundResource(R.drawable.product_detail_bar_icon_normal_shape);
                    backIv.setImageResource(R.drawable.go_back_icon);
                    backIv.setBackgroundResource(R.drawable.product_detail_bar_icon_normal_shape);
                    StatusBarUtil.whiteStatusBar(MilesPackageDetailActivity.this); // light status bar
                } else {
                    isNormalBar = false;
                    shareIv.setImageResource(R.drawable.white_share_icon);
                    shareIv.setBackgroundResource(R.drawable.product_detail_bar_icon_shape);
                    cartIv.setImageResource(R.drawable.ico_white_cart);
                    cnBvCt.setBackgroundResource(R.drawable.product_detail_bar_icon_shape);
                    if (isCollect)
                        collectIv.setImageResource(R.drawable.collected_icon);
                    else
                        collectIv.setImageResource(R.drawable.white_no_collect_icon);
                    collectIv.setBackgroundResource(R.drawable.product_detail_bar_icon_shape);
                    backIv.setImageResource(R.drawable.white_go_back_icon);
                    backIv.setBackgroundResource(R.drawable.product_detail_bar_icon_shape);
                    StatusBarUtil.blackStatusBar(MilesPackageDetailActivity.this); // black status bar
                }
                // Keeps the status bar tint at the same white alpha as the title bar so the two
                // read as one surface.
                tintManager.setStatusBarTintColor(Color.argb(alpha, 255, 255, 255));
            }
        });
    }

    /**
     * isCart becomes true once the page has shown the cart button; isAddedGood records an add made
     * while this screen was opened from the cart.
     */
    private boolean isCart, isAddedGood;

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge on each return to this screen, but only after the page has asked for
        // the cart button and the user is logged in.
        if (isCart && SharedPref.getLoginState()) {
            getCartNum();
        }
    }

    /**
     * Gets the cart item count and shows it on the badge; request errors are ignored and leave the
     * badge unchanged.
     */
    private void getCartNum() {
        String affectUrl = SieConstant.MILES_DOMAIN_URL + "/order/shopping_cart/amount/";
        OkHttpTool.get().url(UrlVerifyUtil.addVerify(affectUrl)).build().asyncExecute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // empty
            }

            @Override
            public void onResponse(String data) {
                try {// {"success": false, "amount": 0}
                    LogPrinter.d("cart num ret - " + data);
                    JSONObject jsonObject = new JSONObject(data);
                    // Reads "amount" when the reply has it and "shopping_carts" otherwise, e.g.
                    // {"success": true, "amount": 3} shows 3. A false success or a count of 0 or
                    // less clears the badge and hides it.
                    String var = jsonObject.has("amount") ? "amount" : "shopping_carts";
                    if (jsonObject.optBoolean("success") && jsonObject.optInt(var) > 0) {
                        cartBv.setBadgeCount(jsonObject.optInt(var));
                        cartBv.setHideOnNull(false);
                    } else {
                        cartBv.setBadgeCount(0);
                        cartBv.setHideOnNull(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets the collect icon from the server's collected state. An empty or null URL sends nothing,
     * and an HTML body or one containing neither word leaves icon and flag unchanged.
     */
    private void getIsCollect(String returnUrl) {
        if (returnUrl != null && returnUrl.length() > 0)
            OkHttpTool.get().url(returnUrl).build().asyncExecute(new MapCallback() {
                @Override
                public void onError(Call call, Exception e) {
                }

                @Override
                public void onResponse(HashMap<String, Object> map) {
                    String ret = (String) map.get("body"); // message body
                    if (ret != null && !Check.isHtml(ret)) {
                        // "true" is checked before "false", so a body that contains both is taken
                        // as collected.
                        if (ret.contains("true")) {
                            if (isNormalBar)
                                collectIv.setImageResource(R.drawable.collected_icon);
                            else
                                collectIv.setImageResource(R.drawable.collected_icon);
                            isCollect = true;
                        } else if (ret.contains("false")) {
                            if (isNormalBar)
                                collectIv.setImageResource(R.drawable.no_collect_icon);
                            else
                                collectIv.setImageResource(R.drawable.white_no_collect_icon);
                            isCollect = false;
                        }
                    }
                }
            });
    }

    /**
     * Set once the page has finished loading; the share button uses it to warn that the page is
     * not ready yet.
     */
    private boolean isHadJs;

    @Override
    public void loaded(WebView view, String url) {
        isHadJs = true;
        // Passes the inherited statusBar value to the page's getPaddingTop, guarded with typeof so
        // pages without that function do not raise an error; the reply is only logged.
        String js = "javascript:if (typeof getPaddingTop == 'function') getPaddingTop(" + statusBar + ");";
        webView.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                LogPrinter.d("value = " + value);
                if (!TextUtils.isEmpty(value) && value.contains("true")) {
                    LogPrinter.d("sendTop true...");
                }
            }
        });
    }

    @Override
    public void viewOnClick(View view) {
        switch (view.getId()) {
            case R.id.miles_pkg_back_item_iv:
                finish(); // finish activity
                break;
            case R.id.miles_pkg_share_item_iv:
                // Share details are fetched from the page only once; after a successful parse
                // later taps open the share panel straight away.
                if (hasShareInfo)
                    uMengShare.openShare();
                else {
                    // The warning is shown but the page is still asked, so a slow load does not
                    // block a share whose data is already there.
                    if (!isHadJs) {
                        toast(getString(R.string.not_ready));
                    }
                    webView.evaluateJavascript("javascript:getShareInfo()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            LogPrinter.d("分享原始数据 value = " + value);
                            // evaluateJavascript reports an undefined or null result as the text
                            // "null", which is treated as no share data.
                            if (value == null || value.equals("null"))
                                return;
                            hasShareInfo = true;
                            initShareContent(value);
                        }
                    });
                }
                break;
            case R.id.miles_pkg_collect_item_iv:// collect
                // Tapping collect while logged out goes to login without touching the collected
                // state.
                if (!SharedPref.getLoginState()) {
                    toast(getString(R.string.login_first));
                    DeliveryUrl.routeLogin(this, new Intent());
                    break;
                }
                // The current flag decides between DELETE and POST; the flag only changes when the
                // server confirms, so a failed request leaves it as it was.
                if (isCollect) {
                    cancelCollect();// cancel collect
                } else {
                    doCollect();
                    TrackPlugin.bindEvent(this, TrackPlugin.EventName.TapPackageCollect.getValue());
                }
                break;
            // The cart is also gated on login; a logged-out tap opens login instead.
            case R.id.cart_num_bv_fl: // go cart
                if (SharedPref.getLoginState()) {
                    Intent carIntent = new Intent(MilesPackageDetailActivity.this, ShoppingCartActivity.class);
                    startActivity(carIntent);
                } else {
                    DeliveryUrl.routeLogin(this, new Intent());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts deal_id as a form field. Status 201 marks the deal collected, 404 reports a missing
     * item, and any other status shows the failure toast with the flag unchanged.
     */
    private void doCollect() {
        String collectUrl = String.format(SieConstant.USER_COLLECT_DEAL_URL);
        final String collect_url = UrlVerifyUtil.addVerify(collectUrl);
        OkHttpTool.postForm().addParams("deal_id", deal_id).url(collect_url).build()
                .asyncExecute(new MapCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        toast(getString(R.string.req_error) + e.getMessage());
                    }

                    @Override
                    public void onResponse(HashMap<String, Object> map) {
                        // Unboxes the status code from the callback map; a 201 is required before
                        // isCollect flips to true.
                        int code = (int) map.get("code"); // message code
                        if (code == 201) {
                            toast(getString(R.string.collect_success));
                            if (isNormalBar)
                                collectIv.setImageResource(R.drawable.collected_icon);
                            else
                                collectIv.setImageResource(R.drawable.collected_icon);
                            isCollect = true;
                        } else if (code == 404) {
                            toast(getString(R.string.no_item));
                        } else {
                            toast(getString(R.string.collect_fail));
                        }
                    }
                });
    }

    /**
     * Sends a DELETE to the cancel URL built with deal_id. Only 204 clears the flag and restores
     * the uncollected icon for the current bar style.
     */
    private void cancelCollect() {
        String url = String.format(SieConstant.USER_CANCEL_DEAL_COLLECT_URL, deal_id);
        final String ret_url = UrlVerifyUtil.addVerify(url);
        LogPrinter.d("取消收藏DELETE" + ret_url);
        OkHttpTool.delete().url(ret_url).build().asyncExecute(new MapCallback() {
            @Override
            public void onError(Call call, Exception e) {
                LogPrinter.d("error1 = " + e.getMessage());
                toast(getString(R.string.req_error) + e.getMessage());
            }

            @Override
            public void onResponse(HashMap<String, Object> map) {
                final int code = (int) map.get("code"); // message code
                if (code == 204) {
                    toast(getString(R.string.uncollect_success));
                    if (isNormalBar)
                        collectIv.setImageResource(R.drawable.no_collect_icon);
                    else
                        collectIv.setImageResource(R.drawable.white_no_collect_icon);
                    isCollect = false;
                } else if (code == 404) {
                    toast(getString(R.string.no_item));
                } else {
                    toast(getString(R.string.uncollect_fail));
                }
            }
        });
    }

    /**
     * hasShareInfo is reset to false by initShareContent on a parse failure so the next share tap
     * asks the page again. isFirShowCartNum limits the first badge fetch to the first
     * "android:showbuycart".
     */
    private boolean hasShareInfo;
    private boolean isFromCart;
    private boolean isFirShowCartNum = true;

    /**
     * Handles URLs the page navigates to. Returning true means native code consumed the URL; false
     * lets the WebView load it itself. Branch order matters: "android:" commands are checked
     * first, and the comment page rule must stay before the general "/staticpage/products/" rule
     * because detail_deal.html also lives under that path.
     */
    @Override
    public boolean interceptURL(WebView view, String url) {
        LogPrinter.d("套餐详情 intercept url = " + url);
        if (url.startsWith("android:updateTitle")) {
            // consumed, nothing else to do
        } else if (url.startsWith("android:showbuycart")) {
            cnBvCt.setVisibility(View.VISIBLE);
            // Only the first showbuycart fetches the count; later refreshes come from onResume
            // while isCart is set.
            if (isFirShowCartNum) {    // initialize num 1st in showbuycart
                if (SharedPref.getLoginState()) {
                    getCartNum();
                }
                isFirShowCartNum = false;
            }
            isCart = true;
        } else if (url.startsWith("android:addbuycart")) {
            // Marks that something was added while this screen was opened from the cart, so onStop
            // can tell the cart to refresh.
            if (isFromCart) {
                isAddedGood = true;
            }
            // The new count is captured now from the current badge and applied after a one-second
            // delay while AddCartAnimation runs; e.g. a badge of 2 becomes 3.
            final int count = cartBv.getBadgeCount() + 1;
            MilesHandler milesHandler = new MilesHandler();
            milesHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cartBv.setBadgeCount(count);
                    if (count >= 1) {
                        cartBv.setHideOnNull(false);
                    }
                    // fb log
                    AppEventsLogger.newLogger(getApplicationContext()).logEvent("fb_mobile_add_to_cart");
                }
            }, 1000);
            AddCartAnimation.AddToCart(cartDotIv, cartIv, this, rootView, 1);
            // Returns straight away rather than falling through to the shared return at the end;
            // the outcome is the same true.
            return true;
        } else if (url.startsWith("android:commentSkip")) {
            view.evaluateJavascript("javascript:commentUrl()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String fUrl) {
                    Intent intent = new Intent(MilesPackageDetailActivity.this, HelperActivity.class);
                    // Strips the JSON quotes that evaluateJavascript puts around a string result
                    // before the URL is handed to HelperActivity.
                    fUrl = !TextUtils.isEmpty(fUrl) && fUrl.startsWith("\"") ? fUrl.substring(1, fUrl.length() - 1) : fUrl;
                    intent.putExtra("web_url", fUrl);
                    startActivity(intent);
                }
            });
        } else if (url.startsWith("android:mailto")) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:customercare@support.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_cs));
            // Checks that some app can handle the mailto intent before starting it, and toasts
            // otherwise instead of crashing.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                ToastTip.show("Email App not found");
            }
        } else if (url.startsWith("android:getAlbum")) {
            // Cleared before the page is asked, so the preview only ever shows the newest album
            // array.
            albumUrls.clear();
            view.evaluateJavascript("javascript:getAlbumArr()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    // The result is parsed as a JSON array of strings; an empty array sends no
                    // message and opens no preview, and a parse failure is only logged.
                    if (null != s) {
                        try {
                            JSONArray albumArr = new JSONArray(s);
                            for (int i = 0; i < albumArr.length(); i++) {
                                albumUrls.add(albumArr.getString(i));
                            }
                            if (albumUrls.size() > 0) {
                                // The preview is started through preHandler in a second step
                                // because the current index must first be read from the page with
                                // another script call.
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
        } else if (url.startsWith("android:selectDate")) {
            view.evaluateJavascript("javascript:getDate()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogPrinter.d("ret - " + value);
                    // Only results containing "startTime" open the date picker; the quoted JSON
                    // string is unwrapped and passed on whole as the "dateRule" argument.
                    if (value != null && value.contains("startTime")) {
                        String dateRule = value;
                        if (value.startsWith("\"")) {
                            dateRule = value.substring(1, value.length() - 1);
                        }
                        Intent fmIntent = new Intent(MilesPackageDetailActivity.this, CommonActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("fmClazz", SelectDayFragment.class);
                        bundle.putString("dateRule", dateRule);
                        fmIntent.putExtras(bundle);
                        startActivityForResult(fmIntent, REQ_CODE_DAY);
                    }
                }
            });
        } else if (url.startsWith("android:copy")) {
            view.evaluateJavascript("javascript:copyStr()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String val) {
                    LogPrinter.d("复制 value = " + val);
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Nothing is copied for a null, "null" or empty result; surrounding JSON
                    // quotes are stripped before the text goes to the clipboard.
                    if (val == null || val.equals("null") || val.length() <= 0)
                        return;
                    if (val.startsWith("\"") && val.endsWith("\""))
                        val = val.substring(1, val.length() - 1);
                    ClipData clip = ClipData.newPlainText("address", val);
                    clipboard.setPrimaryClip(clip);
                    toast(getString(R.string.can_copy_addr));
                }
            });
        } else if (url.contains("map:into")) { // map in det
            view.evaluateJavascript("javascript:getAddresses()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogPrinter.d("一般套餐详情Web map value = " + value);
                    intoMap(value);
                }
            });
        } else if (url.contains(SieConstant.MATCH_URL + "/products/select/package/")) {
            Intent intent = new Intent(this, BridgeActivity.class);
            intent.putExtra("bridgeUrl", url);
            startActivity(intent);
        } else if (url.contains(SieConstant.MATCH_URL + "/products/v2/search/") ||
                url.contains(SieConstant.MATCH_URL + "/products/search/")) {
            Intent searchIntent = new Intent(this, SearchPageActivity.class);
            searchIntent.putExtra("searchUrl", url);
            searchIntent.putExtra("hasMap", false);
            startActivity(searchIntent);
        } else if (url.contains("/comment/") && url.contains(SieConstant.MATCH_URL + "/staticpage/products/detail_deal.html")) {
            Intent comIntent = new Intent(this, HelperActivity.class);
            comIntent.putExtra("web_url", url);
            startActivity(comIntent);
        } else if (url.contains("/staticpage/products/")) {
            // Letting the WebView load other static product pages itself keeps that navigation
            // inside this screen.
            return false; //自跳转
        } else {
            // Everything else goes to DeliveryUrl, whose return value becomes the consumed flag.
            return DeliveryUrl.startOptUrl(this, view, uMengShare, receiveUrl, url);
        }
        return true;
    }

    private boolean isWcMini;

    /**
     * share content
     */
    private void initShareContent(String strings) {
        // Turns the page's share result into share content and opens the share panel. The result
        // is JSON-unescaped, its outer quotes are stripped, then it is parsed; a missing title,
        // desc or image makes getString throw, and the catch resets hasShareInfo so the next tap
        // retries.
        try {
            LogPrinter.d("share--origin strings = " + strings);
            strings = StringEscapeUtils.unescapeJson(strings); // json convert to string
            LogPrinter.d("share--unescapeJson strings = " + strings);
            if (strings != null && strings.length() > 0) {
                if (strings.startsWith("\"")){
                    strings = strings.substring(1, strings.length() - 1);
                    LogPrinter.d("share--quotation strins = " + strings);
                }
                JSONObject shareObj = new JSONObject(strings);
                sTitle = shareObj.getString("title");
                sDesc = shareObj.getString("desc");
                sImage = shareObj.getString("image");
                String adUrl = shareObj.optString("adUrl");
                // Read with a false default and passed to UMengShare together with the other
                // fields.
                isWcMini = shareObj.optBoolean("isWxmp", false);
                // An empty or missing adUrl falls back to the URL this screen was opened with.
                String sUrl = TextUtils.isEmpty(adUrl) ? receiveUrl : adUrl;
                if (uMengShare != null) {
                    uMengShare.setUmengContent(isWcMini, sTitle, sDesc, sImage, sUrl);
                    uMengShare.openShare();
                }
            }
        } catch (Exception e) {
            hasShareInfo = false;
            e.printStackTrace();
        }
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.mpkg_detail_activity;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Share results are forwarded only while the activity is not finishing; the day and album
        // results below are handled either way.
        if (!isFinishing()) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
        // Only RESULT_OK replies are acted on; a cancelled picker or preview leaves the page as it
        // was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_DAY:
                    // select day
                    LogPrinter.d("bridge ret - " + data.getStringExtra("sltDay"));
                    String sltDay = data.getStringExtra("sltDay");
                    // The chosen day is written into the script inside single quotes and the
                    // page's reply is ignored.
                    webView.evaluateJavascript("javascript:initDate('" + sltDay + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                    break;
                case SceneHelper.REQ_ALBUM_CODE:
                    // change position
                    int sIndex = data.getIntExtra("sIndex", 0);
                    if (sIndex != curIndex) {
                        curIndex = sIndex;
                        webView.evaluateJavascript("javascript:setAlbumIndex(" + curIndex + ")", null);
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Tells listeners on the default EventBus to refresh the cart, but only after an add made
        // while this screen was opened from the cart.
        if (isAddedGood) {
            EventBus.getDefault().post("updateForCart");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the share helper after destruction lets the null check in initShareContent skip
        // any late share setup.
        uMengShare = null;
    }
}
