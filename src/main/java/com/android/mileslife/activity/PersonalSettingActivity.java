/*
 * Settings screen with links to the about, agreement, FAQ and feedback pages, plus a version
 * check, a push-message switch and logout. initView builds the push bind URL only when the user is
 * logged in with a non-empty device token, restores the switch from the stored "deviceBinded"
 * flag, and wires the listeners. viewOnClick dispatches taps by view id. The switch handlers call
 * bindDeviceForMsg or unbindDeviceForMsg, which send POST or DELETE to that same URL and store the
 * new flag on success. Logout asks for confirmation, calls the logout URL, and clears local login
 * state once a response arrives.
 */
package com.android.mileslife.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.mileslife.ProductActivity;
import com.android.mileslife.R;
import com.android.mileslife.activity.setting.AppAboutUsActivity;
import com.android.mileslife.activity.setting.AppAgreementActivity;
import com.android.mileslife.activity.setting.AppFAQActivity;
import com.android.mileslife.activity.setting.AppFeedbackActivity;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.constant.SieConstant;
import com.android.mileslife.widget.CustomDialog;
import com.android.mileslife.widget.SwitchView;
import com.lee.okhttplib.OkHttpTool;
import com.lee.okhttplib.callback.MapCallback;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;

import okhttp3.Call;

public class PersonalSettingActivity extends BaseActivity {

    /**
     * Logout endpoint, requested with GET in the confirm callback.
     */
    private static final String outUrl = SieConstant.USER_LOGOUT_URL;
    /*注册或取消消息推送的url*/
    private String isBindDeviceUrl;
    /**
     * Its initial state comes from preferences, and it is flipped in code after each handler runs.
     */
    private SwitchView switchIv;

