/*
 * Hosts the web page for editing one frequent-flyer card and adds a native delete icon to the
 * title bar. url() and initView() read the page URL and card id from intent extras, and the id is
 * later put into the delete request. Deleting goes through a confirmation dialog and then an
 * authenticated POST; the JSON reply decides which toast is shown, and a "delCardScs" event is
 * posted on EventBus. interceptURL() turns the page's custom "android:" links into native actions
 * and hands every other link to DeliveryUrl.
 */
package com.android.mileslife.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.android.mileslife.R;
import com.android.mileslife.view.widget.dialog.DialogViewHolder;
import com.android.mileslife.view.widget.dialog.XXDialog;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.SieConstant;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.MapCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 删除/编辑常旅客
 *      事件控制: Webview
 */
public class UserOptCLCardActivity extends H5Activity {
    /**
     * Set in url(). interceptURL() passes it to DeliveryUrl as the base page.
     */
    private String eocUrl; //弹框编辑信息
    /**
     * Read from the "oneCardId" extra in initView(), so sendDelCard() depends on initView() having
     * run.
     */
    private String id;
    @Override
    protected int getContentViewResId() {
        return R.layout.user_opt_clcard_activity;
    }

    @Override
    protected void onPause() {
        // Runs on every pause, not only on back navigation, and before the superclass pause.
        pressBackRefreshA();
        super.onPause();
    }

    @Override
    public String url() {
        eocUrl = getIntent().getStringExtra("editOneCardUrl");
        return eocUrl;
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        setTitleBarPicOpt(R.drawable.delete_icon);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
        ImageView optIv = findViewById(R.id.cmm_item_opt_iv);
        boolean isFirst = getIntent().getBooleanExtra("firGuideLogin", false);
        id = getIntent().getStringExtra("oneCardId");
        // The delete icon is hidden for the first-guide login flow and for the "sie-111" id that
        // UserRechargeActivity passes. INVISIBLE keeps the icon's space in the title bar. The null
        // check is needed because the extra may be missing.
        if (isFirst || (id != null && id.equals("sie-111"))) {
            optIv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void viewOnClick(View view) {
        switch (view.getId()) {
            // Only the delete icon is handled here, and a new confirmation dialog is built on each
            // tap.
            case R.id.cmm_item_opt_iv:
                //是否删除
                XXDialog cDialog = new XXDialog(this, R.layout.cmm_dialog_layout) {
                    @Override
                    public void convert(Dialog dialog, DialogViewHolder holder) {
                        holder.setText(R.id.cmm_dialog_title, getString(R.string.xxd_title_notice));
                        holder.setViewGone(R.id.cmm_dialog_sub_msg);
                        holder.setText(R.id.cmm_dialog_msg, R.string.del_clc_msg);
                        holder.setOnClick(R.id.cancel_btn, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        holder.setOnClick(R.id.confirm_btn, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The request starts before the dialog closes. Its reply arrives
                                // asynchronously and may finish the activity.
                                sendDelCard();
                                dialog.dismiss();
                            }
                        });
                    }
                };
                // The 0,0 size is passed to XXDialog as given. The dialog is centred and shown
                // with a fade.
                cDialog.setSize(UserOptCLCardActivity.this,0,0).placeWithFade(XXDialog.MID).showDialog(UserOptCLCardActivity.this);
                break;
        }
    }

    /**
     * Description: 删除常旅客/里程卡
     */
    private void sendDelCard() {
        // The card id fills the placeholder in the delete endpoint template, and
        // UrlVerifyUtil.addVerify then wraps the result.
        String delUrl = String.format(SieConstant.USER_DELETE_CLV_CARD, id);
        String url = UrlVerifyUtil.addVerify(delUrl);
        // The stored session cookie is sent as the Cookie header. An empty string is sent when
        // none is stored.
        OkHttpTool.post().addHeader("Cookie", SharedPref.getString("cookie_whole", "")).url(url).build().asyncExecute(new MapCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A network failure only shows a toast, and the screen stays open.
                toast(getString(R.string.req_error) + e.getMessage());
            }

            @Override
            public void onResponse(HashMap<String, Object> hashMap) {
                String body = (String) hashMap.get("body");
                LogPrinter.d("optCard body = " + body);
                try {
                    JSONObject fps = new JSONObject(body);
                    // getBoolean throws if "result" is missing or not a boolean. The catch below
                    // then shows an error toast and the screen stays open.
                    boolean result = fps.getBoolean("result");
                    // optString returns an empty string when "error" is absent, so the failure
                    // toast then shows only the fixed text.
                    String error = fps.optString("error");
                    if (result) {
                        toast(getString(R.string.del_success));
                        // Subscribers to "delCardScs" are told only on a confirmed delete.
                        // interceptURL() posts the same event for refreshes that the page asks
                        // for.
                        EventBus.getDefault().post("delCardScs");
                    } else {
                        toast(getString(R.string.del_fail) + error);
                    }
                    // Both success and a server-side refusal close the screen.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast(getString(R.string.req_error) + e.getMessage());
                }
            }
        });
    }

    @Override
    public boolean interceptURL(WebView view, String loadUrl) {
        // Branches are matched by substring in order, so the first match wins.
        LogPrinter.d("opt card = " + loadUrl);
        if (loadUrl.contains("android:refreshTier")) {//刷新icon
            // Sends the refresh event without closing the screen.
            EventBus.getDefault().post("delCardScs");
        } else if (loadUrl.contains("android:back")) {
            // Posts the refresh event before finishing, so subscribers are told before this screen
            // closes.
            EventBus.getDefault().post("delCardScs");
            UserOptCLCardActivity.this.finish();
        } else if (loadUrl.contains(SieConstant.MATCH_URL + "/useraccount/ffp/contact/")) {
            // Contact links under the frequent-flyer account path open HowGainCLCardActivity with
            // the full URL.
            Intent intent = new Intent(UserOptCLCardActivity.this, HowGainCLCardActivity.class);
            intent.putExtra("hgCardUrl", loadUrl);
            startActivity(intent);
        } else {
            // Any unmatched URL goes to DeliveryUrl, and its return value decides whether the
            // WebView loads the URL itself.
            return DeliveryUrl.startOptUrl(UserOptCLCardActivity.this, view, null, eocUrl, loadUrl);
        }
        // true stops the WebView from loading the URL that was just handled.
        return true;
    }
}
