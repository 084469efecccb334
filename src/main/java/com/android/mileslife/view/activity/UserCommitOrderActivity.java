/*
 * Hosts the order checkout web page and turns its custom android: URLs into native payment flows,
 * date pickers and account screens. url() reads the entry URL and sets the flags (miles goods,
 * invoice, membership) that later decide how success and cancel are handled. interceptURL stores
 * every visited URL in url302 and checks it against a fixed chain of cases, with DeliveryUrl as
 * the fallback. Payments go through Ping++ (answered in onActivityResult), the balance password
 * screen, UnionPay wallet detection, or the Cmblife app, whose answer comes back through
 * onNewIntent. A paid non-invoice order stores is_buy and hands orderNo to OrderResultActivity
 * through intoNextPage, and an abandoned one opens cancelOrder's dialog. EventBus is registered in
 * initView and unregistered in onDestroy.
 */
package com.android.mileslife.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.view.activity.me.PersonalBalanceActivity;
import com.android.mileslife.view.activity.me.UserAddDelivAddrsActivity;
import com.android.mileslife.view.activity.me.UserManaDelivAddrsActivity;
import com.android.mileslife.view.activity.ntv.BalancePayActivity;
import com.android.mileslife.view.activity.ntv.CommonActivity;
import com.android.mileslife.view.fragment.fms.SelectDateFragment;
import com.android.mileslife.view.fragment.fms.SelectDayFragment;
import com.android.mileslife.view.widget.dialog.DialogViewHolder;
import com.android.mileslife.view.widget.dialog.XXDialog;
import com.android.mileslife.xutil.UMengShare;
import com.android.mileslife.xutil.Check;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.constant.TrackPlugin;
import com.cmbchina.ccd.sdk.CmblifeSDK;
import com.cmbchina.ccd.sdk.ICmblifeListener;
import com.pingplusplus.android.Pingpp;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.MapCallback;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCommitOrderActivity extends H5Activity
{
    /**
     * Request codes for the native screens started from interceptURL; onActivityResult tells their
     * replies apart by these values, and tells Ping++ results apart by
     * Pingpp.REQUEST_CODE_PAYMENT.
     */
    private static final int REQ_CODE_DAY       = 42;
    private static final int REQ_CODE_PERIOD    = 41;
    private static final int REQ_CODE_BALANCE   = 109;
    /**
     * Order number of the current payment. It is set by whichever JS bridge call starts a payment
     * (balance, Ping++ charge or Cmblife) and read by intoNextPage and cancelOrder; it stays null
     * until one of them runs.
     */
    private              String orderNo;
    private              boolean isMilesPay;
    /**
     * isCrediting is set when the page navigates to android:paying and isCreditDone when it
     * navigates to android:payed. While the first is true and the second false, both the back key
     * and the back icon are held with a wait message. Nothing in this class sets either back to
     * false.
     */
    private              boolean isCrediting;
    private              boolean isCreditDone;
    private              boolean isCart;
    private              boolean isInvoice;
    private              boolean isMemberShip;
    /**
     * Last URL seen by interceptURL, including android: scheme URLs. onNewIntent reloads it only
     * when it starts with http and differs from the entry URL.
     */
    private              String url302 = null;

    @Subscribe
    public void onEvent(String eventName)
    {
        if (eventName.startsWith("closeCmtOrder"))
            finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String url()
    {
        // url() also classifies the entry URL. The flags are only ever set to true here and never
        // cleared, so a later call cannot undo an earlier match. A missing extra leaves all three
        // false and returns null. isMemberShip needs both substrings, in any position of the URL.
        final String cmtOrderUrl = getIntent().getStringExtra("orderUrl");

        // 1、检查是否是里程商品单结算页：需要接触 isMilesPay = true
        if (cmtOrderUrl != null && cmtOrderUrl.contains("producer"))
        {
            isMilesPay = true;
        }

        // 2、检查结算页：发票status页 /order/invoice/
        if (cmtOrderUrl != null && cmtOrderUrl.contains("/order/invoice/"))
        {
            isInvoice = true;
        }

        // 3、检查是否是里程包购买结算页、马上购页
        if (cmtOrderUrl != null && cmtOrderUrl.contains("/staticpage/payment/pay.html") &&
                cmtOrderUrl.contains("/membership/level"))
        {
            isMemberShip = true;
        }

        return cmtOrderUrl;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        try
        {
            // url() runs again to redo the classification. Like isCart below, it reads
            // getIntent(), which returns the new intent only if setIntent was used for it; the
            // intent argument itself goes only to the Cmblife SDK. The entry URL returned here is
            // what url302 is compared against before a reload.
            final String postUrl = url();

            isCart = getIntent().getBooleanExtra("isCart", false);

            // 最后拦截到的 http 地址与入口地址不同时重新加载
            if (url302 != null && !url302.equals(postUrl) && webView != null && url302.startsWith("http"))
                webView.loadUrl(url302);

            // The Cmblife app's answer arrives as a new intent. handleCallBack reads it and calls
            // back with the tag given to startCmblife in interceptURL, so only "139" answers are
            // acted on.
            CmblifeSDK.handleCallBack(new ICmblifeListener()
            {
                @Override
                public void onCmblifeCallBack(String code, Map<String, String> map)
                {
                    if ("139".equals(code))
                    {
                        final String respCode = map.get("respCode");
                        final String respMsg = map.get("respMsg");
                        LogPrinter.d("handleCallBack: respCode=" + respCode + ", respMsg=" + respMsg);

                        // The cart refresh is posted for every Cmblife answer, paid or not, before
                        // the response code is checked.
                        if(isCart)
                            EventBus.getDefault().post("updateForCart");

                        // "1000" counts as paid: a non-invoice order marks is_buy, moves to the
                        // result page and tracks PaySuccess, and an invoice payment does nothing
                        // here. "2000" counts as abandoned: a non-invoice order gets the cancel
                        // dialog and an invoice payment just closes. Any other code only shows
                        // respMsg.
                        if ("1000".equals(respCode))
                        {
                            if (!isInvoice)
                            {
                                SharedPref.store("is_buy", true);
                                intoNextPage();
                                TrackPlugin.bindEvent(UserCommitOrderActivity.this, TrackPlugin.EventName.PaySuccess.getValue());
                            }
                        }
                        else if ("2000".equals(respCode))
                        {
                            if (!isInvoice)
                                cancelOrder();
                            else
                                finish();
                        }
                        else
                        {
                            toast(respMsg);
                        }
                    }
                }
            }, intent);
        }
        catch (Exception e)
        {
            // Any exception from reclassifying, reloading or handing the intent to the SDK is only
            // printed, and the page stays as it is.
            e.printStackTrace();
        }
    }

    @Override
    public void initView(Bundle savedInstanceState)
    {
        super.initView(savedInstanceState);
        // Registers for the closeCmtOrder event; this pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        setTitleBarBack(BackIcon.DEF_ICON, 0);

        // 表明是购物车付钱
        isCart = getIntent().getBooleanExtra("isCart", false);
        // isCart comes from the starting intent; true posts "updateForCart" after each payment
        // result, whether from Ping++ or Cmblife.
        LogPrinter.d("填写订单from url-> isMilesPay = " + isMilesPay);
    }

    @Override
    protected int getContentViewResId()
    {
        return R.layout.cmm_h5_content;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // When no credit flow is running, the key behaves normally. Once android:paying has been
        // seen, the key is swallowed with a wait toast until android:payed arrives; after that it
        // finishes the page.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (!isCrediting)
                return super.onKeyUp(keyCode, event);

            if (!isCreditDone)
            {
                toast(getString(R.string.bp_pay_wait));
                return true;
            }
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void viewOnClick(View v)
    {
        if (v.getId() == R.id.cmm_item_back_iv)
        {
            // The back view is tagged "backFixed" on every tap. The same crediting rules as
            // onKeyUp then decide between going back in the page, finishing, or showing the wait
            // toast.
            v.setTag("backFixed");

            if (!isCrediting)
                backPreviousPage();
            else
            {
                if (isCreditDone)
                    finish();
                else
                    toast(getString(R.string.bp_pay_wait));
            }
        }
    }

    @Override
    public boolean interceptURL(WebView view, String url)
    {
        LogPrinter.d("填写订单Web = " + url);
        // Every URL is remembered, even those this method consumes, so onNewIntent can bring the
        // page back to where the user was.
        url302 = url;

        // true means the URL is handled here; only the /order/ipay/ branch and the DeliveryUrl
        // fallback can return false. The first matching branch wins, so the generic checks
        // (android:paying, android:payed, login) come before the business routes. Because
        // android:paying is matched with startsWith, "android:payment" URLs do not set it.
        boolean intercept = true;

        // ███████████████ 通用型 ███████████████
        if (url302.startsWith("android:paying"))
            isCrediting = true;
        else if (url302.startsWith("android:payed"))
            isCreditDone = true;
        else if (url302.contains("/useraccount/login/"))
            finish();

        // ███████████████ 业务型 ███████████████
        else if (url302.contains(SieConstant.MATCH_URL + "/order/ipay/"))
            intercept = false;
        else if (url302.contains(SieConstant.MATCH_URL + "/recharge/index/"))
            startActivity(new Intent(this, PersonalBalanceActivity.class));
        else if (url302.contains(SieConstant.MATCH_URL + "/ffp/ffa/edit/"))
        {
            // Card edit pages open natively with the fixed card id "sie-111" and the intercepted
            // URL as the page to edit.
            Intent intent = new Intent(this, UserOptCLCardActivity.class);
            intent.putExtra("oneCardId", "sie-111");
            intent.putExtra("editOneCardUrl", url302);
            startActivity(intent);
        }
        else if (url302.contains(SieConstant.MATCH_URL + "/order/list_voucher/"))
        {
            // 优惠券
            Intent intent = new Intent(this, UserMilesVoucherActivity.class);
            // The full intercepted URL, including its query, becomes the page URL of
            // UserMilesVoucherActivity.
            intent.putExtra("umvUrl", url302);
            startActivity(intent);
        }
        else if (url302.contains(SieConstant.MATCH_URL + "/useraccount/address/edit/"))
        {
            // Both address screens receive the intercepted URL as their page URL; the edit route
            // opens with isDaEdit false.
            Intent intent = new Intent(this, UserAddDelivAddrsActivity.class);
            intent.putExtra("addDaUrl", url302);
            intent.putExtra("isDaEdit", false);
            startActivity(intent);
        }
        else if (url302.contains(SieConstant.MATCH_URL + "/useraccount/address/select/"))
        {
            Intent intent = new Intent(this, UserManaDelivAddrsActivity.class);
            intent.putExtra("manaAddrUrl", url302);
            startActivity(intent);
        }
        else if (url302.startsWith("android:back"))
            finish();
        else if (url302.startsWith("android:selectDate"))
        {
            // 获取到 h5 中 js 的传值：动态确定是单天还是时段
            view.evaluateJavascript("javascript:getDate()", new ValueCallback<String>()
            {
                @Override
                public void onReceiveValue(String ret)
                {
                    LogPrinter.d("ret - " + ret);

                    // evaluateJavascript returns the JS value JSON-encoded, so a string arrives
                    // inside double quotes, which are stripped. A result containing "startTime" is
                    // a rule for SelectDayFragment, answered on REQ_CODE_DAY. A result without "{"
                    // is a plain date for SelectDateFragment, answered on REQ_CODE_PERIOD.
                    // Anything else, including a null value, opens nothing.
                    if (ret != null && ret.contains("startTime"))
                    {
                        String json = ret;
                        if (ret.startsWith("\""))
                            json = ret.substring(1, ret.length() - 1);

                        {
                            Intent intent = new Intent(UserCommitOrderActivity.this, CommonActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("fmClazz", SelectDayFragment.class);
                            bundle.putString("dateRule", json);

                            intent.putExtras(bundle);
                            startActivityForResult(intent, REQ_CODE_DAY);
                        }
                    }
                    else if (ret != null && !ret.contains("{"))  // 单天日期返回 "2017-08-08"
                    {
                        String json = ret;
                        if (ret.startsWith("\""))
                            json = ret.substring(1, ret.length() - 1);

                        // Example: "\"2021-03-09\"" becomes "2021-03-09" and splits into three
                        // parts; parseInt turns them into {2021, 3, 9}, dropping the leading
                        // zeros. A result with fewer than two dashes gives fewer than three parts
                        // and stops here, while a non-numeric part would throw
                        // NumberFormatException.
                        String dateRet[] = json.split("-");
                        if (dateRet.length > 2)  // 规避：但凡出现异常结果，则不再向下进行
                        {
                            int dateArr[] = {Integer.parseInt(dateRet[0]), Integer
                                    .parseInt(dateRet[1]), Integer.parseInt(dateRet[2])};

                            Intent intent = new Intent(UserCommitOrderActivity.this, CommonActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("fmClazz", SelectDateFragment.class);
                            bundle.putIntArray("dateArr", dateArr);

                            intent.putExtras(bundle);
                            startActivityForResult(intent, REQ_CODE_PERIOD);
                        }
                    }
                }
            });
        }
        else if (url302.startsWith("android:passwordPay"))
            startActivityForResult(new Intent(this, BalancePayActivity.class), REQ_CODE_BALANCE);
        else if (url302.contains("android:balancepay"))
        {
            // Balance pay tracks TapPay and takes the order id from getOrderOrderId(). Only a
            // quoted string result counts as a placed order, and it goes straight to the result
            // page with no further native payment step.
            TrackPlugin.bindEvent(this, TrackPlugin.EventName.TapPay.getValue());
            LogPrinter.d("余额支付入口...");

            // 由 js 获取订单号
            view.evaluateJavascript("javascript:getOrderOrderId()", new ValueCallback<String>()
            {
                @Override
                public void onReceiveValue(String s)
                {
                    LogPrinter.d("填写订单 value = " + s);
                    // 下单成功后，下单号在 orderId
                    if (s.startsWith("\"") && s.endsWith("\""))
                    {
                        orderNo = s.substring(1, s.length() - 1);
                        LogPrinter.d("填写订单 orderNo = " + orderNo);
                        SharedPref.store("is_buy", true);
                        intoNextPage();
                    }
                }
            });
        }
        else if (url302.contains("android:uppayLayout"))
        {
            try
            {
                // The page's getAndroidPay() gets "0" when the UnionPay wallet is installed and
                // "1" otherwise. The second argument is the type reported by the SDK, or "00" when
                // the query calls onError.
                UPPayAssistEx.getSEPayInfo(UserCommitOrderActivity.this, new UPQuerySEPayInfoCallback()
                {
                    @Override
                    public void onResult(String spName, String aidCodeType, int label, Bundle extInfoBundle)
                    {
                        String pay = "1";// 不支持
                        if (UPPayAssistEx.checkWalletInstalled(UserCommitOrderActivity.this))
                            pay = "0";// 支持

                        Log.d("ssf", "wallet: " + pay + ", type: " + aidCodeType + ", name: " + spName);
                        callJavascript("getAndroidPay", new String[]{pay, aidCodeType});
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg, String aidCodeType, String spName)
                    {
                        String pay = "1";// 不支持
                        if (UPPayAssistEx.checkWalletInstalled(UserCommitOrderActivity.this))
                            pay = "0";// 支持

                        Log.d("ssf", "wallet: " + pay + ", type: " + aidCodeType + ", name: " + spName);
                        callJavascript("getAndroidPay", new String[]{pay, "00"});
                    }
                });
            }
            catch (NoClassDefFoundError e)
            {
                // NoClassDefFoundError means the UnionPay classes cannot be loaded at runtime. The
                // page still gets an answer with type "00". The wallet check is wrapped again
                // because it uses the same classes, and if it fails too the answer stays "1".
                e.printStackTrace();
                String pay = "1";// 不支持
                try
                {
                    if (UPPayAssistEx.checkWalletInstalled(UserCommitOrderActivity.this))
                        pay = "0";// 支持
                }
                catch (NoClassDefFoundError ignored)
                {
                }

                callJavascript("getAndroidPay", new String[]{pay, "00"});
            }
        }
        else if (url302.contains("android:payment"))
        {
            // Only the exact URL "android:payment-1" sets uppay, which below makes an installed
            // wallet a requirement; other android:payment URLs skip that requirement.
            final boolean uppay = url302.equals("android:payment-1");

            TrackPlugin.bindEvent(this, TrackPlugin.EventName.TapPay.getValue());

            // 获取支付渠道返回 json 字符串
            view.evaluateJavascript("javascript:getChargeId()", new ValueCallback<String>()
            {
                @Override
                public void onReceiveValue(String s)
                {
                    // getChargeId() yields the charge JSON, which is passed unchanged to
                    // Pingpp.createPayment after order_no and channel are read from it. A parse
                    // failure is reported and leaves channel null, which still lets the payment
                    // start.
                    if (s != null)
                    {
                        LogPrinter.d("填写订单charge value = " + s);
                        String channel = null;

                        try
                        {
                            JSONObject jo = new JSONObject(s);
                            orderNo = jo.getString("order_no");
                            channel = jo.getString("channel");
                        }
                        catch (JSONException je)
                        {
                            App.Companion.getSelf().reportException(UserCommitOrderActivity.this, je);
                        }

                        // A "wx" charge is refused with a toast instead of a payment whenever
                        // Check.isPlayAppID() is true.
                        if (Check.isPlayAppID() && channel != null && channel.equals("wx"))
                        {
                            toast(getString(R.string.cant_wx_pay));
                        }
                        else
                        {
                            // Traced: with uppay and a wallet, isPermissionSEPay becomes false and
                            // the payment starts. With uppay and no wallet it becomes true and no
                            // payment is created. Without uppay it is true and the payment starts
                            // whether or not a wallet is present. Ping++ answers in
                            // onActivityResult.
                            boolean hasWallet = UPPayAssistEx.checkWalletInstalled(UserCommitOrderActivity.this);
                            Pingpp.isPermissionSEPay = uppay && hasWallet ? false : true;
                            if (!uppay || hasWallet)
                                Pingpp.createPayment(UserCommitOrderActivity.this, s);
                        }
                    }
                }
            });
        }
        // cmblife pay
        else if (url302.startsWith("android:cmblifePay"))
        {
            // emitCmblifeUrl() returns JSON text holding cmbProtocol and orderId, with its outer
            // quotes stripped as in the date case; optString gives "" for a missing key.
            // startCmblife gets this class and the tag "139", which match the handler in
            // onNewIntent.
            webView.evaluateJavascript("javascript:emitCmblifeUrl()", new ValueCallback<String>()
            {
                @Override
                public void onReceiveValue(String s)
                {
                    LogPrinter.d("cmb protocol: " + s);
                    if (!TextUtils.isEmpty(s))
                    {
                        String json = s;
                        if (s.startsWith("\""))
                            json = s.substring(1, s.length() - 1);
                        try
                        {
                            JSONObject jsonObject = new JSONObject(json);
                            String cmbProtocol = jsonObject.optString("cmbProtocol");
                            orderNo = jsonObject.optString("orderId");
                            CmblifeSDK.startCmblife(UserCommitOrderActivity.this, cmbProtocol,
                                    UserCommitOrderActivity.this.getClass(), "139");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        else if (url302.contains(SieConstant.MATCH_URL + "/ffp/ffa/select"))
        {
            // The card selection list opens natively with the intercepted URL as its page.
            Intent intent = new Intent(this, UserCLCardListActivity.class);
            intent.putExtra("cardListUrl", url302);
            startActivity(intent);
        }
        // 该逻辑必须放在最后！！！
        else
        {
            // The fallback gets no share object and no reference URL, and its return value decides
            // whether the URL counts as handled.
            UMengShare accId = null;
            intercept = DeliveryUrl.startOptUrl(this, view, accId, null, url302);
        }
        return intercept;
    }

    @Override
    public void loaded(WebView view, String url)
    {
        super.loaded(view, url);
        LogPrinter.d("UserCO url = " + url);
    }

    /**
     * 付款成功 credit 成功时触发到下一页
     */
    private void intoNextPage()
    {
        // The result page receives orderNo, which is null if no payment path has set it, and
        // isMilesPay. Membership purchases also get a paidRetUrl built from MILES_DOMAIN_URL and
        // orderNo. finishSilently then ends this page after the result screen is started.
        LogPrinter.d("提交订单 isMilesPay = " + isMilesPay);
        LogPrinter.d("提交订单 orderNo = " + orderNo);
        Intent intent = new Intent(this, OrderResultActivity.class);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("isMilesPay", isMilesPay);
        if (isMemberShip)
        {
            intent.putExtra("paidRetUrl",SieConstant.MILES_DOMAIN_URL + "/membership/order_result/?orderId=" + orderNo);
        }
        startActivity(intent);
        finishSilently();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK replies are acted on; super is called for every reply afterwards.
        LogPrinter.d("code[] = " + resultCode + "," + requestCode);

        if (resultCode == RESULT_OK)
        {
            if (requestCode == Pingpp.REQUEST_CODE_PAYMENT)
            {
                // Missing extras or a missing pay_result leave the page unchanged. The cart
                // refresh is posted before the result is checked, so it goes out for every
                // non-null result.
                if (data.getExtras() == null)
                    return;

                String result = data.getExtras().getString("pay_result");
                LogPrinter.d("result = " + result);

                if (result == null)
                    return;

                if (isCart)
                    EventBus.getDefault().post("updateForCart");

                // "success" follows the Cmblife "1000" path, except that an invoice payment shows
                // a success toast. "cancel" follows the "2000" path. Any unlisted string does
                // nothing.
                switch (result)
                {
                    case "invalid":
                        toast(getString(R.string.no_pay_app));
                    break;

                    case "success":
                        if (!isInvoice)
                        {
                            SharedPref.store("is_buy", true);
                            intoNextPage();
                            TrackPlugin.bindEvent(UserCommitOrderActivity.this, TrackPlugin.EventName.PaySuccess.getValue());
                        }
                        else
                            toast(getString(R.string.success_pay));
                    break;

                    case "fail":
                        toast(getString(R.string.fail_pay));
                    break;

                    case "cancel":
                        if (!isInvoice)
                            cancelOrder();
                        else
                            finish();
                    break;
                }
            }
            else if (requestCode == REQ_CODE_BALANCE)
            {
                // The password from BalancePayActivity reaches the page's paying() only if it has
                // at least six characters. The log records only whether a password arrived, not
                // its value.
                String pwd = data.getStringExtra("mbPayPwd");
                LogPrinter.d("pwd REQ_CODE_BALANCE received = " + (pwd != null));
                if (pwd != null && pwd.length() >= 6)
                    callJavascript("paying", new String[]{pwd}, new ValueCallback<String>()
                    {
                        @Override
                        public void onReceiveValue(String s)
                        {
                            LogPrinter.d("balance ret = " + s);
                        }
                    });
            }
            else if (requestCode == REQ_CODE_DAY)
            {
                // REQ_CODE_DAY returns one day as sltDay and REQ_CODE_PERIOD returns a start and
                // end date; both go to the page's initDate(), with one or two arguments.
                final String singleDay = data.getStringExtra("sltDay");
                LogPrinter.d("one day REQ_CODE_DAY - " + singleDay);

                callJavascript("initDate", new String[]{singleDay}, new ValueCallback<String>()
                {
                    @Override
                    public void onReceiveValue(String value)
                    {
                        LogPrinter.d("init single-date ret - " + value);
                    }
                });
            }
            else if (requestCode == REQ_CODE_PERIOD)
            {
                String sttDate = data.getStringExtra("sttDate");
                String endDate = data.getStringExtra("endDate");

                callJavascript("initDate", new String[]{sttDate, endDate}, new ValueCallback<String>()
                {
                    @Override
                    public void onReceiveValue(String value)
                    {
                        LogPrinter.d("inited dur-date ret - " + value);
                    }
                });
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens when a non-invoice payment is abandoned. The cancel button picks the cancel URL by
     * isMilesPay, fills in orderNo, adds verification through UrlVerifyUtil, and dismisses the
     * dialog as soon as the request is sent. The confirm button, labelled pay later, only toasts
     * and keeps the page open.
     */
    private void cancelOrder()
    {
        new XXDialog(this, R.layout.cmm_dialog_layout)
        {
            @Override
            public void convert(final Dialog dialog, DialogViewHolder holder)
            {
                holder.setText(R.id.cmm_dialog_title, getString(R.string.xxd_title_notice));
                holder.setViewGone(R.id.cmm_dialog_sub_msg);
                holder.setText(R.id.cmm_dialog_msg, R.string.is_cancel_pay);

                holder.setText(R.id.confirm_btn, R.string.action_later_pay);
                holder.setOnClick(R.id.cancel_btn, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String url = isMilesPay ? String.format(SieConstant.USER_CANCEL_PAY_ORDER_URL, orderNo) :
                                String.format(SieConstant.USER_CANCEL_ORDER_URL, orderNo);

                        OkHttpTool.post()
                                .url(UrlVerifyUtil.addVerify(url))
                                .build()
                                .asyncExecute(new MapCallback()
                                {
                                    @Override
                                    public void onResponse(HashMap<String, Object> responseMap)
                                    {
                                        // A 404 skips the body. Any other code parses the body and
                                        // toasts only when result is "success". The page finishes
                                        // after every response, while a network error reopens this
                                        // dialog.
                                        int code = (int) responseMap.get("code");
                                        LogPrinter.d("取消订单 code = " + code);
                                        if (code != 404)
                                        {
                                            String body = (String) responseMap.get("body");
                                            try
                                            {
                                                LogPrinter.d("取消订单 body = " + body);
                                                JSONObject jo = new JSONObject(body);
                                                if (jo.getString("result").equals("success"))
                                                    toast(getString(R.string.cancel_order));
                                            }
                                            catch (JSONException je)
                                            {
                                                finish();
                                                je.printStackTrace();
                                            }
                                        }
                                        finish();
                                    }

                                    @Override
                                    public void onError(Call call, Exception e)
                                    {
                                        e.printStackTrace();
                                        // Shown again so the user can retry or choose to pay later.
                                        cancelOrder();
                                    }
                                });
                        dialog.dismiss();
                    }
                });
                holder.setOnClick(R.id.confirm_btn, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        toast(getString(R.string.can_continue_pay));
                        dialog.dismiss();
                    }
                });
            }
        }.setSize(this, 0, 0).placeWithFade(XXDialog.MID).showDialog(this);
    }
}
