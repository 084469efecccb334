/*
 * Runs a native settings screen that shows language, currency, web cache size, push state, app
 * version and login state, and handles logout. initView reads shared preferences, the push token
 * and the customer-service unread count to fill the labels. It also builds the push bind URL and
 * attaches click listeners. viewOnClick routes row taps to web pages, to fragments hosted by
 * CommonActivity, or to local actions. The push switch posts or deletes against bindDeviceUrl and
 * records the result under "deviceBinded". Language changes arrive as EventBus strings between
 * registration in initView and unregistration in onDestroy, and each one recreates the activity.
 */
package com.android.mileslife.view.activity.ntv;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.udesk.PreferenceHelper;
import cn.udesk.UdeskConst;
import cn.udesk.UdeskSDKManager;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.view.MainActivity;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.SceneHelper;
import com.android.mileslife.view.fragment.fms.CustomerServiceFragment;
import com.android.mileslife.view.fragment.fms.PersonalInfoFragment;
import com.android.mileslife.view.fragment.fms.SltCurrencyFragment;
import com.android.mileslife.view.widget.SwitchView;
import com.android.mileslife.view.widget.dialog.DialogViewHolder;
import com.android.mileslife.view.widget.dialog.XXDialog;
import com.android.mileslife.xutil.Check;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.SophiaHelper;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.cache.CleanUtil;
import com.android.mileslife.xutil.constant.S;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.upgrade.UpdateChecker;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.MapCallback;
import com.dortalin.lorvador.droid.base.core.util.NetUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Extends H5Activity, but url() returns null and getContentViewResId calls settleNotH5. In this
 * class the WebView is used only to load the logout URL after a successful logout.
 */
public class PersonalSettingActivity extends H5Activity {

    /**
     * Assigned in initView and read by the logout response callback. onDestroy destroys it and
     * sets it to null, so a response that arrives after destruction skips the WebView step.
     */
    private WebView mweb;

    /**
     * Shows the web cache size measured when the screen opens; removeWebCache overwrites it with
     * "0 B".
     */
    private TextView csTv;
    /**
     * Unread customer-service marker: shown in initView when the unread count is above zero,
     * hidden when the feedback row is tapped.
     */
    private View fbMsgIv;

    /**
     * Name shown in the logout dialog. It stays empty when logged out; otherwise it is the stored
     * phone after its first dash, for example "86-5551234" gives "5551234", or the nickname when
     * the login type is 1.
     */
    private String account = "";
    /**
     * Stays null when the push token is empty; the switch listener then sends no bind or unbind
     * request.
     */
    private String bindDeviceUrl;

    /**
     * Receives every String posted to the default EventBus while registered, and only the three
     * "SWL-" values act. Each one sets the global language, passes the user agent and language to
     * OkHttpTool.switchLang, and recreates the activity so initView rebuilds every label in the
     * new language. Any other string is ignored.
     */
    @Subscribe
    public void onEvent(String event) {
        switch (event) {
            case "SWL-zh-hans":
                S.appLang = "zh-hans";
                OkHttpTool.switchLang(S.appUA,S.appLang,getApplicationContext());
                this.recreate();
                break;
            case "SWL-zh-hant":
                S.appLang = "zh-hant";
                OkHttpTool.switchLang(S.appUA,S.appLang,getApplicationContext());
                this.recreate();
                break;
            case "SWL-en":
                S.appLang = "en";
                OkHttpTool.switchLang(S.appUA,S.appLang,getApplicationContext());
                this.recreate();
                break;
        }
    }

    /**
     * settleNotH5 runs as a side effect each time the base class asks for the layout id.
     */
    @Override
    protected int getContentViewResId() {
        settleNotH5();
        return R.layout.personal_setting_activity;
    }


