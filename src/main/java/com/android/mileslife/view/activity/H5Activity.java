/*
 * Abstract base activity for pages that host an HbbWebView and react to its events through the
 * IWebModel callbacks. initView creates the WebView cache directory and works out the top padding
 * value sent to page scripts. Unless a subclass has called settleNotH5, initView then builds an
 * H5ClientAgent, applies its settings and client, and loads url() with the verify parameter added.
 * The client agent reports back through intercept, netFail, error, title and degree; these drive
 * the loading animation, the title bar, login routing and the SSL prompt. The static S.needRefresh
 * flag is set here in onPause and consumed by the next page that resumes.
 */
package com.android.mileslife.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.model.impl.Smoothstep;
import com.android.mileslife.presenter.IWebModel;
import com.android.mileslife.presenter.impl.H5ClientAgent;
import com.android.mileslife.view.activity.dor.AppSwipeActivity;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.MilesHandler;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UnifyApp;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.cache.ACache;
import com.android.mileslife.xutil.cache.CleanUtil;
import com.android.mileslife.xutil.constant.S;
import com.android.mileslife.xutil.constant.SieConstant;
import com.norvofen.hbb.client.HbbWebView;
import com.dortalin.lorvador.droid.base.core.util.AppConfig;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * H5 Webview基类
 */
public abstract class H5Activity extends AppSwipeActivity implements IWebModel, View.OnClickListener {

    /** 应用H5缓存路径 */
    public static String appCachePath;

    /** Web显示状态栏上方点卡背景高度 */
    protected int statusBar = 0;
    /** 执行当前Activity返回时刷新应用中前一个页面 */
    private boolean refreshPrePageWhenThisBack = false;
    private boolean renewChromeClient = false;
    /**
     * Reset to false on init and set to true by an "android:showbuycart" URL; passed to
     * confirmEventKey to choose the event key.
     */
    private boolean isEBiz;
    private H5ClientAgent clientWrapper;
    public HbbWebView webView;
    private AnimationDrawable animMid;
    private ImageView animMidIv;
    private View noNet;
    /**
     * Cleared by settleNotH5; when false, initView skips all WebView setup, so webView,
     * clientWrapper and the animation fields stay null.
     */
    private boolean isWebPage = true;
    /**
     * Holds url() with the verify parameter added; it is the target for the retry button, cookie
     * sync and the first post-login reload.
     */
    private String h5Url = "";
    private boolean enableWebHistory = true; //default is on
    /**
     * Makes loadAuthCookies reload the page at most once per activity instance.
     */
    private boolean isSync; //标识H5一次dp成功加载

    /**
     * px转dip
     * @param dipValue
     * @return
     */
    private int px2dip(float dipValue) {
        // Uses the density from the display metrics; adding 0.5 before the int cast rounds to the
        // nearest value, e.g. 72 px at density 3.0 gives 24.5, which becomes 24.
        float scale = this.getResources().getDisplayMetrics().density;
        return (int) (dipValue / scale + 0.5f);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        appCachePath = getApplicationContext().getDir("webview", Context.MODE_PRIVATE).getPath() + File.separator + "cache-hy";
        File f = new File(appCachePath);
        if (!f.exists()) {
            f.mkdirs(); //mkdir
        }
        // 72 px is the fallback if AppConfig.getStatusHeight throws; either way statusBar is the
        // height in dp plus 52, e.g. 24 + 52 = 76.
        int statusHeight = 72;
        try {
            statusHeight = AppConfig.getStatusHeight(this);
            LogPrinter.d("状态栏height[px] - " + statusHeight);
            statusBar = px2dip(statusHeight) + 52;
        } catch (Exception e) {
            statusBar = px2dip(statusHeight) + 52;
        }
        // The chrome-client flag and the H5 flag must both be set by the subclass before this
        // point, because they are only read here.
        if (isRealH5()) {
            isEBiz = false;
            h5Url = url();
            h5Url = UrlVerifyUtil.addVerify(h5Url);
            Log.i("h5Tag",
                    getClass().getSimpleName() + ": url = " + h5Url); //inner url记录
            webView = findViewById(R.id.cmm_web_view);
            // The agent needs the flag now because it is created only once; flipping
            // renewChromeClient later does not rebuild it.
            clientWrapper = new H5ClientAgent(this, webView, renewChromeClient);
            clientWrapper.webViewSettings(this, webView, h5Url);
            // The client is installed before initLoadUrl calls loadUrl, so the first request
            // already goes through the agent's callbacks.
            webView.setWebViewClient(clientWrapper.create(h5Url)); //注入设置client
            initLoadUrl(h5Url);
        }
    }

