/*
 * Shows the invite rules page in the shared web view and turns an "android:share" link from it
 * into a share panel. The client calls getShareInfo() in the page. initShareInviteContent cleans
 * the returned value, parses title, desc, adUrl and image into fields, then posts message 91 to
 * shareHandler, which fills the share content and opens the panel. Invite detail links open a
 * separate screen, and login redirects reload the rules page. Sign-on results from the share
 * service are passed on from onActivityResult, and onDestroy clears pending messages and drops the
 * handler.
 */
package com.android.mileslife.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.R;
import com.android.mileslife.activity.BaseActivity;
import com.android.mileslife.activity.InviteGiftDetailActivity;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.util.DeUnicodeUtil;
import com.android.mileslife.util.UMengShare;
import com.android.mileslife.util.UrlVerifyUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInviteGiftActivity extends BaseActivity {
    
    private UMengShare umShare;
    /**
     * Set only by parsing in initShareInviteContent and read by the handler; they stay null until
     * the page has answered a share request.
     */
    private String sDesc, sImage, sTitle, sAdUrl;
    UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    
    /**
     * Built with the default Handler constructor, so messages run on the thread that created the
     * activity. Only what 91 triggers sharing, and returning false leaves the message otherwise
     * unhandled.
     */
    Handler shareHandler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            
            if (msg.what == 91) {
                umShare.setUmengContent(sDesc,
                        sImage, sTitle, sAdUrl);
                mController.openShare(PersonalInviteGiftActivity.this, false);
            }
            
            return false;
        }
    });
    
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.personal_invite_gift_activity);
        // Records a "clickInviteGift" analytics event each time the screen is set up.
        MobclickAgent.onEvent(this, "clickInviteGift");
        isWebPage = 98;
        setTitleBarBack(-1);
        setTitleBarTxt("我的邀请礼");
        setWebView(this);
        // Must exist before any share message arrives, since the handler calls it without a null
        // check.
        umShare = new UMengShare(mController, this);
        loadWebUrl(UrlVerifyUtil.addVerify("http://www.app.example/useraccount/inviterule/"));
        initWebViewClient();
    }
    
    private void initWebViewClient() {// 处理各个点击的跳转
        webView.setWebViewClient(new WebViewClient() {
            
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                view.stopLoading();
                view.loadUrl("about:blank");
                noNet.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                InitApplication.sieLog.debug("pig url = " + url);
                
                boolean ret = false;
                // Checks run in order and the first match wins. Every matched link returns true,
                // so the web view does not load it; any other link loads in place.
                if (url.contains("android:timeOut")) {
                    ret = true;
                    webView.reload();
                } else if (url.contains("/useraccount/login/?")) {
                    ret = true;
                    String mUrl = UrlVerifyUtil.addVerify("http://www.app.example/useraccount/inviterule/");
                    view.loadUrl(mUrl);
                } else if (url.contains("/useraccount/invitedetail/")) {
                    ret = true;
                    Intent intent = new Intent(PersonalInviteGiftActivity.this,
                            InviteGiftDetailActivity.class);
                    intent.putExtra("igDetailUrl", url);// 根据URL加载特定网页
                    startActivity(intent);
                } else if (url.contains("android:share")) {// 分享事件
                    ret = true;
                    // The result comes back later on the UI thread as a JSON-encoded value. A
                    // missing result arrives as the text "null" and is skipped, as is a Java null.
                    view.evaluateJavascript("javascript:getShareInfo()",
                            new ValueCallback<String>() {
                                
                                @Override
                                public void onReceiveValue(String value) {
                                    if (value != null && !value.equals("null")) {
                                        initShareInviteContent(value);
                                    }
                                }
                            });
                    
                }
                return ret;
            }
        });
    }
    
    private void initShareInviteContent(String value) {
        InitApplication.sieLog.debug("分享邀请礼原始数据 value = " + value);
        if (value != null && value.length() > 0) {
            String sr;
            // A leading quote marks a JSON string literal, so the first and last characters are
            // dropped. A value of "abc" in quotes becomes abc. Only the first character is
            // checked.
            if (value.startsWith("\"")) {
                sr = value.substring(1, value.length() - 1);
            } else {
                sr = value;
            }
            String shareStr;
            // Text goes through decodeUnicode only when DeUnicodeUtil.hasChinese reports true.
            if (DeUnicodeUtil.hasChinese(sr)) {
                shareStr = DeUnicodeUtil.decodeUnicode(sr.toString());
            } else {
                shareStr = sr;
                InitApplication.sieLog.debug("sie print->no unicode..");
            }
            // Removes every backslash, so escaped quotes left by the JavaScript result become
            // plain quotes and the text can parse as a JSON object.
            String share = shareStr.replaceAll("\\\\", "");
            InitApplication.sieLog.debug("格式化后数据 share = " + share);
            JSONObject obj;
            try {
                obj = new JSONObject(
                        share);
                // getString throws JSONException when a key is missing, so all four keys must be
                // present. On failure the exception is reported, fields already set keep their new
                // values, and no share opens.
                sTitle = obj.getString("title");
                sDesc = obj.getString("desc");
                sAdUrl = obj.getString("adUrl");
                sImage = obj.getString("image");
                // shareHandler is null after onDestroy; the parsed content is then not shared.
                if (shareHandler != null) {
                    shareHandler.sendEmptyMessage(91);
                }
                
            } catch (JSONException e) {
                InitApplication.reportException(this, e);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The share service's sign-on handler for this request code, if there is one, completes
        // authorization with the returned result.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    
    @Override
    protected void onDestroy() {
        // Removing all callbacks and messages first stops a queued share from opening after the
        // activity is gone. Setting the handler to null then keeps initShareInviteContent from
        // sending new ones.
        shareHandler.removeCallbacksAndMessages(null);
        shareHandler = null;
        umShare = null;
        super.onDestroy();
    }
    
    @Override
    public void viewOnClick(View view) {
        
    }
}
