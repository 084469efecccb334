/*
 * Runs a phone-number login screen that also serves as a "set a new bound number" screen when the
 * launching intent sets isEditBindNo. The user types a local number, can pick a zone code through
 * UserSelectZoneActivity, and requests an SMS or voice code; the SMS path also starts a 60-second
 * countdown on the request button. Submitting calls loginPost, or rebindPost after a confirm
 * dialog, which send the zone-prefixed number with the code. A successful login writes the account
 * into SharedPref, returns RESULT_OK with isLogin, finishes, and posts "logged" on EventBus 150 ms
 * later. Facebook or WeChat login goes through UMShareAPI, and the returned token is exchanged
 * with the server before storeInfo completes the same steps. nameStr, isValid, pwdStr and
 * voicePhone are shared state: the text watcher, the click handlers and the post methods set and
 * read them.
 */
package com.android.mileslife.view.activity.ntv;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.model.entity.Zone;
import com.android.mileslife.view.activity.SceneHelper;
import com.android.mileslife.view.activity.dor.AppActivity;
import com.android.mileslife.view.widget.ClearEditText;
import com.android.mileslife.view.widget.dialog.DialogViewHolder;
import com.android.mileslife.view.widget.dialog.XXDialog;
import com.android.mileslife.xutil.Check;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.MilesHandler;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UnifyApp;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.cache.DBManager;
import com.android.mileslife.xutil.constant.S;
import com.android.mileslife.xutil.constant.SieConstant;
import com.facebook.appevents.AppEventsLogger;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.MapCallback;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;
import com.dortalin.lorvador.droid.base.core.util.KeyBoardUtil;
import com.dortalin.lorvador.droid.base.core.util.NetUtil;
import com.dortalin.lorvador.droid.base.core.util.StatusBarUtil;
import com.dortalin.lorvador.droid.base.core.util.TransitionUtil;
import com.dortalin.lorvador.droid.base.core.util.ValidationUti;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心 之 登陆
 */