    /**
     * 根据不同的H5,继承的setUmSKey
     * @return
     */
    @Override
    protected String settleUmSKey() {
        // Returns null for non-H5 pages or when the agent was never created.
        if (isRealH5()) {
            if (clientWrapper != null) {
                return clientWrapper.confirmEventKey(h5Url, isEBiz);
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            if (isRealH5()) {
                webView.onResume();
                // S.needRefresh is static and shared by every page; the first H5 page to resume
                // after another page set it reloads and clears it.
                if (S.needRefresh) {
                    refreshWeb();
                    S.needRefresh = false; //访问完毕恢复初始值false
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // Stopping the animation here keeps the loading bird from running while the page is in
            // the background.
            if (isWebPage) {
                webView.onPause();
                stopLoading();
            }
        }
        // A page that called pressBackRefreshA raises the shared flag as it leaves, so the page
        // underneath refreshes in its onResume.
        if (refreshPrePageWhenThisBack) {
            S.needRefresh = true; //开启页面刷新
            refreshPrePageWhenThisBack = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isRealH5()) {
            // clientWrapper exists only on H5 pages, which is why this call is guarded by
            // isRealH5.
            clientWrapper.onActivityResult(this, requestCode, resultCode, data);
        }
        // After a successful login round trip, the page reloads only if an API key was actually
        // stored.
        if (requestCode == SceneHelper.REQ_LOGIN_CODE && resultCode == Activity.RESULT_OK) {
            if (!TextUtils.isEmpty(SharedPref.getApiKey())) { //获得key
                if (isRealH5()) {
                    refreshWeb();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // animMid is nulled first, so any animation runnable that is still queued finds null and
        // does nothing.
        if (isRealH5()) {
            animMid = null;
            CleanUtil.recycleWeb(webView);
        }
        super.onDestroy();
    }

    /**
     * 子类设置web history控制,默认打开
     * @param needClose true的时候关闭
     */
    public void closeWebHistory(boolean needClose) {
        // Affects both the hardware back key and the title-bar back icon.
        enableWebHistory = !needClose; //关闭和打开相反
    }

    /**
     * 物理返回按返回上一页
     */
    @Override
    public void onBackPressed() {
        // With history enabled, back steps through WebView pages first and leaves the activity
        // only when there is no earlier entry.
        if (enableWebHistory) {
            if (webView != null && webView.canGoBackOrForward(-1)) {
                webView.goBack(); // goBack()表示返回WebView的上一页面
                return;
            }
        }
        super.onBackPressed();
    }

    private void initLoadUrl(final String url) {
        // Starts hidden; the posted runnable shows it and starts it once the current message
        // finishes, while loadUrl is issued right away.
        animMidIv = findViewById(R.id.loading_bird_m_iv);
        animMidIv.setVisibility(View.INVISIBLE);
        animMid = (AnimationDrawable) animMidIv.getBackground();
        MilesHandler milesHandler = new MilesHandler();
        milesHandler.post(new Runnable() {
            @Override
            public void run() {
                if (animMid != null) {
                    if (animMidIv != null) {
                        animMidIv.setVisibility(View.VISIBLE);
                    }
                    animMid.start();
                }
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Back iocn
     */
    public enum BackIcon {
        NO_ICON,
        HIDE_ICON,
        DEF_ICON,
        CST_ICON;
    }

    /**
     * 默认图icon退出
     * @param backIcon
     * @param resId
     */
    protected void setTitleBarBack(BackIcon backIcon, @DrawableRes int resId) {
        final ImageView backIb = findViewById(R.id.cmm_item_back_iv);
        if (backIb != null) {
            // The click listener is attached for every variant, including the hidden ones.
            backIb.setOnClickListener(this);
            if (backIcon == BackIcon.NO_ICON) {
                backIb.setVisibility(View.GONE);
            } else if (backIcon == BackIcon.HIDE_ICON) {
                backIb.setVisibility(View.INVISIBLE);
            } else if (backIcon == BackIcon.CST_ICON) { //customscode
                backIb.setImageResource(resId);
            }
        }
        // Called after each title-bar change, because any change can alter the width of the
        // right-hand actions.
        adjustAppBarActionWidth();
    }

    /**
     * 设置标题,含"www."的不显示
     * @param txt 标题名
     */
    protected void setTitleBarTxt(String txt) {
        if (txt != null && !txt.contains("www.")) {
            TextView actTitleTv = findViewById(R.id.cmm_item_title_tv);
            if (actTitleTv == null) {
                return;
            }
            AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
            alpha.setDuration(300L);
            actTitleTv.startAnimation(alpha);
            alpha.setInterpolator(new Smoothstep());

            actTitleTv.setText(txt);
        }
    }

    /**
     * titlebar右边功能图标
     * @param picResId
     */
    protected void setTitleBarPicOpt(@DrawableRes int picResId) {
        // Type 0 selects the image branch in setTitleBarOpt, and the text argument is ignored.
        setTitleBarOpt(0, picResId, null);
    }

    /**
     * titlebar右边功能文字
     * @param txt
     */
    protected void setTitleBarTxtOpt(String txt) {
        // Type 1 selects the text branch; resource id 0 is ignored there.
        setTitleBarOpt(1, 0, txt);
    }

    /**
     * titlebar二级右边功能图标
     * @param picResId
     */
    protected void setSecBarOpt(@DrawableRes int picResId) {
        final ImageView secBarOpt = findViewById(R.id.cmm_item_sec_opt_iv);
        View flSecOpt = findViewById(R.id.cmm_item_sec_opt_fl);
        if (flSecOpt != null) {
            // The container is optional in the layout, but the action view itself is assumed to
            // exist.
            flSecOpt.setVisibility(View.VISIBLE); //正常预留
        }
        secBarOpt.setVisibility(View.VISIBLE);
        secBarOpt.setOnClickListener(this);
        secBarOpt.setImageResource(picResId);
        adjustAppBarActionWidth();
    }

    /**
     * titlebar二级右边功能文字
     * @param txt
     */
    protected void setSecBarTxtOpt(String txt) {
        // Same steps as setSecBarOpt, but for the text view; clicks reach onClick and then
        // viewOnClick.
        TextView secBarOpt = findViewById(R.id.cmm_item_sec_opt_tv);
        View flSecOpt = findViewById(R.id.cmm_item_sec_opt_fl);
        if (flSecOpt != null) {
            flSecOpt.setVisibility(View.VISIBLE);
        }
        secBarOpt.setVisibility(View.VISIBLE);
        secBarOpt.setOnClickListener(this);
        secBarOpt.setText(txt);
        adjustAppBarActionWidth();
    }

    /**
     * 根据app_bar中左右title_action_bar宽度大小,调整appbar所有内容的平衡
     * 已对有二级action，一级action双重控制处理，不用单独处理二级
     */
    private void adjustAppBarActionWidth() {
        final View rightAction = findViewById(R.id.cmm_title_bar_right);
        final View leftAction = findViewById(R.id.cmm_title_bar_left);
        if (rightAction != null && leftAction != null) {
            // The 200 ms delay gives layout time to measure the right side; a width of 0 or less
            // means it is not measured yet, and the call gives up without retrying.
            rightAction.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int picWidth = rightAction.getWidth();
                    if (picWidth <= 0) {
                        return;
                    }
                    ViewGroup leftBar = (ViewGroup) leftAction.getParent();
                    // The left action's width is set to match the right action's width, e.g. a 120
                    // px right side makes the left 120 px, so the middle stays balanced. This only
                    // works when the parent is a LinearLayout.
                    if (leftBar instanceof LinearLayout) {
                        LinearLayout.LayoutParams cstParams = (LinearLayout.LayoutParams) leftAction.getLayoutParams();
                        if (picWidth != cstParams.width) {
                            cstParams.width = picWidth;
                            leftAction.setLayoutParams(cstParams);
                        }
                    }
                }
            }, 200L);
        }
    }

    private void setTitleBarOpt(int type, @DrawableRes int picResId, String txt) {
        // Any type other than 1 is treated as the image option.
        if (type == 1) {
            TextView textOpt = findViewById(R.id.cmm_item_opt_tv);
            textOpt.setOnClickListener(this);
            textOpt.setVisibility(View.VISIBLE);
            if (txt != null) {
                textOpt.setText(txt);
            }
        } else {
            ImageView picOpt = findViewById(R.id.cmm_item_opt_iv);
            picOpt.setOnClickListener(this);
            picOpt.setVisibility(View.VISIBLE);
            picOpt.setImageResource(picResId);
        }
        adjustAppBarActionWidth();
    }

    /**
     * 打开地图应用
     * @param mapUrl
     */
    public void intoMap(String mapUrl) {
        // Does nothing on pages where the agent was never created.
        if (clientWrapper != null) {
            clientWrapper.mapApp(this, mapUrl);
        }
    }

    /**
     * [子初始化]
     * @return
     */
    public abstract String url();

    @Override
    public void onClick(View v) {
        // The subclass sees every click first, including clicks on the back icon.
        viewOnClick(v);
        if (R.id.cmm_item_back_iv == v.getId()) {
            Object viewTag = v.getTag();
            // A subclass can set the tag "backFixed" on the back icon to take over back handling
            // fully; the default navigation is then skipped.
            if ((viewTag instanceof String) && "backFixed".equals(viewTag)) {
                Log.e("H5Activity", "backFixed by subClass..."); //返回动作由子类控制
            } else {
                backPreviousPage();
            }
        }
    }

    /**
     * [viewOnClick]
     * @param v
     */
    public abstract void viewOnClick(View v);

    /**
     * 按返回按钮支持hy返回
     */
    protected void backPreviousPage() {
        // Unlike onBackPressed, this ends the activity with finish() rather than the superclass
        // back handling.
        if (enableWebHistory) {
            if (webView != null && webView.canGoBack()) {
                LogPrinter.d("webView goBack");
                webView.goBack(); // goBack()表示返回WebView的上一页面
                return;
            }
        }
        LogPrinter.d("finish activity");
        finish(); //结束退出Activity
    }

    @Override
    public void loadAuthCookies() {
        // When logged in, native cookies are copied into the WebView for h5Url and the verified
        // URL is reloaded once. Otherwise the login flow is started.
        if (SharedPref.getLoginState()) {
            UnifyApp.syncNativeCookies(this, h5Url); //自动开启同步
            startLoading();
            if (!isSync) {
                isSync = true;
                webView.loadUrl(UrlVerifyUtil.addVerify(h5Url));
            }
            LogPrinter.d("sync cookie after login...");
        } else {
            login();
        }
    }

    /**
     * login[extend]
     */
    public void login() {
        Intent loginIntent = new Intent();
        DeliveryUrl.routeLogin(this, loginIntent);
    }

    @Override
    public void netFail(WebView webView, int errorCode) {
        webView.stopLoading();
        webView.clearHistory();
        // The ViewStub can be inflated only once, so the inflated view is kept in noNet and reused
        // after later failures.
        if (noNet == null) {
            ViewStub noNetStub = findViewById(R.id.no_net_stub);
            noNet = noNetStub.inflate();
            View noNetTv = findViewById(R.id.cmm_no_net_tv);
            if (noNetTv != null) {
                noNetTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry reloads the original h5Url, not the page that failed, and hides
                        // the overlay at once.
                        H5Activity.this.webView.loadUrl(h5Url);
                        noNet.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
        noNet.setVisibility(View.VISIBLE);
    }

    @Override
    public void error(WebView v, @Nullable SslErrorHandler error, SslError sslErr) {
        // With no handler to answer, the error is ignored.
        if (error != null) {
            // Certificate errors on pages whose URL starts with the app's own domain are always
            // cancelled without asking the user.
            if (v.getUrl() != null && v.getUrl().startsWith(SieConstant.MILES_DOMAIN_URL)) {
                error.cancel();
            } else { //第三方urlSsl证书错误处理
                String errorHost;
                // The choice is stored per host, e.g. an https URL with host h gives the key
                // "ssl_ignore_h". A non-http or unparsable URL is used whole as the key.
                if (sslErr.getUrl() != null && sslErr.getUrl().startsWith("http")) {
                    try {
                        errorHost = (new URL(sslErr.getUrl()).getHost());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        errorHost = sslErr.getUrl();
                    }
                } else {
                    errorHost = sslErr.getUrl();
                }
                ACache sslCache = ACache.init(this);
                String tagSslKey = "ssl_ignore_" + errorHost;
                String isInWhite = sslCache.getAsString(tagSslKey);
                // Once the user has accepted a host, later errors for that host proceed with no
                // dialog.
                if (!TextUtils.isEmpty(isInWhite) && "yes".equals(isInWhite)) {
                    error.proceed();
                } else { //展示继续使用错误证书
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setMessage(R.string.notification_error_ssl_cert_invalid);
                    final String errorUrl = errorHost;
                    // Continue proceeds and saves "yes" for the host; Cancel, or dismissing the
                    // dialog, cancels the load. The handler is answered in every case.
                    dialog.setPositiveButton(R.string.action_continue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            error.proceed();
                            ACache sslCache = ACache.init(H5Activity.this);
                            String tagSslKey = "ssl_ignore_" + errorUrl;
                            sslCache.put(tagSslKey, "yes");
                        }

                    });
                    dialog.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            error.cancel();
                        }
                    });
                    AlertDialog sslDialog = dialog.create();
                    sslDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            error.cancel();
                        }
                    });
                    sslDialog.show();
                }
            }
        }
    }

    @Override
    public void loaded(WebView v, String url) {
    }

    @Override
    public boolean intercept(WebView v, String url) {
        // "android:skipPage:" is 17 characters long, so the prefix is removed, e.g.
        // "android:skipPage:/order/buy/1" becomes "/order/buy/1", which then matches the order
        // check below.
        if (url.startsWith("android:skipPage:")) { // url特殊处理
            url = url.substring(17, url.length());
        }
        // Branches are checked in order and only the first match runs. Order, payment and FFP-edit
        // URLs are blocked and routed to login when there is no API key; with a key, they fall
        // through to interceptURL.
        if (url.contains("/order/buy/") || url.contains("/staticpage/payment/pay.html")) { //未登录不进入下单/支付页面
            if (TextUtils.isEmpty(SharedPref.getApiKey())) {
                login();
                return true;
            }
        } else if (url.contains("/useraccount/ffp/edit/")) {
            if (TextUtils.isEmpty(SharedPref.getApiKey())) {
                login();
                return true;
            }
        } else if (url.startsWith("android:showbuycart")) { //处理-积分兑换标题
            isEBiz = true;
        } else if (url.startsWith("android:timeOut")) { //超时处理
            // Returning true means the WebView does not load these scheme URLs itself.
            webView.reload();
            return true;
        } else if (url.startsWith("android:reloadPreviousPage")) {
            // Marks this page so that, once it has paused, the page underneath refreshes. The
            // subclass hook runs, then the page closes.
            pressBackRefreshA(); //设置返回时候刷新外层页面
            reloadPrePage();
            finish();
            return true;
        } else if (url.contains("android:measurePaddingTop")) { //解决H5顶部特殊情况-顶部padding
            LogPrinter.d("measurePaddingTop - " + statusBar);
            v.evaluateJavascript("javascript:getPaddingTop(" + statusBar + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogPrinter.d("value = " + value);
                    if (!TextUtils.isEmpty(value)) { //js ret [true]/[false]
                        if (value.contains("true")) {
                            LogPrinter.d("sendTop true...");
                        }
                    }
                }
            });
            return true;
        }
        // URLs that no branch consumed are left to the subclass; its return value decides whether
        // the WebView loads them.
        return interceptURL(v, url);
    }

    /**
     * [interceptURL]
     * @param v
     * @param url
     * @return
     */
    protected abstract boolean interceptURL(WebView v, String url);

    /**
     * 重新加载上一页面[extend覆盖]
     */
    protected void reloadPrePage() {
    }

    /**
     * 判断特殊场景使用
     * @return 是否使用自定义Chrome客户端
     */
    protected boolean cstValue() {
        // Reports whether useCstChromeClient was called, whatever the timing relative to initView.
        return renewChromeClient;
    }

    /**
     * h5注册自定义chrome-client
     */
    protected void useCstChromeClient() {
        renewChromeClient = true;
    }

    protected String getH5Url() {
        return h5Url;
    }

    protected boolean isRealH5() {
        return isWebPage;
    }

    /**
     * 手动按返回刷新上一个页面,请注意边界
     */
    protected void pressBackRefreshA() {
        // Takes effect in onPause and is reset there, so each call triggers at most one refresh.
        refreshPrePageWhenThisBack = true;
    }

    @Override
    public void webStart(WebView webView, String m) {
    }

    /**
     * 非H5的界面
     */
    protected void settleNotH5() {
        // Only has an effect when called before initView.
        isWebPage = false;
    }

    @Override
    public Activity host() {
        return this;
    }

    @Override
    public void title(String title) {
        Log.i("h5Tag", getClass().getSimpleName() + " - Web H5标题 = " + title);
        // One fixed title string is skipped, so the title bar keeps its previous text.
        if (title != null && title.equals("示例订阅号")) {
            return;
        }
        setTitleBarTxt(title);
    }

    @Override
    public void degree(int percent) {
        // Each progress report at 80% or more posts another stop 1 s later, so the bird disappears
        // shortly after the page is mostly loaded.
        if (percent >= 80) {
            if (animMidIv != null) {
                animMidIv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                    }
                }, 1000L);
            }
        }
    }

    /**
     * 调用js
     * @param funcName
     * @param args
     * @param callback 可null调用无回调
     */
    protected void callJavascript(@NonNull String funcName, @NonNull String[] args,
                                  @Nullable ValueCallback<String> callback) {
        // Needs an H5 page, since clientWrapper is only created in initView when isRealH5 is true.
        clientWrapper.safeCallJsFunc(funcName, args, webView, callback);
    }

    protected void callJavascript(@NonNull String funcName, @NonNull String[] args) {
        clientWrapper.safeCallJsFunc(funcName, args, webView, null);
    }

    /**
     * 自动刷新
     */
    protected void refreshWeb() {
        startLoading();
        // History is cleared before reloading the WebView's original URL, so back cannot return to
        // the page as it was before the refresh.
        webView.clearHistory(); //清除历史记录
        webView.loadUrl(webView.getOriginalUrl());
        LogPrinter.d("refreshWeb...");
    }

    /**
     * 上划刷新
     */
    protected void reloadWeb() {
        // Unlike refreshWeb, this keeps history, reloads the current URL and leaves the animation
        // alone.
        if (webView != null) {
            webView.reload();
        }
        LogPrinter.d("reloadWeb...");
    }

    /**
     * 开始加载动画
     */
    public void startLoading() {
        // Does nothing until initLoadUrl has set the animation fields, and after onDestroy has
        // nulled animMid.
        if (animMid != null) {
            if (animMidIv != null) {
                animMidIv.setVisibility(View.VISIBLE);
            }
            animMid.start();
        }
    }

    /**
     * 停止加载动画
     */
    protected void stopLoading() {
        if (animMidIv != null) {
            animMidIv.setVisibility(View.INVISIBLE);
        }
        if (animMid != null) {
            animMid.stop();
            // Resets to the first frame, so the next start plays from the beginning.
            animMid.selectDrawable(0);
        }
    }
}
