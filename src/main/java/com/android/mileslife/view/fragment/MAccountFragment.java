/*
 * Builds the account tab of the main screen, showing the user's label, wallet balance, miles,
 * membership block, menu rows and one promotion banner. initViews binds the tappable views to
 * viewOnClick and, for a logged-in user, starts two parallel requests; each reply reaches
 * refreshUI on its own, which sends membership data to refreshUserLevel and profile data to
 * refreshUserInfo. Each onResume picks the visible rows from S.appLang and the current city, then
 * selfRefresh redraws the label and badges and reloads the banner. Shared preferences carry state
 * between visits: the nickname, the last campaign id seen, payment flags and the counters that
 * gate the store rating dialog.
 */
package com.android.mileslife.view.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.udesk.UdeskSDKManager;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.view.MainActivity;
import com.android.mileslife.view.activity.HelperActivity;
import com.android.mileslife.view.activity.UserMilesVoucherActivity;
import com.android.mileslife.view.activity.cpn.MyIndexActivity;
import com.android.mileslife.view.activity.me.PersonalBalanceActivity;
import com.android.mileslife.view.activity.me.PersonalCollectListActivity;
import com.android.mileslife.view.activity.me.PersonalInviteGiftActivity;
import com.android.mileslife.view.activity.me.PersonalMilesPlanActivity;
import com.android.mileslife.view.activity.me.PersonalNoticeListActivity;
import com.android.mileslife.view.activity.me.PersonalOrderListActivity;
import com.android.mileslife.view.activity.ntv.PersonalCLCardListActivity;
import com.android.mileslife.view.activity.ntv.PersonalSettingActivity;
import com.android.mileslife.view.widget.BadgeView;
import com.android.mileslife.view.widget.dialog.DialogViewHolder;
import com.android.mileslife.view.widget.dialog.StoreDialog;
import com.android.mileslife.view.widget.dialog.XXDialog;
import com.android.mileslife.xutil.AppStoreUtil;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.MilesHandler;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.S;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.constant.TrackName;
import com.android.mileslife.xutil.constant.TrackPlugin;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;
import com.dortalin.lorvador.droid.base.core.util.AppConfig;
import com.dortalin.lorvador.droid.base.ui.base.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views register the fragment itself as their click listener, and the overridden viewOnClick tells
 * them apart by id; rootView and the layout come through BaseFragment and getFmLayoutId.
 */
public class MAccountFragment extends BaseFragment {
    /**
     * Fields ending in L and Rl come in pairs (a separator and its row), and onResume always shows
     * or hides both members of a pair together; the membership views are switched as a group by
     * onResume and refreshUserLevel.
     */
    private View wnTarget, referMcL, referMcRl, regMbAdV, topBannerV, notMbLoggedV, boughtMbV, levelGapV, healthL, healthRl,
            challengeL, challengeRl, signOnRl;
    private ImageView adIv, voucherNtfIv, challengeNtfIv;
    private TextView phoneTv, walletTv, milesCountTv, walletNtf, mbRegAdTv, mbLevelTv, mbValidTv;

    /**
     * Both badges are created in initViews, so they are null before it runs; refreshAppNotify
     * checks noticeBv for that reason.
     */
    private BadgeView noticeBv, kfNumBv; // 消息未读数,--一次性
    /**
     * Set only when getAdList finds an ad inside its valid period; while it is null, tapping the
     * banner does nothing.
     */
    private String adDetailLink = null;

