/*
 * Native screen that binds a phone number to an account: the user picks a country code, requests
 * an SMS code, enters it and submits. The zone text, phone text and code form a POST whose success
 * saves the returned account fields to SharedPref, registers the device for push, and may open
 * profile setup before closing. A text watcher on the phone field keeps phoneStr and isValid
 * current, and a 60-second countdown disables the SMS button after each request. url() returns
 * null and interceptURL handles nothing, so the screen works only through its native views.
 */
package com.android.mileslife.view.activity.ntv;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.widget.ClearEditText;
import com.android.mileslife.xutil.Check;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.S;
import com.android.mileslife.xutil.constant.SieConstant;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.MapCallback;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * [native]原生的 绑定手机号 view页面
 */
public class BindPhoneActivity extends H5Activity {

    private TextView smsTv;
    /**
     * Its text is the dialing code used in both requests: "+65" when the app language starts with
     * "en", otherwise as the layout sets it, and replaced by any pick returned from
     * UserSelectZoneActivity.
     */
    private TextView zCodeTv; //国家代码
    private ClearEditText phoneEt;
    private ClearEditText CodeEt;
    /**
     * True while the phone field has text, as kept by the watcher from phoneNumAddSpace.
     */
    private boolean isValid;
    private String smsCode;
    /**
     * The "username" extra, appended to the bind URL; the "api_key" extra in key is appended the
     * same way.
     */
    private String name = "";
    private String key = "";
    /**
     * Raw text of the phone field, refreshed after every edit; null until the first edit.
     */
    private String phoneStr;
    /**
     * Kept so onDestroy can cancel a running countdown; each new SMS request replaces it.
     */
    private DecreaseCount decreaseCount;

    /**
     * Request code for UserSelectZoneActivity, checked in onActivityResult before reading the
     * picked zone.
     */
    public static final int REQ_CODE_ZONE = 0x158;

    @Override
    protected int getContentViewResId() {
        settleNotH5();
        return R.layout.bind_phone_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON , 0);
        setTitleBarTxt(getString(R.string.bind_number));

        phoneEt = (ClearEditText) findViewById(R.id.user_phone_number_bind_edit_text);
        CodeEt = (ClearEditText) findViewById(R.id.user_sms_code_bind_edit_text);
        TextView bindTv = (TextView) findViewById(R.id.user_click_confirm_bind_tv);
        smsTv = (TextView) findViewById(R.id.user_gain_sms_code_bind_tv);
        zCodeTv = (TextView) findViewById(R.id.bind_phone_zone_code_tv);

        smsTv.setSelected(true);

        // Only the starting code changes; the user can still pick another zone.
        if (S.appLang.startsWith("en")) {
            zCodeTv.setText("+65");
        }

        name = getIntent().getStringExtra("username");
        key = getIntent().getStringExtra("api_key");

        smsTv.setOnClickListener(this);
        zCodeTv.setOnClickListener(this);
        bindTv.setOnClickListener(this);

