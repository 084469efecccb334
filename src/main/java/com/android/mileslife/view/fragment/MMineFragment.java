/*
 * Shows the account home screen: initViews binds the layout's counters and rows, onResume
 * refreshes them, and viewOnClick maps a clicked view's id to the screen it opens. Three
 * asynchronous GETs feed the view. downUserData fills the balance, card, voucher and miles
 * counters; downCartNum fills the cart label; and ifNewUserMC shows a new-campaign marker, keeping
 * the last seen campaign id in SharedPref. The miles counter text also records load state: "--"
 * means not loaded and triggers a download on resume or click. Login state decides whether
 * counters load at all and whether most clicks open the login screen instead.
 */
package com.android.mileslife.view.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.udesk.UdeskSDKManager;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.view.MainActivity;
import com.android.mileslife.view.activity.UserMilesVoucherActivity;
import com.android.mileslife.view.activity.camp.MyIndexActivity;
import com.android.mileslife.view.activity.help.HelpActivity;
import com.android.mileslife.view.activity.ntv.CommonActivity;
import com.android.mileslife.view.activity.ntv.CreditCardActivity;
import com.android.mileslife.view.activity.ntv.PersonalCLCardListActivity;
import com.android.mileslife.view.activity.ntv.PersonalSettingActivity;
import com.android.mileslife.view.activity.ntv.ShoppingCartActivity;
import com.android.mileslife.view.activity.ntv.UserLoginActivity;
import com.android.mileslife.view.activity.other.NoExpectedWebActivity;
import com.android.mileslife.view.activity.personal.PersonalBalanceActivity;
import com.android.mileslife.view.activity.personal.PersonalCollectListActivity;
import com.android.mileslife.view.activity.personal.PersonalInviteGiftActivity;
import com.android.mileslife.view.activity.personal.PersonalMilesPlanActivity;
import com.android.mileslife.view.activity.personal.PersonalNoticeListActivity;
import com.android.mileslife.view.activity.personal.PersonalOrderListActivity;
import com.android.mileslife.view.fragment.fms.CustomerServiceFragment;
import com.android.mileslife.view.widget.BadgeView;
import com.android.mileslife.view.widget.CountView;
import com.android.mileslife.view.widget.dialog.StoreDialog;
import com.android.mileslife.xutil.AppStoreUtil;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.constant.TrackName;
import com.android.mileslife.xutil.constant.TrackPlugin;
import com.lorvador.sie.base.core.okhttp.OkHttpTool;
import com.lorvador.sie.base.core.okhttp.callback.StringCallback;
import com.lorvador.sie.base.core.util.AppConfig;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于我(个人中心主界面)
 */
public class MMineFragment extends NativeFragment {

    /**
     * Label beside the miles counter, hidden while logged out and shown again by setNtfMilesInfo.
     */
    private TextView milesTv;
    /**
     * Kept as a field, along with the two views below, because onResume sets their visibility
     * again on every resume.
     */
    private RelativeLayout rmtRl;
    private View rmtl;
    private View myCTTl;

    /**
     * Receives String events posted to EventBus only while registered, which is from initViews
     * until onDetach.
     */
    @Subscribe
    public void onEvent(String tips) {
        switch (tips) {
            case "craClose":
                break;
            case "delMilesGoal":
                break;
        }
    }

    private TextView balanceDigitTv;
    private TextView cardNumTv;
    private TextView voucherNumTv;
    private TextView cartNumTv;
    private RelativeLayout myCTRl;
    /**
     * Miles counter whose text also acts as state: the un-login string when logged out, "--" when
     * not yet loaded, otherwise the last total_miles value.
     */
    private CountView digitTv;
    private BadgeView noticeBv;
    private BadgeView kfNumBv;
    private TextView GettedTv;
    private LinearLayout digitLl;
    /**
     * Last total_miles from downUserData, kept in a field so the delayed runnable there sets the
     * newest value when it fires.
     */
    private long gainedMiles;
    /**
     * Set when the balance, card or voucher screen is opened, so that the next logged-in resume
     * downloads user data once even though the counter already shows a number.
     */
    private boolean maybeNeedRefresh = false;
    /**
     * Marker that downUserData shows while SieConstant.isVoucherNotice is true, and that opening
     * the voucher list hides again.
     */
    private ImageView milesNoticeIv;
    private ImageView mcNewIv;

