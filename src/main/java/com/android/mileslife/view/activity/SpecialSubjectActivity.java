/*
 * Shows a special-topic web page whose title bar has a share button, and gets its share text from
 * the page's JavaScript function getShareInfo(). When a page finishes loading, loaded() asks for
 * that info. A tap on the share icon opens the share panel if the info has been parsed, and
 * otherwise asks the page again. initShareContent parses the result into a UMengShare, and clears
 * hasShareInfo if parsing fails. onActivityResult and onDestroy pass results to UMShareAPI and
 * release it.
 */
package com.android.mileslife.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.xutil.DeUnicodeUtil;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UMengShare;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;

public class SpecialSubjectActivity extends H5Activity {

    private String ssUrl;
    /**
     * Set to true as soon as the page returns a non-"null" value, before parsing, so that
     * initShareContent can set it back to false on failure.
     */
    private boolean hasShareInfo;
    /**
     * Becomes true once loaded() has run. Before that, a tap shows the "not ready" toast but still
     * calls the page's script.
     */
    private boolean isHadJs = false;
    private UMengShare uMengShare;

    @Override
    public String url() {
        // Kept in ssUrl so that interceptURL can use it, and so that initShareContent can fall
        // back to it when adUrl is empty.
        ssUrl = getIntent().getStringExtra("specialSubjectUrl");
        return ssUrl;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
        setTitleBarPicOpt(R.drawable.share_icon);
        uMengShare = new UMengShare(this);
    }

    @Override
    public void viewOnClick(View v) {
        int id = v.getId();

        if (id == R.id.cmm_item_opt_iv) {

            // hasShareInfo is cleared only when a response fails to parse, so once one is parsed,
            // later taps open the share panel without asking the page again.
            if (hasShareInfo) {
                uMengShare.openShare();
            } else {
                if (!isHadJs) {
                    toast(getString(R.string.not_ready));
                }

                // The callback runs asynchronously and never calls openShare, so this tap only
                // fills in the share content. The panel opens on a later tap.
                webView.evaluateJavascript("javascript:getShareInfo()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        LogPrinter.d("分享原始数据 value = " + value);
                        // WebView hands back the text "null" when the script's result is null or
                        // undefined, so that case is excluded as well as a Java null.
                        if (value != null && !value.equals("null")) {
                            hasShareInfo = true;
                            initShareContent(value);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void loaded(WebView view, String url) {
        isHadJs = true;
        view.evaluateJavascript("javascript:getShareInfo()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (value != null && !value.equals("null")) {
                    hasShareInfo = true;
                    initShareContent(value);
                }
            }
        });
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        return DeliveryUrl.startOptUrl(this, view, uMengShare, ssUrl, url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // uMengShare is nulled after release. A script callback that arrives later reaches
        // initShareContent, which checks uMengShare for null and skips the share setup.
        UMShareAPI.get(this).release();
        uMengShare = null;
    }

    private void initShareContent(String shareJson) {
        try {

            String unStr = DeUnicodeUtil.unescape(shareJson);
            LogPrinter.d("specialSubject share = " + unStr);
            if (unStr != null) {
                JSONObject jo = new JSONObject(unStr);
                // getString throws if title, desc, image or adUrl is missing, so the catch resets
                // hasShareInfo. isWxmp alone is optional and defaults to false.
                String title = jo.getString("title");
                String desc = jo.getString("desc");
                String image = jo.getString("image");
                String adUrl = jo.getString("adUrl");
                if (TextUtils.isEmpty(adUrl)) {
                    adUrl = ssUrl;
                }
                boolean isWxmp = jo.optBoolean("isWxmp", false);

                if (uMengShare != null) {
                    uMengShare.setUmengContent(isWxmp, title, desc, image, adUrl);
                }
            }

        } catch (Exception e) {
            hasShareInfo = false;
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to UMShareAPI only while the activity is not finishing. The
        // superclass is called in every case.
        if (!isFinishing()) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }
}
