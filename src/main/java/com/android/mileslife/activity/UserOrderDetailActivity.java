/*
 * Shows an order's detail page in the WebView and turns the page's special links into native
 * actions. The client handles the login redirect, tel: links through a confirmation dialog, a map
 * link, refund links, and two payment links. Those last two read data back from the page with
 * evaluateJavascript, which is why the method targets KitKat. Balance payment goes straight to
 * PayResultActivity. Other payment starts an activity for a result, and onActivityResult then uses
 * the order_no saved from the charge data. onRestart reloads the page so changes made on the
 * refund or payment screens show up.
 */
package com.android.mileslife.activity;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.R;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.util.URLWithAPIKeyUtil;
import com.android.mileslife.widget.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 订单详情Activity
 * 
 */  

public class UserOrderDetailActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance of this activity; each initView overwrites it.
     */
    private static String odUrl;
    /**
     * Becomes false in initView unless the detail URL contains "producer", and is passed on only
     * on the balance-payment path.
     */
    private boolean isMilesOrder = true;
    private static final int REQUEST_PAYMENT_CODE = 54;
    /**
     * Set from the charge JSON before the payment activity starts, and read in onActivityResult to
     * build the result URL; it stays 0 if the charge could not be parsed.
     */
    private long order_no;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.user_order_detail_activity);
        isWebPage = 98;
        setTitleBarBack(-1);
        setTitleBarTxt("订单详情");
        odUrl = getIntent().getStringExtra("orderDetailUrl");
        if (!odUrl.contains("producer")) {
            isMilesOrder = false;
        }
        setWebView(this);
        loadWebUrl(odUrl);
        initWebViewClient();
    }

    @Override
    public void viewOnClick(View v) {
    }

    @Override
    protected void onRestart() {
        webView.reload();
        super.onRestart();
    }

    private void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = false;
                if (url.contains("/useraccount/login/?")) {
                    showToast("稍等...");
                    String mUrl = URLWithAPIKeyUtil.URLAddAPIKey(odUrl, InitApplication.pApiKey);
                    view.loadUrl(mUrl);
                    ret = true;
                }
                // The number is the text after the first ':', with a percent-encoded sequence
                // replaced by an ASCII hyphen; for example, "tel:400%EF%BC%8D123" is shown as
                // "400-123".
                if (url.startsWith("tel:")) {
                    final String phoneNo = url.substring(url.indexOf(":") + 1).replace("%EF%BC%8D", "-");
                    final CustomDialog dialog = new CustomDialog(UserOrderDetailActivity.this, R.style.mystyle, R.layout.is_enter_call_panel_dialog, phoneNo);
                    dialog.setnCallback(new CustomDialog.negativeCallback() {
                        @Override
                        public void clickCancel() {
                            dialog.dismiss();
                        }
                    });
                    final String telStr = url;
                    dialog.setpCallback(new CustomDialog.positiveCallback() {
                        @Override
                        public void clickConfirm() {
                            // Dialing uses the original tel: URL, not the cleaned number that was
                            // shown in the dialog.
                            Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse(telStr));
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    ret = true;
                }
                // The page's getAddresses() result is handed to intoMap once the script returns,
                // so this handler finishes before the map opens.
                if (url.contains("map:into")) {
                    view.evaluateJavascript("javascript:getAddresses()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            InitApplication.sieLog.debug("订单详情 map value = " + value);
                            intoMap(value);
                        }
                    });
                    ret = true;
                }
                // Refund links open a native screen that loads the same URL.
                if (url.contains("//www.travelapp.example/order/refund/")) {
                    Intent intent = new Intent(UserOrderDetailActivity.this, UserApplyRefundActivity.class);
                    intent.putExtra("refundUrl", url);
                    startActivity(intent);
                    ret = true;
                }
                // Balance payment and gateway payment are exclusive: when a URL contains both
                // markers, only balance payment runs.
                if (url.contains("android:balancepay")) {
                    InitApplication.sieLog.debug("余额支付入口...");
                    view.evaluateJavascript("javascript:getOrderOrderId()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            String orderNo = value;
                            InitApplication.sieLog.debug("value = " + value);
                            // A numeric order id may come back with a decimal part, so it is cut
                            // at the first '.'; for example, "12345.0" becomes "12345".
                            if (value.contains(".")) {
                                orderNo = value.substring(0, value.indexOf("."));
                            }
                            InitApplication.sieLog.debug("orderNo = " + orderNo);
                            String resultUrl = String.format("http://www.travelapp.example/order/pay/result/?result=success&out_trade_no=%s", ""+orderNo);
                            Intent intent = new Intent(UserOrderDetailActivity.this, PayResultActivity.class);
                            intent.putExtra("payResultUrl", resultUrl);
                            InitApplication.sieLog.debug("订单详情 余额支付isMilesOrder" + isMilesOrder);
                            intent.putExtra("isMilesOrder", isMilesOrder);
                            startActivity(intent);
                            finish();
                        }
                    });
                    ret = true;
                } else if (url.contains("android:payment")) {
                    view.evaluateJavascript("javascript:getChargeId()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            if (value != null) {
                                try {
                                    JSONObject obj = new JSONObject(value);
                                    // If order_no is missing or the value is not JSON, the
                                    // exception is reported and the payment activity is still
                                    // started with the raw value.
                                    order_no = obj.getLong("order_no");
                                } catch (JSONException e) {
                                    InitApplication.reportException(UserOrderDetailActivity.this, e);
                                }
                                InitApplication.sieLog.debug("value = " + value);
                                Intent intent = new Intent();
                                String packageName = getPackageName();
                                // The target activity is chosen by class name inside this app's
                                // package.
                                ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                                intent.setComponent(componentName);
                                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", value);
                                startActivityForResult(intent, REQUEST_PAYMENT_CODE);
                            }
                        }
                    });
                    ret = true;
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to this activity's payment request is handled; any other reply
        // leaves the page open.
        if (requestCode == REQUEST_PAYMENT_CODE && resultCode == RESULT_OK) {
            String result = data.getExtras().getString("pay_result");
            // A result ending in "success" opens the success result page for the saved order_no,
            // "cancel" shows a toast and closes the screen, and any other value does nothing.
            if (result.endsWith("success")) {
                String resultUrl = String.format("http://www.travelapp.example/order/pay/result/?result=success&out_trade_no=%s", ""+order_no);
                Intent intent = new Intent(UserOrderDetailActivity.this, PayResultActivity.class);
                intent.putExtra("payResultUrl", resultUrl);
                startActivity(intent);
                finish();
            } else if (result.equals("cancel")) {
                showToast("取消了支付");
                finish();
            }
        }
    }
}
