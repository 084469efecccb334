/*
 * Shows the invite-rule page and lets the page start a native share. initView records the tap
 * event, prepares a UMengShare helper and loads the verified rule URL. interceptURL opens invite
 * details natively, and on an android:share link it asks the page for its share data through
 * JavaScript. initShareInviteContent parses that JSON, fills the helper and opens the share panel,
 * while onActivityResult and onDestroy keep the UMShareAPI lifecycle in step with the activity.
 */
package com.android.mileslife.view.activity.personal;

import android.content.Intent;
import android.os.Bundle;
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
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.TrackPlugin;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机能简述：邀请有礼Activity
 */

public class PersonalInviteGiftActivity extends H5Activity {
    /**
     * Created in initView and set to null in onDestroy; initShareInviteContent checks it for null
     * before use.
     */
    private UMengShare uMengShare;

    /**
     * These share fields are filled from the page's JSON each time the share data arrives.
     */
    private String sTitle;
    private String sDesc;
    private String sAdUrl;
    private String sImage;

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        TrackPlugin.bindEvent(this, TrackPlugin.EventName.TapReferralBonus.getValue());
        setTitleBarBack(BackIcon.DEF_ICON, 0);
        uMengShare = new UMengShare(this);
        uMengShare.initShareContent();
        loadWebUrl(UrlVerifyUtil.addVerify("https://www.travelpoints.example/useraccount/inviterule/"));
    }

    @Override
    public boolean interceptURL(WebView webView, String url) {
        LogPrinter.d("pig url = " + url);
        boolean bFlag = false;

        if (url.startsWith("android:reloadPreviousPage")) {
            bFlag = true;
            pressBackRefreshA();
            finish();
        } else if (url.contains("/useraccount/invitedetail/")) {      //邀请详情
            bFlag = true;

            Intent inviteGiftIntent = new Intent(this, InviteGiftDetailActivity.class);
            inviteGiftIntent.putExtra("igDetailUrl", url);
            startActivity(inviteGiftIntent);
        } else if (url.contains("android:share")) {
            bFlag = true;

            // The callback gets the JavaScript result as a JSON-encoded string, which is the text
            // null when the function returns nothing, so both a null reference and that text skip
            // the share.
            webView.evaluateJavascript("javascript:getShareInfo()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if (s != null && !s.equals("null")) {
                        initShareInviteContent(s);
                    }
                }
            });
        } else {
            // Unclaimed URLs go to DeliveryUrl with the share helper and the rule URL as the base.
            bFlag = DeliveryUrl.startOptUrl(this, webView, uMengShare, "https://www.travelpoints.example/useraccount/inviterule/", url);
        }

        return bFlag;
    }

    @Override
    public void viewOnClick(View view) {

    }


    /**
     * 初始化分享内容
     *
     * @param sShareInfo 分享内容
     */
    private void initShareInviteContent(String sShareInfo) {
        try {
            String sJsonData = DeUnicodeUtil.unAscii(sShareInfo);
            LogPrinter.d("格式化后数据 share = " + sJsonData);
            if (sJsonData != null) {
                JSONObject jsonData = new JSONObject(sJsonData);
                // title, desc and image are required: a missing key throws JSONException, which is
                // caught below and cancels the share. adUrl is optional and becomes an empty
                // string when absent.
                sTitle = jsonData.getString("title");
                sDesc = jsonData.getString("desc");
                sAdUrl = jsonData.optString("adUrl");
                sImage = jsonData.getString("image");

                if (uMengShare != null) {
                    uMengShare.setUmengContent(sDesc, sImage, sTitle, sAdUrl);

                    uMengShare.openShare();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //  ----------------------------------- 分享  ------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the share SDK so it can finish share flows that come back through an
        // activity result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
        uMengShare = null;
    }
}
