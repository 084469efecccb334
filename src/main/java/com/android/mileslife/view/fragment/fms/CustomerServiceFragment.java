/*
 * Builds the customer service menu with rows for phone, online chat and feedback, and adapts it to
 * the app language. English hides the chat row and changes the padding and labels. English or a
 * language code ending in "-hant" sends an email instead of a call and opens a web feedback page
 * instead of the Udesk form. Calls go through a CALL_PHONE permission check and then a
 * confirmation dialog before ACTION_CALL is started. Before chat or the form is opened, the user's
 * name, phone and email are pushed to Udesk, and the Udesk chat colours are set globally in
 * initViews.
 */
package com.android.mileslife.view.fragment.fms;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.udesk.PermissionUtil;
import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.SceneHelper;
import com.android.mileslife.view.widget.dialog.DialogViewHolder;
import com.android.mileslife.view.widget.dialog.XXDialog;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.constant.S;
import com.android.mileslife.xutil.constant.SieConstant;
import com.dortalin.lorvador.droid.base.core.util.AppConfig;
import com.dortalin.lorvador.droid.base.core.util.ToastTip;
import com.tbruyelle.rxpermissions.Permission;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CustomerServiceFragment extends SuperFragment {
    private View unreadMsgDot;

    @Override
    protected String getTitleTxt() {
        return getString(R.string.miles_cs);
    }

    @Override
    protected int getBackType() {
        return super.getBackType();
    }

    @Override
    protected int getCenterViewID() {
        return R.layout.miles_cs_layout;
    }

    @Override
    public void onDetach() {
        // Unregisters this fragment from the default EventBus when it detaches.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    protected void initViews(View centerView) {
        super.initViews(centerView);
        View telRl = getCenterView().findViewById(R.id.tel_cs_rl);
        View onlineRl = getCenterView().findViewById(R.id.onl_cs_rl);
        View sendBackRl = getCenterView().findViewById(R.id.send_back_rl);

        if (S.appLang.startsWith("en")) {
            onlineRl.setVisibility(View.GONE);
            // For English the chat row is hidden, so the feedback row gets new params with zero
            // margins. This replaces its layout params entirely.
            LinearLayout.LayoutParams l_params4En = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            l_params4En.setMargins(0, 0, 0, 0);
            sendBackRl.setLayoutParams(l_params4En);
        }

        unreadMsgDot = getCenterView().findViewById(R.id.ok_msg_is_has_iv);

        telRl.setOnClickListener(this);
        onlineRl.setOnClickListener(this);
        sendBackRl.setOnClickListener(this);

        // The Udesk colours are set before any chat is opened so that screens launched from here
        // use them.
        UDeskUIStyle();

        // The unread dot starts hidden and is shown only when Udesk reports unread messages on the
        // current connection.
        if (UdeskSDKManager.getInstance().getCurrentConnectUnReadMsgCount() > 0) {
            unreadMsgDot.setVisibility(View.VISIBLE);
        }

        if (S.appLang.startsWith("en")) {
            View tRl = getCenterView().findViewById(R.id.tel_cs_rl);
            TextView enSEmailTv = (TextView) getCenterView().findViewById(R.id.en_send_email);
            tRl.setPadding(
                    AppConfig.dip2px(20f),
                    AppConfig.dip2px(8f),
                    AppConfig.dip2px(12f),
                    AppConfig.dip2px(8f));
            enSEmailTv.setText("Send Email");
            View otH = getCenterView().findViewById(R.id.en_hide_pho);
            TextView wsEmail = (TextView) getCenterView().findViewById(R.id.while_send_email_tv);
            wsEmail.setVisibility(View.GONE);
            otH.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tel_cs_rl:
                if (S.appLang.startsWith("en") || S.appLang.endsWith("-hant")) {
                    Intent data = new Intent(Intent.ACTION_SENDTO);
                    data.setData(Uri.parse("mailto:support@company.example"));
                    data.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_cs));
                    if (getActivity() != null) {
                        // Checks that some app handles the mailto intent before starting it, so a
                        // device without a mail app gets a toast instead of a failed launch.
                        if (data.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(data);
                        } else {
                            ToastTip.show("Email App not found");
                        }
                    }
                } else {
                    getCallPermission();
                }
                break;
            case R.id.onl_cs_rl:
                // Opening the chat clears the unread dot, and the user info is refreshed first so
                // the chat carries the current details.
                unreadMsgDot.setVisibility(View.INVISIBLE);
                processTokenAndKey();
                UdeskSDKManager.getInstance().showConversationByImGroup(getActivity());
                break;
            case R.id.send_back_rl:
                if (S.appLang.startsWith("en") || S.appLang.endsWith("-hant")) {
                    SceneHelper.routeWeb(getActivity(), SieConstant.APP_SETTING_FEEDBACK);
                } else {
                    setUserInfo();
                    UdeskSDKManager.getInstance().goToForm(getActivity());
                }
                break;

        }
    }

    /**
     * Sends name, phone and email to Udesk under the SDK token, without putting the token into the
     * map itself. processTokenAndKey does the same but also adds the token under "sdk_token".
     */
    private void setUserInfo() {
        Map<String, String> info = new HashMap<>();
        info.put("nick_name", SharedPref.getUserName());
        info.put("cellphone", SharedPref.getUserPhone());
        info.put("email", SharedPref.getEmail());
        UdeskSDKManager.getInstance().setUserInfo(getContext().getApplicationContext(), UdeskSDKManager.getInstance().getSdkToken(getContext()), info);
    }

    private void processTokenAndKey() {
        Map<String, String> info = new HashMap<>();
        String sdkToken = UdeskSDKManager.getInstance().getSdkToken(getContext());
        info.put("sdk_token", sdkToken);
        info.put("nick_name", SharedPref.getUserName());
        info.put("cellphone", SharedPref.getUserPhone());
        info.put("email", SharedPref.getEmail());
        UdeskSDKManager.getInstance().setUserInfo(getContext().getApplicationContext(), sdkToken, info);
    }

    /**
     * These are static UdeskConfig fields, so the colours and icon apply to every Udesk screen in
     * the process.
     */
    private void UDeskUIStyle() {
        UdeskConfig.udeskTitlebarBgResId = R.color.udesk_titlebar_bg2;
        UdeskConfig.udeskTitlebarTextLeftRightResId = R.color.udesk_color_navi_text2;
        UdeskConfig.udeskbackArrowIconResId = R.drawable.go_back_icon;

        UdeskConfig.udeskIMRightTextColorResId = R.color.udesk_color_im_text_right2;
        UdeskConfig.udeskIMLeftTextColorResId = R.color.udesk_color_im_text_left2;
        UdeskConfig.udeskIMAgentNickNameColorResId = R.color.udesk_color_im_left_nickname2;
        UdeskConfig.udeskIMTimeTextColorResId = R.color.udesk_color_im_time_text2;
        UdeskConfig.udeskIMTipTextColorResId = R.color.udesk_color_im_tip_text2;

        UdeskConfig.udeskCommityBgResId = R.color.udesk_color_im_commondity_bg2;
        UdeskConfig.udeskCommityTitleColorResId = R.color.udesk_color_im_commondity_title2;
        UdeskConfig.udeskCommitysubtitleColorResId = R.color.udesk_color_im_commondity_subtitle2;
        UdeskConfig.udeskCommityLinkColorResId = R.color.udesk_color_im_commondity_title2;
    }

    /**
     * ACTION_CALL needs CALL_PHONE, so the dialog is only reached when the permission is already
     * granted or is granted by the request. If it is denied, the host activity is finished.
     */
    private void getCallPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            callKeFu();
        } else {
            //请求CALL PHONE 动态权限
            PermissionUtil.call(getActivity(), new PermissionUtil.PermissionListener() {
                @Override
                public void granted(@Nullable Permission permission) {
                    Toast.makeText(getActivity(), "Call phone " + getString(R.string.app_grant_perm), Toast.LENGTH_SHORT).show();
                    callKeFu();
                }

                @Override
                public void denied(@Nullable Permission permission) {
                    Toast.makeText(getActivity(), "Call phone " + getString(R.string.app_deny_perm), Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            });
        }
    }

    private void callKeFu() {
        if (getActivity() == null) return;
        // Shows a confirmation dialog. Only the confirm button starts the call, and both buttons
        // close the dialog.
        new XXDialog(getActivity(), R.layout.cmm_dialog_layout) {
            @Override
            public void convert(final Dialog dialog, DialogViewHolder holder) {
                holder.setText(R.id.cmm_dialog_title, getString(R.string.xxd_title_notice));
                holder.setViewGone(R.id.cmm_dialog_sub_msg);
                holder.setText(R.id.cmm_dialog_msg, R.string.kefu_title);
                holder.setText(R.id.confirm_btn, R.string.action_call);
                holder.setOnClick(R.id.cancel_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                holder.setOnClick(R.id.confirm_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:000-000-0000"));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
            }
        }.setSize(getActivity(), 0, 0).placeWithFade(XXDialog.MID).showDialog(getActivity());
    }
}
