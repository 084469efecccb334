/*
 * Shows an order detail web page and drives payment from it. interceptURL handles "android:"
 * requests from the page: it calls page JavaScript for order data, then pays by balance, queries
 * the UnionPay wallet, pays through Pingpp or through CmblifeSDK. Booking links open
 * BookingActivity for a result. Each payment path that reports success stores "is_buy" and calls
 * intoOrderResult, which opens OrderResultActivity and finishes this screen. Results come back
 * through onActivityResult (Pingpp, booking) or through onNewIntent (the Cmblife callback with
 * code "139"). isHtlBooked, set from the booking result, sends back navigation to the main screen.
 */
package com.android.mileslife.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.xutil.Check;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UMengShare;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.constant.TrackPlugin;
import com.cmbchina.ccd.sdk.CmblifeSDK;
import com.cmbchina.ccd.sdk.ICmblifeListener;
import com.pingplusplus.android.Pingpp;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOrderDetailActivity extends H5Activity {

    /**
     * Request code that tells the BookingActivity result apart from the Pingpp result in
     * onActivityResult.
     */
    private static final int REQ_BOOKING_CODE = 0x86;
    private UMengShare uMengShare;
    /**
     * URL loaded by the page; also the origin URL handed to DeliveryUrl.
     */
    private String checkOrderUrl = "";
    /**
     * Set from page JavaScript by whichever payment path ran last, then forwarded to
     * OrderResultActivity.
     */
    private String orderNo;
    /**
     * True when the detail URL contains "/payorder/" or when the intent's flag is set. It picks
     * the URL template and is forwarded to the result screen.
     */
    private boolean isMilesPay;
    private boolean isHtlBooked = false;//酒店完成预订
    /**
     * Set on every pause, so the next resume reloads the page exactly once.
     */
    private boolean isReStart;
    /**
     * Last URL seen by interceptURL; onNewIntent may reload it.
     */
    private String url302 = null;

    @Override
    public String url() {
        // There are two ways in: a full URL in "orderDetailUrl", or "orderNo" formatted into one
        // of two SieConstant templates chosen by "isMilesPay". For orderNo "A1" with the flag
        // false, the result is String.format(ORDER_DETAIL_URL, "A1").
        String detailUrl = getIntent().getStringExtra("orderDetailUrl");
        if (detailUrl != null) {
            checkOrderUrl = detailUrl;
            if (detailUrl.contains("/payorder/"))
                isMilesPay = true;

        } else {
            String orderNo1 = getIntent().getStringExtra("orderNo");
            isMilesPay = getIntent().getBooleanExtra("isMilesPay", false);
            if (isMilesPay)
                checkOrderUrl = String.format(SieConstant.MPAY_ORDER_DETAIL_URL, orderNo1);
            else
                checkOrderUrl = String.format(SieConstant.ORDER_DETAIL_URL, orderNo1);
        }
        return checkOrderUrl;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        try {
            // Recomputes the origin URL, which also resets checkOrderUrl and isMilesPay. The page
            // reloads url302 only if it differs from that origin and starts with "http", so
            // "android:" requests are never loaded.
            String originUrl = url();
            if (url302 != null)
                if (!url302.equals(originUrl) && webView != null
                        && url302.startsWith("http")) {
                    // reload the last intercepted page
                    webView.loadUrl(url302);
                }

            // Only request code "139" is handled, the code passed to startCmblife. respCode "1000"
            // takes the success path, "2000" shows the cancel toast, and any other code shows
            // respMsg.
            CmblifeSDK.handleCallBack(new ICmblifeListener() {
                @Override
                public void onCmblifeCallBack(String requestCode, Map<String, String> map) {
                    if ("139".equals(requestCode)) {
                        String respCode = map.get("respCode");
                        String respMsg = map.get("respMsg");
                        if ("1000".equals(respCode)) {
                            SharedPref.store("is_buy", true);
                            intoOrderResult();
                            TrackPlugin.bindEvent(CheckOrderDetailActivity.this, TrackPlugin.EventName.PaySuccess.getValue());
                        } else if ("2000".equals(respCode)) {
                            toast(getString(R.string.cancel_pay));
                        } else
                            toast(respMsg);
                    }
                }
            }, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
        LogPrinter.d("查看订单getIntent() isMilesPay = " + isMilesPay);
        LogPrinter.d("查看订单getIntent() checkOrderUrl = " + checkOrderUrl);

        // Passed to DeliveryUrl for links it routes; released in onDestroy.
        uMengShare = new UMengShare(this);
    }

    @Override
    public void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.cmm_item_back_iv:
                // The back icon is handled here only after a hotel booking while on the order
                // detail page. It tags the view "backFixed" and returns to the main screen.
                if (isHtlBooked) {
                    if (getH5Url().contains("/order/detail_order/order/")) {
                        v.setTag("backFixed");
                        LogPrinter.d("backFixed... ");
                        DeliveryUrl.backMain(this, new Intent());
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Applies the same rule as the back icon to the system back key.
        if (isHtlBooked) {
            if (getH5Url().contains("/order/detail_order/order/")) {
                DeliveryUrl.backMain(this, new Intent());
            } else
                super.onBackPressed();
        } else
            super.onBackPressed();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, including a switch to a payment app or BookingActivity, makes the next resume
        // reload the page.
        isReStart = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isReStart) {
            reloadWeb();
            isReStart = false;
        }
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        LogPrinter.d("订单详情 = " + url);
        // Records every intercepted URL, including "android:" ones; onNewIntent filters them.
        url302 = url;
        if (url.contains("map:into")) {
            // The page's getAddresses result is passed to intoMap unchanged.
            view.evaluateJavascript("javascript:getAddresses()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogPrinter.d("查看订单 map value = " + value);
                    intoMap(value);
                }
            });
        } else if (url.contains("android:balancepay")) {
            TrackPlugin.bindEvent(this, TrackPlugin.EventName.TapPay.getValue());
            LogPrinter.d("余额支付入口...");
            // The JavaScript result arrives JSON-encoded. Only a quoted string is accepted, and
            // its quotes are stripped: "\"123\"" becomes 123. Any other result does nothing.
            view.evaluateJavascript("javascript:getOrderOrderId()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogPrinter.d("检查订单 value = " + value);
                    if (value.startsWith("\"") && value.endsWith("\"")) {
                        orderNo = value.substring(1, value.length() - 1);
                        LogPrinter.d("检查订单 orderNo = " + orderNo);
                        SharedPref.store("is_buy", true);
                        intoOrderResult();
                    }
                }
            });
        } else if (url.contains("android:uppayLayout")) {
            // Reports [walletState, type] to the page's getAndroidPay, where walletState is "0" if
            // the UnionPay wallet is installed and "1" otherwise. The error callback and a missing
            // SDK class both send type "00".
            try {
                UPPayAssistEx.getSEPayInfo(CheckOrderDetailActivity.this, new UPQuerySEPayInfoCallback() {
                    @Override
                    public void onResult(String wallet, String type, int resultCode, Bundle bundle) {
                        String walletState = "1";
                        if (UPPayAssistEx.checkWalletInstalled(CheckOrderDetailActivity.this)) {
                            walletState = "0";
                        }
                        Log.d("ssf", "wallet: " + walletState + ", type: " + type + ", name: " + wallet);
                        callJavascript("getAndroidPay", new String[]{walletState, type});
                    }

                    @Override
                    public void onError(String code, String message, String type, String wallet) {
                        String walletState = "1";
                        if (UPPayAssistEx.checkWalletInstalled(CheckOrderDetailActivity.this)) {
                            walletState = "0";
                        }
                        Log.d("ssf", "wallet: " + walletState + ", type: " + type + ", name: " + wallet);
                        callJavascript("getAndroidPay", new String[]{walletState, "00"});
                    }
                });
            }catch (NoClassDefFoundError e){
                e.printStackTrace();
                String walletState = "1";
                if (UPPayAssistEx.checkWalletInstalled(CheckOrderDetailActivity.this)) {
                    walletState = "0";
                }
                callJavascript("getAndroidPay", new String[]{walletState, "00"});
            }
        } else if (url.contains("android:payment")) {
            // Only the exact URL "android:payment-1" counts as the UnionPay button; any other
            // "android:payment" URL is another channel.
            final boolean clickedUppay = url.equals("android:payment-1");
            TrackPlugin.bindEvent(this, TrackPlugin.EventName.TapPay.getValue());
            view.evaluateJavascript("javascript:getChargeId()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogPrinter.d("再次支付。。。value = " + value);
                    if (value != null) {
                        String channel = null;

                        try {
                            // The charge JSON supplies order_no and channel. On a parse failure
                            // the error is reported and channel stays null, so the raw value still
                            // goes on to Pingpp.
                            JSONObject ret = new JSONObject(value);
                            orderNo = ret.getString("order_no");
                            channel = ret.getString("channel");

                        } catch (JSONException e) {
                            App.Companion.getSelf().reportException(CheckOrderDetailActivity.this, e);
                        }

                        // A build where Check.isPlayAppID() is true refuses channel "wx" with a
                        // toast.
                        if (Check.isPlayAppID()
                                && channel != null && channel.equals("wx")) {
                            toast(getString(R.string.cant_wx_pay));
                        } else {
                            boolean installed = UPPayAssistEx.checkWalletInstalled(CheckOrderDetailActivity.this);
                            // Not UnionPay: isPermissionSEPay is true and the payment is created.
                            // UnionPay with the wallet installed: false and created. UnionPay
                            // without the wallet: true and nothing is created.
                            Pingpp.isPermissionSEPay = !clickedUppay || !installed;
                            if (!clickedUppay || installed)
                                Pingpp.createPayment(CheckOrderDetailActivity.this, value);
                        }
                    }
                }
            });
        } else if (url.startsWith("android:cmblifePay")) {
            webView.evaluateJavascript("javascript:emitCmblifeUrl()",
                    new android.webkit.ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String cmbPayJson) {
                            // The script result may arrive wrapped in quotes; they are stripped
                            // before parsing. cmbProtocol is launched with this class as the
                            // return target and code "139", which matches onNewIntent.
                            if (!TextUtils.isEmpty(cmbPayJson)) {
                                if (cmbPayJson.startsWith("\"")) {
                                    cmbPayJson = cmbPayJson.substring(1, cmbPayJson.length() - 1);

                                }
                                try {
                                    JSONObject object = new JSONObject(cmbPayJson);
                                    String cmbProtocol = object.optString("cmbProtocol");
                                    orderNo = object.optString("orderId");
                                    CmblifeSDK.startCmblife(CheckOrderDetailActivity.this, cmbProtocol, CheckOrderDetailActivity.this.getClass(), "139");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

            // Returns at once; the other handled branches reach the shared return true at the end.
            return true;
        } else if (url.contains("/order/booking/")) {
            // Opened for a result so that onActivityResult can read "booked".
            Intent intent = new Intent(this, BookingActivity.class);
            intent.putExtra("bookingUrl", url);
            startActivityForResult(intent, REQ_BOOKING_CODE);
        } else {
            // The static order detail page is left to the WebView by returning false; every other
            // URL is routed by DeliveryUrl.
            if (url.contains("/staticpage/order/orderdetail.html"))
                return false;

            return DeliveryUrl.startOptUrl(this, view, uMengShare, checkOrderUrl, url);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uMengShare = null;
    }

    /**
     * Opens the result screen with orderNo and isMilesPay, then finishes this one so back does not
     * return to the paid order.
     */
    private void intoOrderResult() {
        LogPrinter.d("查看订单 isMilesPay = " + isMilesPay);
        LogPrinter.d("查看订单 orderNo = " + orderNo);
        Intent intent = new Intent(CheckOrderDetailActivity.this, OrderResultActivity.class);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("isMilesPay", isMilesPay);
        startActivity(intent);
        finishSilently();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pingpp returns "pay_result" as success, cancel, fail or invalid; any other value, or a
        // result code other than OK, is ignored.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                if (result.equals("success")) {
                    SharedPref.store("is_buy", true);
                    intoOrderResult();
                    TrackPlugin.bindEvent(this, TrackPlugin.EventName.PaySuccess.getValue());
                } else if (result.equals("cancel")) {
                    toast(getString(R.string.cancel_pay));
                } else if (result.equals("fail")) {
                    toast(getString(R.string.fail_pay));
                } else if (result.equals("invalid")) {
                    toast(getString(R.string.no_pay_app));
                }
            }
        } else if (requestCode == REQ_BOOKING_CODE && resultCode == RESULT_OK) {
            // A missing "booked" extra leaves back navigation unchanged, because it defaults to
            // false.
            isHtlBooked = data.getBooleanExtra("booked", false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }
}