    @Subscribe
    public void onEvent(String tag) {
        switch (tag) {
            case "craClose":
            case "delMilesGoal":
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogPrinter.d("isVisibleToUser = " + isVisibleToUser);
    }

    @Override
    public void onDetach() {
        // Pairs with the isRegistered guard in initViews, so a fragment that is attached again
        // registers once.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        if (getActivity() != null) {
            SystemBarTintManager tintManager = ((MainActivity) getActivity()).tintManager;
            if (tintManager != null) {
                tintManager.setStatusBarTintColor(Color.TRANSPARENT);
            }
        }
        LogPrinter.d("accountFm onHiddenChanged = " + isHidden);
        // isVisible() is true only when the tab is now being shown, so hiding it never prompts for
        // a rating; the is_buy flag read next is cleared by the dialog's cancel path.
        if (SharedPref.getLoginState() && isVisible()) {
            LogPrinter.d("accountFm onHiddenChanged/commentApp");
            boolean isBuy = SharedPref.getBoolean("is_buy", false);
            commentApp(isBuy);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogPrinter.d("accountFm onStop");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the page-tracking span that onResume opens with onPageStart under the same name.
        MobclickAgent.onPageEnd(TrackName.AccountHome.name());
        LogPrinter.d("accountFm onPause");
    }

    @Override
    protected void initViews() {
        if (getActivity() != null) {
            SystemBarTintManager tintManager = ((MainActivity) getActivity()).tintManager;
            if (tintManager != null) {
                tintManager.setStatusBarTintColor(Color.TRANSPARENT);
            }
        }
        // EventBus throws if the same subscriber registers twice, and initViews can run again for
        // a new view, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        phoneTv = (TextView) rootView.findViewById(R.id.hpa_user_phone_tv);
        phoneTv.setOnClickListener(this);
        View notifIv = rootView.findViewById(R.id.hpa_notifications_iv);
        notifIv.setOnClickListener(this);
        View settingsIv = rootView.findViewById(R.id.hpa_settings_iv);
        settingsIv.setOnClickListener(this);
        rootView.findViewById(R.id.hpa_ffcs_menu_ll).setOnClickListener(this);
        rootView.findViewById(R.id.hpa_vouchers_menu_ll).setOnClickListener(this);
        rootView.findViewById(R.id.hpa_orders_menu_ll).setOnClickListener(this);
        rootView.findViewById(R.id.hpa_likes_menu_ll).setOnClickListener(this);
        healthL = rootView.findViewById(R.id.hpa_health_l);
        healthRl = rootView.findViewById(R.id.hpa_health_rl);
        healthRl.setOnClickListener(this);
        signOnRl = rootView.findViewById(R.id.hpa_sign_on_rl);
        signOnRl.setOnClickListener(this);
        referMcL = rootView.findViewById(R.id.hpa_refer_merchant_l);
        referMcRl = rootView.findViewById(R.id.hpa_refer_merchant_rl);
        referMcRl.setOnClickListener(this);
        challengeL = rootView.findViewById(R.id.hpa_miles_challenge_l);
        challengeRl = rootView.findViewById(R.id.hpa_miles_challenge_rl);
        challengeRl.setOnClickListener(this);
        rootView.findViewById(R.id.hpa_invite_friends_rl).setOnClickListener(this);
        topBannerV = rootView.findViewById(R.id.hpa_nav_root);
        regMbAdV = rootView.findViewById(R.id.reg_ad_mb_ll);
        levelGapV = rootView.findViewById(R.id.level_mb_gap_v);
        notMbLoggedV = rootView.findViewById(R.id.not_logged_mb_ll);
        boughtMbV = rootView.findViewById(R.id.bought_member_ll);
        mbRegAdTv = (TextView) rootView.findViewById(R.id.reg_mb_ad_tv);
        mbLevelTv = (TextView) rootView.findViewById(R.id.member_level_tv);
        mbValidTv = (TextView) rootView.findViewById(R.id.member_valid_tv);
        View regCrownRl = rootView.findViewById(R.id.reg_crown_rl);
        View myMbBenefitAr = rootView.findViewById(R.id.my_mb_benefit_ar);
        View myMbBenefit = rootView.findViewById(R.id.my_mb_benefit);
        regCrownRl.setOnClickListener(this);
        myMbBenefit.setOnClickListener(this);
        myMbBenefitAr.setOnClickListener(this);
        View milesCountRl = rootView.findViewById(R.id.hpa_miles_count_rl);
        View myWalletRl = rootView.findViewById(R.id.hpa_my_wallet_rl);
        walletTv = (TextView) rootView.findViewById(R.id.hpa_my_wallet_tv);
        milesCountTv = (TextView) rootView.findViewById(R.id.hpa_miles_count_tv);
        adIv = (ImageView) rootView.findViewById(R.id.hpa_ads_iv);
        milesCountRl.setOnClickListener(this);
        myWalletRl.setOnClickListener(this);
        adIv.setOnClickListener(this);
        wnTarget = rootView.findViewById(R.id.hpa_wallet_shw);
        walletNtf = (TextView) rootView.findViewById(R.id.hpa_wallet_shw_info);
        voucherNtfIv = (ImageView) rootView.findViewById(R.id.hpa_voucher_ntf_iv);
        challengeNtfIv = (ImageView) rootView.findViewById(R.id.hpa_challenge_ntf_iv);
        // The notice badge sits on the notifications icon and the support badge on the settings
        // icon; their counts come from refreshAppNotify and selfRefresh.
        noticeBv = new BadgeView(getActivity());
        noticeBv.setTargetView(notifIv);
        kfNumBv = new BadgeView(getActivity());
        kfNumBv.setTargetView(settingsIv);
        // The label is drawn from stored values at once; the wallet, miles and membership views
        // only fill in when requestUserData's replies arrive.
        showUserID();
        // 登录用户
        if (SharedPref.getLoginState()) {
            // 获取用户数据
            requestUserData();
        }
    }

    // 手机号码直接暴露，异常+隐藏
    // 是否起始符替代如：+86、+1、03+852、…
    private void showUserID() {
        // 手机号/邮箱，显示
        if (SharedPref.getLoginState()) {
            // Order of choice: the nickname for login type 1, then the stored "uNick" that
            // refreshUserInfo saves, then the user name when no phone is stored, and last a masked
            // phone number.
            int loginType = SharedPref.getLoginType();
            if (1 == loginType) {
                String uNick = SharedPref.getUserNick();
                if (!TextUtils.isEmpty(uNick)) {
                    phoneTv.setText(uNick);
                    return;
                }
            }
            // 保存之前昵称
            String preUNick = SharedPref.getString("uNick", "");
            if (!TextUtils.isEmpty(preUNick)) {
                phoneTv.setText(preUNick);
                return;
            }
            String userPhone = SharedPref.getUserPhone();
            // 邮箱，显示
            if (TextUtils.isEmpty(userPhone)) {
                phoneTv.setText(SharedPref.getUserName());
                return;
            }
            String str = "";
            // A stored phone may be URL-encoded, with "%2B" for the leading plus sign; decoding
            // turns it back into "+…", and if decoding fails the encoded text is kept.
            if (userPhone.startsWith("%2B") || userPhone.startsWith("%2b")) {
                try {
                    userPhone = URLDecoder.decode(userPhone, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // International numbers keep their first three characters and last four, e.g.
            // "+6591234567" becomes "+65****4567"; with three characters or fewer the label is
            // left empty.
            if (!userPhone.startsWith("+86") && userPhone.startsWith("+")) {
                // 其他手机号（国+手机号）
                if (userPhone.length() > 3) {
                    str = userPhone.substring(0, 3) + "****" + userPhone.substring(userPhone.length() - 4, userPhone.length());
                }
            } else {
                // 中国手机号处理，[0:3] **** [7:11]
                String replace = userPhone.replace("+86", "");
                if (replace.length() > 10) {
                    str = replace.substring(0, 3) + "****" + replace.substring(7, 11);
                }
            }
            phoneTv.setText(str);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the page-tracking span that onPause closes.
        MobclickAgent.onPageStart(TrackName.AccountHome.name());
        LogPrinter.d("onResume");
        // 加载UI、拉取数据/生命周期
        if (S.appLang.startsWith("en")) {
            if (!App.cityName.getCityVal().equals("新加坡") && !App.cityName.getCityVal().equals("香港")) {
                referMcRl.setVisibility(View.GONE);
                referMcL.setVisibility(View.GONE);

                challengeRl.setVisibility(View.VISIBLE);
                challengeL.setVisibility(View.VISIBLE);

                // 健康调适
                healthL.setVisibility(View.GONE);
                healthRl.setVisibility(View.GONE);
            } else {
                referMcRl.setVisibility(View.VISIBLE);
                referMcL.setVisibility(View.VISIBLE);

                challengeRl.setVisibility(View.GONE);
                challengeL.setVisibility(View.GONE);

                // 健康调适
                healthL.setVisibility(View.VISIBLE);
                healthRl.setVisibility(View.VISIBLE);
            }

            // For English and traditional Chinese only the logged-out membership block is shown,
            // with a black top banner; refreshUserLevel changes this block only for simplified
            // Chinese.
            boughtMbV.setVisibility(View.GONE);
            regMbAdV.setVisibility(View.GONE);
            notMbLoggedV.setVisibility(View.VISIBLE);
            topBannerV.setBackgroundColor(Color.BLACK);
        } else if (S.appLang.endsWith("-hant")) {
            if (App.cityName.getCityVal().equals("新加坡") || App.cityName.getCityVal().equals("香港")) {
                // 健康调适
                healthL.setVisibility(View.VISIBLE);
                healthRl.setVisibility(View.VISIBLE);
            } else {
                // 健康调适
                healthL.setVisibility(View.GONE);
                healthRl.setVisibility(View.GONE);
            }

            referMcRl.setVisibility(View.VISIBLE);
            referMcL.setVisibility(View.VISIBLE);

            challengeRl.setVisibility(View.GONE);
            challengeL.setVisibility(View.GONE);

            boughtMbV.setVisibility(View.GONE);
            regMbAdV.setVisibility(View.GONE);
            notMbLoggedV.setVisibility(View.VISIBLE);
            topBannerV.setBackgroundColor(Color.BLACK);
        } else {
            referMcRl.setVisibility(View.GONE);
            referMcL.setVisibility(View.GONE);

            // 健康调适
            healthL.setVisibility(View.GONE);
            healthRl.setVisibility(View.GONE);
        }

        // The check uses contains, so any city value that includes that name hides the sign-in
        // row.
        if (App.cityName.getCityVal().contains("曼谷")) {
            signOnRl.setVisibility(View.GONE);
        } else {
            signOnRl.setVisibility(View.VISIBLE);
        }
        // Must run after the visibility choices above, because selfRefresh reads challengeRl's
        // visibility to decide whether to check for a new campaign.
        selfRefresh();
    }

    private void selfRefresh() {
        if (SharedPref.getLoginState()) {
            showUserID();
            // 活动更新通知
            if (challengeRl.getVisibility() == View.VISIBLE) {
                ifUpdateMilesClg();
            }
            // 客服未读数
            int currentConnectUnReadMsgCount = UdeskSDKManager.getInstance().getCurrentConnectUnReadMsgCount();
            if (currentConnectUnReadMsgCount > 0) {
                kfNumBv.setBadgeCount(currentConnectUnReadMsgCount);
                kfNumBv.setHideOnNull(false);
            }
        } else {
            // 登录前 - 个人中心显示
            milesCountTv.setText("--");
            View adsFl = (View) adIv.getParent();
            adsFl.setVisibility(View.GONE);
        }

        // 获取广告
        getAdList();
    }

    // 消息-未读
    public void refreshAppNotify(final int newMsg) {
        // Public entry point for the unread message count, e.g. 3 shows "3" on the notifications
        // icon; the post runs on the view's UI thread, and a call made before the view exists is
        // dropped.
        if (rootView != null) {
            // 消息--列表生命周期执行在点击事件之后
            rootView.postDelayed(() -> {
                if (noticeBv != null) {
                    noticeBv.setBadgeCount(newMsg);
                    noticeBv.setHideOnNull(false);
                }
            }, 100L);
        }
    }

    private void requestUserData() {
        // Both requests go out at once and may answer in either order; each reply is passed to
        // refreshUI with null in the other slot, so neither overwrites the other's views.
        OkHttpTool.get()
                .url(UrlVerifyUtil.addVerify(SieConstant.USER_INFO))
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onResponse(String dataV) {
                        refreshUI(dataV, null);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });

        OkHttpTool.get()
                .url(UrlVerifyUtil.addVerify(SieConstant.USER_LEVEL))
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onResponse(String levelV) {
                        refreshUI(null, levelV);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }

    // 确认更新
    private void ifUpdateMilesClg() {
        // The server's campaign id is compared with the one stored under "hmCampaign";
        // Integer.MIN_VALUE stands for "missing" on both sides, so a reply without an id never
        // shows the dot.
        String campaignUrl = SieConstant.MILES_DOMAIN_URL + "/products/campaign/list/?format=json";
        OkHttpTool.get()
                .url(UrlVerifyUtil.addVerify(campaignUrl))
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onResponse(String res) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(res);
                            int campaign = jsonObject.optInt("campaign", Integer.MIN_VALUE);
                            int storedCampaign = SharedPref.getInt("hmCampaign", Integer.MIN_VALUE);

                            // 更新通知
                            if (campaign != Integer.MIN_VALUE && campaign != storedCampaign) {
                                challengeNtfIv.setVisibility(View.VISIBLE);
                                SharedPref.store("hmCampaign", campaign);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }

    @Override
    public void viewOnClick(View v) {
        // Settings is the one target handled before the login check, so it opens for logged-out
        // users too; it also hides the support badge.
        if (v.getId() == R.id.hpa_settings_iv) {
            kfNumBv.setHideOnNull(true);
            Intent intent = new Intent(getActivity(), PersonalSettingActivity.class);
            startActivity(intent);
            return;
        }

        // 以下需要登录
        if (!SharedPref.getLoginState()) {
            Intent intent = new Intent();
            DeliveryUrl.routeLogin(getActivity(), intent);
            return;
        }
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.hpa_ads_iv: // 广告
                // The banner only has a link after getAdList has chosen an ad.
                if (adDetailLink != null) {
                    DeliveryUrl.browseWeb(getActivity(), adDetailLink, null);
                }
                break;
            case R.id.hpa_notifications_iv: // 消息(显示活动通知)
                intent.setClass(getActivity(), PersonalNoticeListActivity.class);
                startActivity(intent);
                // The badge is hidden when the list opens; refreshAppNotify can set a new count
                // later.
                noticeBv.setHideOnNull(true);
                break;
            case R.id.hpa_ffcs_menu_ll:
                intent.setClass(getActivity(), PersonalCLCardListActivity.class);
                startActivity(intent);
                break;
            case R.id.hpa_vouchers_menu_ll:
                intent.setClass(getActivity(), UserMilesVoucherActivity.class);
                intent.putExtra("umvUrl", SieConstant.USER_MILES_VOUCHER_URL);
                startActivity(intent);
                // The dot and the shared S.isVoucherNotice flag are both cleared, so
                // refreshUserInfo does not show the dot again on the next reply.
                voucherNtfIv.setVisibility(View.INVISIBLE);
                S.isVoucherNotice = false;
                break;
            case R.id.hpa_orders_menu_ll: // 我的兑换
                intent.setClass(getActivity(), PersonalOrderListActivity.class);
                startActivity(intent);
                break;
            case R.id.hpa_likes_menu_ll:
                intent.setClass(getActivity(), PersonalCollectListActivity.class);
                startActivity(intent);
                TrackPlugin.bindEvent(getContext(), TrackPlugin.EventName.ToMyCollections.getValue());
                break;
            case R.id.hpa_invite_friends_rl: // 邀请好友
                intent.setClass(getActivity(), PersonalInviteGiftActivity.class);
                startActivity(intent);
                break;
            case R.id.hpa_health_rl: // 健康调适
                intent.setClass(getActivity(), HelperActivity.class);
                intent.putExtra("web_url", SieConstant.MILES_DOMAIN_URL + "/staticpage/event/miles4miles.html#/");
                startActivity(intent);
                break;
            case R.id.hpa_sign_on_rl: // 签到
                intent.setClass(getActivity(), HelperActivity.class);
                intent.putExtra("web_url", SieConstant.MILES_DOMAIN_URL + "/staticpage/signIn/signIn.html#/");
                startActivity(intent);
                break;
            case R.id.hpa_refer_merchant_rl: // 引荐商户
                intent.setClass(getActivity(), MyIndexActivity.class);
                intent.putExtra("campIndex", SieConstant.MILES_DOMAIN_URL + "/products/refer_merchant/?city=" + App.cityName.getCityVal());
                startActivity(intent);
                break;
            case R.id.hpa_miles_challenge_rl:
                intent.setClass(getActivity(), HelperActivity.class);
                intent.putExtra("web_url", SieConstant.MILES_DOMAIN_URL + "/products/campaign/list/");
                startActivity(intent);
                // Hidden on tap; because ifUpdateMilesClg already stored this campaign id, the dot
                // only comes back for a different id.
                challengeNtfIv.setVisibility(View.INVISIBLE);
                break;
            case R.id.hpa_miles_count_rl:
                intent.setClass(getActivity(), PersonalMilesPlanActivity.class);
                startActivity(intent);
                break;
            case R.id.hpa_my_wallet_rl: // 我的钱包
                intent.setClass(getActivity(), PersonalBalanceActivity.class);
                startActivity(intent);
                break;
            // This view and my_mb_benefit_ar open the same membership page.
            case R.id.my_mb_benefit: // 我的会籍权益
                intent.setClass(getActivity(), HelperActivity.class);
                intent.putExtra("web_url", SieConstant.MILES_DOMAIN_URL + "/staticpage/account/membership.html#/user");
                startActivity(intent);
                break;
            case R.id.my_mb_benefit_ar: // 我的会籍权益
                intent.setClass(getActivity(), HelperActivity.class);
                intent.putExtra("web_url", SieConstant.MILES_DOMAIN_URL + "/staticpage/account/membership.html#/user");
                startActivity(intent);
                break;
            case R.id.reg_crown_rl: // 注册&&购买
                intent.setClass(getActivity(), HelperActivity.class);
                intent.putExtra("web_url", SieConstant.MILES_DOMAIN_URL + "/staticpage/account/membership.html#/guide/0");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Public entry for both request replies; either argument may be null. When both are given,
     * membership data is applied before profile data.
     */
    public void refreshUI(String data, String level) {
        if (level != null) {
            refreshUserLevel(level);
        }
        if (data != null) {
            refreshUserInfo(data);
        }
    }

    /**
     * hans - 会籍信息显示
     *
     * @param data 会籍信息数据源
     */
    private void refreshUserLevel(String data) {
        LogPrinter.d("会籍信息 = " + data);
        // The null check skips calls made before initViews has found the views. Only simplified
        // Chinese goes on; an empty stored phone, as for email users, passes the checks below.
        if (mbRegAdTv != null && S.appLang.endsWith("-hans")) {
            String userPhone = SharedPref.getUserPhone();
            // 是否是中国手机号
            if (userPhone.startsWith("%2B") || userPhone.startsWith("%2b")) {
                try {
                    userPhone = URLDecoder.decode(userPhone, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // International numbers are skipped, leaving the membership block as onResume or the
            // layout set it.
            if (!userPhone.startsWith("+86") && userPhone.startsWith("+")) {
                return;
            }
            try {
                JSONObject sJson = new JSONObject(data);
                String msg = sJson.optString("msg");
                // optString turns a JSON null into the text "null", so that value is filtered out
                // along with empty text.
                if (!TextUtils.isEmpty(msg) && !msg.equals("null")) {
                    mbRegAdTv.setText(msg);
                }
                JSONObject dJson = sJson.optJSONObject("data");
                // A missing data object makes dJson null and the call throws inside the try; the
                // broad catch absorbs it and the views stay as they were.
                int level = dJson.optInt("level");
                // 注册没有购买
                if (level == 0) {
                    boughtMbV.setVisibility(View.GONE);
                    levelGapV.setVisibility(View.GONE);
                    notMbLoggedV.setVisibility(View.GONE);
                    regMbAdV.setVisibility(View.VISIBLE);
                    // 顶端：
                    topBannerV.setBackgroundColor(Color.BLACK);
                } else { // 升级
                    regMbAdV.setVisibility(View.GONE);
                    notMbLoggedV.setVisibility(View.GONE);
                    boughtMbV.setVisibility(View.VISIBLE);
                    levelGapV.setVisibility(View.VISIBLE);
                    // 购买会籍有效期
                    String endD = dJson.optString("end_date");
                    // end_date is inserted exactly as the server sends it.
                    String validD = String.format("会籍有效期: %s", endD);
                    mbValidTv.setText(validD);
                    // level 1 - LV1, 2 - LV2, 3 - LV3
                    if (level == 1) {
                        topBannerV.setBackgroundResource(R.drawable.mb_banner_xiangli);
                        mbLevelTv.setBackgroundResource(R.drawable.mlico_xiangli);
                        mbLevelTv.setText("享里会籍");
                        mbLevelTv.setTextColor(Color.parseColor("#6b8cb3"));
                    } else if (level == 2) {
                        topBannerV.setBackgroundResource(R.drawable.mb_banner_yueli);
                        mbLevelTv.setBackgroundResource(R.drawable.mlico_yueli);
                        mbLevelTv.setText("悦里会籍");
                        mbLevelTv.setTextColor(Color.parseColor("#808387"));
                    } else if (level == 3) {
                        topBannerV.setBackgroundResource(R.drawable.mb_banner_zhili);
                        mbLevelTv.setBackgroundResource(R.drawable.mlico_zhili);
                        mbLevelTv.setText("致里会籍");
                        mbLevelTv.setTextColor(Color.parseColor("#7f693a"));
                    }
                    // A non-empty server name replaces the fixed label set just above.
                    String name = dJson.optString("name");
                    if (!TextUtils.isEmpty(name)) {
                        mbLevelTv.setText(name);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshUserInfo(final String data) {
        LogPrinter.d("用户信息 = " + data);
        // Skips replies that arrive before initViews has found the views.
        if (walletTv == null) {
            return;
        }
        try {
            JSONObject userObject = new JSONObject(data);
            JSONObject balanceObject = userObject.optJSONObject("balance_currency");
            // The currency symbol is a prefix and becomes empty when balance_currency is absent.
            String curr = balanceObject != null ? balanceObject.optString("symbol") : "";
            // Balances above 9.99999999999E11 (by more than 0.0001) are formatted with "#.00"; all
            // others go through BigDecimal built from the double's text so the rounding below
            // works on the printed digits.
            if (userObject.getDouble("balance") - 9.99999999999E11 > 0.0001) {
                DecimalFormat df = new DecimalFormat("#.00");
                walletTv.setText(curr + df.format(userObject.getDouble("balance")));
                walletTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                walletTv.setPadding(0, 0, 0, 0);
                walletTv.setTextColor(Color.parseColor("#ff333333"));
                walletTv.setBackgroundColor(Color.WHITE);
            } else {
                BigDecimal bg = new BigDecimal(Double.toString(userObject.getDouble("balance")));
                // ROUND_UP rounds away from zero: 12.341 becomes 12.35 and 0.001 becomes 0.01, so
                // only a balance of zero ends as "0.00".
                BigDecimal bigDecimal = bg.setScale(2, BigDecimal.ROUND_UP);
                // 保留两位显示零，之外显示
                if (!(bigDecimal + "").startsWith("0.00")) {
                    String text = curr + bigDecimal;
                    walletTv.setText(text);
                    walletTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    walletTv.setPadding(0, 0, 0, 0);
                    walletTv.setTextColor(Color.parseColor("#ff333333"));
                    walletTv.setBackgroundColor(Color.WHITE);
                } else {
                    walletTv.setText(R.string.top_up_zero_shw);
                    walletTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    walletTv.setTextColor(Color.parseColor("#ff333333"));
                    // Horizontal padding is 9dp in pixels and vertical padding a third of that,
                    // using integer division.
                    int dP9 = AppConfig.dip2px(9.0F);
                    walletTv.setPadding(dP9, dP9 / 3, dP9, dP9 / 3);
                    walletTv.setBackgroundResource(R.drawable.dp2d5rds_333line_shape);
                }
            }
            // recharge_icon holds the bubble text shown over the wallet; empty text or "null" in
            // any case hides the bubble.
            final String wnTxt = userObject.optString("recharge_icon");
            // 充值-通知
            if (!TextUtils.isEmpty(wnTxt) && !wnTxt.toLowerCase().equals("null")) {
                MilesHandler milesHandler = new MilesHandler();
                // Widths are read inside the delayed post rather than directly, because getWidth
                // returns 0 for a view that hasn't been laid out yet.
                milesHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 底部调整
                        final int dxDelay = (walletTv.getWidth() - wnTarget.getWidth()) / 2;
                        final int dyDelay = wnTarget.getHeight() / 2;
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) walletNtf.getLayoutParams();
                        final int leftMargin = dxDelay < 0 ? 0 : 0 - dxDelay;
                        layoutParams.leftMargin = leftMargin;
                        final int bottomMargin = 0 - dyDelay;
                        layoutParams.bottomMargin = bottomMargin;
                        walletNtf.setLayoutParams(layoutParams);
                        walletNtf.setText(wnTxt);
                        walletNtf.setVisibility(View.VISIBLE);
                    }
                }, 50L);
            } else {
                walletNtf.setVisibility(View.INVISIBLE);
            }

            // 兑换券状态更新
            if (S.isVoucherNotice) {
                voucherNtfIv.setVisibility(View.VISIBLE);
            }

            // getLong throws when total_miles is missing, which skips every preference store below
            // and moves to the catch.
            long gainedMiles = userObject.getLong("total_miles");
            LogPrinter.d("all GainedMiles  = " + gainedMiles);

            // 里程数未变化时不重复设置
            if (!milesCountTv.getText().toString().equals(gainedMiles + "")) {
                milesCountTv.setText(gainedMiles + "");
            }
            // 是否有支付密码
            SharedPref.store("pay_password", userObject.optBoolean("pay_password"));
            // 是否开启免密
            SharedPref.store("free_password ", userObject.optBoolean("free_password"));
            // 保存之前昵称 - 手机号邮箱都更改
            SharedPref.store("uNick", userObject.optString("nickname"));
            // 邮箱
            SharedPref.storeUserEmail(userObject.optString("email"));
        } catch (JSONException e) {
            // A failed parse changes the miles only when they read "0", turning that into "--";
            // any other shown value stays.
            if (milesCountTv.getText().toString().equals("0")) {
                milesCountTv.setText("--");
            }
        }
    }

    //====== 评价相关
    private void commentApp(boolean isBuy) {
        // 是否评价过
        if (SharedPref.getBoolean("noPopupPF", false)) {
            return;
        }

        // 第几次弹出评价
        final int enterNum = SharedPref.getInt("enterNum", 1);
        // enterNum defaults to 1, and the dialog needs both is_buy and a count of 2 or a multiple
        // of 5, e.g. 2, 5 or 10.
        if ((enterNum == 2 || (enterNum % 5) == 0) && isBuy) {
            final StoreDialog dialog = new StoreDialog(getActivity(), R.style.XXDialogStyle, R.layout.user_pjia_dialog);
            dialog.setnCallback(new StoreDialog.negativeCallback() {
                @Override
                public void clickCancel() {
                    // 本次跳过，之后再弹出
                    SharedPref.store("is_buy", false);
                    // Cancelling advances the count by one (2 becomes 3) and clears is_buy, so the
                    // next check fails until is_buy is set true again.
                    SharedPref.store("enterNum", enterNum + 1);
                    TrackPlugin.bindEvent(getContext(), TrackPlugin.EventName.TapNextRate.getValue());
                    dialog.dismiss();
                }
            });
            dialog.setpCallback(() -> {
                // 不再弹出
                SharedPref.store("noPopupPF", true);
                // 好评
                if (getActivity() != null) {
                    // When an installed store app is found, it is opened through its intent with a
                    // toast; otherwise a fixed store web page opens with ACTION_VIEW.
                    String tencentMarket = AppStoreUtil.checkTencent(getActivity());
                    if (tencentMarket != null) {
                        Intent intent = AppStoreUtil.getIntent(getActivity(), tencentMarket);
                        toast(getString(R.string.into_store));
                        startActivity(intent);
                    } else {
                        Uri uri = Uri.parse("http://app.qq.com/#id=detail&appid=APP_ID_PLACEHOLDER");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
                TrackPlugin.bindEvent(getContext(), TrackPlugin.EventName.TapRateUs.getValue());
                dialog.dismiss();
            });
            TrackPlugin.bindEvent(getContext(), TrackPlugin.EventName.ShowRatePopup.getValue());
            // Showing a dialog on a finishing or detached activity fails with a bad window token,
            // so it is shown only while the activity is alive.
            if (getActivity() != null && !getActivity().isFinishing()) {
                dialog.show();
            }
        }
    }

    private void showSslErr() {
        // Called from getAdList's error path, which may fire after the fragment has been detached.
        if (getActivity() == null) {
            return;
        }
        new XXDialog(getActivity(), R.layout.cmm_dialog_layout) {
            @Override
            public void convert(final Dialog dialog, DialogViewHolder holder) {
                // Inside the anonymous dialog, strings are read through the outer fragment
                // instance; both buttons only close the dialog.
                holder.setText(R.id.cmm_dialog_title, MAccountFragment.this.getString(R.string.ssl_err));
                holder.setText(R.id.cmm_dialog_msg, MAccountFragment.this.getString(R.string.ssl_err_detail));
                holder.setText(R.id.confirm_btn, R.string.action_ok);
                holder.setOnClick(R.id.cancel_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                holder.setOnClick(R.id.confirm_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }.setSize(getActivity(), 0, 0)
                .placeWithFade(XXDialog.MID)
                .showDialog(getActivity());
    }

    //============ 以下- banner
    private void getAdList() {
        // type=3 and the current language and city select the ads for this tab; the reply's
        // objects array is read in onResponse.
        String adsUrl = SieConstant.MILES_DOMAIN_URL + "/api/v1/promotion/ad/?type=3&language=" + S.appLang + "&city=" + App.cityName.getCityVal();
        OkHttpTool.get()
                .url(UrlVerifyUtil.addVerify(adsUrl))
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // 证书校验失败且未登录时提示
                        if (e.getMessage() != null && e.getMessage().contains("java.security.cert.CertPathValidatorException")
                                && !SharedPref.getLoginState()) {
                            showSslErr();
                        }
                    }

                    @Override
                    public void onResponse(String res) {
                        LogPrinter.d("个人中心广告 - ret: " + res);
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            JSONArray results = jsonObject.optJSONArray("objects");
                            // A reply without an objects array leaves the banner as it was.
                            if (results == null) {
                                return;
                            }
                            // 广告，显示第一条有效的
                            boolean isExisted = false;
                            int length = results.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObj = results.getJSONObject(i);
                                String startDate = jsonObj.optString("start_date");
                                String endDate = jsonObj.optString("end_date");
                                int type = periodType(startDate, endDate);
                                // 不在有效期内
                                if (type != 2) {
                                    continue;
                                }
                                String iconUrl = jsonObj.optString("front_image");
                                // Glide.with on a fragment with no activity throws, so the image
                                // load is skipped then; the frame and link are still updated.
                                if (getActivity() != null) {
                                    Glide.with(MAccountFragment.this)
                                            .load(iconUrl)
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)   //缓存源资源
                                            .into(adIv);
                                }
                                View adsFl = (View) adIv.getParent();
                                adsFl.setVisibility(View.VISIBLE);
                                adDetailLink = jsonObj.optString("url");
                                isExisted = true;
                                break;
                            }
                            // 没有有效广告，隐藏
                            if (!isExisted) {
                                View adsFl = (View) adIv.getParent();
                                adsFl.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // start/end - yyyy-MM-dd HH:mm:ss
    // return!=2 - 不在时间区
    private int periodType(String start, String end) {
        // Returns 2 when now is strictly between start and end, 1 when now is before start, and -1
        // at or after end, exactly at start, or when either date fails to parse.
        int flagInt = -1;
        // Turning "T" into a space lets ISO-style timestamps match the pattern; parse(String)
        // ignores trailing text such as fractional seconds, and times are read in the device's
        // default time zone.
        String tmpStart = start.replace("T", " ");
        String tmpEnd = end.replace("T", " ");
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date sDate = sf.parse(tmpStart);
            Date eDate = sf.parse(tmpEnd);
            Calendar startTime = Calendar.getInstance();
            startTime.setTime(sDate);
            Calendar endTime = Calendar.getInstance();
            endTime.setTime(eDate);
            Calendar nowTime = Calendar.getInstance();
            nowTime.setTime(new Date());
            // E.g. start 10:00:00, end 18:00:00 and now 12:00:00 give 2; now 09:00:00 gives 1; now
            // 19:00:00 gives -1.
            if (nowTime.after(startTime) && nowTime.before(endTime)) {
                // 有效期内
                flagInt = 2;
            } else if (nowTime.before(startTime)) {
                flagInt = 1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return flagInt;
    }

    @Override
    protected int getFmLayoutId() {
        // The layout whose views initViews looks up from rootView.
        return R.layout.hp_miles_account_fragment;
    }
}
