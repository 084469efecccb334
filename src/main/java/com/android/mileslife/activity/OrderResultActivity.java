/*
 * Shows the result of a payment or a recharge as a web page. The order number or recharge id from
 * the launching Intent picks the result URL, which gets verification parameters before it is
 * loaded. A custom WebViewClient catches marker URLs from the page and turns them into native
 * actions: reload, go home, open recharge, open order details, or share. For sharing, the page's
 * getShareInfo() result is decoded and parsed into the four share fields, then shareHandler fills
 * the UMeng share content and opens the share panel.
 */
package com.android.mileslife.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.JsonReader;
import android.util.JsonToken;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.MainActivity;
import com.android.mileslife.R;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.util.DeUnicodeUtil;
import com.android.mileslife.util.UMengShare;
import com.android.mileslife.util.UrlVerifyUtil;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.IOException;
import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderResultActivity extends BaseActivity{
    private String orderNo;
    private String sTitle, sDesc, sAdUrl, sImage;
    private UMengShare umShare;

    private boolean isMilesPay;

    //订单展示的url地址（默认进入此地址显示内容）
    private String orderStateUrl = "";

    //友盟
    UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.pay_result_activity);

        isWebPage = 98;
        setTitleBarBack(-1);
        setTitleBarTxt("支付结果");

        umShare = new UMengShare(mController, OrderResultActivity.this);

        //订单号 或者 充值号
        String intentOrderNo = getIntent().getStringExtra("orderNo");
        String rechargeId = getIntent().getStringExtra("rechargeId");

        isMilesPay = getIntent().getBooleanExtra("isMilesPay", false);

        // An order number takes priority over a recharge id. If neither extra is present, orderNo
        // stays null and orderStateUrl stays the empty string.
        if (null != intentOrderNo) {
            orderNo = intentOrderNo;
            orderStateUrl = String.format("http://www.app-host.example/order/pay/result/?result=success&out_trade_no=%s", orderNo);
        } else {
            if (null != rechargeId) {
                setTitleBarTxt("充值结果");
                orderNo = rechargeId;
                orderStateUrl = String.format("http://www.app-host.example/recharge/callback/?result=success&out_trade_no=%s", orderNo);
            }
        }
        InitApplication.sieLog.debug("结果 getIntent() url = " + orderStateUrl);

        setWebView(this);
        loadWebUrl(UrlVerifyUtil.addVerify(orderStateUrl));

        initWebViewClient();
    }

    @Override
    public void viewOnClick(View view) {

    }

    private void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            //网页请求加载进程回调
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself. Each branch that
                // recognises a marker returns true, and any other URL returns false so it loads
                // normally. The contains checks run in order and the first match wins.
                boolean ret = false;
                InitApplication.sieLog.debug("支付结果Web = " + url);
                if (url.contains("android:timeOut")) {
                    ret = true;
                    webView.reload();
                } else if (url.contains("/useraccount/login/?")) {
                    ret = true;
                    String mUrl = UrlVerifyUtil.addVerify(orderStateUrl);
                    view.loadUrl(mUrl);
                } else if (url.contains("www.app-host.example/recharge/index/")) {
                    ret = true;
                    startActivity(new Intent(OrderResultActivity.this, UserRechargeActivity.class));
                } else if (url.contains("android:home")) {
                    ret = true;
                    startActivity(new Intent(OrderResultActivity.this, MainActivity.class));
                    // finish() removes the result page, so pressing back from the home screen does
                    // not return to it.
                    finish();
                } else if (url.contains("android:checkOrder")) {
                    ret = true;
                    intoCheckOrder();
                } else if (url.contains("android:share")) {
                    ret = true;
                    // evaluateJavascript hands back the script result JSON-encoded, so a
                    // JavaScript null or undefined arrives as the four-character string "null",
                    // which is filtered out here.
                    view.evaluateJavascript("javascript:getShareInfo()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            if (value != null && !value.equals("null")) {
                                initShareInviteContent(value);
                            }
                        }
                    });
                }
                return ret;
            }

            //网页加载完成回调
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onPageFinished(WebView view, String url) {
                view.evaluateJavascript("javascript:getOrderOrderId()", new ValueCallback<String>() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onReceiveValue(String value) {
                        // The value is the JSON-encoded result of getOrderOrderId(), and the
                        // lenient reader accepts a bare top-level value. Only a JSON string is
                        // shown as a toast. For example, "\"Paid\"" shows Paid, while null,
                        // numbers and objects show nothing. Read errors are swallowed.
                        JsonReader reader = new JsonReader(new StringReader(value));
                        reader.setLenient(true);
                        try {
                            if (reader.peek() != JsonToken.NULL) {
                                if (reader.peek() == JsonToken.STRING) {
                                    String msg = reader.nextString();
                                    if (null != msg) {
                                        showToast(msg);
                                    }
                                }
                            }
                        } catch (IOException e) {
                        } finally {
                            try {
                                reader.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                });
                super.onPageFinished(view, url);
            }

            //Web加载错误的回调
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The failed page is replaced with a blank page and the no-network view is shown
                // over it.
                view.stopLoading();
                view.loadUrl("about:blank");
                noNet.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });
    }


    private void intoCheckOrder() {
        InitApplication.sieLog.debug("支付结果 isMilesPay = " + isMilesPay);
        InitApplication.sieLog.debug("支付结果 orderNo = " + orderNo);
        // The detail screen receives the same order number and pay type that this page was opened
        // with. The result page then finishes, so back skips it.
        Intent intent = new Intent(OrderResultActivity.this, CheckOrderDetailActivity.class);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("isMilesPay", isMilesPay);

        startActivity(intent);
        finish();
    }

    /**
     * 格式化由H5页面返回的分享邀请礼原始数据
     * @param value 分享的原始数据
     */
    private void initShareInviteContent(String value) {
        InitApplication.sieLog.debug("分享邀请礼原始数据 value = " + value);
        // A JSON-encoded string result arrives wrapped in quotes. Those quotes are cut off by
        // dropping the first and last characters, so "\"{...}\"" becomes {...}.
        if (null != value && value.length() > 0) {
            String sr;
            if (value.startsWith("\"")) {
                sr = value.substring(1, value.length() - 1);
            } else {
                sr = value;
            }
            String shareStr;
            // The text passes through DeUnicodeUtil.decodeUnicode only when
            // DeUnicodeUtil.hasChinese returns true for it.
            if (DeUnicodeUtil.hasChinese(sr)) {
                shareStr = DeUnicodeUtil.decodeUnicode(sr.toString());
            } else {
                shareStr = sr;
                InitApplication.sieLog.debug("sie print->no unicode..");
            }

            // Removing every backslash undoes the quote escaping of the encoded result. For
            // example, {\"title\":\"A\"} becomes {"title":"A"}. Any backslash inside the values is
            // removed as well.
            String share = shareStr.replaceAll("\\\\", "");
            InitApplication.sieLog.debug("格式化后数据 share = " + share);
            try {
                // All four keys are required. getString throws JSONException on a missing key,
                // which is reported, and then no share panel opens.
                JSONObject obj = new JSONObject(share);
                sTitle = obj.getString("title");
                sDesc = obj.getString("desc");
                sAdUrl = obj.getString("adUrl");
                sImage = obj.getString("image");
                if (shareHandler != null) {
                    // Message 0x5B is the only code shareHandler acts on. Once onDestroy has
                    // nulled the handler, late script results are dropped here.
                    shareHandler.sendEmptyMessage(0x5B);
                }
            } catch (JSONException e) {
                InitApplication.reportException(this, e);
            }
        }
    }

    /**
     * The handler is built while the activity is constructed, so it runs its messages on that
     * thread's looper. It reads the four share fields that initShareInviteContent set just before
     * sending the message.
     */
    Handler shareHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0x5B) {
                umShare.setUmengContent(sDesc, sImage, sTitle, sAdUrl);
                mController.openShare(OrderResultActivity.this, false);
            }
            // Returning false lets Handler.handleMessage run afterwards as well.
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result of a social-login authorisation to the UMeng SSO handler registered
        // for this request code. Unrelated request codes find no handler and are ignored.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any queued share message so it cannot open the panel after the activity is gone.
        shareHandler.removeCallbacksAndMessages(null);
        shareHandler = null;
        umShare = null;
        super.onDestroy();
    }

}
