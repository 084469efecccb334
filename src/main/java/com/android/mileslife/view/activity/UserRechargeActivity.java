/*
 * Shows the balance top-up web page and connects its pay action to the Pingpp SDK. When the page
 * opens an "android:reCharge" link, the charge JSON is read from the page's JavaScript, its order
 * number is kept in orderNo, and the charge is passed to Pingpp.createPayment. onActivityResult()
 * reads Pingpp's result. On success with a known order number, it opens OrderResultActivity.
 * isReStart is set in onPause() and cleared in onResume(), so the page reloads whenever the screen
 * comes back to the foreground.
 */
package com.android.mileslife.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.xutil.Check;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.constant.SieConstant;
import com.pingplusplus.android.Pingpp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 余额充值
 */
public class UserRechargeActivity extends H5Activity {

    private String urUrl;

    /**
     * Filled from the last charge JSON that was parsed. If it is null or empty, a successful
     * payment ends with a toast instead of the order page.
     */
    private String orderNo;

    /**
     * True after any pause, so returning from the payment screen or any other screen reloads the
     * page.
     */
    private boolean isReStart;

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public String url() {
        // A fixed endpoint; no intent extra is read.
        urUrl = SieConstant.USER_RECHARGE_URL;

        return urUrl;
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
    }

    @Override
    protected void onPause() {
        // Set on every pause, including pauses caused by screens this activity starts.
        isReStart = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //返回页面时重新刷新页面
        if (isReStart) {
            refreshWeb();
            isReStart = false;
        }
    }

    @Override
    public boolean interceptURL(WebView view, String loadUrl) {
        LogPrinter.d("余额充值 url = " + loadUrl);
        // getChargeId() returns its value asynchronously as a JSON string. The reCharge link
        // itself is not loaded, because the method returns true below.
        if (loadUrl.contains("android:reCharge")) {
            //通过回调方式获取charge
            view.evaluateJavascript("javascript:getChargeId()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (value != null) {
                        LogPrinter.d("充值charge value = " + value);
                        String channelStr = null;
                        try {
                            JSONObject sf = new JSONObject(value);
                            // getString throws if a key is missing. The exception is reported and
                            // channelStr stays null, but the raw value still goes to Pingpp.
                            orderNo = sf.getString("order_no");
                            channelStr = sf.getString("channel");
                        } catch (JSONException e) {
                            App.Companion.getSelf().reportException(UserRechargeActivity.this, e);
                        }
                        // When Check.isPlayAppID() is true, the "wx" channel is refused with a
                        // toast. Any other channel, or an unparsed one, goes to Pingpp.
                        if (Check.isPlayAppID()
                                && (channelStr != null && channelStr.equals("wx"))) {
                            toast(getString(R.string.cant_wx_pay));
                        } else {
                            // Pingpp reports back through onActivityResult with
                            // REQUEST_CODE_PAYMENT.
                            Pingpp.createPayment(UserRechargeActivity.this, value);
                        }
                    }
                }
            });
        } else if (loadUrl.contains(SieConstant.MATCH_URL + "/recharge/success/")) {
            // The success page is neither loaded nor opened in a native screen.
            return true;
        } else if (loadUrl.contains(SieConstant.MATCH_URL + "/ffp/ffa/edit/")) { //添加常旅客
            //走详情
            Intent intent = new Intent(UserRechargeActivity.this, UserOptCLCardActivity.class);
            // With the "sie-111" id, UserOptCLCardActivity hides its delete icon.
            intent.putExtra("oneCardId", "sie-111");
            intent.putExtra("editOneCardUrl", loadUrl);
            startActivity(intent);
        } else if (loadUrl.contains("/ffp/ffa/select/")) {//常旅客列表
            String cardlist = loadUrl;
            Intent intent = new Intent(UserRechargeActivity.this, UserCLCardListActivity.class);
            intent.putExtra("cardListUrl", cardlist);
            startActivity(intent);
        } else {
            // Unmatched URLs are delegated, with urUrl as the base page.
            return DeliveryUrl.startOptUrl(UserRechargeActivity.this, view, null, urUrl, loadUrl);
        }
        return true;
    }

    @Override
    public void viewOnClick(View view) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // A result code other than RESULT_OK produces no message.
            if (resultCode == Activity.RESULT_OK) {
                // Only the four strings checked below produce a message. Any other value is
                // ignored.
                String result = data.getExtras().getString("pay_result");
                if (result != null) {
                    if (result.equals("success")) {
                        // Example: a charge with order_no "123" leads to OrderResultActivity with
                        // "123" and isTopUp true. If no order number was parsed, only a success
                        // toast appears.
                        if (!TextUtils.isEmpty(orderNo)) {
                            intoOrderResult();
                        } else {
                            toast(getString(R.string.success_recharge));
                        }
                    } else if (result.equals("cancel")) {
                        toast(getString(R.string.cancel_pay));
                    } else if (result.equals("fail")) {
                        toast(getString(R.string.fail_pay));
                    } else if (result.equals("invalid")) {
                        toast(getString(R.string.no_pay_app));
                    }

                }
            }
        }
        // Called last, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void intoOrderResult() {
        Intent intent = new Intent(UserRechargeActivity.this, OrderResultActivity.class);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("isTopUp", true);
        startActivity(intent);
        finishSilently();
    }
}
