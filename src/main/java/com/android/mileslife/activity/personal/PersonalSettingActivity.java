/*
 * Builds the personal settings screen: account rows from InitApplication's login state, a push
 * switch, and entries for agreement, about, feedback, FAQ, version check and logout. The push
 * switch starts from the stored "deviceBinded" flag. Turning it on sends a POST to
 * isBindDeviceUrl, and turning it off sends a DELETE, both through OkHttpTool. The responses write
 * "deviceBinded" back. Logout asks for confirmation in a CustomDialog and calls the logout
 * endpoint. On success it clears login state, removes this user's device binding with userOutBind
 * and returns to MainActivity.
 */
package com.android.mileslife.activity.personal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.mileslife.MainActivity;
import com.android.mileslife.R;
import com.android.mileslife.activity.BaseActivity;
import com.android.mileslife.activity.help.FAQActivity;
import com.android.mileslife.activity.help.FeedbackActivity;
import com.android.mileslife.activity.setting.AppAboutUsActivity;
import com.android.mileslife.activity.setting.AppAgreementActivity;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.constant.SieConstant;
import com.android.mileslife.util.UrlVerifyUtil;
import com.android.mileslife.widget.CustomDialog;
import com.android.mileslife.widget.SwitchView;
import com.lee.okhttplib.OkHttpTool;
import com.lee.okhttplib.callback.MapCallback;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 个人设置
 */
public class PersonalSettingActivity extends BaseActivity {

    private TextView outTv;