    @Override
    protected int getFmLayoutId() {
        return R.layout.hp_miles_mine_fragment;
    }

    @Override
    protected void initViews() {
        // Registration is paired with the unregister in onDetach; without that pairing the bus
        // would keep delivering events to a detached fragment.
        EventBus.getDefault().register(this);
        if (getActivity() != null) {
            // The cast assumes the host is MainActivity. 0x00FFFFFF has alpha 0, so the status bar
            // tint becomes fully transparent.
            SystemBarTintManager tintManager = ((MainActivity) getActivity()).tintManager;
            if (tintManager != null) {
                tintManager.setStatusBarTintColor(0x00FFFFFF);
            }
        }
        View padView = rootView.findViewById(R.id.sec_child_view_ll);
        // Pads the top of the content by the status bar height so it starts below the transparent
        // status bar instead of underneath it.
        int statusHeight = AppConfig.getStatusHeight(getContext());
        padView.setPadding(0, statusHeight, 0, 0);


        balanceDigitTv = (TextView) rootView.findViewById(R.id.pp1_my_balance_digit_tv);
        cardNumTv = (TextView) rootView.findViewById(R.id.pp1_my_ffpcard_num_tv);
        voucherNumTv = (TextView) rootView.findViewById(R.id.pp1_my_voucher_num_tv);
        ImageView noticeIv = (ImageView) rootView.findViewById(R.id.ntf_digit_iv);
        ImageView kfNumIv = (ImageView) rootView.findViewById(R.id.kf_digit_iv);
        //签到
        View signOnFl = rootView.findViewById(R.id.pc_sign_on_fl);
        signOnFl.setOnClickListener(this);
        //里程
        digitTv = (CountView) rootView.findViewById(R.id.mime_my_miles_digit_tv);
        milesNoticeIv = (ImageView) rootView.findViewById(R.id.my_voucher_digit_iv);
        mcNewIv = (ImageView) rootView.findViewById(R.id.hmf_mcn_iv);
        GettedTv = (TextView) rootView.findViewById(R.id.mime_already_getted);
        milesTv = (TextView) rootView.findViewById(R.id.mime_miles);
        //购物车
        cartNumTv = (TextView) rootView.findViewById(R.id.pc_my_cart_num_tv);
        digitLl = (LinearLayout) rootView.findViewById(R.id.mime_my_miles_digit_ll);
        digitLl.setOnClickListener(this);
        noticeIv.setOnClickListener(this);
        kfNumIv.setOnClickListener(this);

        // Each badge is attached to an icon that is also clickable, so viewOnClick can hide the
        // badge when its icon is tapped.
        noticeBv = new BadgeView(getActivity());
        kfNumBv = new BadgeView(getActivity());
        noticeBv.setTargetView(noticeIv);
        kfNumBv.setTargetView(kfNumIv);

        LinearLayout balanceLl = (LinearLayout) rootView.findViewById(R.id.pc_my_balance_ll);
        balanceLl.setOnClickListener(this);
        LinearLayout ffpCardLl = (LinearLayout) rootView.findViewById(R.id.pc_my_ffpcard_ll);
        ffpCardLl.setOnClickListener(this);
        LinearLayout voucherLl = (LinearLayout) rootView.findViewById(R.id.pc_my_voucher_ll);
        voucherLl.setOnClickListener(this);

        RelativeLayout cartRl = (RelativeLayout) rootView.findViewById(R.id.pc_my_cart_rl);
        RelativeLayout orderRl = (RelativeLayout) rootView.findViewById(R.id.pc_my_order_rl);
        RelativeLayout creditCardRl = (RelativeLayout) rootView.findViewById(R.id.pc_my_credit_rl);
        creditCardRl.setOnClickListener(this);
        cartRl.setOnClickListener(this);
        orderRl.setOnClickListener(this);
        myCTRl = (RelativeLayout) rootView.findViewById(R.id.pc_my_challenge_task_rl);
        rmtRl = (RelativeLayout) rootView.findViewById(R.id.pc_refer_merchant_rl);
        rmtl = rootView.findViewById(R.id.pc_refer_merchant_l);
        myCTTl = rootView.findViewById(R.id.pc_my_challenge_task_l);
        View orderTl = rootView.findViewById(R.id.pc_my_order_tl);
        View ccl = rootView.findViewById(R.id.pc_my_credit_l);
        myCTRl.setOnClickListener(this);
        rmtRl.setOnClickListener(this);

        // English builds hide the cart row and the view under the order row. Non-English builds
        // hide the credit card row and its companion view. The refer-merchant/challenge-task swap
        // is applied only for the one fixed city name, and onResume repeats it with an else
        // branch.
        if (SieConstant.appLang.startsWith("en")) {
            cartRl.setVisibility(View.GONE);
            orderTl.setVisibility(View.GONE);
            if (App.cityName.equalsIgnoreCase("新加坡")) {
                rmtRl.setVisibility(View.VISIBLE);
                rmtl.setVisibility(View.VISIBLE);
                myCTRl.setVisibility(View.GONE);
                myCTTl.setVisibility(View.GONE);
            }
        } else {
            ccl.setVisibility(View.GONE);
            creditCardRl.setVisibility(View.GONE);
        }

        RelativeLayout igRl = (RelativeLayout) rootView.findViewById(R.id.pc_invite_gift_rl);
        igRl.setOnClickListener(this);
        RelativeLayout favoriteRl = (RelativeLayout) rootView.findViewById(R.id.pc_my_favorite_rl);
        favoriteRl.setOnClickListener(this);
        RelativeLayout helpRl = (RelativeLayout) rootView.findViewById(R.id.pc_help_rl);
        helpRl.setOnClickListener(this);
        RelativeLayout settingRl = (RelativeLayout) rootView.findViewById(R.id.pc_setting_rl);
        settingRl.setOnClickListener(this);
    }

