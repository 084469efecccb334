/*
 * Hosts an HbbWebView page inside a fragment, with a pull-to-refresh header, a middle loading
 * animation and a no-network fallback view. initViews finds the web view, tints the status bar,
 * and then calls setWebView and setWebViewClient. A subclass then calls loadWebUrl, which captures
 * the middle animation and records h5Url. Page events reach mainWc, which routes login and payment
 * links and then hands off to the webStart, loaded and interceptURL hooks. Message 12 on maHandler
 * is the shared way to stop every animation and end refreshing. onResume and onDestroy refresh or
 * tear down the page only while isWebPage is true.
 */
package com.android.mileslife.view.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.view.MainActivity;
import com.android.mileslife.view.widget.SuperSwipeRefreshLayout;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UnifyApp;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.S;
import com.norvofen.hbb.client.ChromeProgressListener;
import com.norvofen.hbb.client.HbbWebView;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.dortalin.lorvador.droid.base.core.util.AppConfig;
import com.dortalin.lorvador.droid.base.core.util.NetUtil;
import com.dortalin.lorvador.droid.base.ui.base.BaseFragment;

import java.io.File;

/**
 * h5加载Fragment基类
 */
public abstract class H5Fragment extends BaseFragment implements ChromeProgressListener {

    /**
     * Cleared by settleNonH5; while false, onResume neither refreshes nor starts the animation,
     * and onDestroy skips the web view teardown.
     */
    public boolean isWebPage = true;
    /**
     * Reset to true in onCreate, so the first onResume of each instance starts animMid once and
     * then clears the flag.
     */
    public boolean onlyOneAnim = true;
    /**
     * One-shot request for a reload, consumed by the next onResume.
     */
    public boolean refreshWhenResume = false;

    protected static final int REQ_CODE_CITY = 0x79;