    /**
     * Name shown in the logout dialog, chosen in initView from the login type; stays empty when
     * not logged in.
     */
    private String account = "";// 账号名
    /**
     * Stays null unless the user is logged in with a non-empty phoneToken; both switch handlers
     * send no request while it is null.
     */
    private String isBindDeviceUrl;
    private SwitchView switchIv;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.personal_setting_activity);

        // 创建 URL
        InitApplication.sieLog.debug("phoneToken = " + InitApplication.phoneToken);
        if (InitApplication.isLogged && !InitApplication.phoneToken.equals("")) {
            // The device token is placed in the path and the whole URL is signed with addVerify.
            isBindDeviceUrl = UrlVerifyUtil.addVerify(String.format("https://www.shop.example/notifications/android/%s/", InitApplication.phoneToken));
        }

        outTv = (TextView) findViewById(R.id.personal_settin_login_out_btn);

        RelativeLayout curCRl = (RelativeLayout) findViewById(R.id.personal_setting_cur_account_rl);
        RelativeLayout bindPRl = (RelativeLayout) findViewById(R.id.personal_setting_bind_phone_rl);
        TextView curCTv = (TextView) findViewById(R.id.user_name);
        TextView bindPTv = (TextView) findViewById(R.id.user_phone_no);


        if (InitApplication.isLogged) {
            // Only login_type 1 shows pWxNick and pPhone; any other value, including the default
            // 0, shows pName in both rows.
            int type = (int) InitApplication.spUtil.get("login_type", 0);
            String phone;
            if (type == 1) {
                account = InitApplication.pWxNick;
                phone = InitApplication.pPhone;
            } else {
                account = InitApplication.pName;
                phone = InitApplication.pName;
            }
            curCTv.setText(account);
            bindPTv.setText(phone);
        } else {
            // INVISIBLE hides the account rows, divider and logout button but keeps their space in
            // the layout, so the rows below do not shift.
            curCRl.setVisibility(View.INVISIBLE);
            bindPRl.setVisibility(View.INVISIBLE);
            findViewById(R.id.last_h_line).setVisibility(View.INVISIBLE);
            outTv.setVisibility(View.INVISIBLE);
        }


        ImageView bcakIv = (ImageView) findViewById(R.id.personal_setting_title_bar_back_iv);
        RelativeLayout nmRl = (RelativeLayout) findViewById(R.id.personal_setting_new_msg_rl);
        RelativeLayout qusRl = (RelativeLayout) findViewById(R.id.personal_question_rl);


        qusRl.setOnClickListener(this);
        bindPRl.setOnClickListener(this);
        curCRl.setOnClickListener(this);
        nmRl.setOnClickListener(this);

        RelativeLayout fbRl = (RelativeLayout) findViewById(R.id.personal_setting_feedback_rl);
        fbRl.setOnClickListener(this);

        RelativeLayout aboutRl = (RelativeLayout) findViewById(R.id.personal_setting_about_us_rl);
        aboutRl.setOnClickListener(this);

        // 推送开关
        switchIv = (SwitchView) findViewById(R.id.personal_msg_push_set_sv);

        // The switch reflects the locally stored flag, defaulting to false, not a fresh server
        // check.
        boolean isBinded = (boolean) InitApplication.spUtil.get("deviceBinded", false);
        switchIv.setOpened(isBinded);

        switchIv.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn(View view) {

                if (InitApplication.isLogged) {
                    // Returning here is the only case in which the switch is not reset below.
                    if (isBindDeviceUrl != null) {
                        userBind();
                        InitApplication.sieLog.debug("bind");
                        return;
                    }

                } else {
                    showToast("您还未登录");
                }

                // No bind request was sent, so the switch goes back to off. When a request is sent,
                // userBind sets the switch from its result.
                switchIv.toggleSwitch(1);
            }

            @Override
            public void toggleToOff(View view) {

                // With no bind URL, no request is sent, but the switch is still reset below.
                if (InitApplication.isLogged) {

                    if (isBindDeviceUrl != null) {
                        userUnbind();
                        InitApplication.sieLog.debug("unbind");
                    }

                } else {
                    showToast("您还未登录");
                }

                // Runs on every path, whether or not userUnbind was called; userUnbind's response
                // only updates the stored flag and shows a toast.
                switchIv.toggleSwitch(1);

            }

        });

        RelativeLayout checkVerRl = (RelativeLayout) findViewById(R.id.personal_setting_check_version_rl);
        TextView curVersionTv = (TextView) findViewById(R.id.personal_setting_cur_version_tv);

        curVersionTv.setText("检查更新(v" + SieConstant.appVersion + ')');


        checkVerRl.setOnClickListener(this);

        RelativeLayout agmRl = (RelativeLayout) findViewById(R.id.personal_setting_agreement_rl);
        agmRl.setOnClickListener(this);

        bcakIv.setOnClickListener(this);
        outTv.setOnClickListener(this);
    }

    @Override
    public void viewOnClick(View view) {
        switch (view.getId()) {
            case R.id.personal_setting_agreement_rl:
                startActivity(new Intent(this, AppAgreementActivity.class));
                break;
            case R.id.personal_setting_about_us_rl:
                startActivity(new Intent(this, AppAboutUsActivity.class));
                break;
            case R.id.personal_setting_check_version_rl:
                // The version check starts only after the user confirms; the cancel button has a
                // null listener, so it only closes the dialog.
                AlertDialog.Builder udBuilder = new AlertDialog.Builder(this);
                udBuilder.setMessage("检查应用是否有新版?");
                udBuilder.setTitle("提示");
                udBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UmengUpdateAgent.forceUpdate(PersonalSettingActivity.this);

                        UmengUpdateAgent.setUpdateOnlyWifi(false);// 版本更新

                        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

                            @Override
                            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                                // Only statuses 1 and 3 produce a toast here; any other status
                                // shows nothing from this listener.
                                if (updateStatus == 1) {
                                    showToast("当前已是最新版本");
                                } else if (updateStatus == 3) {
                                    showToast("请求超时");
                                }
                            }
                        });
                    }
                });
                udBuilder.setNegativeButton("取消", null);
                udBuilder.create().show();
                break;
            case R.id.personal_setting_feedback_rl:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.personal_question_rl:
                Intent intent = null;

                intent = new Intent(this, FAQActivity.class);

                startActivity(intent);
                break;
            case R.id.personal_setting_title_bar_back_iv:
                finish();
                break;
            case R.id.personal_settin_login_out_btn:

                // The logout button is hidden when logged out, but this branch still checks
                // isLogged and shows a toast if false.
                if (InitApplication.isLogged) {
                    if (InitApplication.pName == null) {
                        InitApplication.pName = "";
                    }
                    outAskDialog();

                } else {
                    showToast("您未登录");
                }

                break;

            default:
                break;
        }
    }

    /**
     * 退出操作
     */
    private void outAskDialog() {
        // The message shows the account chosen in initView, for example pWxNick for login type 1.
        final CustomDialog dialog = new CustomDialog(this, R.style.mystyle, R.layout.custom_exit_dialog, "当前账号:" + account);
        dialog.setnCallback(new CustomDialog.negativeCallback() {

            @Override
            public void clickCancel() {
                dialog.dismiss();
            }
        });

        dialog.setpCallback(new CustomDialog.positiveCallback() {

            @Override
            public void clickConfirm() {

                OkHttpTool.getInstance();
                OkHttpTool.get()
                        .url(UrlVerifyUtil.addVerify("https://www.shop.example/useraccount/logout/"))
                        .build()
                        .asyncExecute(new MapCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                showToast("网络不给力,请检查网络!");
                            }

                            @Override
                            public void onResponse(HashMap<String, Object> map) {
                                // Login state is cleared both in preferences and in memory: the
                                // login flag, isLogged, and the api key in memory and in storage,
                                // then isOptOut is set.
                                InitApplication.spUtil.put("app_login_flag", false);

                                InitApplication.isLogged = false;
                                InitApplication.pApiKey = "";
                                InitApplication.spUtil.remove("api-key");

                                showToast("已退出登录");

                                InitApplication.isOptOut = true;

                                // userOutBind builds its own URL from phoneToken with a trailing
                                // user segment, so it does not depend on isBindDeviceUrl.
                                userOutBind();

                                Intent intent = new Intent(PersonalSettingActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                // The dialog closes as soon as the request starts; if the request fails, the user
                // stays logged in and only the network toast appears.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends a DELETE to the device-binding URL; only a 204 reply clears the stored flag, and any
     * other code shows a failure toast.
     */
    private void userUnbind() {

        OkHttpTool.getInstance();
        OkHttpTool.delete()
                .url(isBindDeviceUrl)
                .build()
                .asyncExecute(new MapCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                        showToast("访问失败!");
                    }

                    @Override
                    public void onResponse(HashMap<String, Object> map) {

                        // The "code" entry of the callback map is read as the HTTP status and cast
                        // to int.
                        int statusCode = (int) map.get("code");


                        if (statusCode == 204) {
                            showToast("取消推送");
                            InitApplication.spUtil.put("deviceBinded", false);
                            InitApplication.sieLog.debug("bind取消绑定成功");
                        } else {
                            showToast("设置失败!");
                        }

                        InitApplication.sieLog.debug("解绑code = " + statusCode);

                    }
                });

    }

    /**
     * Sends a POST to the device-binding URL. Here, unlike unbinding, the callback sets the switch
     * position from the result.
     */
    private void userBind() {

        OkHttpTool.getInstance();
        OkHttpTool.post()
                .url(isBindDeviceUrl)
                .build()
                .asyncExecute(new MapCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        showToast("访问失败!");
                        // On a network error the switch is reset, so it does not stay on without a
                        // binding.
                        switchIv.toggleSwitch(1);
                    }

                    @Override
                    public void onResponse(HashMap<String, Object> map) {
                        int statusCode = (int) map.get("code");

                        // Either 200 or 201 counts as success; any other code, such as 400, resets
                        // the switch and leaves the stored flag unchanged.
                        if (statusCode == 200 || statusCode == 201) {
                            showToast("接收推送");
                            InitApplication.spUtil.put("deviceBinded", true);
                            InitApplication.sieLog.debug("bind成功或者更新绑定成功");
                            // Sets the switch after the stored flag is written, so the UI and the
                            // "deviceBinded" flag match.
                            switchIv.toggleSwitch(4);
                        } else {
                            showToast("设置失败!");
                            switchIv.toggleSwitch(1);
                        }

                        InitApplication.sieLog.debug("statusCode = " + statusCode);

                    }
                });

    }


    /**
     * Removes the binding between this device token and the user after logout. Errors are ignored,
     * and no toast is shown.
     */
    private void userOutBind(){

        String outBindUrl = UrlVerifyUtil.addVerify(String.format("https://www.shop.example/notifications/android/%s/user/",InitApplication.phoneToken));

        OkHttpTool.getInstance();
        OkHttpTool.delete()
                .url(outBindUrl)
                .build()
                .asyncExecute(new MapCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(HashMap<String, Object> map) {

                        int statusCode = (int) map.get("code");


                        // Only 204 clears the stored flag; other codes are just logged, so the
                        // switch may still start on when the screen next opens.
                        if (statusCode == 204) {
                            InitApplication.spUtil.put("deviceBinded", false);
                            InitApplication.sieLog.debug("用户解绑成功");
                        }

                        InitApplication.sieLog.debug("解绑code = " + statusCode);

                    }
                });

    }

}