    @Override
    public void onDetach() {
        // Unregisters before super.onDetach, so no event reaches the fragment once it has left its
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogPrinter.d("isVisibleToUser = " + isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reapplies the same transparent tint as initViews each time the hidden state changes. The
        // null check skips this when the fragment has no activity.
        if (getActivity() != null) {
            SystemBarTintManager tintManager = ((MainActivity) getActivity()).tintManager;
            if (tintManager != null) {
                tintManager.setStatusBarTintColor(0x00FFFFFF);
            }
        }
        LogPrinter.d("personalFm onHiddenChanged = " + hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page session that onResume started under the same TrackName, so the two calls
        // must stay paired.
        MobclickAgent.onPageEnd(TrackName.AccountHome.name());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TrackName.AccountHome.name());
        LogPrinter.d("onResume");
        // Recomputed on every resume, so the rows follow the current language and city values
        // rather than those seen in initViews. For English with the fixed city, refer-merchant
        // shows and challenge task hides; for any other English city it is the reverse.
        if (SieConstant.appLang.startsWith("en")) {
            if (App.cityName.equalsIgnoreCase("新加坡")) {
                rmtRl.setVisibility(View.VISIBLE);
                rmtl.setVisibility(View.VISIBLE);
                myCTRl.setVisibility(View.GONE);
                myCTTl.setVisibility(View.GONE);
            } else {
                rmtRl.setVisibility(View.GONE);
                rmtl.setVisibility(View.GONE);
                myCTRl.setVisibility(View.VISIBLE);
                myCTTl.setVisibility(View.VISIBLE);
            }
        } else {
            rmtRl.setVisibility(View.GONE);
            rmtl.setVisibility(View.GONE);
        }

        // The rate-app prompt is evaluated on each resume, before the counters are refreshed.
        commentApp();
        // When logged out, the miles counter shows the un-login text in small grey type. After
        // login, setNtfMilesInfo turns that text into "--", which starts a download.
        if (!SharedPref.getLoginState()) {
            GettedTv.setVisibility(View.INVISIBLE);
            milesTv.setVisibility(View.INVISIBLE);
            digitTv.setTextSize(17);
            digitTv.setTextColor(Color.parseColor("#777777"));
            digitTv.setText(getString(R.string.un_login_txt));
        } else {
            setNtfMilesInfo();
        }
    }

    private void setNtfMilesInfo() {
        // A badge count is set only when the count is positive, so a count of 0 leaves the badge
        // as it was.
        if (SieConstant.appNotice > 0) {
            noticeBv.setBadgeCount(SieConstant.appNotice);
            noticeBv.setHideOnNull(false);
        }
        // The unread chat count comes from the Udesk SDK's current connection. The badge is
        // cleared only when the customer service icon is tapped.
        int chatNum = UdeskSDKManager.getInstance().getCurrentConnectUnReadMsgCount();
        if (chatNum > 0) {
            kfNumBv.setBadgeCount(chatNum);
            kfNumBv.setHideOnNull(false);
        }

        GettedTv.setVisibility(View.VISIBLE);
        milesTv.setVisibility(View.VISIBLE);
        // Turns the logged-out text into the "--" sentinel so the next check treats the counter as
        // not loaded.
        if (digitTv.getText().toString().equals(getString(R.string.un_login_txt))) {
            digitTv.setText("--");
        }
        // "--" always triggers a download. A shown number triggers one only if maybeNeedRefresh
        // was set, and the flag is cleared first so the refresh happens once per flagged visit.
        if (digitTv.getText().toString().equals("--")) {
            downUserData();
        } else {
            if (maybeNeedRefresh) {
                maybeNeedRefresh = false;
                downUserData();
            }
        }
        // The campaign check runs only while the marker is not yet visible.
        if (mcNewIv.getVisibility() != View.VISIBLE) {
            ifNewUserMC();
        }
        // The cart label is fetched only for Chinese builds, which are the builds where initViews
        // keeps the cart row visible.
        if (SieConstant.appLang.startsWith("zh")) {
            downCartNum();
        }
    }

    private void downCartNum() {
        String url = "https://www.rewardapp.example/order/shopping_cart/amount/";
        Log.d("sie", "ret url - " + url);
        OkHttpTool.get()
                .url(UrlVerifyUtil.addVerify(url))
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            LogPrinter.d("cart num ret - " + response);
                            Log.d("sie", "ret - " + response);
                            JSONObject obj = new JSONObject(response);
                            String key = "amount";
                            // The count is read from "amount" when present, otherwise from
                            // "shopping_carts". For example {"success":true,"amount":3} shows
                            // 购物车（3）, and a count of 0 or success false shows the bare label.
                            if (!obj.has(key)){
                                key = "shopping_carts";
                            }
                            if (obj.optBoolean("success") && obj.optInt(key) > 0) {
                                cartNumTv.setText("购物车（" + obj.optInt(key) + "）");
                            } else {
                                cartNumTv.setText("购物车");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void ifNewUserMC() {
        OkHttpTool.get()
                .url(UrlVerifyUtil.addVerify("https://www.rewardapp.example/products/campaign/list/?format=json"))
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Integer.MIN_VALUE is the default for both the response and the
                            // stored value, so a response without "campaign" never shows the
                            // marker. For example, stored 4 and response 5 shows the marker and
                            // stores 5. A later response of 5 matches the stored value and shows
                            // nothing.
                            int campaign = obj.optInt("campaign", Integer.MIN_VALUE);
                            int oldHmc = SharedPref.getInt("hmCampaign", Integer.MIN_VALUE);
                            if (campaign != Integer.MIN_VALUE && campaign != oldHmc) {
                                mcNewIv.setVisibility(View.VISIBLE);
                                // The id is stored as soon as the marker appears, so each new
                                // campaign id lights the marker only once, even if the user never
                                // opens the task page.
                                SharedPref.store("hmCampaign", campaign);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void viewOnClick(View v) {

        // Settings, customer service and help open without a login check. Every other id first
        // requires SharedPref's login state and otherwise goes to the login screen.
        if (v.getId() == R.id.pc_setting_rl) {
            Intent intent = new Intent(getActivity(), PersonalSettingActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.kf_digit_iv) {
            // Tapping the customer service icon clears its unread badge and opens CommonActivity,
            // passing the CustomerServiceFragment class in the bundle under "fmClazz".
            kfNumBv.setHideOnNull(true);
            Intent intent = new Intent(getActivity(), CommonActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("fmClazz", CustomerServiceFragment.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (v.getId() == R.id.pc_help_rl) {
            Intent intent = new Intent(getActivity(), HelpActivity.class);
            startActivity(intent);
        } else {
            if (!SharedPref.getLoginState()) {
                Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                startActivity(intent);
            } else {
                switch (v.getId()) {
                    case R.id.mime_my_miles_digit_ll:
                        // While the counter shows "--", a tap retries the download instead of
                        // opening the miles plan. The plan opens only once a number is shown.
                        if (digitTv.getText().toString().equals("--")) {
                            downUserData();
                        } else {
                            Intent intent = new Intent(getActivity(), PersonalMilesPlanActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case R.id.pc_my_balance_ll:
                        // These screens may change balance, cards or vouchers, so the flag asks
                        // the next resume to reload user data.
                        maybeNeedRefresh = true;
                        Intent intent0 = new Intent(getActivity(), PersonalBalanceActivity.class);
                        startActivity(intent0);
                        break;
                    case R.id.pc_my_ffpcard_ll:
                        maybeNeedRefresh = true;
                        Intent intent1 = new Intent(getActivity(), PersonalCLCardListActivity.class);
                        startActivity(intent1);
                        break;
                    case R.id.pc_my_voucher_ll:
                        maybeNeedRefresh = true;
                        Intent intent2 = new Intent(getActivity(), UserMilesVoucherActivity.class);
                        intent2.putExtra("umvUrl", "https://www.rewardapp.example/useraccount/myvoucher/?format=json");
                        startActivity(intent2);
                        // Clearing the global flag as well keeps downUserData from making the
                        // marker visible again on the next load.
                        milesNoticeIv.setVisibility(View.INVISIBLE);
                        SieConstant.isVoucherNotice = false;
                        break;
                    case R.id.pc_my_cart_rl:
                        Intent intent7 = new Intent(getActivity(), ShoppingCartActivity.class);
                        startActivity(intent7);
                        break;
                    case R.id.pc_my_order_rl:
                        Intent intent8 = new Intent(getActivity(), PersonalOrderListActivity.class);
                        startActivity(intent8);
                        break;
                    case R.id.pc_my_credit_rl:
                        Intent intent18 = new Intent(getActivity(), CreditCardActivity.class);
                        startActivity(intent18);
                        break;
                    case R.id.pc_my_challenge_task_rl:
                        Intent intent9 = new Intent(getActivity(), NoExpectedWebActivity.class);
                        intent9.putExtra("otherWebUrl", "https://www.rewardapp.example/products/campaign/list/");
                        startActivity(intent9);
                        // Hides the new-campaign marker once the task page is opened. Because
                        // setNtfMilesInfo skips the campaign check while the marker is visible,
                        // this also re-enables that check on the next resume.
                        mcNewIv.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.pc_invite_gift_rl:
                        Intent intent3 = new Intent(getActivity(), PersonalInviteGiftActivity.class);
                        startActivity(intent3);
                        break;
                    case R.id.pc_refer_merchant_rl:
                        Intent intent16 = new Intent(getActivity(), MyIndexActivity.class);
                        intent16.putExtra("campIndex", "https://www.rewardapp.example/products/refer_merchant/");
                        startActivity(intent16);
                        break;
                    case R.id.pc_my_favorite_rl:
                        Intent intent4 = new Intent(getActivity(), PersonalCollectListActivity.class);
                        startActivity(intent4);
                        TrackPlugin.bindEvent(getContext(), TrackPlugin.EventName.ToMyCollections.getValue());
                        break;
                    case R.id.pc_setting_rl:
                        Intent intent6 = new Intent(getActivity(), PersonalSettingActivity.class);
                        startActivity(intent6);
                        break;

                    case R.id.pc_sign_on_fl:
                        Intent intent11 = new Intent(getActivity(), NoExpectedWebActivity.class);
                        intent11.putExtra("otherWebUrl", "https://www.rewardapp.example/staticpage/signIn/signIn.html#/");
                        startActivity(intent11);
                        break;
                    case R.id.ntf_digit_iv:
                        Intent intent13 = new Intent(getActivity(), PersonalNoticeListActivity.class);
                        startActivity(intent13);
                        // Resets the global notice count to 0, so setNtfMilesInfo no longer sets a
                        // badge count until something raises it again.
                        noticeBv.setHideOnNull(true);
                        SieConstant.appNotice = 0;
                        break;
                }
            }
        }
    }

    private void commentApp() {
        // Once "noPopupPF" is true, the prompt never shows again through this method. Confirming
        // the dialog stores that value.
        boolean isPopupPF = SharedPref.getBoolean("noPopupPF", false);
        if (!isPopupPF) {
            final int enterNum = SharedPref.getInt("enterNum", 1);
            // enterNum defaults to 1, and the prompt is considered on a value of 2 or any multiple
            // of 5, such as 5, 10 or 15, and only while "is_buy" is true. For example, a stored 2
            // with is_buy true shows the dialog, while the default 1 shows nothing.
            if (enterNum == 2 || enterNum % 5 == 0) {
                if (SharedPref.getBoolean("is_buy", false)) {
                    final StoreDialog dialog = new StoreDialog(getActivity(), R.style.XXDialogStyle, R.layout.user_pjia_dialog);
                    dialog.setnCallback(new StoreDialog.negativeCallback() {
                        @Override
                        public void clickCancel() {
                            // Dismissing clears "is_buy" and stores enterNum + 1. From 2 this
                            // stores 3, so the prompt waits for another purchase and a qualifying
                            // count.
                            SharedPref.store("is_buy", false);
                            SharedPref.store("enterNum", enterNum + 1);
                            TrackPlugin.bindEvent(getContext(), TrackPlugin.EventName.TapNextRate.getValue());
                            dialog.dismiss();
                        }
                    });
                    dialog.setpCallback(new StoreDialog.positiveCallback() {
                        @Override
                        public void clickConfirm() {
                            SharedPref.store("noPopupPF", true);
                            // If AppStoreUtil.checkTencent returns a package name, that store app
                            // is opened through AppStoreUtil.getIntent. A null result falls back
                            // to opening a web page with ACTION_VIEW.
                            String pkgName = AppStoreUtil.checkTencent(getActivity());
                            if (pkgName != null) {
                                Intent i = AppStoreUtil.getIntent(getActivity(), pkgName);
                                toast(getString(R.string.into_store));
                                startActivity(i);
                            } else {
                                Uri uri = Uri.parse("http://app.qq.com/#id=detail&appid=YOUR_APP_ID");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                            TrackPlugin.bindEvent(getContext(), TrackPlugin.EventName.TapRateUs.getValue());
                            dialog.dismiss();
                        }
                    });
                    TrackPlugin.bindEvent(getContext(), TrackPlugin.EventName.ShowRatePopup.getValue());
                    // The dialog is shown only while the activity is not finishing, because
                    // showing a dialog on a finishing activity can fail. The ShowRatePopup event
                    // above is still recorded either way.
                    if (!getActivity().isFinishing()) {
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * 下载个人用户信息
     */
    public void downUserData() {
        // The response fills the counters in a fixed order. The first missing or mistyped required
        // key throws JSONException, and every update after it in the method is skipped.
        OkHttpTool.get()
                .url(UrlVerifyUtil.addVerify("https://www.rewardapp.example/useraccount/user/?format=json"))
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        LogPrinter.d("用户信息 = " + response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            //余额
                            String currencyUnit = (obj.getJSONObject("balance_currency")).optString("symbol");
                            // A balance more than 0.0001 above the fixed threshold is shown as the
                            // raw double. Any smaller balance is rounded up to a whole number.
                            if ((obj.getDouble("balance") - 9.99999999999E11) > 0.0001) {
                                balanceDigitTv.setText(currencyUnit + obj.getDouble("balance"));
                            } else {
                                // Building the BigDecimal from Double.toString avoids binary
                                // fraction noise. ROUND_UP rounds away from zero, so 12.3 shows as
                                // 13 with the currency symbol, and 0 shows as a bare "0" with no
                                // symbol.
                                BigDecimal val = new BigDecimal(Double.toString(obj.getDouble("balance")))
                                        .setScale(0, BigDecimal.ROUND_UP);
                                String string = val + "";
                                if (!"0".equals(string)) {
                                    string = currencyUnit + val;
                                }
                                balanceDigitTv.setText(string);
                            }
                            cardNumTv.setText(obj.getInt("ffa_count") + "");
                            voucherNumTv.setText(obj.getInt("voucher_count") + "");
                            // Only ever makes the voucher marker visible. Hiding it is left to the
                            // voucher click in viewOnClick.
                            if (SieConstant.isVoucherNotice) {
                                milesNoticeIv.setVisibility(View.VISIBLE);
                            }
                            gainedMiles = obj.getLong("total_miles");
                            LogPrinter.d("all GainedMiles  = " + gainedMiles);
                            // The previous text is read before the counter is restyled to white
                            // 36-size text. The animation runs only when the new total differs
                            // from what is shown, so a reload with an unchanged total does not
                            // replay it.
                            String lastDigit = digitTv.getText().toString();
                            digitTv.setTextColor(Color.parseColor("#ffffff"));
                            digitTv.setTextSize(36);
                            if (!lastDigit.equals("" + gainedMiles)) {
                                digitTv.showNumberWithAnimation(gainedMiles);
                                // After 1400 ms the plain number is written into the counter, so
                                // the final text exactly equals gainedMiles, which later "--" and
                                // equality checks compare against.
                                digitTv.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        digitTv.setText(gainedMiles + "");
                                    }
                                }, 1400);
                            }
                            // Payment-password flags, nickname and email are cached in SharedPref
                            // with optBoolean and optString, so missing keys store false or an
                            // empty string rather than throwing.
                            SharedPref.store("pay_password", obj.optBoolean("pay_password"));
                            SharedPref.store("free_password ", obj.optBoolean("free_password"));
                            SharedPref.store("uNick", obj.optString("nickname"));
                            SharedPref.storeUserEmail(obj.optString("email"));
                        } catch (JSONException e) {
                            // If parsing fails while the counter shows "0", it is reset to "--",
                            // so the next resume or a tap on the miles area downloads again. Any
                            // other shown value is left as it is.
                            if (digitTv.getText().toString().equals("0")) {
                                digitTv.setText("--");
                            }
                        }
                    }
                });
    }
}
