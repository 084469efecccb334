/*
 * Shows one frequent-flyer card's edit page in the WebView and lets the user delete that card.
 * initView takes the card id and the page URL from the launching Intent, loads the page and then
 * installs the WebView client. The delete icon opens a confirmation dialog, and its positive
 * button calls sendDelCard. That method posts to the delete endpoint and closes the screen once a
 * JSON reply has been parsed. The WebView client reloads the page with the API key when the site
 * redirects to login, and it closes the screen on an "android:back" link.
 */
package com.android.mileslife.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.android.mileslife.R;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.constant.SieConstant;
import com.android.mileslife.util.URLWithAPIKeyUtil;
import com.lee.okhttplib.OkHttpTool;
import com.lee.okhttplib.callback.MapCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 删除和编辑常旅卡Activity
 * 
 */  
  
public class UserDelAndEditCLCardActivity extends BaseActivity {

    private ImageView delIv;
    /**
     * eocUrl is loaded at start and again after a login redirect; id is placed into the delete
     * request URL.
     */
    private String eocUrl;
    private String id;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.user_del_and_edit_clcard_activity);
        isWebPage = 98;
        delIv = (ImageView) findViewById(R.id.user_del_and_edit_del_iv);
        ImageView backIv = (ImageView) findViewById(R.id.user_del_and_edit_clcard_item_back_iv);
        backIv.setOnClickListener(this);
        delIv.setOnClickListener(this);
        // UserManageCLCardActivity fills both extras, passing the card id as the text after the
        // first '=' in the edit URL.
        id = getIntent().getStringExtra("oneCardId");
        eocUrl = getIntent().getStringExtra("editOneCardUrl");
        InitApplication.sieLog.debug("删除常旅卡 = " + eocUrl);
        setWebView(this);
        loadWebUrl(eocUrl);
        initWebViewClient();
    }

    @Override
    public void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.user_del_and_edit_clcard_item_back_iv:
                finish();
                break;
            case R.id.user_del_and_edit_del_iv:
                // The delete request is sent only from the positive button; the negative button
                // has a null listener, so it just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("你将进行删除常旅卡,该操作无法恢复,是否确定删除?");
                builder.setTitle("提示");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendDelCard();
                    }
                });

                builder.setNegativeButton("取消", null);
                builder.create().show();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the delete URL and posts it asynchronously with the stored cookie, then reports the
     * outcome as a toast.
     */
    private void sendDelCard() {
        String ukey = InitApplication.pApiKey;
        // The format arguments are filled in order: the card id first, then the API key.
        final String delCardUrl = String.format(SieConstant.USER_DELETE_CLV_CARD, id, ukey);
        String tcoo = "";
        // The stored cookie is sent only when it is longer than 3 characters; otherwise the Cookie
        // header is sent empty.
        if (InitApplication.appCookie.length() > 3) {
            tcoo = InitApplication.appCookie;
        }
        OkHttpTool.getInstance();
        OkHttpTool.post()
                .addHeader("Cookie", tcoo)
                .url(delCardUrl)
                .build()
                .asyncExecute(new MapCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network failure the screen stays open so the user can try again.
                        showToast("网络不给力,请重试!");
                    }
                    @Override
                    public void onResponse(HashMap<String, Object> response) {
                        String responseBody = (String) response.get("body");
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);
                            // getBoolean throws JSONException when "result" is missing or not a
                            // boolean, which sends control to the catch block, whereas optString
                            // gives an empty error text when "error" is absent.
                            boolean result = jsonObject.getBoolean("result");
                            String error = jsonObject.optString("error");
                            if (result) {
                                showToast("删除成功");
                            } else {
                                showToast("删除失败! " + error);
                            }
                            // The screen closes after any reply that parses, whether the delete
                            // succeeded or failed; a reply that fails to parse leaves it open.
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("删除失败!");
                        }
                    }
                });
    }

    private void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = false;
                // A login redirect is not followed; the edit page is reloaded with the API key
                // added so the session can continue.
                if (url.contains("/useraccount/login/?")) {
                    showToast("稍等...");
                    String mUrl = URLWithAPIKeyUtil.URLAddAPIKey(eocUrl, InitApplication.pApiKey);
                    view.loadUrl(mUrl);
                    ret = true;
                }
                // This check runs even if the login branch matched, so a URL containing both
                // markers reloads and also finishes.
                if (url.contains("android:back")) {
                    finish();
                    ret = true;
                }
                return ret;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // The failed page is replaced with a blank one and the no-network view is shown
                // before the default handling runs.
                view.stopLoading();
                view.loadUrl("about:blank");
                noNet.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

    }
}