    /**
     * Null means the base class has no page URL to load for this screen.
     */
    @Override
    public String url() {
        return null;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Must be paired with the unregister in onDestroy. recreate destroys this instance and
        // builds a new one, which registers again.
        EventBus.getDefault().register(this);
        mweb = findViewById(R.id.out_web_clear_cookie_wv);
        TextView title = findViewById(R.id.settings_title_tv);

        // The cache mode is chosen once from connectivity when the screen opens. Offline, the
        // WebView prefers cached content over the network.
        WebSettings webSettings = mweb.getSettings();

        webSettings.setUserAgentString(S.appUA);
        webSettings.setAllowFileAccess(true);
        if(NetUtil.isConnected(PersonalSettingActivity.this)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // The token is compared with equals(""), so a null token would throw here; only a
        // non-empty token leads to a bind URL.
        String phoneToken = App.Companion.getSelf().getPhoneToken();
        LogPrinter.d("phoneToken = " + phoneToken);

        // The bind URL is built only when a push token exists. Otherwise bindDeviceUrl stays
        // null and the push switch changes only the UI.
        if (!phoneToken.equals("")) {
            String addBranch = "";

            // The Play-build suffix is appended before addVerify, so the verified URL includes it.
            if (Check.isPlayAppID()) {
                addBranch = "&release=firebase";
            }

            // The format string is filled with the push token first and the current city value
            // second.
            @SuppressLint("DefaultLocale")
            String originUrl = String.format(SieConstant.USER_PUSH_BIND, phoneToken, App.cityName.getCityVal()) + addBranch;

            bindDeviceUrl = UrlVerifyUtil.addVerify(originUrl);
        }

        TextView loginOutBtn = findViewById(R.id.personal_setting_login_out_btn);

        TextView appLangTv = findViewById(R.id.app_lang_tv);
        TextView appCcyTv = findViewById(R.id.app_currency_tv);

        csTv = findViewById(R.id.nc_cache_size_tv);

        // Measured once here; the label is not refreshed later except by removeWebCache.
        String cacheSize = Formatter.formatFileSize(PersonalSettingActivity.this, CleanUtil.getWebViewSizeNum(PersonalSettingActivity.this));

        csTv.setText(cacheSize);


        View ccyLArrow = findViewById(R.id.currency_set_l);
        RelativeLayout ccySltRl = findViewById(R.id.personal_currency_rl);

        // An empty default means no currency stored yet, which falls to the default case below.
        String ccyEncode = SharedPref.getString("ccyVal","");

        // Language picks the labels. "zh-hant" shows Traditional Chinese. Any other "zh" value,
        // such as "zh-hans", shows Simplified Chinese and hides the currency row and its arrow.
        // Every non-"zh" value shows English.
        if (S.appLang.startsWith("zh")) {
            if (S.appLang.endsWith("-hant")) {
                appLangTv.setText("繁體中文");
            }else {
                appLangTv.setText("简体中文");

                ccyLArrow.setVisibility(View.GONE);
                ccySltRl.setVisibility(View.GONE);
            }

            String ccyTpl = "人民幣｜\u00A5";

            // Only HKD, USD, SGD and THB change the label. Every other code, including empty and
            // "CNY", keeps the CNY label and stores "CNY", so later reads find a valid value.
            switch (ccyEncode) {
                case "HKD":
                    ccyTpl = "港幣｜HK＄";
                    break;
                case "USD":
                    ccyTpl = "美元｜US＄";
                    break;
                case "SGD":
                    ccyTpl = "新加坡幣｜S＄";
                    break;
                case "THB":
                    ccyTpl = "泰銖｜฿";
                    break;
                default:
                    SharedPref.store("ccyVal","CNY");
                    break;
            }


            appCcyTv.setText(ccyTpl);

        }else {
            appLangTv.setText("English");

            String ccyTpl = "CNY｜\u00A5";

            // Same mapping as the Chinese branch, with currency codes in place of Chinese names;
            // unknown codes again store "CNY".
            switch (ccyEncode) {
                case "HKD":
                    ccyTpl = "HKD｜HK＄";
                    break;
                case "USD":
                    ccyTpl = "USD｜US＄";
                    break;
                case "SGD":
                    ccyTpl = "SGD｜S＄";
                    break;
                case "THB":
                    ccyTpl = "THB｜฿";
                    break;
                default:
                    SharedPref.store("ccyVal","CNY");
                    break;
            }

            appCcyTv.setText(ccyTpl);
        }

        RelativeLayout none_web_cache_rl = findViewById(R.id.personal_setting_none_cache_rl);
        none_web_cache_rl.setOnClickListener(this);

        RelativeLayout personalInfoRl = findViewById(R.id.personal_info_rl);

        RelativeLayout langLayout = findViewById(R.id.personal_switch_lang);

        // Only a logged-in user gets an account name for the logout dialog; when logged out the
        // logout button is hidden but keeps its space.
        if (SharedPref.getLoginState()) {
            account = SharedPref.getUserPhone();

            // Keeps only the text after the first dash; a phone without a dash is used as stored.
            if (account.contains("-")) {
                account = account.substring(account.indexOf("-") + 1);
            }

            // Login type 1 replaces the phone with the stored nickname.
            if (1 == SharedPref.getLoginType()) {
                account = SharedPref.getUserNick();
            }
        }else {
            loginOutBtn.setVisibility(View.INVISIBLE);
        }

        ImageView backIv = findViewById(R.id.personal_setting_title_bar_back_iv);

        RelativeLayout personalFbRl = findViewById(R.id.personal_setting_new_msg_rl);

        personalInfoRl.setOnClickListener(this);
        ccySltRl.setOnClickListener(this);
        langLayout.setOnClickListener(this);
        personalFbRl.setOnClickListener(this);

        RelativeLayout aboutAppRl = findViewById(R.id.personal_setting_about_us_rl);

        aboutAppRl.setOnClickListener(this);

        SwitchView sv = findViewById(R.id.personal_msg_push_set_sv);
        // The switch starts off whenever notifications are not allowed, whatever "deviceBinded"
        // says. Otherwise it reflects the last bind result that succeeded.
        boolean isNotified = Check.isNotified(PersonalSettingActivity.this);
        if (!isNotified) {
            sv.setChecked(false);
        } else {
            sv.setChecked(SharedPref.getBoolean("deviceBinded", false));
        }

        sv.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final SwitchView view, boolean isChecked) {
                Log.d("sss", "switch push: " + isChecked);

                // Turning the switch on without permission opens notification settings. It is set
                // back off in a posted runnable, after this callback returns. The bind request
                // below is skipped in that case.
                if (isChecked && !Check.isNotified(view.getContext())) {
                    SophiaHelper.notificationSettings(null, getApplicationContext());

                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setChecked(false);
                        }
                    });
                    return;
                }

                // With no bind URL, the switch changes only the UI and "deviceBinded" is left as
                // it was.
                if (bindDeviceUrl != null) {
                    if (isChecked) {
                        userBind();
                    } else {
                        userUnbind();
                    }
                }

            }
        });

        RelativeLayout checkLayout = findViewById(R.id.personal_setting_check_version_rl);
        TextView verTv = findViewById(R.id.app_ver_tv);

        if ("com.android.mileslife".equals("com.android.mileslife")) {
            checkLayout.setOnClickListener(this);

            verTv.setText("v"+S.appVersion);
        }else {
            findViewById(R.id.app_ver_arrow_iv).setVisibility(View.INVISIBLE);
            TextView appVarTv = findViewById(R.id.app_var_tv);
            TextView appVerPlayTv = findViewById(R.id.app_ver_play_tv);


            appVarTv.setText(R.string.cur_app_ver);
            appVerPlayTv.setText("v"+S.appVersion);
        }



        RelativeLayout agreeLayout = findViewById(R.id.personal_setting_agreement_rl);

        agreeLayout.setOnClickListener(this);

        fbMsgIv = findViewById(R.id.kf_msg_is_has_iv);
        RelativeLayout fbLayout = findViewById(R.id.personal_feedback_rl);

        fbLayout.setOnClickListener(this);

        // Read once at open; messages that arrive while the screen is visible do not show the
        // marker.
        int kfMsgNum = UdeskSDKManager.getInstance().getCurrentConnectUnReadMsgCount();
        if (kfMsgNum>0){
            fbMsgIv.setVisibility(View.VISIBLE);
        }

        RelativeLayout helpRl = findViewById(R.id.personal_help_rl);
        helpRl.setOnClickListener(this);

        backIv.setOnClickListener(this);

        loginOutBtn.setOnClickListener(this);
    }

    /**
     * Dispatches on the view id. The fragment rows start CommonActivity with the fragment class
     * under "fmClazz", and the web rows go through SceneHelper.routeWeb.
     */
    @Override
    public void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.personal_setting_about_us_rl:
                SceneHelper.routeWeb(this,SieConstant.APP_SETTING_ABOUT);
                break;
            case R.id.personal_setting_check_version_rl:
                UpdateChecker.check(PersonalSettingActivity.this,true);
                break;
            case R.id.personal_setting_agreement_rl:
                SceneHelper.routeWeb(this,SieConstant.APP_SETTING_AGREEMENT);
                break;
            case R.id.personal_feedback_rl:
                // The marker is hidden before the customer-service screen opens, as the messages
                // are about to be seen.
                fbMsgIv.setVisibility(View.INVISIBLE);

                Intent toSerice = new Intent(PersonalSettingActivity.this, CommonActivity.class);
                Bundle csData = new Bundle();
                csData.putSerializable("fmClazz", CustomerServiceFragment.class);
                toSerice.putExtras(csData);
                startActivity(toSerice);
                break;
            // Logged-in users open the personal info fragment. Others go to login(); the inner
            // break leaves the switch, so the outer break is reached only after login().
            case R.id.personal_info_rl:
                if (SharedPref.getLoginState()) {
                    Intent toMain = new Intent(PersonalSettingActivity.this, CommonActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("fmClazz", PersonalInfoFragment.class);
                    toMain.putExtras(bundle);
                    startActivity(toMain);
                    break;
                }else {
                    login();
                }

                break;
            case R.id.personal_switch_lang:
                Intent l = new Intent(PersonalSettingActivity.this, LanguageActivity.class);
                startActivity(l);
                break;
            case R.id.personal_currency_rl:
                Intent toMc = new Intent(PersonalSettingActivity.this, CommonActivity.class);
                Bundle mcData = new Bundle();
                mcData.putSerializable("fmClazz", SltCurrencyFragment.class);
                toMc.putExtras(mcData);
                startActivity(toMc);
                break;
            case R.id.personal_setting_none_cache_rl:
                removeWebCache();
                break;
            case R.id.personal_setting_title_bar_back_iv:
                finish();
                break;
            case R.id.personal_help_rl:
                SceneHelper.routeWeb(this, SieConstant.HELP_URL);
                break;
            // The confirmation dialog appears only when logged in; otherwise a "not logged in"
            // toast is shown.
            case R.id.personal_setting_login_out_btn:
                if (SharedPref.getLoginState()) {
                    outAskDialog();
                }else {
                    toast(getString(R.string.un_login));
                }
                break;
        }
    }

    /**
     * Shows a centered, fading confirmation dialog that closes when touched outside. Cancel only
     * dismisses it. Confirm sends the logout request and dismisses the dialog at once, so the
     * response callbacks run after it is gone.
     */
    public void outAskDialog() {

        new XXDialog(this, R.layout.cmm_dialog_layout) {
            @Override
            public void convert(final Dialog dialog, DialogViewHolder holder) {
                holder.setText(R.id.cmm_dialog_title, getString(R.string.exit_title));
                holder.setText(R.id.cmm_dialog_msg, getString(R.string.exit_hint));
                // The account computed in initView fills the exit message; it is empty if the user
                // was not logged in when the screen opened.
                holder.setText(R.id.cmm_dialog_sub_msg, String.format(getString(R.string.exit_msg), account));

                holder.setOnClick(R.id.cancel_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });

                holder.setOnClick(R.id.confirm_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The logout request goes to the verified logout URL. The local cleanup
                        // below runs only after a response or a 502-type error.
                        OkHttpTool.get().url(UrlVerifyUtil.addVerify(SieConstant.USER_LOGOUT_URL)).build().asyncExecute(new MapCallback() {

                            @Override
                            public void onResponse(HashMap<String, Object> map) {
                                // The null check covers a response that arrives after onDestroy
                                // has cleared the field.
                                if (mweb != null) {
                                    mweb.loadUrl(SieConstant.USER_LOGOUT_URL);
                                    // The client is set after loadUrl starts. Redirects and links
                                    // are then loaded inside this same WebView rather than handed
                                    // to another app.
                                    mweb.setWebViewClient(new WebViewClient() {
                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                            view.loadUrl(url);
                                            return true;
                                        }
                                    });
                                }

                                // Removes the customer-service messages and empties the stored
                                // Udesk SDK token, so the next user starts a fresh session.
                                UdeskSDKManager.getInstance().deleteMsg();
                                PreferenceHelper.write(getApplicationContext(), UdeskConst.SharePreParams.Udesk_Sharepre_Name, "udesk_sdktoken", "");

                                SharedPref.outLogin();
                                SharedPref.storeIsBindCard(false);

                                toast(getString(R.string.exit_login));

                                // Asks the server to drop the push binding for this device's
                                // token. It runs independently, and only a 204 answer clears
                                // "deviceBinded".
                                userOutBind();

                                // Flags that are read elsewhere after returning to MainActivity: a
                                // reset marker, a zeroed voucher count and a cleared join date.
                                SharedPref.store("resetMA",true);
                                SharedPref.store("voucher_digit",0L);
                                SharedPref.store("uiDateJoined","");

                                Intent re = new Intent(PersonalSettingActivity.this, MainActivity.class);
                                startActivity(re);

                                // Finishes this screen after starting MainActivity, with no enter
                                // animation and a fade-out exit.
                                finishSilently();
                                overridePendingTransition(0, R.anim.fading_out);
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                // An error message containing "502" is treated as a completed
                                // logout. It runs the same cleanup as the success path, without
                                // loading the WebView or calling userOutBind. Other messages only
                                // show a toast with the error. A null message does nothing, and
                                // the user stays logged in.
                                String err = e.getMessage();

                                if (err != null) {
                                    if (err.contains("502")) {
                                        UdeskSDKManager.getInstance().deleteMsg();
                                        PreferenceHelper.write(getApplicationContext(), UdeskConst.SharePreParams.Udesk_Sharepre_Name, "udesk_sdktoken", "");

                                        SharedPref.outLogin();
                                        SharedPref.storeIsBindCard(false);

                                        toast(getString(R.string.exit_login));

                                        SharedPref.store("resetMA",true);
                                        SharedPref.store("voucher_digit",0L);
                                        SharedPref.store("uiDateJoined","");

                                        Intent re = new Intent(PersonalSettingActivity.this, MainActivity.class);
                                        startActivity(re);

                                        finishSilently();
                                        overridePendingTransition(0, R.anim.fading_out);

                                    } else {
                                        toast(getString(R.string.req_error) + e.getMessage());
                                    }
                                }
                            }
                        });

                        dialog.dismiss();
                    }
                });
            }
        }.setSize(PersonalSettingActivity.this, 0, 0)
                .placeWithFade(XXDialog.MID)
                .setCanceledOnTouchOutside(true).showDialog(PersonalSettingActivity.this);
    }


    /**
     * Returning false lets every URL load normally instead of being intercepted.
     */
    @Override
    public boolean interceptURL(WebView view, String url) {
        return false;
    }

    /**
     * Tears down the WebView in an order that depends on the SDK. From Lollipop it is detached
     * from its parent before being destroyed; on older versions it is destroyed first and then
     * detached. The field is then nulled for pending callbacks, and the EventBus subscription
     * ends.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mweb != null) {
            ViewGroup parent = (ViewGroup) mweb.getParent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (parent != null) {
                    parent.removeView(mweb);
                }
                mweb.removeAllViews();
                mweb.destroy();
            }else {
                mweb.removeAllViews();
                mweb.destroy();
                if (parent != null) {
                    parent.removeView(mweb);
                }
            }
        }
        mweb = null;

        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends DELETE to the bind URL. Only status 204 counts as success: it shows the push-disabled
     * toast and stores false. Any other code, or a request error, shows a failure toast and leaves
     * the stored flag and the switch as they are.
     */
    private void userUnbind() {

        OkHttpTool.delete().url(bindDeviceUrl).build().asyncExecute(new MapCallback() {
            @Override
            public void onError(Call call, Exception e) {
                PersonalSettingActivity.this.toast(getString(R.string.set_fail) + " | " + getString(R.string.req_error) + e.getMessage());
            }

            @Override
            public void onResponse(HashMap<String, Object> map) {

                // The status is read from the "code" entry of the MapCallback result map.
                int statusCode = (int) map.get("code");

                if (statusCode == 204) {
                    toast(getString(R.string.disable_push));
                    SharedPref.store("deviceBinded", false);

                    LogPrinter.d("bind取消绑定成功");

                }else {
                    PersonalSettingActivity.this.toast(getString(R.string.set_fail));
                }

                LogPrinter.d("解绑code = " + statusCode);
            }
        });
    }

    /**
     * Sends POST to the bind URL. Status 200 or 201 is treated as bound or re-bound and stores
     * true. Any other code shows a failure toast, and the switch stays on even though the stored
     * flag is unchanged.
     */
    private void userBind() {

        OkHttpTool.post().url(bindDeviceUrl).build().asyncExecute(new MapCallback() {
            @Override
            public void onError(Call call, Exception e) {
                PersonalSettingActivity.this.toast(getString(R.string.set_fail) + " | " + getString(R.string.req_error) + e.getMessage());
            }

            @Override
            public void onResponse(HashMap<String, Object> map) {

                int statusCode = (int) map.get("code");

                if (statusCode == 200 || statusCode == 201) {
                    toast(getString(R.string.enable_push));
                    SharedPref.store("deviceBinded", true);

                    LogPrinter.d("bind成功或者更新绑定成功");

                }else {
                    PersonalSettingActivity.this.toast(getString(R.string.set_fail));
                }
                LogPrinter.d("statusCode = " + statusCode);
            }
        });
    }

    /**
     * Builds the unbind URL from the current push token, not from bindDeviceUrl, and verifies it.
     * Request errors are ignored, and a status other than 204 is only logged.
     */
    private void userOutBind() {
        @SuppressLint("DefaultLocale")
        String outBindUrl = UrlVerifyUtil.addVerify(String.format(SieConstant.USER_OUT_PUSH, App.Companion.getSelf().getPhoneToken()));

        OkHttpTool.delete().url(outBindUrl).build().asyncExecute(new MapCallback() {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(HashMap<String, Object> map) {
                int statusCode = (int) map.get("code");

                if (statusCode == 204) {
                    SharedPref.store("deviceBinded", false);
                    LogPrinter.d("用户解绑成功");
                }
                LogPrinter.d("解绑code = " + statusCode);
            }
        });
    }


    /**
     * The label is set to "0 B" right after clearing rather than measured again, so it does not
     * reflect anything the WebView caches afterwards.
     */
    private void removeWebCache() {
        CleanUtil.newWebCache(PersonalSettingActivity.this);
        toast(getString(R.string.done));
        csTv.setText("0 B");
    }


}
