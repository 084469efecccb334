/*
 * Shows the invite-gift web page and turns two kinds of page navigation into native actions.
 * Invite-detail links open a separate detail screen. An "android:share" navigation makes the
 * activity ask the page for its share data through JavaScript, parse it and open the UMeng share
 * panel. Any other URL goes to DeliveryUrl.startOptUrl with the share helper and this page's base
 * URL. The share helper is created in initView and released in onDestroy, and UMeng receives
 * activity results through onActivityResult.
 */
package com.android.mileslife.view.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.InviteGiftDetailActivity;
import com.android.mileslife.xutil.DeUnicodeUtil;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UMengShare;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.constant.TrackPlugin;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInviteGiftActivity extends H5Activity {

    private UMengShare uMengShare;

    @Override
    public String url() {
        return SieConstant.INVITE_GIFT_URL;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Records the referral-bonus tap event each time the screen is created.
        TrackPlugin.bindEvent(this, TrackPlugin.EventName.TapReferralBonus.getValue());
        setTitleBarBack(BackIcon.DEF_ICON, 0);
        uMengShare = new UMengShare(this);
    }

    @Override
    public void viewOnClick(View v) {

    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        LogPrinter.d("pig url = " + url);
        if (url.contains("/useraccount/invitedetail/")) {
            Intent intent = new Intent(this, InviteGiftDetailActivity.class);
            intent.putExtra("igDetailUrl", url);
            startActivity(intent);
            return true;
        }
        else if (url.contains("android:share")) {
            // The method returns true without loading anything, and the share data arrives later
            // in this callback. The callback acts only when getShareInfo() gave something other
            // than a JavaScript null, which comes back as the text "null".
            view.evaluateJavascript("javascript:getShareInfo()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (value != null && !value.equals("null"))
                        initShareInviteContent(value);
                }
            });
            return true;
        }
        return DeliveryUrl.startOptUrl(this, view, uMengShare, SieConstant.INVITE_GIFT_URL, url);
    }

    /**
     * title, desc and image are required: a missing one throws JSONException, which is caught and
     * printed, so no share opens. adUrl and isWxmp are optional, defaulting to an empty string and
     * false, and an empty link also cancels the share. The uMengShare null check covers a callback
     * that arrives after onDestroy has cleared the field.
     */
    private void initShareInviteContent(String shareInfo) {
        try {
            String jsonData = DeUnicodeUtil.unescape(shareInfo);
            LogPrinter.d("格式化后数据 share = " + jsonData);
            if (jsonData != null) {
                JSONObject object = new JSONObject(jsonData);
                String title = object.getString("title");
                String desc = object.getString("desc");
                String link = object.optString("adUrl");
                String image = object.getString("image");
                boolean isWxmp = object.optBoolean("isWxmp", false);
                if (!TextUtils.isEmpty(link) && uMengShare != null) {
                    uMengShare.setUmengContent(isWxmp,title, desc, image, link);
                    uMengShare.openShare();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Once the activity is finishing, the result is no longer handed to UMeng, but the
        // superclass still receives it.
        if (!PersonalInviteGiftActivity.this.isFinishing()) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
        uMengShare = null;
    }

}
