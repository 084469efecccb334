/*
 * Runs the order-filling flow inside a WebView loaded from the "orderUrl" extra. A URL containing
 * "producer" sets isMilesPay and may show a one-time guide dialog. The WebViewClient copies the
 * app cookie into requests for the site host and routes recharge, card-list and voucher links to
 * native screens. It handles two payment markers by calling page JavaScript: balance pay reads the
 * order id and goes straight to the result page, while payment reads a charge JSON and starts the
 * payment activity for a result. orderNo is filled by those JavaScript callbacks and later read by
 * intoNextPage and by the cancel request, so it only holds a real id once a callback has set it.
 */
package com.android.mileslife.activity;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.R;
import com.android.mileslife.activity.personal.PersonalBalanceActivity;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.constant.SieConstant;
import com.android.mileslife.util.UrlVerifyUtil;
import com.android.mileslife.widget.CustomDialog;
import com.android.mileslife.widget.ShadeDialog;
import com.lee.okhttplib.OkHttpTool;
import com.lee.okhttplib.callback.MapCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UserComimtOrderActivity extends BaseActivity {
    private boolean isMilesPay;
    /**
     * Set in initView when the SDK level is below 19; only the login check in
     * shouldOverrideUrlLoading reads it.
     */
    private boolean lowAPIPhone;
    private String ucoUrl;

    /**
     * Written asynchronously from the JavaScript callbacks; intoNextPage passes it to the next
     * screen and cancelOrder builds the cancel URL from it.
     */
    private String orderNo;
    /**
     * Request code for the payment activity; onActivityResult only acts when it sees this code.
     */
    private static final int REQUEST_PAYMENT_CODE = 55;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.comimt_order_activity);
        isWebPage = 98;
        //API 19 以下标记为低版本
        if (Build.VERSION.SDK_INT < 19) {
            lowAPIPhone = true;
        }

        setTitleBarBack(-1);
        setTitleBarTxt("填写订单");

        ucoUrl = getIntent().getStringExtra("orderUrl");
        if (ucoUrl.contains("producer")) {
            isMilesPay = true;
            // The guide shows only when InitApplication.onlyGuide is zero or less and the static
            // g3_showOnce is still 0. Setting it to 1 afterwards stops the dialog from reappearing
            // for as long as that static value stays 1.
            if (InitApplication.onlyGuide <= 0 && SieConstant.g3_showOnce == 0) {
                ShadeDialog dialog = new ShadeDialog(this, R.style.activity_translucent, R.layout.guide_3_order_dialog);
                dialog.show();
                SieConstant.g3_showOnce = 1;
            }
        }
        InitApplication.sieLog.debug("填写订单getIntent() url = " + ucoUrl);
        InitApplication.sieLog.debug("填写订单from url-> isMilesPay = " + isMilesPay);

        setWebView(this);
        // The raw ucoUrl stays in the field; only the loaded copy gets verification added.
        loadWebUrl(UrlVerifyUtil.addVerify(ucoUrl));
        initWebViewClient();
    }

    @Override
    public void viewOnClick(View v) {

    }

    @Override
    protected void onRestart() {
        //返回页面时刷新WebView
        webView.reload();
        super.onRestart();
    }

    private void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {

            @TargetApi(21)
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                String host = url == null ? null : Uri.parse(url).getHost();
                // The cookie is written into the WebView cookie store only for this site's host
                // and only when the app holds a non-empty cookie string.
                if (InitApplication.appCookie.length() > 0 && "www.cardsite.example".equalsIgnoreCase(host)) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);
                    cookieManager.setCookie(url, InitApplication.appCookie);
                }
                super.onPageStarted(view, url, favicon);
            }

            @TargetApi(19)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = false;
                InitApplication.sieLog.debug("填写订单Web = " + url);
                // The timeout marker is checked first. On phones below API 19 the login check is
                // skipped, so a login URL falls through the other checks and returns false, and
                // the WebView loads it.
                if (url.contains("android:timeOut")) {
                    ret = true;
                    webView.reload();
                } else if (!lowAPIPhone && url.contains("/useraccount/login/?")) {
                    ret = true;
                    // On newer phones, a login redirect simply closes the order screen.
                    finish();
                } else if (url.contains("www.cardsite.example/recharge/index/")) {
                    ret = true;
                    Intent intent = new Intent(UserComimtOrderActivity.this, PersonalBalanceActivity.class);
                    startActivity(intent);
                } else if (url.contains("www.cardsite.example/ffp/ffa/select")) {
                    ret = true;
                    Intent intent = new Intent(UserComimtOrderActivity.this, UserCLCardListActivity.class);
                    intent.putExtra("cardListUrl", url);
                    startActivity(intent);
                } else if (url.contains("www.cardsite.example/order/list_voucher/")) {
                    ret = true;
                    Intent intent = new Intent(UserComimtOrderActivity.this,UserMilesVoucherActivity.class);
                    intent.putExtra("umvUrl",url);
                    startActivity(intent);
                } else if (url.contains("android:balancepay")) {
                    ret = true;
                    InitApplication.sieLog.debug("余额支付入口...");
                    // evaluateJavascript returns the script result as JSON text, so a string
                    // result arrives quoted. For example, "\"A123\"" becomes orderNo "A123". Any
                    // unquoted result such as null or a number is ignored and nothing happens.
                    view.evaluateJavascript("javascript:getOrderOrderId()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            InitApplication.sieLog.debug("填写订单 value = " + value);
                            if (value.startsWith("\"") && value.endsWith("\"")) {
                                // After the quotes are stripped, intoNextPage(false) opens the
                                // order result page and closes this one.
                                orderNo = value.substring(1,value.length() - 1);
                                InitApplication.sieLog.debug("填写订单 orderNo = " + orderNo);
                                intoNextPage(false);
                            }
                        }
                    });
                } else if (url.contains("android:payment")) {
                    ret = true;
                    // The JavaScript result text is forwarded unchanged as the charge extra.
                    // Before that, order_no is read from it so that the result and cancel paths
                    // have an order id.
                    view.evaluateJavascript("javascript:getChargeId()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            if (value != null) {
                                InitApplication.sieLog.debug("填写订单charge value = " + value);
                                try {
                                    JSONObject obj = new JSONObject(value);
                                    orderNo =obj.getString("order_no");
                                } catch (JSONException e) {
                                    InitApplication.reportException(UserComimtOrderActivity.this,e);
                                }
                                Intent intent = new Intent();
                                String packageName = getPackageName();
                                // The target activity is resolved inside this app's own package:
                                // the package name plus ".wxapi.WXPayEntryActivity".
                                ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                                intent.setComponent(componentName);
                                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", value);
                                startActivityForResult(intent, REQUEST_PAYMENT_CODE);
                            }
                        }
                    });
                }
                return ret;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.stopLoading();
                view.loadUrl("about:blank");
                noNet.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    /**
     * Both destinations receive orderNo and isMilesPay. The activity then finishes, so pressing
     * back from the next screen skips the order form.
     */
    private void intoNextPage(boolean isLatePay) {
        //isLatePay 为true进入订单详情，否则进入下单结果页
        InitApplication.sieLog.debug("提交订单 isMilesPay = " + isMilesPay);
        InitApplication.sieLog.debug("提交订单 orderNo = " + orderNo);
        Intent intent;
        if (isLatePay) {
            intent = new Intent(this, CheckOrderDetailActivity.class);
        } else {
            intent = new Intent(this, OrderResultActivity.class);
        }
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("isMilesPay", isMilesPay);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to the payment request is handled; any other result code leaves
        // the screen as it is.
        if (requestCode == REQUEST_PAYMENT_CODE && resultCode == RESULT_OK) {
            // This reads the "pay_result" extra directly from the returned intent. Four values are
            // handled and any other value does nothing.
            String result = data.getExtras().getString("pay_result");
            InitApplication.sieLog.debug("result = " + result);
            //支付返回，result 是支付结果
            if(result.equals("success")){
                // The static InitApplication.isBuyed flag is set before leaving for the result
                // page.
                InitApplication.isBuyed = true;
                intoNextPage(false);
            } else if(result.equals("cancel")){
                // A cancelled payment does not cancel the order at once; it opens a dialog that
                // lets the user cancel it or keep it and pay later.
                cancelOrder();
            } else if(result.equals("fail")){
                showToast("支付失败!");
            } else if (result.equals("invalid")){
                showToast("您未安装支付应用!");
            }
        }
    }

    /**
     * The dialog's negative button posts a cancel request for orderNo. Its positive button opens
     * the order detail page through intoNextPage(true) instead.
     */
    private void cancelOrder() {
        final CustomDialog dialog = new CustomDialog(UserComimtOrderActivity.this, R.style.mystyle, R.layout.user_deal_order_dialog);
        dialog.setnCallback(new CustomDialog.negativeCallback() {
            @Override
            public void clickCancel() {
                //取消订单，isMilesPay 为true时使用不同的url
                String cancelOrderUrl;
                if (isMilesPay) {
                    cancelOrderUrl = String.format("http://www.cardsite.example/order/cancel/payorder/%s/?format=json", orderNo);
                } else {
                    cancelOrderUrl = String.format("http://www.cardsite.example/order/cancel/order/%s/?format=json", orderNo);
                }
                OkHttpTool.getInstance();
                // The app cookie is sent as a header on this native request, and the URL gets the
                // same verification that page loads use.
                OkHttpTool.post().addHeader("Cookie", InitApplication.appCookie).url(UrlVerifyUtil.addVerify(cancelOrderUrl)).build().asyncExecute(new MapCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        showToast("网络不给力,取消失败!");
                    }

                    @Override
                    public void onResponse(HashMap<String, Object> response) {
                        // The response map carries the HTTP status under "code" and the raw text
                        // under "body". A 404 only shows a toast; any other status has its body
                        // parsed as JSON with a "result" field.
                        int code = (Integer) response.get("code");
                        InitApplication.sieLog.debug("填写订单 code = " + code);
                        if (code == 404) {
                            showToast("订单不存在!");
                        } else {
                            String msgHint = (String) response.get("body");
                            JSONObject object;
                            try {
                                InitApplication.sieLog.debug("填写订单 body = " + msgHint);
                                object = new JSONObject(msgHint);
                                String result = object.getString("result");
                                if (result.equals("success")) {
                                    showToast("已取消订单");
                                } else {
                                    // Any result other than "success" makes this read an "error"
                                    // field for the toast. If "error" is missing, the
                                    // JSONException branch runs instead.
                                    String error = object.getString("error");
                                    showToast("取消订单失败," + error);
                                }
                            } catch (JSONException e) {
                                showToast("取消订单结果未知,请查看订单状态");
                                finish();
                                e.printStackTrace();
                            }
                        }
                        // After any response the activity closes, whatever the outcome; onError
                        // shows a toast and leaves it open.
                        finish();
                    }
                });
                // The dialog closes at once, without waiting for the asynchronous request to
                // finish.
                dialog.dismiss();
            }
        });
        dialog.setpCallback(new CustomDialog.positiveCallback() {
            @Override
            public void clickConfirm() {
                intoNextPage(true);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
