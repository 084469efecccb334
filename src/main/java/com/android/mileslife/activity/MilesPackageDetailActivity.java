/*
 * Shows a package detail page in a web view under a title bar that fades from transparent to
 * opaque white as the page scrolls, and offers sharing and a favourite toggle for that package.
 * initView loads the URL passed in the intent, takes the deal id from its path and, when the user
 * is logged in, asks the server whether the deal is already a favourite. doCollect and
 * cancelCollect then flip that state with POST and DELETE requests. The shared flags isCollect and
 * isNormalBar together pick the collect icon, so every callback that changes one reads the other.
 * Links tapped in the page are routed to other screens, and after each load the share text is read
 * from the page's script and passed to UMengShare through shareHandler.
 */
package com.android.mileslife.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.util.DeUnicodeUtil;
import com.android.mileslife.util.UMengShare;
import com.android.mileslife.util.UrlVerifyUtil;
import com.android.mileslife.webview.MilesWebView;
import com.lee.okhttplib.OkHttpTool;
import com.lee.okhttplib.callback.MapCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MilesPackageDetailActivity extends BaseActivity {

    /**
     * 一般套餐详情展示界面:<br>
     * 该界面用于显示在一般套餐列表中点击所出现的一般套餐详情，此界面拥有以下功能：<br>
     * 1.点击图片，进入另一个一般套餐详情显示界面
     */

    private String receiveUrl;

    private ImageView backTv,shareTv;
    private ImageView collectIv;

    /**
     * Umeng share controller; openShare uses it for the share button, and onActivityResult uses it
     * to return SSO login results.
     */
    UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * Copied from InitApplication.isLogged by autoLogin; it gates the favourite request, the
     * collect button and the login and buy links.
     */
    private Boolean isLogged = false;
    /**
     * Whether the server reports this deal as a favourite; the click handler uses it to choose
     * DELETE or POST, and the scroll listener uses it to pick the filled or empty icon.
     */
    private Boolean isCollect = false;
    /**
     * Stays "0" when the URL has no numeric id after /detail_product/.
     */
    private String deal_id = "0";

    private UMengShare umShare;

    private TextView tTxtTv;
    private View titleBar, lineV;

    public SystemBarTintManager tintManager;

    //be used to determine what type of the status bar is ("true" is normal bar, "false" is white bar)
    private boolean isNormalBar;

    /**
     * Filled by initShareContent from the page's JSON and read later by shareHandler on the main
     * thread.
     */
    private String sTitle, sDesc, sImage;

    @Override
    protected void onRestart() {
        // Runs before super so the flag is refreshed when the user comes back, for example from
        // the login screen; the favourite state is not fetched again here.
        autoLogin();
        super.onRestart();
    }

    //init the status bar
    @TargetApi(19)
    public void initWindow() {
        // Below API 19 tintManager stays null, which is why each later use checks it for null.
        if (Build.VERSION.SDK_INT >= 19) {
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
        } //透明系统栏
    }

    //get the height of status bar
    public int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimen at runtime; returns 0 when the resource id is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    //DP、SP 转换成 PX
    private int dip2px(float dipValue) {
        float scale = getResources().getDisplayMetrics().density;
        // Adds 0.5 so the cast rounds to nearest: 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.mpkg_detail_activity);
        isWebPage = 98;

        /*
         * Set transparent title type (透明title类型)
		 */
        initWindow();

        // initialize the title bar views
        titleBar = findViewById(R.id.mpkg_detail_bar);
        // Pushes the title bar down by the status bar height so it sits under the tinted status
        // bar instead of behind it.
        int top = getStatusBarHeight(this);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) titleBar.getLayoutParams();
        lp.setMargins(0, top, 0, 0);
        if (tintManager != null) {
            // Starts the status bar fully transparent to match the transparent title bar at scroll
            // 0.
            tintManager.setTintColor(Color.parseColor("#00000000"));
        }
        backTv = (ImageView) findViewById(R.id.miles_pkg_back_item_iv);
        backTv.setOnClickListener(this);
        shareTv = (ImageView) findViewById(R.id.miles_pkg_share_item_iv);
        tTxtTv = (TextView) findViewById(R.id.mpkg_detail_title_txt_tv);
        lineV = findViewById(R.id.mpkg_detail_title_divider_line);

        shareTv.setOnClickListener(this);
        /* Set the share button status */
        if (Build.VERSION.SDK_INT < 19) {
            // Share text is read with WebView.evaluateJavascript, which needs API 19, so sharing
            // is turned off on older devices.
            shareTv.setEnabled(false);
        }
        collectIv = (ImageView) findViewById(R.id.miles_pkg_collect_item_iv);
        collectIv.setOnClickListener(this);

        /*
         * load the package detail page (加载套餐详情页面)
		 */
        receiveUrl = getIntent().getStringExtra("milesPackageDUrl");
        InitApplication.sieLog.debug("一般套餐url = " + receiveUrl);
        setWebView(this);
        //加载web页面
        loadWebUrl(UrlVerifyUtil.addVerify(receiveUrl));
        /* Get deal_id in the url(在url中获得该条目的dealId) */
        String reg = "(?<=/detail_product/)\\d+(?=/|$)";
        // The lookbehind and lookahead keep only the digits: a path ending in /detail_product/123/
        // gives "123", but digits followed by any character other than "/" or the end of the
        // string do not match.
        Matcher m = Pattern.compile(reg).matcher(receiveUrl);
        if (m.find()) {
            deal_id = m.group();
            InitApplication.sieLog.debug("一般套餐deal_id = " + deal_id);
        }
        //判断是否用户已经登录
        autoLogin();
        // judge if the page has been collected (判断该页面是否已被收藏)
        if (isLogged) {
            //url to get the collection status (获取收藏状态url)
            String isLoggedUrl = UrlVerifyUtil.addVerify((String.format("http://www.travelshop.example/products/fav/?format=json&deal_id=%s", deal_id)));
            getIsCollect(isLoggedUrl);
        }

        // Installed after loadWebUrl; link routing and share extraction both depend on this
        // client.
        initWebViewClient();

        /*
         * Initialize umeng share SDK (初始化Umeng分享SDK)
		 */
        umShare = new UMengShare(mController, this);

        webView.setOnScroolChangeListener(new MilesWebView.ScrollInterface() {
            @Override
            public void onSChanged(int left, int top, int oldleft, int oldtop) {
                // Maps the scroll offset to an alpha from 0 to 255. At density 2 the bounds are
                // 30, 200 and 326 px: top 100 gives min(70, 100) = 70, top 250 gives 250 / 2 =
                // 125, and any top above 326 gives 255.
                int alpha = 0;
                int startY = dip2px(15);
                int second = dip2px(100);
                int thirdly = dip2px(163);
                if (top <= startY) { //startY
                    alpha = 0;
                } else if (top > startY && top <= second) {
                    alpha = (top - startY) > 100 ? 100 : (top - startY); //0-100
                } else if (top > second && top <= thirdly) {
                    alpha = top / 2 > 255 ? 255 : top / 2;
                } else if (top > thirdly) {
                    alpha = 255;
                }
                // The title bar, title text, divider and status bar tint all share one alpha, so
                // they fade together.
                titleBar.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                tTxtTv.setTextColor(Color.argb(alpha, 0, 0, 0));
                lineV.setBackgroundColor(Color.argb(alpha, 178, 178, 178));
                if (tintManager != null) {
                    tintManager.setTintColor(Color.argb(alpha, 255, 255, 255));
                }
                // Only a fully opaque bar switches to the dark icons; every other alpha keeps the
                // white icons on their shaded backgrounds.
                if (alpha == 255) {
                    isNormalBar = true;
                    shareTv.setImageResource(R.drawable.share_icon);
                    shareTv.setBackgroundResource(R.drawable.product_detail_bar_icon_normal_shape);
                    if (isCollect) {
                        collectIv.setImageResource(R.drawable.collected_icon);
                    } else {
                        collectIv.setImageResource(R.drawable.no_collect_icon);
                    }
                    collectIv.setBackgroundResource(R.drawable.product_detail_bar_icon_normal_shape);
                    backTv.setImageResource(R.drawable.go_back_icon);
                    backTv.setBackgroundResource(R.drawable.product_detail_bar_icon_normal_shape);
                } else {
                    isNormalBar = false;
                    shareTv.setImageResource(R.drawable.white_share_icon);
                    shareTv.setBackgroundResource(R.drawable.product_detail_bar_icon_shape);
                    if (isCollect) {
                        collectIv.setImageResource(R.drawable.white_collected_icon);
                    } else {
                        collectIv.setImageResource(R.drawable.white_no_collect_icon);
                    }
                    collectIv.setBackgroundResource(R.drawable.product_detail_bar_icon_shape);
                    backTv.setImageResource(R.drawable.white_go_back_icon);
                    backTv.setBackgroundResource(R.drawable.product_detail_bar_icon_shape);
                }
            }
        });
    }

    /*
     * auto login (自动登录)
     */
    private void autoLogin() {
        // Judge whether the app user is in the login state
        if (InitApplication.isLogged) {
            isLogged = true;
        } else {
            isLogged = false;
        }
    }

    /*
     * Get the collection status (获得收藏状态)
	 */
    private void getIsCollect(String getUrl) {
        // An empty URL skips the request, and isCollect keeps its current value.
        if (getUrl.length() > 0) {
            OkHttpTool.getInstance();
            OkHttpTool.get().url(getUrl).build().asyncExecute(new MapCallback() {
                @Override
                public void onError(Call call, Exception e) {
                }

                @Override
                public void onResponse(HashMap<String, Object> response) {
                    // The body is matched as plain text. If it holds neither "true" nor "false",
                    // or a request error occurs, the icon and isCollect are left unchanged.
                    String prompt = (String) response.get("body");
                    if (prompt != null && prompt.contains("true")) {
                        // Picks the icon set that matches the bar style the scroll listener last
                        // applied.
                        if (isNormalBar) {
                            collectIv.setImageResource(R.drawable.collected_icon);
                        } else {
                            collectIv.setImageResource(R.drawable.white_collected_icon);
                        }
                        isCollect = true;
                    } else if (prompt != null && prompt.contains("false")) {
                        if (isNormalBar) {
                            collectIv.setImageResource(R.drawable.no_collect_icon);
                        } else {
                            collectIv.setImageResource(R.drawable.white_no_collect_icon);
                        }
                        isCollect = false;
                    }
                }
            });
        }
    }

    /**
     * 响应按钮事件
     */
    @Override
    public void viewOnClick(View v) {
        switch (v.getId()) {
            //分享
            case R.id.miles_pkg_share_item_iv:
                // Content comes from umShare.setUmengContent; before the page's share info
                // arrives, whatever the controller already holds is shared.
                mController.openShare(this, false);
                break;
            //返回上一页
            case R.id.miles_pkg_back_item_iv:
                finish();
                break;
            case R.id.miles_pkg_collect_item_iv:
                // Logged-out users go to the login screen; otherwise isCollect decides whether
                // this tap removes or adds the favourite.
                if (!isLogged) {
                    showToast("请先登录再收藏");
                    startActivity(new Intent(MilesPackageDetailActivity.this, UserLoginActivity.class));
                } else if (isCollect) {
                    //use DELETE to cancel collection(用delete取消收藏)
                    cancelCollect();
                } else {
                    //use POST to add collection(用post添加收藏)
                    doCollect();
                }
                break;
            default:
                break;
        }
    }

    /*
     * use POST to collect (用post收藏)
	 */
    private void doCollect() {
        String ucurl = UrlVerifyUtil.addVerify((String.format("http://www.travelshop.example/products/fav/")));
        OkHttpTool.getInstance();
        OkHttpTool.postForm().addParams("deal_id", deal_id).url(ucurl).build().asyncExecute(new MapCallback() {
            @Override
            public void onError(Call call, Exception e) {
                showToast("网络不给力,请重试!");
            }

            @Override
            public void onResponse(HashMap<String, Object> response) {

                // A response without a "code" entry would fail this unboxing cast.
                int statusCode = (Integer) response.get("code");
                // 201 means the favourite was created, 404 means the deal is unknown, and every
                // other code is shown as a failure with isCollect left as it was.
                if (statusCode == 201) {
                    showToast("收藏成功");
                    if (isNormalBar) {
                        collectIv.setImageResource(R.drawable.collected_icon);
                    } else {
                        collectIv.setImageResource(R.drawable.white_collected_icon);
                    }
                    isCollect = true;
                } else if (statusCode == 404) {
                    showToast("该条目不存在!");
                } else {
                    showToast("收藏失败!");
                }
            }
        });
    }

    /*
     * use DELETE to cancel the collection (用delete取消收藏)
	 */
    private void cancelCollect() {
        String curl = UrlVerifyUtil.addVerify((String.format("http://www.travelshop.example/products/unfav/%s/", deal_id)));
        InitApplication.sieLog.debug("取消收藏DELETE" + curl);
        OkHttpTool.getInstance();
        OkHttpTool.delete().url(curl).build().asyncExecute(new MapCallback() {
            @Override
            public void onError(Call call, Exception e) {
                InitApplication.sieLog.debug("error1 = " + e.getMessage());
                showToast("访问出错,请重试!");
            }

            @Override
            public void onResponse(HashMap<String, Object> response) {
                int code = (Integer) response.get("code");
                // 204 confirms the removal; as in doCollect, only a success changes the icon and
                // isCollect.
                if (code == 204) {
                    showToast("取消成功");
                    if (isNormalBar) {
                        collectIv.setImageResource(R.drawable.no_collect_icon);
                    } else {
                        collectIv.setImageResource(R.drawable.white_no_collect_icon);
                    }
                    isCollect = false;
                } else if (code == 404) {
                    showToast("该条目不存在!");
                } else {
                    showToast("取消失败!");
                }
            }
        });
    }

    /*
     *  Set the webviewClient (客户端操作)
     */
    @TargetApi(19)
    private void initWebViewClient() {
        // set the webviewClient (客户端操作)
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.stopLoading();
                // Replaces the browser's error page with a blank page so the noNet view is what
                // the user sees.
                view.loadUrl("about:blank");
                noNet.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @TargetApi(19)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 响应Web页面各种超链接
                InitApplication.sieLog.debug("一般套餐详情Web = " + url);

                // True means the WebView does not load the URL itself. Only the branches below
                // claim a URL, and the first one that matches wins, so a URL with no match is
                // loaded in place.
                boolean ret = false;
                if (url.contains("android:timeOut")) {
                    ret = true;
                    webView.reload();
                } else if (url.contains("/useraccount/login")) { //用户登录后返回登录后的原页面
                    ret = true;
                    // A login link reloads the original detail URL when already logged in;
                    // otherwise it opens the native login screen.
                    if (isLogged) {
                        String mUrl = UrlVerifyUtil.addVerify((receiveUrl));
                        view.loadUrl(mUrl);
                    } else {
                        //没有登录则进入登录界面
                        Intent intent = new Intent(MilesPackageDetailActivity.this, UserLoginActivity.class);
                        startActivity(intent);
                    }
                } else if (url.startsWith("tel:")) {
                    ret = true;
                    callAskDialog(MilesPackageDetailActivity.this, url);

                } else if (url.contains("map:into")) {
                    ret = true;
                    // The URL only signals that a map was requested; the addresses come from the
                    // page's getAddresses() function, returned as its JSON-encoded result.
                    view.evaluateJavascript("javascript:getAddresses()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String mValue) {
                            InitApplication.sieLog.debug("一般套餐详情Web map value = " + mValue);
                            intoMap(mValue);
                        }
                    });
                } else if (url.contains("www.travelshop.example/order/buy")) { //购买(buy)
                    ret = true;
                    // Buying needs both a non-empty API key and the logged-in flag; if either is
                    // missing, the login screen opens instead.
                    if (!InitApplication.pApiKey.equals("") && isLogged) { //判断是否登录
                        String iUrl = UrlVerifyUtil.addVerify((url));
                        Intent intent = new Intent(MilesPackageDetailActivity.this, UserComimtOrderActivity.class);
                        intent.putExtra("orderUrl", iUrl);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MilesPackageDetailActivity.this, UserLoginActivity.class); //未登录则进入登录界面
                        startActivity(intent);
                    }

                } else if (url.contains("www.travelshop.example/products/detail_deal/")) {
                    ret = true;
                    Intent intent = new Intent(MilesPackageDetailActivity.this, MilesPPMoreActivity.class); //进入特惠套餐中的更多界面
                    intent.putExtra("mPPMore", url);
                    startActivity(intent);
                } else if (url.contains("www.travelshop.example/products/detail_product/")) {
                    ret = true;
                    // A linked product opens a new instance of this same activity, which pulls its
                    // own deal id from the new URL.
                    Intent intent = new Intent(MilesPackageDetailActivity.this, MilesPackageDetailActivity.class); //进入一般套餐中的更多
                    intent.putExtra("milesPackageDUrl", url);
                    startActivity(intent);
                }

                return ret;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                //通过js代码读取
                webView.evaluateJavascript("javascript:getShareInfo()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String mValue) {
                        // evaluateJavascript returns the text "null" when the script yields null
                        // or undefined, so that case is skipped along with a real null.
                        if (mValue != null && !mValue.equals("null")) {
                            //initialize Share content
                            initShareContent(mValue);
                        }
                    }
                });
                super.onPageFinished(webView, url);
            }
        });
    }

    private void initShareContent(String mValue) {
        InitApplication.sieLog.debug("分享原始数据 value = " + mValue);
        if (mValue != null && mValue.length() > 0) {

            String sr;
            // The script result arrives JSON-encoded as a quoted string, so the surrounding quotes
            // are removed first.
            if (mValue.startsWith("\"")) {
                sr = mValue.substring(1, mValue.length() - 1);
            } else {
                sr = mValue;
            }

            String shareStr;
            if (DeUnicodeUtil.hasChinese(sr)) {
                shareStr = DeUnicodeUtil.decodeUnicode(sr.toString());
            } else {
                shareStr = sr;
            }

            // The regex matches a single backslash, so an escaped result like {\"title\":\"A\"}
            // becomes {"title":"A"}; any backslash inside the values is removed as well.
            String share = shareStr.replaceAll("\\\\", "");
            InitApplication.sieLog.debug("格式化后数据 share = " + share);

            JSONObject obj = null;
            try {
                // A missing title, desc or image key throws JSONException, so no message is sent
                // and the earlier share content stays in place.
                obj = new JSONObject(share);
                sTitle = obj.getString("title");
                sDesc = obj.getString("desc");
                sImage = obj.getString("image");
                //通知handler设置分享内容
                if (shareHandler != null) {
                    // The null check matters after onDestroy, when the handler has been cleared
                    // but a script callback may still arrive.
                    shareHandler.sendEmptyMessage(98);
                }
            } catch (JSONException e) {
                InitApplication.reportException(this, e);
            }
        }
    }

    /**
     * Built during activity construction on the main thread, so setUmengContent runs on the main
     * looper; message 98 is the only signal it handles.
     */
    Handler shareHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 98) {
                umShare.setUmengContent(sDesc, sImage, sTitle, receiveUrl);
            }
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the SSO handler registered for this request code; codes with no
        // handler are ignored.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        //销毁handler及相关
        shareHandler.removeCallbacksAndMessages(null);
        // Clearing the field makes initShareContent skip sending once the activity is destroyed.
        shareHandler = null;
        umShare = null;
        super.onDestroy();
    }
}