    @Override
    public void initView(Bundle savedInstanceState) {

        setContentView(R.layout.personal_setting_activity);

        InitApplication.sieLog.debug("phoneToken = "+InitApplication.phoneToken);
        Log.d("sie","phoneToken = "+InitApplication.phoneToken);
       if(InitApplication.isLogged&&!InitApplication.phoneToken.equals("")){
           // USER_PUSH_BIND is a format string filled with the device token, the API key and the
           // user name, in that order. Otherwise the URL stays null, and every bind or unbind
           // request below is gated on it being non-null.
           isBindDeviceUrl = String.format(SieConstant.USER_PUSH_BIND,
                   InitApplication.phoneToken,InitApplication.pApiKey,InitApplication.pName);
       }

        TextView outTv = (TextView)findViewById(R.id.personal_settin_login_out_btn);
        ImageView bcakIv = (ImageView)findViewById(R.id.personal_setting_title_bar_back_iv);
        RelativeLayout fbRl = (RelativeLayout)findViewById(R.id.personal_setting_feedback_rl);
        fbRl.setOnClickListener(this);
        RelativeLayout faqRl = (RelativeLayout)findViewById(R.id.personal_setting_faq_rl);
        faqRl.setOnClickListener(this);
        RelativeLayout aboutRl = (RelativeLayout)findViewById(R.id.personal_setting_about_us_rl);
        aboutRl.setOnClickListener(this);
        switchIv = (SwitchView)findViewById(R.id.personal_msg_push_set_sv);
        boolean isBinded = (boolean)InitApplication.spUtil.get("deviceBinded",false);
        // The switch starts from the result stored by the last successful bind or unbind, and
        // defaults to off when nothing is stored.
        switchIv.setOpened(isBinded);
        switchIv.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {

                // Without a bind URL no request is sent, but toggleSwitch still runs, so the
                // switch changes with no server call and no stored flag update.
                if(isBindDeviceUrl!=null){

                    bindDeviceForMsg();
                    InitApplication.sieLog.debug("bind");
                }
                switchIv.toggleSwitch(4);
            }

            @Override
            public void toggleToOff(View view) {

                // Same gate as toggleToOn; the request outcome does not affect the toggleSwitch
                // call that follows.
                if(isBindDeviceUrl!=null){

                    unbindDeviceForMsg();
                    InitApplication.sieLog.debug("unbind");
                }
                switchIv.toggleSwitch(1);
            }
        });
        RelativeLayout checkVerRl = (RelativeLayout)findViewById(R.id.personal_setting_check_version_rl);
        TextView curVersionTv = (TextView)findViewById(R.id.personal_setting_cur_version_tv);
        curVersionTv.setText("检查更新(当前版本:"+ InitApplication.version+")");
        checkVerRl.setOnClickListener(this);
        RelativeLayout agmRl = (RelativeLayout)findViewById(R.id.personal_setting_agreement_rl);
        agmRl.setOnClickListener(this);
        bcakIv.setOnClickListener(this);
        outTv.setOnClickListener(this);

    }

    @Override
    public void viewOnClick(View v) {

        switch (v.getId()){

            case R.id.personal_setting_about_us_rl:
                startActivity(new Intent(this,AppAboutUsActivity.class));
                break;
            case R.id.personal_setting_agreement_rl:

                startActivity(new Intent(this,AppAgreementActivity.class));
                break;
            case R.id.personal_setting_faq_rl:

                startActivity(new Intent(this,AppFAQActivity.class));
                break;
            case R.id.personal_setting_check_version_rl:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("检查应用是否有新版?");
                builder.setTitle("提示");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Triggers the background update check. Result code 1 is reported as
                        // already up to date and code 3 as a timeout; other codes show no toast
                        // here. Update checks are also allowed off Wi-Fi.
                        UmengUpdateAgent.update(PersonalSettingActivity.this);
                        UmengUpdateAgent.setUpdateOnlyWifi(false);
                        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

                            @Override
                            public void onUpdateReturned(int i, UpdateResponse updateResponse) {
                                if(i==1){

                                    showToast("当前已是最新版本");
                                }
                                if(i==3){

                                    showToast("请求超时");
                                }
                            }
                        });
                    }
                });
                // A null listener means Cancel just closes the dialog.
                builder.setNegativeButton("取消", null);
                builder.create().show();
                break;
            case R.id.personal_setting_feedback_rl:

                startActivity(new Intent(this,AppFeedbackActivity.class));
                break;
            case R.id.personal_settin_login_out_btn:
                // Logout is offered only when logged in; otherwise a toast says the user is
                // already logged out.
                if(InitApplication.isLogged){

                    final CustomDialog dialog = new CustomDialog(this,
                            R.style.mystyle, R.layout.custom_exit_dialog);
                    dialog.setnCallback(new CustomDialog.negativeCallback() {
                        @Override
                        public void clickCancel() {
                            dialog.dismiss();
                        }
                    });
                    dialog.setpCallback(new CustomDialog.positiveCallback() {
                        @Override
                        public void clickConfirm() {

                            // The request is sent and the dialog dismissed at once, without
                            // waiting for the reply.
                            OkHttpTool.getInstance().get().url(outUrl).build().asyncExecute(new MapCallback() {

                                @Override
                                public void onError(Call call, Exception e) {
                                    // On failure no local state changes, so the user stays logged
                                    // in.
                                    showToast("网络不给力,请检查网络!");
                                }

                                @Override
                                public void onResponse(HashMap<String, Object> response) {

                                    // Any response, whatever its content, clears the login flag in
                                    // preferences and in memory and removes the stored API key. It
                                    // then returns to ProductActivity with jbPush set, and this
                                    // screen finishes.
                                    InitApplication.spUtil.put("login_flag_app",false);
                                    InitApplication.isLogged = false;
                                    InitApplication.spUtil.remove("API-Key");
                                    showToast("已退出登录");
                                    Intent intent = new Intent(PersonalSettingActivity.this, ProductActivity.class);
                                    intent.putExtra("jbPush", true);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }else {

                    showToast("您已经处于退出状态了");

                }

                break;
            case R.id.personal_setting_title_bar_back_iv:
                finish();
                break;

        }
    }
    // 解绑
    private void unbindDeviceForMsg(){
        // Success is judged only by code 204 in the response map. On success the stored flag
        // becomes false, so the switch opens off next time. Other codes, and request failures,
        // leave the flag as it was and show a failure toast.
        OkHttpTool.getInstance().delete().url(isBindDeviceUrl).build().asyncExecute(new MapCallback() {

            @Override
            public void onError(Call call, Exception e) {
                showToast("访问失败!");
            }

            @Override
            public void onResponse(HashMap<String, Object> response) {
                int code = (int) response.get("code");

                if(code == 204){

                    showToast("取消推送");
                    InitApplication.spUtil.put("deviceBinded",false);
                    InitApplication.sieLog.debug("bind取消绑定成功");
                }else {
                    showToast("设置失败!");
                }
                InitApplication.sieLog.debug("解绑code = "+code);
            }
        });
    }

    /**
     * Posts to the same URL that unbinding deletes. 200 or 201 count as success and store
     * deviceBinded as true, while any other code or a failed request only shows a toast, so the
     * stored flag keeps its previous value.
     */
    private void bindDeviceForMsg(){
        // 绑定
        OkHttpTool.getInstance().post().url(isBindDeviceUrl).build().asyncExecute(new MapCallback() {

            @Override
            public void onError(Call call, Exception e) {
                showToast("访问失败!");
            }

            @Override
            public void onResponse(HashMap<String, Object> response) {

                int statusCode = (int) response.get("code");

                if( statusCode== 200 || statusCode == 201){

                    showToast("接收推送");
                    InitApplication.spUtil.put("deviceBinded",true);
                    InitApplication.sieLog.debug("bind成功或者更新绑定成功");
                }else {
                    showToast("设置失败!");
                }
                InitApplication.sieLog.debug("statusCode = "+statusCode);
            }
        });
    }
}
