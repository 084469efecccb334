/*
 * Shows the result page of a paid order or a balance top-up in a web view and routes the page's
 * navigation requests. url() picks the page address from intent extras and caches the order number
 * and flags that the later steps read. interceptURL handles special "android:" links and known
 * order paths: it opens native screens, calls page JavaScript and acts on the reply, or passes
 * anything else to DeliveryUrl. An "android:JsInjected" signal leads, for non-top-up orders, to an
 * order info request whose total price and currency are sent to TrackPlugin. Sharing goes through
 * a UMengShare instance that initView creates, the page's share info fills, and onDestroy
 * releases.
 */
package com.android.mileslife.view.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.xutil.DeUnicodeUtil;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UMengShare;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.constant.TrackPlugin;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;
import com.umeng.socialize.UMShareAPI;

import java.io.IOException;
import java.io.StringReader;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderResultActivity extends H5Activity {
    /**
     * Created in initView and set to null in onDestroy, which is why initShareInviteContent checks
     * it for null.
     */
    private UMengShare uMengShare;

    private String orderNo;
    /**
     * Stays empty until url() runs, then serves as the base URL that the fallback branch of
     * interceptURL passes to DeliveryUrl.startOptUrl.
     */
    private String orderStateUrl = "";
    private boolean isTopUp, isMilesPay;

    /**
     * Picks the page address: the order-state template formatted with orderNo, or the recharge
     * template when isTopUp is set, and a non-empty paidRetUrl extra overrides both. It also
     * stores orderNo, isTopUp and isMilesPay, which intoCheckOrder and the JavaScript callbacks
     * read later.
     */
    @Override
    public String url() {
        orderNo = getIntent().getStringExtra("orderNo");
        isTopUp = getIntent().getBooleanExtra("isTopUp", false);
        isMilesPay = getIntent().getBooleanExtra("isMilesPay", false);

        if (!isTopUp) {
            orderStateUrl = String.format(SieConstant.ORDER_STATE_URL, orderNo);
        } else {
            orderStateUrl = String.format(SieConstant.RECHARGE_BALANCE_URL, orderNo);
        }
        final String paidRetUrl = getIntent().getStringExtra("paidRetUrl");
        if (!TextUtils.isEmpty(paidRetUrl)) {
            orderStateUrl = paidRetUrl;
        }

        return orderStateUrl;
    }

    @Override
    public void initView(Bundle savedInst) {
        super.initView(savedInst);
        setTitleBarBack(BackIcon.DEF_ICON, 0);


        uMengShare = new UMengShare(this);
        // Reports a finished share back to the page by calling shareSuccessWithPlatform with the
        // platform name, which is concatenated in as a single-quoted literal.
        uMengShare.setSharedListener(new UMengShare.SharedListener() {
            @Override
            public void sendSuccessStatus(String name) {

                webView.evaluateJavascript(
                        "javascript:shareSuccessWithPlatform('" + name + "')",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                LogPrinter.d("shared js ret: " + value);
                            }
                        });
            }
        });
    }


    @Override
    public void loaded(WebView view, String url) {

    }

    /**
     * Builds the order info URL from orderNo, adds verification with UrlVerifyUtil.addVerify and
     * fetches it asynchronously. A request error is only printed. For example
     * {"data":{"float_total_price":12.5,"orderId":"A1","currency":{"code":"USD"}}} sends 12.5 with
     * "USD", and a missing currency object sends an empty code.
     */
    private void getPaymentData() {
        String serviceURl = UrlVerifyUtil.addVerify(SieConstant.MILES_DOMAIN_URL + "/order/info/?format=json&orderid="+ orderNo);
        OkHttpTool.get().url(serviceURl).build().asyncExecute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String res) {
                LogPrinter.d("response - " + res);
                try {
                    JSONObject data = new JSONObject(res).optJSONObject("data");
                    // A reply without a "data" object ends here without tracking.
                    if (data == null) return;
                    double total_price = data.optDouble("float_total_price", 0);
                    JSONObject currency = data.optJSONObject("currency");
                    LogPrinter.d("total_price = " + total_price);
                    // A missing price defaults to 0, so it stops here just like a zero or negative
                    // total.
                    if (total_price <= 0) return;
                    TrackPlugin.sendAmount(OrderResultActivity.this, data.optString("orderId"), total_price, currency == null ? "" : currency.optString("code"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void viewOnClick(View view) {

    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        LogPrinter.d("支付结果Web = " + url);
        if (url.startsWith("android:home")) {
            DeliveryUrl.backMain(this, new Intent());
        } else if (url.contains("android:checkOrder")) {
            intoCheckOrder();
        } else if (url.contains("android:JsInjected")) {
            // evaluateJavascript hands back the function's result encoded as JSON, so a JavaScript
            // string arrives quoted and a missing result arrives as null. Only a string reply
            // triggers the order info fetch, and never for top-ups; the returned id itself is not
            // used, since the fetch is keyed by orderNo.
            view.evaluateJavascript("javascript:getOrderOrderId()", new ValueCallback<String>() {
                @TargetApi(11)
                @Override
                public void onReceiveValue(String value) {
                    LogPrinter.d("ss - " + value);
                    JsonReader reader = new JsonReader(new StringReader(value));
                    // Lenient mode lets the reader accept a bare top-level value such as a single
                    // quoted string.
                    reader.setLenient(true);
                    try {
                        if (reader.peek() != JsonToken.NULL) {
                            if (reader.peek() == JsonToken.STRING) {
                                String result = reader.nextString();
                                if (result != null) {
                                    if (!isTopUp) getPaymentData();
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // The reader is closed in finally, so it is released even when peek or
                        // nextString throws.
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else if (url.contains("/order/detail_order/payorder/") || url.contains("/detail_order/order/")) {
            intoCheckOrder();
        } else if (url.contains(SieConstant.MATCH_URL + "/order/review/")) {
            Intent rvIntent = new Intent(this, ReviewActivity.class);
            rvIntent.putExtra("rvUrl", url);
            startActivity(rvIntent);
        } else if (url.contains(SieConstant.MATCH_URL + "/order/booking/")) {
            // Booking pages open in HelperActivity through the web_url extra, the same extra that
            // SceneHelper.routeWeb sets.
            Intent toAD = new Intent(this, HelperActivity.class);
            toAD.putExtra("web_url", url);
            startActivity(toAD);
        } else if (url.contains("android:share")) {
            view.evaluateJavascript("javascript:getShareInfo()", value -> {
                // The literal "null" is what evaluateJavascript returns when getShareInfo yields
                // nothing, so it is skipped just like a real null.
                if (value != null && !value.equals("null")) {
                    initShareInviteContent(value);
                }
            });
        } else {
            return DeliveryUrl.startOptUrl(OrderResultActivity.this,
                    view, uMengShare, orderStateUrl, url);
        }

        return true;
    }

    /**
     * Opens the native order detail screen with the orderNo and isMilesPay values that url() read
     * from the intent.
     */
    private void intoCheckOrder() {
        LogPrinter.d("支付结果 isMilesPay = " + isMilesPay);
        LogPrinter.d("支付结果 orderNo = " + orderNo);
        // 跳转查询订单
        Intent intent = new Intent(OrderResultActivity.this, CheckOrderDetailActivity.class);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("isMilesPay", isMilesPay);
        startActivity(intent);
    }

    /**
     * The share info is unescaped before it is parsed. title, desc and image are required
     * (getString throws, the catch below swallows it and nothing is shared), while adUrl and
     * isWxmp are optional. An empty adUrl shows a toast instead of opening the share panel.
     */
    private void initShareInviteContent(String result) {
        try {
            String unescape = DeUnicodeUtil.unescape(result);
            LogPrinter.d("订单结果 unescape = " + unescape);
            if (unescape != null) {
                JSONObject jsonObject = new JSONObject(unescape);
                String title = jsonObject.getString("title");
                String desc = jsonObject.getString("desc");
                final String adUrl = jsonObject.optString("adUrl");
                String image = jsonObject.getString("image");
                boolean isWxmp = jsonObject.optBoolean("isWxmp", false);
                if (!TextUtils.isEmpty(adUrl)) {
                    if (uMengShare != null) {
                        uMengShare.setUmengContent(isWxmp, title, desc, image, adUrl);
                        uMengShare.openShare();
                    }
                } else {
                    toast(getString(R.string.no_share_url));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to UMShareAPI only while the activity is not finishing, but it always
        // reaches super.
        if (!isFinishing()) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share API and drops the helper, so later share calls see null and do
        // nothing.
        UMShareAPI.get(this).release();
        uMengShare = null;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }
}
