/*
 * Shows the page at the ffp show address in the shared web view, with its own back and add image
 * buttons in place of the standard title bar. On KitKat and later the status bar is tinted black.
 * The web view client filters the page's links. Timeouts reload the page, and login redirects
 * reload the list with fresh verification. Edit links open the card editing screen with both the
 * URL and the id taken from it. The list reloads whenever the activity restarts, for example after
 * an edit or an add.
 */
package com.android.mileslife.activity.personal;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.android.mileslife.R;
import com.android.mileslife.activity.BaseActivity;
import com.android.mileslife.activity.UserChooseVIPActivity;
import com.android.mileslife.activity.UserOptCLCardActivity;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.util.UrlVerifyUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonalCLCardListActivity extends BaseActivity {

    private String pclclUrl;

    public PersonalCLCardListActivity() {
        pclclUrl = "http://www.app.example/useraccount/ffp/show/";
    }

    /**
     * Created only by initWindow on API 19 and above; it stays null on older devices.
     */
    private SystemBarTintManager tintManager;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void initWindow() {
        // Only turns tinting on; the tint colour is set afterwards in initView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.user_clcard_list_activity);
        isWebPage = 98;
        initWindow();
        // tintManager only exists on KitKat and above
        if (tintManager != null) {
            // Opaque black, written as ARGB.
            tintManager.setTintColor(0xFF000000);
        }
        ImageView backIv = (ImageView) findViewById(R.id.user_clcard_item_back_iv);
        ImageView addIv = (ImageView) findViewById(R.id.user_clcard_item_add_iv);
        backIv.setOnClickListener(this);
        addIv.setOnClickListener(this);
        setWebView(this);
        loadWebUrl(UrlVerifyUtil.addVerify(pclclUrl));// 加载页面
        initWebViewClient();
    }

    @Override
    protected void onRestart() {
        webView.reload();
        super.onRestart();
    }

    @Override
    public void viewOnClick(View view) {
        switch (view.getId()) {
            case R.id.user_clcard_item_back_iv:
                finish();
                break;
            case R.id.user_clcard_item_add_iv:
                // Adding starts from the VIP choice screen; the list refreshes through onRestart
                // when the user returns.
                Intent intent = new Intent(this, UserChooseVIPActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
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
                InitApplication.sieLog.debug("卡包 web = " + url);

                boolean ret = false;
                // Matched links return true so the web view does not load them; any other link
                // loads in place.
                if (url.contains("android:timeOut")) {
                    ret = true;
                    webView.reload();
                } else if (url.contains("/useraccount/login/?")) {
                    ret = true;
                    String mUrl = UrlVerifyUtil.addVerify(pclclUrl);
                    view.loadUrl(mUrl);
                } else if (url.contains("www.app.example/useraccount/ffp/edit/?id=")) {
                    ret = true;
                    // The lookbehind and lookahead capture only the word characters after "id=" up
                    // to an "&" or the end of the URL. For "...edit/?id=ab12&x=1" the id is
                    // "ab12". If the value holds any other character, as in "ab-12", there is no
                    // match and cardId stays null, which is still put into the intent.
                    final String reg = "(?<=id=)\\w+(?=&|$)";
                    Pattern p = Pattern.compile(reg);
                    Matcher m = p.matcher(url);
                    String cardId = null;
                    if (m.find()) {
                        cardId = m.group();
                        InitApplication.sieLog.debug("常旅卡列表 cardId = " + cardId);
                    }
                    Intent intent = new Intent(PersonalCLCardListActivity.this,
                            UserOptCLCardActivity.class);
                    // The editing screen gets the full URL as well as the extracted id.
                    intent.putExtra("editOneCardUrl", url);// 根据URL加载特定网页
                    intent.putExtra("oneCardId", cardId);
                    startActivity(intent);
                }
                return ret;
            }
        });
    }
}