public class UserLoginActivity extends AppActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance of this screen. It is created in onCreate,
     * recreated on demand in thirdPartyLogin and in the auth callback, and set to null in
     * onDestroy.
     */
    private static UMShareAPI mShareAPI;
    private ClearEditText unameEt;          // 用户名编辑框
    private ClearEditText upasswordEt;      // 密码编辑框
    private TextView smsTv;                 // 获取验证码按钮
    private TextView zCodeTv;               // 手机号 的国家区域 的 单位 等，如中国大陆 +86-
    private TextView zNationTv;             // 手机号 的国家区域 的 具体 国家，如中国大陆

    /**
     * Holds the local number without the zone prefix. It is filled from the saved phone, then from
     * the yrName extra, and after that by afterTextChanged on every edit; the post methods add
     * zCodeTv's text in front of it.
     */
    private String nameStr;                 // 用户名字符串
    /**
     * Holds the verification code typed into upasswordEt. It is read just before each login or
     * rebind post and sent as the "code" parameter.
     */
    private String pwdStr;                  // 密码字符串
    private WebView webView;
    /**
     * Set by gainSmsCode to match the last code request. When it is true, loginPost and rebindPost
     * send nameStr alone instead of "zone-number", because voice codes are requested with the
     * unprefixed number.
     */
    private boolean voicePhone;             // 是语音电话？

    /**
     * True while the number field holds text. The watcher keeps it current, and onCreate sets it
     * once after prefilling the field.
     */
    private boolean isValid;
    /**
     * Read once from the intent in onCreate. When true, submitting goes through callAskReset and
     * rebindPost instead of loginPost, and the third-party login controls are hidden.
     */
    private boolean isEditBindNo;
    /**
     * Request code for the zone picker; onActivityResult reads the picked zone and nation only for
     * this code.
     */
    public static final int REQ_CODE_ZONE = 0x158;
    private String fbNick = "";
    private String wxNick;
    /**
     * Only the most recent timer is kept. Each SMS request replaces this reference, and onDestroy
     * cancels the timer it holds.
     */
    private DecreaseCount decreaseCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.whiteStatusBar(this);
        setContentView(R.layout.user_login_activity);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // This WebView is created in code and never attached to a view in this class. It loads the
        // balance page with the verify parameters before any login, and loads it again after
        // cookies are synced on a successful login.
        this.webView = new WebView(this);
        this.webView.loadUrl(UrlVerifyUtil.addVerify(SieConstant.PERSONAL_NEW_BALANCE_URL));
        WebSettings webSettings = webView.getSettings();
        webSettings.setUserAgentString(S.appUA);
        webSettings.setAllowFileAccess(true);
        // When the device is online the page loads normally. When it is offline, cached content is
        // used first and the network only if nothing is cached.
        if (NetUtil.isConnected(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // The app cache lives in a "cache-hy" folder under the app's private "webview" directory.
        String dirPath = getApplicationContext().getDir("webview", 0).getPath() + File.separator
                + "cache-hy";
        webSettings.setAppCachePath(dirPath);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Every navigation is loaded back into this same WebView, and returning true stops the
        // system from handling the URL elsewhere.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        unameEt = findViewById(R.id.user_phone_number_login_edit_text);
        // Turns off autofill for the number field on API 26 and above, where this setting exists.
        if (Build.VERSION.SDK_INT >= 26) {
            unameEt.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }
        upasswordEt = findViewById(R.id.user_sms_code_login_edit_text);

        // The keyboard's GO action on the code field runs the same checks and branches as the
        // user_click_login_tv case in onClick.
        upasswordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    //如果 已选择手机号和区域 或者 已输入手机号
                    boolean isTyped = false;
                    // isTyped is only worked out when isValid is false. It lets a non-empty field
                    // count as a valid number even if the watcher has not yet marked it valid.
                    if (!isValid) {
                        Editable editable = unameEt.getText();
                        if (editable != null && !TextUtils.isEmpty(editable.toString())) {
                            isTyped = true;
                        }
                    }

                    KeyBoardUtil.closeKeyboard(UserLoginActivity.this);
                    // In rebind mode the confirm dialog runs its own empty and validity checks
                    // before it calls rebindPost.
                    if (isEditBindNo) {
                        callAskReset();
                    } else {
                        pwdStr = upasswordEt.getText().toString();
                        if (pwdStr.equals("") || nameStr.equals("")) {
                            toast(getString(R.string.verify_login_unempty));
                        } else {
                            if (isValid || isTyped) {
                                loginPost();
                            } else {
                                toast(getString(R.string.number_error));
                            }
                        }
                    }
                }
                // Returning false leaves the editor action unconsumed, so the default IME handling
                // still runs after this code.
                return false;
            }
        });

        ImageView thirdPartyIv = findViewById(R.id.user_third_party_login_iv);
        RelativeLayout areaSwitchRl = findViewById(R.id.user_area_switch_rl);
        ImageView cancelIv = findViewById(R.id.login_title_bar_cancel_iv);
        TextView phoneTitleTv = findViewById(R.id.user_phone_title_tv);
        TextView clickLoginTv = findViewById(R.id.user_click_login_tv);
        smsTv = findViewById(R.id.user_gain_sms_code_login_tv);
        zCodeTv = findViewById(R.id.user_phone_zone_code_tv);
        zNationTv = findViewById(R.id.user_phone_zone_nation_tv);
        TextView modifyTv = findViewById(R.id.user_modify_tv);
        TextView argClickTv = findViewById(R.id.user_arg_click_tv);
        TextView psmsClickTv = findViewById(R.id.user_psms_click_tv);

        isEditBindNo = getIntent().getBooleanExtra("isEditBindNo", false);
        View otherLineLl = findViewById(R.id.use_other_line_ll);
        // In rebind mode the title, button and hint texts are relabelled, and the agreement text
        // is emptied and made unclickable.
        if (isEditBindNo) {
            phoneTitleTv.setText(R.string.set_new_numb);
            clickLoginTv.setText(R.string.submit);
            modifyTv.setText(R.string.after_modify_numb);
            argClickTv.setText("");
            argClickTv.setClickable(false);
        }
        if (isEditBindNo) {
            thirdPartyIv.setVisibility(View.INVISIBLE);
            otherLineLl.setVisibility(View.INVISIBLE);
        } else {
            otherLineLl.setVisibility(View.VISIBLE);
            thirdPartyIv.setVisibility(View.VISIBLE);
            // The third-party icon follows the same Check.isPlayAppID() test that thirdPartyLogin
            // uses, so the icon matches the platform that gets launched.
            if (Check.isPlayAppID()) {
                thirdPartyIv.setImageResource(R.drawable.fb_login_icon);
            } else {
                thirdPartyIv.setImageResource(R.drawable.wx_login_icon);
            }
        }
        // The request button starts out selected. The watcher clears the selection once a number
        // is typed and sets it again when the field is cleared.
        smsTv.setSelected(true);

        smsTv.setOnClickListener(this);
        zCodeTv.setOnClickListener(this);
        // For app languages starting with "en", the default zone is +65 with the Singapore label.
        // autoCountryCode runs later and can overwrite both.
        if (S.appLang.startsWith("en")) {
            zCodeTv.setText("+65");
            zNationTv.setText(R.string.nation_def_sgp);
        }
        cancelIv.setOnClickListener(this);
        areaSwitchRl.setOnClickListener(this);
        thirdPartyIv.setOnClickListener(this);
        argClickTv.setOnClickListener(this);
        clickLoginTv.setOnClickListener(this);
        psmsClickTv.setOnClickListener(this);

        // The watcher is attached before setText, so prefilling the field already runs
        // afterTextChanged and updates nameStr and isValid.
        phoneNumAddSpace(unameEt);
        String phone = SharedPref.getUserPhone();
        // 去掉区号前缀
        if (phone.contains("-")) {
            // The saved phone is stored as "zone-number". Keeping only what follows the first dash
            // turns "+65-12345678" into "12345678".
            phone = phone.substring(phone.indexOf("-") + 1);
        }
        nameStr = phone;
        unameEt.setText(phone);
        unameEt.requestFocus();
        String yrName = getIntent().getStringExtra("yrName");
        // A yrName extra replaces the prefilled number and also starts a device push binding
        // request.
        if (yrName != null) {
            nameStr = yrName;
            unameEt.setText(yrName);
            unameEt.requestFocus();
            userBind();
        }
        // Sets isValid from the prefilled text. Like the watcher, it only checks that the field is
        // not empty.
        if (unameEt.getText().length() > 0) {
            isValid = true;
        }
        mShareAPI = UMShareAPI.get(this);
        // Runs last, so a nation matched from the stored "bdNation" value overrides both the
        // layout default and the +65 English default.
        autoCountryCode();
    }

    /**
     * Shown by gainSmsCode when a request fails with a certificate path validation error. Both
     * buttons only dismiss the dialog, and the error toast is still shown after it.
     */
    private void showSslErr() {
        new XXDialog(this, R.layout.cmm_dialog_layout) {
            @Override
            public void convert(Dialog dialog, DialogViewHolder holder) {
                holder.setText(R.id.cmm_dialog_title, getString(R.string.ssl_err));
                holder.setText(R.id.cmm_dialog_msg, getString(R.string.ssl_err_detail));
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
        }.setSize(getApplicationContext(), 0, 0).placeWithFade(XXDialog.MID).showDialog(this);
    }

    /**
     * Fills the zone code and nation label from the stored "bdNation" name by searching the
     * bundled zone database. It does nothing when that name is empty, and it leaves the current
     * texts unchanged when no entry matches.
     */
    private void autoCountryCode() {
        DBManager dbManager = new DBManager(this);
        String nationStr = SharedPref.getString("bdNation", "");
        if (TextUtils.isEmpty(nationStr)) {
            return;
        }
        if (Check.isPlayAppID() && !nationStr.endsWith("中国")) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            Calendar calEnd = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            try {
                calEnd.setTime(df.parse("2017-08-20 23:59:59"));
                cal.before(calEnd);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        LogPrinter.d("pre nationStr for login = " + nationStr);
        // The database file is copied before any query, so getNations reads from the copied file.
        dbManager.copyDBFile();
        List<Zone> nations = dbManager.getNations();
        // isEn tells which language the stored name is in, and en2zh tells whether the database's
        // primary name column is English, judged from the first row only. Together they pick the
        // column in the same language as the stored name. For example, an English stored name with
        // Chinese primary names is compared against getSecName.
        boolean isEn = ValidationUti.isEnglish(nationStr);
        boolean en2zh = nations.size() > 0 && ValidationUti.isEnglish(nations.get(0).getName());
        for (int c = 0; c < nations.size(); c++) {
            String dbNationStr;
            if (isEn) {
                if (en2zh) {
                    dbNationStr = nations.get(c).getName();
                } else {
                    dbNationStr = nations.get(c).getSecName();
                }
            } else {
                if (en2zh) {
                    dbNationStr = nations.get(c).getSecName();
                } else {
                    dbNationStr = nations.get(c).getName();
                }
            }
            // This is a substring match, and the first matching row in database order wins. The
            // label is always set from getName, whichever column matched.
            if (dbNationStr != null && dbNationStr.contains(nationStr)) {
                zCodeTv.setText(nations.get(c).getZone_code());
                zNationTv.setText(nations.get(c).getName());
                LogPrinter.d("auto nationStr for login = " + nationStr);
                break;
            }
        }
    }

    /**
     * Registers this device's push token and city with the server. Play builds add
     * "&release=firebase" to the URL. It is called from onCreate when yrName is given and after a
     * successful SMS login; the third-party paths do not call it.
     */
    private void userBind() {
        String releaseSuffix = Check.isPlayAppID() ? "&release=firebase" : "";
        String bind_push_url = String.format(SieConstant.USER_PUSH_BIND,
                App.Companion.getSelf().getPhoneToken(), App.cityName.getCityVal()) + releaseSuffix;
        bind_push_url = UrlVerifyUtil.addVerify(bind_push_url);
        OkHttpTool.post().url(bind_push_url).build().asyncExecute(new MapCallback() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @SuppressWarnings("ConstantConditions")
            @Override
            public void onResponse(HashMap<String, Object> response) {
                // Expects "code" to be an Integer in the map, because the cast unboxes it
                // directly. Both 200 and 201 count as success and set deviceBinded.
                int code = (int) response.get("code");
                LogPrinter.d("绑定设备code = " + code);
                if (code == 200 || code == 201) {
                    SharedPref.store("deviceBinded", true);
                    LogPrinter.d("bind成功或者更新绑定成功..");
                }
            }
        });
    }

    /**
     * Confirm dialog used only in rebind mode. Confirm repeats the empty-field and number-validity
     * checks from the login path, calls rebindPost when they pass, and dismisses the dialog
     * whatever the outcome.
     */
    private void callAskReset() {
        new XXDialog(this, R.layout.cmm_dialog_layout) {
            @Override
            public void convert(Dialog dialog, DialogViewHolder holder) {
                holder.setText(R.id.cmm_dialog_title, getString(R.string.xxd_title_notice));
                holder.setViewGone(R.id.cmm_dialog_sub_msg);
                holder.setText(R.id.cmm_dialog_msg, getString(R.string.rebind_title));
                holder.setOnClick(R.id.cancel_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                holder.setOnClick(R.id.confirm_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pwdStr = upasswordEt.getText().toString();
                        if (pwdStr.equals("") || nameStr.equals("")) {
                            toast(getString(R.string.verify_login_unempty));
                        } else {
                            //如果 已选择手机号和区域 或者 已输入手机号
                            boolean isTyped = false;
                            if (!isValid) {
                                Editable editable = unameEt.getText();
                                if (editable != null && !TextUtils.isEmpty(editable.toString())) {
                                    isTyped = true;
                                }
                            }
                            if (isValid || isTyped) {
                                rebindPost();
                            } else {
                                toast(getString(R.string.number_error));
                            }
                        }
                        dialog.dismiss();
                    }
                });
            }
        }.setSize(this, 0, 0).placeWithFade(XXDialog.MID).showDialog(this);
    }

    /**
     * Drives third-party login in two stages. thirdPartyLogin asks for platform info with this
     * listener, and its onComplete asks again with an inner listener whose infoMap is routed to
     * the WeChat or Facebook exchange. Errors and cancels from the outer stage show a toast; the
     * inner stage ignores them.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @SuppressWarnings("Deprecation")
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // mShareAPI is static and onDestroy sets it to null, so it may need to be recreated
            // before the second request.
            if (mShareAPI == null) {
                mShareAPI = UMShareAPI.get(UserLoginActivity.this);
            }
            mShareAPI.getPlatformInfo(UserLoginActivity.this, platform, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {

                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> infoMap) {
                    if (infoMap != null) {
                        LogPrinter.d("infoMap = " + infoMap.toString());
                        // Only WEIXIN goes to the WeChat exchange; any other platform is treated
                        // as Facebook.
                        if (platform == SHARE_MEDIA.WEIXIN) {
                            WxLoginWithUidAndToken(infoMap);
                        } else {
                            FbLoginWithToken(infoMap);
                        }
                    } else {
                        toast(getString(R.string.unget_tp_info));
                    }
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {

                }
            });
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            String what = "";
            if (platform == SHARE_MEDIA.FACEBOOK) {
                what = "FaceBook ";
            } else if (platform == SHARE_MEDIA.WEIXIN) {
                what = "微信";
            }
            // t.getMessage() may be null, and string concatenation then appends the text "null".
            toast(what + getString(R.string.tp_oauth_error) + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            String what = "";
            if (platform == SHARE_MEDIA.FACEBOOK) {
                what = "FaceBook ";
            } else if (platform == SHARE_MEDIA.WEIXIN) {
                what = "微信";
            }
            toast(what + getString(R.string.tp_oauth_cancel));
        }
    };

    /**
     * Check.isPlayAppID() picks Facebook, otherwise WeChat; results come back through
     * umAuthListener.
     */
    private void thirdPartyLogin() {
        if (mShareAPI == null) {
            mShareAPI = UMShareAPI.get(this);
        }
        if (Check.isPlayAppID()) {
            mShareAPI.getPlatformInfo(this, SHARE_MEDIA.FACEBOOK, umAuthListener);
        } else {
            mShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener);
        }
    }

    private void rebindPost() {
        // Builds "zone-number", for example "+86" and "12345678" give "+86-12345678". After a
        // voice-code request only the bare number is sent.
        String realPhoneStr = zCodeTv.getText().toString() + "-" + nameStr;
        if (voicePhone) {
            realPhoneStr = nameStr;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", realPhoneStr);
        params.put("code", pwdStr);
        OkHttpTool.postForm().params(params).url(SieConstant.USER_REBIND_URL).build().asyncExecute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                toast(getString(R.string.req_error) + e.getMessage());
            }

            @Override
            public void onResponse(String body) {
                LogPrinter.d("post rebind = " + body);
                try {
                    JSONObject json = new JSONObject(body);
                    boolean result = json.optBoolean("result");
                    // On success the new number is saved without its zone prefix, and the returned
                    // valid_date is stored under "rebindPN" before the screen closes. A failure
                    // shows the server's "msg". A body that does not parse is only printed.
                    if (result) {
                        toast(getString(R.string.number_bind_success));
                        JSONObject data = json.optJSONObject("data");
                        SharedPref.storeUserPhone(nameStr);
                        SharedPref.store("rebindPN", data.optString("valid_date"));
                        finish();
                    } else {
                        toast(getString(R.string.number_bind_fail) + json.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Countdown shown on the code request button. The constructor disables the button right away,
     * so repeat taps are blocked until onFinish turns it back on with the "get again" label.
     */
    class DecreaseCount extends CountDownTimer {

        DecreaseCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            smsTv.setSelected(true);
            smsTv.setEnabled(false);
        }

        @Override
        public void onFinish() {
            smsTv.setText(getString(R.string.reget_code));
            smsTv.setSelected(false);
            smsTv.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59,400 ms left is shown as "59s".
            smsTv.setText((millisUntilFinished / 1000) + "s");
        }
    }

    /**
     * Runs for 60 s with 1 s ticks. onClick starts it right after the SMS request is sent, before
     * the request's outcome is known.
     */
    private void countDownThread() {
        decreaseCount = new DecreaseCount(60000, 1000);
        decreaseCount.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onTick and onFinish from touching smsTv after the screen is
        // destroyed. The static share API reference is cleared as well.
        if (decreaseCount != null) {
            decreaseCount.cancel();
        }
        mShareAPI = null;
    }

    /**
     * Posts a code login with username "zone-number", or the bare number after a voice request,
     * plus login_type "2" and the code. Only HTTP 200 is handled. The Auth-Response header "0"
     * means failure and "1" means success; any other value does nothing.
     */
    private void loginPost() {
        String realPhoneStr = zCodeTv.getText().toString() + "-" + nameStr;
        if (voicePhone) {
            realPhoneStr = nameStr;
        }
        LogPrinter.d("post realPhoneStr = " + realPhoneStr);
        Map<String, String> params = new HashMap<>();
        params.put("username", realPhoneStr);
        params.put("login_type", "2");
        params.put("code", pwdStr);
        //noinspection ConstantConditions
        OkHttpTool.postForm().params(params).url(SieConstant.USER_LOGIN_URL).build().asyncExecute(new MapCallback() {

            @Override
            public void onError(Call call, Exception e) {
                // Errors whose message is HTML are only logged; every other error is also shown in
                // a toast.
                if (!Check.isHtml(e.getMessage())) {
                    toast(getString(R.string.req_error) + e.getMessage());
                }
                LogPrinter.d("err = " + e.getMessage());
            }

            @Override
            public void onResponse(HashMap<String, Object> response) {
                LogPrinter.d("res = " + response.toString());
                if (200 == ((int) response.get("code"))) {
                    //noinspection ConstantConditions
                    Headers headers = (Headers) response.get("headers");
                    String authResponse = headers.get("Auth-Response");
                    if ("0".equals(authResponse)) {
                        toast(getString(R.string.login_fail));
                    } else if ("1".equals(authResponse)) {
                        toast(getString(R.string.login_pass));
                        String body = (String) response.get("body");
                        // getString and getInt throw on a missing key. The catch then reports the
                        // exception after any SharedPref writes already made, and no result is
                        // set, so the screen stays open.
                        try {
                            JSONObject json = new JSONObject(body);
                            String apikey = json.getString("apikey");
                            String username = json.getString("username");
                            String phone = json.getString("phone");
                            SharedPref.store("rebindPN", json.optString("valid_date"));
                            if (apikey != null) {
                                SharedPref.storeLoginState(true);
                                SharedPref.storeApiKey(apikey);
                                SharedPref.storeUserName(username);
                                SharedPref.storeUserPhone(phone);
                                String nName = json.optString("nickname");
                                String email = json.optString("email");
                                SharedPref.storeUserEmail(email);
                                // An SMS login is stored as login type 11, while storeInfo stores
                                // third-party logins as 1.
                                SharedPref.storeLoginType(11);

                                SharedPref.store("uNick", nName);

                                SharedPref.store("uiCdGrade", json.getInt("level"));
                                SharedPref.store("uiCdNo", json.getString("number"));
                                SharedPref.store("uiInviteCode", json.getString("invite_code"));
                                SharedPref.store("uiDateJoined", json.getString("date_joined"));
                                SharedPref.store("refer_company", json.optString("refer_company"));

                                // Cookies are synced for the balance URL before the WebView
                                // reloads it, so that load carries the new session.
                                UnifyApp.syncNativeCookies(UserLoginActivity.this, SieConstant.PERSONAL_NEW_BALANCE_URL);
                                webView.loadUrl(UrlVerifyUtil.addVerify(SieConstant.PERSONAL_NEW_BALANCE_URL));
                                userBind();

                                Intent intent = new Intent();
                                intent.putExtra("isLogin", true);
                                setResult(RESULT_OK, intent);

                                // Profile setup opens only when no card is bound and the nickname
                                // or email is empty or the literal "null". optString returns
                                // "null" for a JSON null value.
                                if (!SharedPref.getHadBindCard()) {
                                    if (TextUtils.isEmpty(nName) || nName.equals("null")
                                            || TextUtils.isEmpty(email) || email.equals("null")) {
                                        ProfileInitActivity.navigateProfileInit(UserLoginActivity.this, new Intent());
                                    }
                                }

                                // finish() runs before the event is posted, and the 150 ms delay
                                // sends "logged" after this screen has started closing.
                                finish();
                                MilesHandler milesHandler = new MilesHandler();
                                milesHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                         EventBus.getDefault().post("logged");
                                    }
                                }, 150);
                            }
                        } catch (JSONException e) {
                            App.Companion.getSelf().reportException(this, e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shared last step for Facebook and WeChat logins. Cookies are synced and the balance page
     * reloaded first. With no usable phone, it opens BindPhoneActivity with the username and API
     * key and does not store a login state. Otherwise it stores the account like loginPost, but
     * with login type 1 and wxInfoUrl saved as "wx_in_url". Both branches then return isLogin,
     * finish, and post "logged".
     */
    @SuppressWarnings("SameParameterValue")
    private void storeInfo(JSONObject json, String phone, String apikey, String username, String wxInfoUrl)
            throws JSONException {
        SharedPref.store("rebindPN", json.optString("valid_date"));
        UnifyApp.syncNativeCookies(UserLoginActivity.this, SieConstant.PERSONAL_NEW_BALANCE_URL);
        webView.loadUrl(UrlVerifyUtil.addVerify(SieConstant.PERSONAL_NEW_BALANCE_URL));
        String nName;
        // A phone counts as missing when it is null, empty, or the text "null" or "NULL".
        if (phone == null || phone.equals("null") || phone.equals("NULL") || phone.length() <= 0) {
            toast(getString(R.string.tp_fir_oauth));
            Intent intent = new Intent(UserLoginActivity.this, BindPhoneActivity.class);
            intent.putExtra("username", username);
            intent.putExtra("api_key", apikey);
            startActivity(intent);
        } else {
            toast(getString(R.string.login_pass));
            SharedPref.storeLoginState(true);
            SharedPref.storeApiKey(apikey);
            SharedPref.storeUserName(username);
            SharedPref.storeUserPhone(phone);
            SharedPref.storeLoginType(1);

            nName = json.optString("nickname");
            String email = json.optString("email");
            SharedPref.storeUserEmail(email);
            SharedPref.store("uNick", nName);
            SharedPref.store("wx_in_url", wxInfoUrl);
            // As in loginPost, a missing level, number, invite_code or date_joined throws
            // JSONException out to the caller's catch, after the earlier writes.
            SharedPref.store("uiCdGrade", json.getInt("level"));
            SharedPref.store("uiCdNo", json.getString("number"));
            SharedPref.store("uiInviteCode", json.getString("invite_code"));
            SharedPref.store("uiDateJoined", json.getString("date_joined"));
            SharedPref.store("refer_company", json.optString("refer_company"));

            if (!SharedPref.getHadBindCard()) {
                if (TextUtils.isEmpty(nName) || nName.equals("null") || TextUtils.isEmpty(email) || email.equals("null")) {
                    ProfileInitActivity.navigateProfileInit(UserLoginActivity.this, new Intent());
                }
            }

        }
        // Runs on both branches, so the caller gets isLogin true even when the user was sent on to
        // bind a phone first.
        Intent intent = new Intent();
        intent.putExtra("isLogin", true);
        setResult(RESULT_OK, intent);
        finish();
        MilesHandler milesHandler = new MilesHandler();
        milesHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post("logged");
            }
        }, 150);
    }

    /**
     * Exchanges the Facebook access token for a server login. A missing token only shows a retry
     * toast. info.get("uid") + "" sends the text "null" when there is no uid.
     */
    private void FbLoginWithToken(Map<String, String> info) {
        String apiKey = info.get("accessToken");
        fbNick = info.get("name");
        if (apiKey == null) {
            toast(getString(R.string.fb_login_retry));
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("source", "facebook");
            params.put("access_token", apiKey);
            params.put("uid", info.get("uid") + "");

            OkHttpTool.postForm().params(params).url(SieConstant.USER_FB_LOGIN_URL).build().asyncExecute(new StringCallback() {

                @Override
                public void onError(Call call, Exception e) {
                    toast(getString(R.string.req_error) + e.getMessage());
                }

                @Override
                public void onResponse(String body) {
                    LogPrinter.d("fb res body = " + body);
                    Bundle bundle = new Bundle();
                    bundle.putString("fb_description", "由Facebook授权登录");
                    try {
                        JSONObject json = new JSONObject(body);
                        // fb_success is 1 whenever the server reports success, even if no apikey
                        // comes back and storeInfo is skipped. Parse failures and unsuccessful
                        // replies log 0.
                        boolean success = json.optBoolean("success");
                        if (success) {
                            String apikey = json.optString("apikey");
                            if (apikey.length() > 0) {
                                String phone = json.getString("phone");
                                String username = json.getString("username");
                                SharedPref.storeTpNick(fbNick);
                                storeInfo(json, phone, apikey, username, SieConstant.USER_FB_LOGIN_URL);
                            }
                            bundle.putInt("fb_success", 1);
                        } else {
                            toast(getString(R.string.fb_login_fail) + json.optString("error"));
                            bundle.putInt("fb_success", 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        bundle.putInt("fb_success", 0);
                    }
                    // The analytics event is logged for every parsed or unparsed response, but not
                    // when the request itself fails.
                    AppEventsLogger.newLogger(getApplicationContext()).logEvent("fb_login_action", bundle);
                }
            });
        }
    }

    /**
     * Exchanges WeChat credentials for a server login. The id used is unionid, or uid if that is
     * empty, or openid if that is empty too. Nothing is sent when that id or the access token is
     * null.
     */
    private void WxLoginWithUidAndToken(Map<String, String> infoMap) {
        wxNick = infoMap.get("name");
        String apiKey = infoMap.get("accessToken");
        String wxe = infoMap.get("unionid");
        if (TextUtils.isEmpty(wxe)) {
            wxe = infoMap.get("uid");
        }
        if (TextUtils.isEmpty(wxe)) {
            wxe = infoMap.get("openid");
        }
        if (wxe == null || apiKey == null) {
            toast(getString(R.string.wx_login_retry));
        } else {
            //noinspection ConstantConditions
            String url = String.format(SieConstant.USER_WX_LOGIN_URL, wxe, apiKey);
            // The full request URL is kept so storeInfo can save it as "wx_in_url".
            final String oriInUrl = url; //用于供保存
            OkHttpTool.get().url(oriInUrl).build().asyncExecute(new MapCallback() {

                @Override
                public void onError(Call call, Exception e) {
                    toast(getString(R.string.req_error) + e.getMessage());
                }

                @Override
                public void onResponse(HashMap<String, Object> response) {
                    LogPrinter.d("wx res = " + response.toString());
                    //noinspection ConstantConditions
                    Headers headers = (Headers) response.get("headers");
                    String body = (String) response.get("body");
                    LogPrinter.d("wx auth body = " + body);
                    // Success requires the Auth-Response header "1" and an API-Key header. The key
                    // from the header, not from the body, is passed to storeInfo. A "0" shows the
                    // server's Msg header; any other case does nothing.
                    if (headers != null) {
                        String authResponse = headers.get("Auth-Response");
                        if (authResponse != null && authResponse.equals("1")) {
                            String apikey = headers.get("API-Key");
                            if (apikey != null) {
                                try {
                                    JSONObject json = new JSONObject(body);
                                    String phone = json.getString("phone");
                                    String username = json.getString("username");
                                    SharedPref.storeTpNick(wxNick);
                                    storeInfo(json, phone, apikey, username, oriInUrl);
                                } catch (JSONException e) {
                                    App.Companion.getSelf().reportException(this, e);
                                }
                            }
                        } else if (authResponse != null && authResponse.equals("0")) {
                            toast(getString(R.string.wx_login_fail) + headers.get("Msg"));
                        }
                    }
                }
            });
        }

    }

    /**
     * Keeps nameStr and isValid in step with the number field. The watcher reads unameEt directly,
     * not the editText argument, so it only fits unameEt.
     */
    public void phoneNumAddSpace(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field resets isValid and selects the request button again.
                // afterTextChanged then sets isValid to false once more for the empty text.
                if (s.toString().length() < 1) {
                    isValid = false;
                    smsTv.setSelected(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so nameStr always holds the field's current text, with no
                // zone prefix.
                nameStr = unameEt.getText().toString();
                if (s.length() > 0) {
                    isValid = true;
                    smsTv.setSelected(false);
                } else {
                    isValid = false;
                }
            }
        });
    }

    /**
     * Requests a login code by SMS or by voice. voicePhone is set before the request goes out, so
     * later posts format the number to match the request type. The SMS caller passes
     * "zone-number", and the voice caller passes the bare number.
     */
    private void gainSmsCode(String phone, final boolean isVoice) {
        String loginCodeUrl;
        if (isVoice) {
            loginCodeUrl = SieConstant.voiceCodeApi(phone, "login");
            voicePhone = true;
        } else {
            loginCodeUrl = SieConstant.smsCodeApi(phone, "login");
            voicePhone = false;
        }
        LogPrinter.d("login action = " + loginCodeUrl);
        OkHttpTool.get().url(loginCodeUrl).build().asyncExecute(new MapCallback() {

            @Override
            public void onError(Call call, Exception e) {
                String err = e.getMessage();
                // A certificate path validation failure also opens the SSL dialog. The error toast
                // is shown in every case.
                if (err != null && err.contains("java.security.cert.CertPathValidatorException")) {
                    showSslErr();
                }
                toast(getString(R.string.req_error) + err);
            }

            @Override
            public void onResponse(HashMap<String, Object> response) {
                //noinspection ConstantConditions
                String body = (String) response.get("body");
                // If the body does not parse, sent stays false and error stays null, so a non-null
                // body that is not JSON is shown as a failure ending in "null". A null body shows
                // no toast.
                String error = null;
                boolean sent = false;
                try {
                    JSONObject json = new JSONObject(body);
                    sent = json.isNull("error");
                    error = json.optString("error");
                } catch (JSONException e) {
                    App.Companion.getSelf().reportException(this, e);
                }
                // A success response holds a missing or null error. Any other body is shown as a
                // failure with its error.
                if (body != null && !sent) {
                    toast(getString(R.string.code_get_fail) + error);
                } else if (body != null) {
                    if (isVoice) {
                        toast(getString(R.string.ans_voive));
                    } else {
                        toast(getString(R.string.view_sms_code));
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful zone-picker result updates the labels, and each label changes only
        // when its extra is present.
        if (resultCode == RESULT_OK && requestCode == REQ_CODE_ZONE) {
            String zoneStr = data.getStringExtra("picked_zone");
            String nationStr = data.getStringExtra("picked_nation");
            if (zoneStr != null) {
                zCodeTv.setText(zoneStr);
            }
            if (nationStr != null) {
                zNationTv.setText(nationStr);
            }
        }
        // Every result is also passed to UMShareAPI so third-party auth can complete. Exceptions
        // from it are printed and ignored, and the base class still runs.
        try {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {
        // isTyped is worked out before the switch, but only the code-request, submit and voice
        // cases read it.
        boolean isTyped = false;
        if (!isValid) {
            Editable editable = unameEt.getText();
            if (editable != null && !TextUtils.isEmpty(editable.toString())) {
                isTyped = true;
            }
        }
        switch (v.getId()) {
            case R.id.login_title_bar_cancel_iv:
                finish();
                break;
            case R.id.user_area_switch_rl:
            case R.id.user_phone_zone_code_tv:
                Intent areaIntent = new Intent(this, UserSelectZoneActivity.class);
                startActivityForResult(areaIntent, REQ_CODE_ZONE);
                break;
            case R.id.user_third_party_login_iv:
                thirdPartyLogin();
                break;
            // Requests an SMS code for "zone-number", moves focus to the code field, and starts
            // the countdown. An empty number only shows the number error.
            case R.id.user_gain_sms_code_login_tv:
                //如果 已选择手机号和区域 或者 已输入手机号
                if (isValid || isTyped) {
                    upasswordEt.requestFocus();
                    String choosedPhone = zCodeTv.getText().toString() + "-" + nameStr;
                    gainSmsCode(choosedPhone, false);
                    countDownThread();
                } else {
                    toast(getString(R.string.number_error));
                }
                break;
            case R.id.user_click_login_tv:
                KeyBoardUtil.closeKeyboard(this);
                if (isEditBindNo) {
                    callAskReset();
                } else {
                    pwdStr = upasswordEt.getText().toString();
                    if (pwdStr.equals("") || nameStr.equals("")) {
                        toast(getString(R.string.verify_login_unempty));
                    } else {
                        if (isValid || isTyped) {
                            loginPost();
                        } else {
                            toast(getString(R.string.number_error));
                        }
                    }
                }
                break;
            case R.id.user_arg_click_tv:
                SceneHelper.routeWeb(this, SieConstant.APP_SETTING_AGREEMENT);
                break;
            case R.id.user_psms_click_tv:
                // Voice codes are offered only when the zone text is exactly "+86". Confirming
                // sends the bare number with isVoice true and does not start the countdown.
                if (zCodeTv.getText().toString().equals("+86")) {
                    if (isValid || isTyped) {
                        new XXDialog(this, R.layout.cmm_dialog_layout) {
                            @Override
                            public void convert(Dialog dialog, DialogViewHolder holder) {
                                holder.setText(R.id.cmm_dialog_title, getString(R.string.xxd_title_notice));
                                holder.setViewGone(R.id.cmm_dialog_sub_msg);
                                holder.setText(R.id.cmm_dialog_msg, R.string.voice_msg);
                                holder.setOnClick(R.id.cancel_btn, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                holder.setOnClick(R.id.confirm_btn, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        gainSmsCode(nameStr, true);
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }.setSize(this, 0, 0).placeWithFade(XXDialog.MID).showDialog(this);
                    } else {
                        toast(getString(R.string.number_error));
                    }
                } else {
                    toast(getString(R.string.cant_voice));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every close, including those from network callbacks, plays the slide-to-bottom exit
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_from_top, R.anim.slide_to_bottom);
    }

    /**
     * The forward transition runs only for intents with an explicit component, such as the zone
     * picker launched from onClick.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        if (intent != null && intent.getComponent() != null) {
            TransitionUtil.next(this);
        }
    }
}