        phoneNumAddSpace(phoneEt);
    }

    @Override
    public boolean interceptURL(WebView webView, String url) {
        return false;
    }

    @Override
    public String url() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQ_CODE_ZONE){
            // A result without "picked_zone" leaves the current code in place.
            String zoneName = data.getStringExtra("picked_zone");
            if (zoneName != null){
                zCodeTv.setText(zoneName);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void viewOnClick(View v) {
        Editable text = phoneEt.getText();
        // 1 when the phone field has text, 0 when it is empty or null.
        int noEt = (text != null && !TextUtils.isEmpty(text.toString())) ? 1 : 0; //no EditText null

        switch (v.getId()) {
            case R.id.bind_phone_zone_code_tv:
                startActivityForResult(new Intent(this , UserSelectZoneActivity.class) , REQ_CODE_ZONE);
                break;

            case R.id.user_gain_sms_code_bind_tv://获取验证码
                // The toast appears only when isValid is false and the field is empty; with any
                // text, the request goes ahead.
                if ((!isValid && noEt == 0)) {
                    toast(getString(R.string.number_error));
                } else {
                    // The SMS request always joins zone and number with "-", for example
                    // "+65-12345678", even for "+86", unlike the bind request.
                    gainSmsCode(zCodeTv.getText().toString() + "-" + phoneStr);
                    // The countdown starts right after sending, without waiting for the server, so
                    // a failed request still locks the button for 60 s.
                    countDownThread();
                }
                break;

            case R.id.user_click_confirm_bind_tv://用户点击绑定
                if ((!isValid && noEt == 0)) {
                    toast(getString(R.string.number_error));
                } else {
                    // The code is read at click time; an empty field is sent as an empty string.
                    smsCode = CodeEt.getText().toString();
                    bindPhonePost();
                }
                break;
        }
    }

    /**
     * 注册一个短信倒计时60s的线程
     */
    private void countDownThread() {
        // 60000 ms in steps of 1000 ms gives one tick per second, shown as the remaining whole
        // seconds.
        decreaseCount = new DecreaseCount(60000, 1000);
        decreaseCount.start();
    }

    @Override
    protected void onDestroy() {
        if (decreaseCount != null) {
            decreaseCount.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void bindPhonePost() {
        Map<String, String> params = new HashMap<>();

        String zoneCode = zCodeTv.getText().toString();
        String phoneTemp = phoneStr;
        // Zone "+65" with phone "12345678" sends "+65-12345678", while "+86" sends just
        // "12345678".
        if (!zoneCode.equals("+86")){ //国内号码 没有添加国家号码
            phoneTemp = zoneCode + "-" + phoneTemp;
        }
        params.put("phone", phoneTemp);
        params.put("code", smsCode);

        LogPrinter.d("phone = " + phoneTemp);

        // api_key, username and app version are appended starting with "&", relying on
        // USER_BIND_PHONE_URL already having a query part.
        String bindPUrl = SieConstant.USER_BIND_PHONE_URL + String.format("&api_key=%s&username=%s&version=%s", key, name, S.appVersion);
        LogPrinter.d("bindPUrl = " + SieConstant.USER_BIND_PHONE_URL);

        OkHttpTool.postForm()
                .params(params)
                .url(bindPUrl)
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        toast(getString(R.string.req_error) + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        LogPrinter.d("bindPhone rep = " + response);
                        try {
                            JSONObject jb = new JSONObject(response);
                            // On "success", the returned username, nickname, email, phone and api
                            // key replace the stored ones, login type 1 is stored, and the device
                            // is registered for push.
                            if (jb.optBoolean("success")) {
                                toast(getString(R.string.number_bind_success));
                                SharedPref.storeLoginState(true);
                                SharedPref.storeUserName(jb.optString("username"));
                                String nick = jb.optString("nickname");
                                String email = jb.optString("email");

                                SharedPref.store("uNick" , nick);
                                SharedPref.storeUserEmail(email);
                                SharedPref.storeUserPhone(jb.optString("phone"));
                                SharedPref.storeApiKey(jb.optString("apikey"));
                                SharedPref.storeLoginType(1);

                                userBind();

                                // Profile setup opens only for users without a bound card whose
                                // nickname or email is empty or the text "null", which optString
                                // gives for a JSON null.
                                if (!SharedPref.getHadBindCard()){ //未绑定过信用卡
                                    if (TextUtils.isEmpty(nick) || nick.equals("null") || TextUtils.isEmpty(email) || email.equals("null")){ //如果用户名或者邮箱为null 来初始化填写
                                        ProfileInitActivity.navigateProfileInit(BindPhoneActivity.this , new Intent());
                                    }
                                }

                                // The activity finishes in every success case, whether or not
                                // profile setup was started.
                                finish();
                            } else {
                                toast(getString(R.string.number_bind_fail) + jb.optString("error"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not JSON is reported as a bind failure with no server
                            // detail.
                            toast(getString(R.string.number_bind_fail));
                        }
                    }
                });

    }

    private void userBind() {
        // Adds "&release=firebase" only when Check.isPlayAppID() is true.
        String releaseID =  Check.isPlayAppID() ? "&release=firebase" : "";

        // USER_PUSH_BIND is a format string filled with the push token and the current city value;
        // the release flag is added after formatting.
        String bindUrl = String.format(SieConstant.USER_PUSH_BIND, App.Companion.getSelf().getPhoneToken() , App.cityName.getCityVal()) + releaseID;
        String bindUrlVerify = UrlVerifyUtil.addVerify(bindUrl);
        OkHttpTool.post()
                .url(bindUrlVerify)
                .build()
                .asyncExecute(new MapCallback() {
                    @Override
                    public void onResponse(HashMap<String, Object> response) {
                        // Codes 200 and 201 both count as bound; any other code, and every error,
                        // leaves "deviceBinded" unchanged.
                        int resCode = (int) response.get("code");
                        LogPrinter.d("绑定设备code = " + resCode);
                        if (resCode == 200 || resCode == 201) { //200: 绑定成功 201:更新绑定
                            SharedPref.store("deviceBinded" , true);
                            LogPrinter.d("bind成功或者更新绑定成功..");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }


    /**
     * Counts down on the SMS button; the constructor already disables the button when the timer is
     * created, before start().
     */
    class DecreaseCount extends CountDownTimer {

        public DecreaseCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            smsTv.setSelected(true);
            smsTv.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // At the end, the button becomes clickable again and reads as a retry.
            smsTv.setText(getString(R.string.reget_code));
            smsTv.setSelected(false);
            smsTv.setEnabled(true);
        }

        //millisUntilFinished 为剩余的毫秒数
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder: 59500 ms shows "59s".
            smsTv.setText(millisUntilFinished / 1000 + "s");
        }
    }

    private void gainSmsCode(String phoneStr) {
        String gUrl = SieConstant.smsCodeApi(phoneStr, "bind");

        OkHttpTool.get()
                .url(gUrl)
                .build()
                .asyncExecute(new MapCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        toast(getString(R.string.req_error) + e.getMessage());
                    }

                    @Override
                    public void onResponse(HashMap<String, Object> response) {
                        // Success is judged from the parsed field: a missing or null "error"
                        // counts as sent.
                        String bodyPart = (String) response.get("body");
                        String error = null;
                        boolean sent = false;
                        try {
                            JSONObject jb = new JSONObject(bodyPart);
                            // If the body does not parse, sent stays false and error stays null,
                            // so the failure toast ends in "null".
                            sent = jb.isNull("error");
                            error = jb.optString("error");
                        } catch (JSONException e) {
                            App.Companion.getSelf().reportException(this, e);
                        }
                        if (!sent) {
                            toast(getString(R.string.code_get_fail) + error);
                        } else { //验证码获取成功
                            toast(getString(R.string.view_code));
                        }
                    }
                });
    }

    /**
     * Attaches a watcher that tracks whether the field has text and keeps phoneStr in step with
     * it.
     */
    public void phoneNumAddSpace(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            /* 在文本EditText发生变化时来判断是否为空来决定按钮的颜色  */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the field marks it invalid here; afterTextChanged then checks the
                // length again.
                if (s.toString().length() < 1) {
                    isValid = false;
                    smsTv.setSelected(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Follows every change, so after the field is cleared phoneStr is empty, not null.
                phoneStr = phoneEt.getText().toString();
                int sLength = s.length();
                if (sLength > 0) { //有值的时候
                    isValid = true;

                    smsTv.setSelected(false);
                } else {
                    isValid = false;
                }
            }
        });
    }

}