    protected HbbWebView webView;
    protected TextView cityTv;
    /**
     * Message 12 stops the middle animation and hides its view, rewinds the header animation, and
     * ends the refresh spinner; each view is null-checked because setWebView or loadWebUrl may not
     * have filled it yet. Returning false lets the Handler's own handleMessage run as well.
     */
    protected Handler maHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 12) {
                if (animMid != null) {
                    animMid.stop();
                }
                if (animMidIv != null) {
                    animMidIv.setVisibility(View.INVISIBLE);
                }
                if (animHead != null) {
                    animHead.stop();
                    // Rewinding to frame 0 makes the next pull show the header animation from its
                    // first frame.
                    animHead.selectDrawable(0);
                }
                if (swipeL != null) {
                    swipeL.setRefreshing(false);
                }
            }
            return false;
        }
    });

    public View noNet;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment gets the one-time loading animation again.
        onlyOneAnim = true;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel for positive values; for example,
     * 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, so the result is 28.
     */
    protected int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void initViews() {
        webView = (HbbWebView) rootView.findViewById(R.id.fm_cmm_mwv);
        // Converts to milliseconds so the logged dur, end minus start, is the view set-up time in
        // ms.
        long end = System.nanoTime() / 1000000;
        LogPrinter.d("local init web end - " + end + ", dur = " + (end - start));

        // Only MLocalFragment pads its root by the status bar height and tints the bar black;
        // every other subclass draws under a transparent bar. Both branches cast the host to
        // MainActivity.
        if (this instanceof MLocalFragment) {
            if (getActivity() != null) {
                int statusHeight = AppConfig.getStatusHeight(getActivity());
                rootView.setPadding(0, statusHeight, 0, 0);
                SystemBarTintManager tintManager = ((MainActivity) getActivity()).tintManager;
                if (tintManager != null) {
                    tintManager.setStatusBarTintColor(Color.BLACK);
                }
            }
        } else {
            if (getActivity() != null) {
                SystemBarTintManager tintManager = ((MainActivity) getActivity()).tintManager;
                if (tintManager != null) {
                    tintManager.setStatusBarTintColor(Color.TRANSPARENT);
                }
            }
        }
        // setWebView also fills swipeL and animHead, which maHandler and the pull listener use
        // later.
        setWebView();
        setWebViewClient();
        long setEnd = System.nanoTime() / 1000000;
        LogPrinter.d("local set web end - " + setEnd + ", dur = " + (setEnd - end));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Runs on both hide and show, so whichever fragment becomes visible reapplies its own
        // status bar color.
        if (this instanceof MLocalFragment) {
            if (getActivity() != null) {
                SystemBarTintManager tintManager = ((MainActivity) getActivity()).tintManager;
                if (tintManager != null) {
                    tintManager.setStatusBarTintColor(Color.BLACK);
                }
            }
        } else {
            if (getActivity() != null) {
                SystemBarTintManager tintManager = ((MainActivity) getActivity()).tintManager;
                if (tintManager != null) {
                    tintManager.setStatusBarTintColor(Color.TRANSPARENT);
                }
            }
        }
        LogPrinter.d("onHide fm - " + this.getClass().getSimpleName());
    }

    protected String appendCity(String cityVal, String userCity) {
        // With ("sh", "bj") this gives "?city=sh&_user_city=bj"; with a null or empty userCity it
        // gives "?city=sh". Neither value is URL-encoded.
        return "?city=" + cityVal + (!TextUtils.isEmpty(userCity) ? "&_user_city=" + userCity : "");
    }

    // ---------加载动画--------------
    public AnimationDrawable animMid;
    private View animMidIv;
    private AnimationDrawable animHead;
    private SuperSwipeRefreshLayout swipeL;

    protected void settleNonH5() {
        isWebPage = false;
    }

    /**
     * Supplies the URL that refreshWeb and a pull-to-refresh load.
     */
    public abstract String reVerifiedUrl();

    /**
     * Shows the middle animation only if loadWebUrl has already captured it, and then reloads from
     * reVerifiedUrl rather than from h5Url.
     */
    protected void refreshWeb() {
        if (animMid != null) {
            if (animMidIv != null) {
                animMidIv.setVisibility(View.VISIBLE);
            }
            animMid.start();
        }
        webView.loadUrl(reVerifiedUrl());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so each request causes at most one reload, even
        // when the web view is absent.
        if (refreshWhenResume) {
            refreshWhenResume = false;
            if (webView != null && isWebPage) {
                LogPrinter.d("将web刷新(当显示fragment时再刷新，其他时机刷新可能无效)");
                refreshWeb();
            }
        }
        LogPrinter.d("onlyOneAnim = " + onlyOneAnim);
        if (webView != null && isWebPage) {
            if (onlyOneAnim) {
                onlyOneAnim = false;
                animMid.start();
            }
        }
    }

    /**
     * 开始下拉时调用，由子类实现
     */
    protected void pullDownHideTitleBar() {
    }

    /**
     * 下拉完全收起时调用，由子类实现
     */
    protected void noLoadShowTitleBar() {
    }

    /**
     * Hands login to DeliveryUrl with an empty Intent; the android:login, login-page, buy/payment
     * and ffp-edit branches below all use it.
     */
    protected void login() {
        DeliveryUrl.routeLogin(getActivity(), new Intent());
    }

    /**
     * Routes special links and error states, and forwards page start, finish and other links to
     * the subclass hooks.
     */
    private WebViewClient mainWc = new WebViewClient() {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            LogPrinter.d("load resource: " + url);
        }

        /**
         * 拦截部分链接并做出跳转操作
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // With no attached context, returning false lets the WebView load the link itself.
            if (getContext() == null) {
                return false;
            }

            // Branch order matters. The android:login scheme goes straight to login. A login-page
            // URL reloads h5Url with verification added if the user is already logged in. Buy and
            // payment pages are stopped only when there is no API key, and the ffp edit page only
            // when logged out. Anything that is not stopped falls through to interceptURL.
            if (url.startsWith("android:login")) {
                login();
                return true;
            } else if (url.contains("/useraccount/login/")) {
                if (SharedPref.getLoginState()) {
                    view.loadUrl(UrlVerifyUtil.addVerify(h5Url));
                } else {
                    login();
                }
                return true;
            } else if (url.contains("/order/buy/") || url.contains("/staticpage/payment/pay.html")) {
                // With a non-empty API key nothing returns here, and the URL continues to
                // interceptURL.
                if (SharedPref.getApiKey().equals("")) {
                    login();
                    return true;
                }
            } else if (url.contains("/useraccount/ffp/edit/")) {
                if (!SharedPref.getLoginState()) {
                    login();
                    return true;
                }

            } else if (url.contains("android:timeOut")) {
                // An android:timeOut link reloads the current page instead of being loaded.
                webView.reload();
                return true;
            }

            // Whatever the subclass returns becomes the override result: true means the link was
            // handled and the WebView will not load it.
            return interceptURL(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The subclass hook runs before the default handling.
            webStart(view, url);

            LogPrinter.d("Main fm start-Cookie = " + UnifyApp.webCookieForUrl(url));

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Calls the subclass hook first, then switches to hardware layering and clears
            // history. Clearing after every finish means the WebView never keeps pages to go back
            // to.
            loaded(view, url);

            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            view.clearHistory();
            if (!isDetached() && getActivity() != null) {
                ((MainActivity) getActivity()).updateTabView();
            }

            LogPrinter.d("Main fm finish-Cookie = " + UnifyApp.webCookieForUrl(url));

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // Stops all loading animations through the shared handler message.
            maHandler.sendEmptyMessage(12);

            // 停止当前页的加载
            view.stopLoading();
            view.clearHistory();

            // A ViewStub can be inflated only once, so the noNet check inflates it on the first
            // error only. Later errors just show the stored view again.
            if (noNet == null) {
                if (rootView != null) {
                    ViewStub stub = (ViewStub) rootView.findViewById(R.id.no_net_stub);
                    noNet = stub.inflate();

                    View netW = rootView.findViewById(R.id.cmm_no_net_tv);
                    if (netW != null) {
                        netW.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry reloads the raw h5Url, without the verification that
                                // refreshWeb applies.
                                webView.loadUrl(h5Url);
                                noNet.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }
            }

            // 当页面加载失败的时候，显示另一个界面
            if (noNet != null) {
                noNet.setVisibility(View.VISIBLE);
            }

            LogPrinter.d("Main onReceivedError noExpected Page = " + errorCode);
            LogPrinter.d("Main onReceivedError noExpected Page = " + description);
            LogPrinter.d("Main onReceivedError noExpected Page = " + failingUrl);

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M) // api 23
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            // Only logs, then calls super, whose default implementation forwards main-frame errors
            // to the four-argument overload above, where the fallback view is shown.
            LogPrinter.d("hpPay web Error = " + error.getDescription() + ",code=" + error.getErrorCode());

            super.onReceivedError(view, request, error);

        }

        @TargetApi(21)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            LogPrinter.d("h5Fm HttpError(ErrorCode>=400) = " + errorResponse.getStatusCode());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default handling cancels the request, so a page with a certificate error is not
            // shown; only the failing URL is logged.
            super.onReceivedSslError(view, handler, error);
            LogPrinter.d("h5Fm SslError = " + error.getUrl());
        }
    };

    /**
     * Needs rootView and webView from initViews. It captures animMid for later starts and stores
     * h5Url, which the login redirect and the retry button reuse.
     */
    public void loadWebUrl(String url) {
        animMidIv = rootView.findViewById(R.id.fm_loading_bird_m_iv);
        final AnimationDrawable ad = (AnimationDrawable) (animMidIv.getBackground());
        animMid = ad;

        this.h5Url = url;
        webView.loadUrl(url);

    }

    // ---------H5网页逻辑--------------
    private String h5Url = "";

    /**
     * Decides every link the branches above do not consume; the boolean is returned directly from
     * shouldOverrideUrlLoading.
     */
    public abstract boolean interceptURL(WebView view, String mUrl);

    public void loaded(WebView view, String url) {
    }

    public void webStart(WebView view, String url) {
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onTitle(String title) {
    }

    private void setWebViewClient() {
        // Installs mainWc as the client, so every page event on this WebView goes through its
        // routing.
        webView.setWebViewClient(mainWc);
    }

    @SuppressLint({"SetJavaScriptEnabled", "ObsoleteSdkInt"})
    private void setWebView() {
        // Returning here leaves swipeL and animHead null, which is why maHandler checks them.
        if (rootView == null)
            return;

        swipeL = (SuperSwipeRefreshLayout) rootView.findViewById(R.id.fm_cmm_web_srl);

        // 隐藏水平滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.page_bg));
        // 下载链接交给系统处理
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                // A download link is passed to the system as a VIEW intent, so the WebView never
                // downloads anything itself.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                startActivity(intent);
            }
        });
        WebSettings setting = webView.getSettings();
        LogPrinter.d("web2 encode type = " + setting.getDefaultTextEncodingName());
        setting.setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some HTTP content load inside HTTPS pages on Lollipop and
            // later.
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        setting.setJavaScriptEnabled(true);
        // Pages see the app-wide user agent string from S.appUA.
        setting.setUserAgentString(S.appUA);
        // 允许访问文件
        setting.setAllowFileAccess(true);
        // 缓存模式
        if (NetUtil.isConnected(getContext())) {
            // 有网状态下的加载模式
            setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // 无网状态下的加载模式
            setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // 缓存目录path
        String cacheDirPath = getContext().getApplicationContext().getDir("webview", Context.MODE_PRIVATE).getPath()
                + File.separator + "cache-hy";
        // The app-cache directory is created when missing before it is passed to the settings.
        File file = new File(cacheDirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        setting.setAppCachePath(file.getPath());
        // 打开或关闭该缓存
        setting.setAppCacheEnabled(true);
        // 和localStorage有关
        setting.setDomStorageEnabled(true);
        // 设置数据库路径
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Before KitKat an explicit database path is set under the app's private data
            // directory.
            setting.setDatabasePath(getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        }
        // 设置开启数据库
        setting.setDatabaseEnabled(true);
        // 插件
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Plugins are switched on only for versions before Jelly Bean MR2.
            setting.setPluginState(WebSettings.PluginState.ON);
        }
        setting.setUseWideViewPort(true);// 关键点KEY，设置此属性，可任意比例缩放。大视图模式
        setting.setLoadWithOverviewMode(true); // 和setUseWideViewPort(true)一起解决网页自适应问题
        setting.setJavaScriptCanOpenWindowsAutomatically(true);

        // support auto load image
        setting.setLoadsImagesAutomatically(true);
        setting.setSupportZoom(false);
        setting.setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setting.setDisplayZoomControls(false);
        }

        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 排版适应屏幕

        // The header is inflated with no parent and then handed to swipeL. Its image's background
        // frame animation becomes animHead.
        View head = LayoutInflater.from(getContext()).inflate(R.layout.head_loading_view, null);
        swipeL.setHeaderViewBackgroundColor(0xfff3f3f3);
        swipeL.setHeaderView(head);

        ImageView hIv = (ImageView) head.findViewById(R.id.web_head_anim);
        animHead = (AnimationDrawable) hIv.getBackground();

        // Pull events here drive the header and title bar. A pull that is not released into a
        // refresh only fades the header and toggles the title bar.
        swipeL.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            // maxPullDistance holds the largest pull distance seen since the header was last fully
            // closed.
            private int maxPullDistance = 0;

            @Override
            public void onRefresh() {
                // A refresh starts the header animation and hides the middle one, so only one
                // loading indicator shows at a time. It then reloads from reVerifiedUrl and asks
                // MainActivity to refresh the location.
                animHead.start();

                if (animMid != null) {
                    animMid.stop();
                }
                if (animMidIv != null) {
                    animMidIv.setVisibility(View.INVISIBLE);
                }

                // A successful load does not stop animHead here; it stops only when maHandler
                // receives message 12.
                webView.loadUrl(reVerifiedUrl());

                if (getActivity() != null) {
                    ((MainActivity) getActivity()).callLocation();
                }

                LogPrinter.d("MA onRefresh..");
            }

            @Override
            public void onPullDistance(int distance) {
                // The header image fades in over the first 60dp of pull. At density 3, 180px is
                // fully opaque, so a 90px pull gives alpha 0.5. Past that point the alpha is left
                // at its last value of 1 or less.
                if (distance >= 0) {
                    if (maxPullDistance < distance) {
                        // maxPullDistance equal to 0 means the pull has just started from closed.
                        if (maxPullDistance == 0) {
                            // 开始下拉
                            pullDownHideTitleBar();
                        }
                        maxPullDistance = distance;
                    }

                    // 头部动画随下拉距离渐显
                    float alpha = distance / (AppConfig.deviceDensity() * 60);
                    if (!(alpha > 1)) {
                        LogPrinter.d("dis alpha = " + alpha);
                        hIv.setAlpha(alpha);
                    }

                    // Distance falling below the recorded maximum means the header is closing.
                    // Only an exact 0 restores the title bar and re-arms the next pull's hide.
                    if (maxPullDistance > distance) {
                        // The title bar comes back only when the header returns to exactly 0,
                        // which also resets maxPullDistance for the next pull.
                        if (distance == 0) {
                            noLoadShowTitleBar();

                            // 完全收起
                            maxPullDistance = 0;
                        }
                    }
                }
            }

            @Override
            public void onPullEnable(boolean enable) {
            }
        });
    }

    @Override
    public void onDestroy() {
        // The teardown runs only for web pages. The view is detached from its parent first, then
        // stopped, blanked, has JavaScript switched off and is destroyed. webView and rootView are
        // nulled afterwards, so later callbacks see no view.
        if (webView != null && isWebPage) {
            ViewGroup vg = (ViewGroup) webView.getParent();
            if (vg != null) {
                vg.removeView(webView);
            }
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.getSettings().setJavaScriptEnabled(false);
            webView.destroyDrawingCache();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
            rootView = null;
        }
        super.onDestroy();
    }

}
