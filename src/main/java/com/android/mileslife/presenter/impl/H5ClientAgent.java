/*
 * Sets up a WebView for in-app H5 pages and turns its client events into calls on an IWebModel.
 * The constructor installs a chrome client that sends progress, title and file-chooser requests
 * back to this agent. create() builds the WebViewClient, whose listener handles login, timeout and
 * "android:url-" links itself and hands every other URL to the model. A photo upload runs as a
 * chain: a choice dialog, a permission check, an activity started for a result, and then
 * onActivityResult, which answers the pending upload callback and clears it. The class also offers
 * helpers that call page JavaScript, map URLs to tracking keys and open map apps from JSON.
 */
package com.android.mileslife.presenter.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.udesk.PermissionUtil;

import com.android.mileslife.R;
import com.android.mileslife.presenter.IWebModel;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.xutil.ImageUtil;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.MapHelper;
import com.android.mileslife.xutil.constant.S;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.constant.TrackName;
import com.norvofen.hbb.client.ChooserWebChromeClient;
import com.norvofen.hbb.client.ChromeProgressListener;
import com.norvofen.hbb.client.FileChooserCallback;
import com.norvofen.hbb.client.SkipWebViewClient;
import com.norvofen.hbb.client.WebClientListener;
import com.dortalin.lorvador.droid.base.core.util.NetUtil;
import com.tbruyelle.rxpermissions.Permission;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class H5ClientAgent implements FileChooserCallback, ChromeProgressListener {

    private IWebModel iWebModel;
    /**
     * mUploadMsg holds the single-Uri callback from showFileChooser; mUploadMsg5Plus holds the
     * array callback from showFileChooser(ValueCallback<Uri[]>). Each is set to null once it has been answered.
     */
    private ValueCallback<Uri> mUploadMsg;
    private ValueCallback<Uri[]> mUploadMsg5Plus;

    /**
     * The intent most recently started for picking or capturing a photo. onActivityResult passes
     * it to ImageUtil.retrievePath together with the result intent, so it must be set before the
     * activity is started.
     */
    private Intent mSourceIntent;
    /**
     * Both request codes share one branch of onActivityResult; any other code is ignored there.
     */
    private static final int REQ_PICK_IMAGE = 1001;
    private static final int REQ_CAPTURE_IMAGE = 1002;

    /**
     * When isCtm is true, this agent is passed to the chrome client a second time.
     */
    public H5ClientAgent(IWebModel iWebModel, WebView webView, boolean isCtm) {
        this.iWebModel = iWebModel;
        Log.d("h5Tag", "ctm: " + isCtm);
        if (isCtm) {
            webView.setWebChromeClient(new ChooserWebChromeClient(this, this));
        } else {
            webView.setWebChromeClient(new ChooserWebChromeClient(this));
        }
    }

    public WebViewClient create(final String url) {
        // The listener set below receives the page events that SkipWebViewClient forwards for this
        // starting url.
        SkipWebViewClient skipWebViewClient = new SkipWebViewClient(SieConstant.MATCH_URL, url);
        skipWebViewClient.setListener(new WebClientListener() {

            @Override
            public void onPageStarted(WebView view, String url) {
                iWebModel.webStart(view, url);
            }

            @Override
            public boolean shouldInterceptUrl(WebView view, String url) {
                Log.d("HbbWebViewClientOrder", "H5Activity intercepted URL = " + url);
                if (url.startsWith("android:url-")) {
                    url = url.substring(url.indexOf("-") + 1, url.length());
                }

                // Login links are not passed to the model: auth cookies are loaded and true is
                // returned.
                if (url.startsWith("android:login") || url.contains("/useraccount/login/")) {
                    iWebModel.loadAuthCookies();
                    return true;
                }
                // Uses contains rather than startsWith, so a URL with "android:timeOut" anywhere
                // in it reloads the current page.
                if (url.contains("android:timeOut")) {
                    view.reload();
                    return true;
                }
                return iWebModel.intercept(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                iWebModel.loaded(view, url);
            }

            @Override
            public void onNavigationFlag(boolean flag) {
            }

            @Override
            public void onSslError(WebView view, @Nullable SslErrorHandler handler, SslError error) {
                iWebModel.error(view, handler, error);
            }

            @Override
            public void onNetError(WebView view, int error) {
                iWebModel.netFail(view, error);
            }
        });
        return skipWebViewClient;
    }


    @SuppressLint({"ObsoleteSdkInt", "SetJavaScriptEnabled"})
    public void webViewSettings(final Context context, WebView webView, String url) {
        webView.setHorizontalScrollBarEnabled(false);
        //硬件加速
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // 设置下载监听
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Each download is handed to an app that can view the URL. Checking
                // resolveActivity first avoids starting an intent that no activity can handle.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            }
        });
        //设置背景颜色
        webView.setBackgroundColor(ContextCompat.getColor(context, R.color.page_bg));
        // 获取并设置当前的WebSetting用于配置WebView
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持JavaScript
        // MIXED_CONTENT_COMPATIBILITY_MODE exists only from API 21, so older versions keep
        // WebView's default.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Pages whose URL contains S.M get the app's user agent. Passing null makes WebView fall
        // back to its default user agent.
        if (url.contains(S.M)) {
            // 设置userAgent
            webSettings.setUserAgentString(S.appUA);
        } else {
            webSettings.setUserAgentString(null);
        }
        webSettings.setAllowFileAccess(true);   //可以访问文件
        // When online, the cache follows normal HTTP rules. When offline, cached copies are used
        // even if stale, and the network is tried only when no cached copy exists.
        if (NetUtil.isConnected(context)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//加载本地缓存数据
        }
        webSettings.setDefaultTextEncodingName("UTF-8");
        // The path comes from a static field on H5Activity, so it must be set before these
        // settings are applied.
        String appCachePath = H5Activity.appCachePath;
        Log.d("kkk", "path = " + appCachePath);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(appCachePath);
        webSettings.setDomStorageEnabled(true);
        // 开启 database storage API
        webSettings.setDatabaseEnabled(true);
        // A database path is set only below KitKat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String dbPath = context.getApplicationContext().getDir("database",
                    Context.MODE_PRIVATE).getPath();
            webSettings.setDatabasePath(dbPath);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setPluginState(WebSettings.PluginState.ON);
        }
        // 加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // 设置页面支持屏幕
        webSettings.setUseWideViewPort(true);
        // Together with the wide viewport, this loads pages zoomed out to fit the screen width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 设置支持缩放
        webSettings.setSupportZoom(false);
        // 设置显示缩放按钮
        webSettings.setBuiltInZoomControls(false);
        //隐藏webck-Android 3.0以上自带缩放按钮
        if (Build.VERSION.SDK_INT >= 11) {
            // setDisplayZoomControls exists only from API 11.
            webSettings.setDisplayZoomControls(false);
        }
    }

    /**
     * Builds "javascript:if (typeof f == 'function') f('a','b');" so nothing is called when the
     * page lacks the function. Each non-empty param is single-quoted and escaped. Backslashes are
     * doubled first so the backslashes added by later escapes are not doubled again. Empty or null
     * params are skipped. Example: {"it's", "", "x"} becomes 'it\'s','x'.
     */
    public void safeCallJsFunc(@NonNull String funcName, @NonNull String[] params, WebView webView,
                               ValueCallback<String> callback) {
        StringBuilder toAdds = new StringBuilder();
        for (String s : params) {
            if (!TextUtils.isEmpty(s)) {
                toAdds.append("'");
                // 转义参数，避免破坏 JS 字符串
                toAdds.append(s.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r"));
                toAdds.append("'");
                toAdds.append(",");
            }
        }
        // Removes the trailing comma. If every param was empty, the function is called with no
        // arguments.
        if (toAdds.length() > 0) {
            toAdds.deleteCharAt(toAdds.length() - 1);
        }
        StringBuilder method = new StringBuilder();
        method.append(funcName);
        method.append("(");
        method.append(toAdds.toString());
        method.append(")");
        method.append(";");
        String jsFnc = "javascript:if (typeof " + funcName + " == 'function') " + method.toString();
        // With a null webView nothing runs and the callback is never called.
        if (webView != null) {
            webView.evaluateJavascript(jsFnc, callback);
        }
    }

    /**
     * Returns a tracking key name, or null when no path matches. Checks run in order and the first
     * match wins. Example: "/products/detail_deal/7?type=deal" gives DealDetailX. A detail_deal
     * URL whose type is not directly after "?" gives null.
     */
    public String confirmEventKey(String url, boolean isCart) {
        String key = null;
        if (url.contains("/products/detail_deal/")) {
            key = url.contains("?type=online_retail")
                    ? TrackName.ShopDetailX.name() : (url.contains("?type=deal") ? TrackName.DealDetailX.name() : null);
        } else if (url.contains("/products/detail_producer/")) {
            key = TrackName.FoodDetailX.name();
        } else if (url.contains("/ffp/mileage_info.html")) {
            key = TrackName.AirlinePage.name();
        } else if (url.contains("/ffp/company/promotion/detail/")) {
            key = TrackName.AirlinePost.name();
        } else if (url.contains("/products/detail_product/")) {
            // For detail_product URLs the key depends on isCart, not on the URL.
            key = isCart ? TrackName.ShopDetail.name() : TrackName.DealDetail.name();
        } else if (url.contains("/products/detail_pay_product/")) {
            key = TrackName.FoodDetail.name();
        }
        return key;
    }

    /**
     * Reads lat, lng, name and addr from the first object of a JSON array, then shows the map-app
     * choice. A malformed array, an empty array or a missing key is caught and printed, and no
     * dialog is shown.
     */
    public void mapApp(Context context, String json) {
        if (TextUtils.isEmpty(json) || context == null) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(json);
            JSONObject jobj = jsonArray.getJSONObject(0);
            double lat = jobj.getDouble("lat");
            double lng = jobj.getDouble("lng");

            String name = jobj.getString("name");
            String address = jobj.getString("addr");

            // Address and name are URI-encoded before MapHelper receives them.
            MapHelper.dialogMapApps(context, lat, lng, Uri.encode(address), Uri.encode(name));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onProgress(int p) {
        iWebModel.degree(p);
    }

    @Override
    public void onTitle(String t) {
        iWebModel.title(t);
    }

    @Override
    public void showFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // The callback is kept until onActivityResult, a permission denial or a dialog cancel
        // answers it.
        mUploadMsg = uploadMsg;
        showOptions(iWebModel.host());
    }

    @Override
    public void showFileChooser(ValueCallback<Uri[]> uploadMsgForAndroid5) {
        mUploadMsg5Plus = uploadMsgForAndroid5;
        showOptions(iWebModel.host());
    }

    /**
     * Item 0 picks from the gallery behind a storage permission; any other item uses the camera
     * behind the camera permission. Cancelling the dialog answers the pending callback with null.
     */
    private void showOptions(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setOnCancelListener(new ReOnCancelListener());
        builder.setTitle(R.string.up_pic);
        builder.setItems(R.array.options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    getSdCardPermission(activity);
                } else {
                    getCameraPermission(activity);
                }

            }
        });
        builder.show();
    }

    /**
     * Must be called from the host activity's onActivityResult. Any result other than RESULT_OK
     * answers both pending callbacks with null and clears them, so the page's file request ends
     * instead of staying open.
     */
    public void onActivityResult(final Context context, int requestCode, int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK) {
            LogPrinter.d("photo Result not ok - " + resultCode + ", req - " + requestCode);
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
            if (mUploadMsg5Plus != null) {
                mUploadMsg5Plus.onReceiveValue(null);
                mUploadMsg5Plus = null;
            }
            return;
        }
        switch (requestCode) {
            case REQ_PICK_IMAGE:
            case REQ_CAPTURE_IMAGE:
                try {
                    // A result with no pending callback is only logged.
                    if (mUploadMsg == null && mUploadMsg5Plus == null) {
                        LogPrinter.d("photo uri null ");
                        return;
                    }
                    // The path is found from the saved source intent and the returned intent. If
                    // it is empty or the file does not exist, both callbacks get null.
                    String sourcePath = ImageUtil.retrievePath(context, mSourceIntent, intent);
                    LogPrinter.d("photo sourcePath - " + sourcePath);
                    if (TextUtils.isEmpty(sourcePath) || !new File(sourcePath).exists()) {
                        LogPrinter.d("photo sourcePath null");
                        if (mUploadMsg != null) {
                            mUploadMsg.onReceiveValue(null);
                            mUploadMsg = null;
                        }
                        if (mUploadMsg5Plus != null) {
                            mUploadMsg5Plus.onReceiveValue(null);
                            mUploadMsg5Plus = null;
                        }
                        return;
                    }
                    Uri uri = Uri.fromFile(new File(sourcePath));
                    // When both callbacks are pending, the single-Uri one is answered. Otherwise
                    // the array callback gets a one-element array.
                    if (mUploadMsg != null) {
                        LogPrinter.d("photo uri = " + uri);
                        mUploadMsg.onReceiveValue(uri);
                        mUploadMsg = null;
                    } else {
                        mUploadMsg5Plus.onReceiveValue(new Uri[]{uri});
                        mUploadMsg5Plus = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * With read-storage permission already granted, the picker opens at once. Otherwise the
     * permission request's granted branch opens it, and its denied branch answers the pending
     * callbacks with null.
     */
    private void getSdCardPermission(final Activity activity) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            mSourceIntent = ImageUtil.choosePicture();
            activity.startActivityForResult(mSourceIntent, REQ_PICK_IMAGE);
        } else {
            PermissionUtil.r_sdCard(activity, new PermissionUtil.PermissionListener() {
                @Override
                public void granted(@Nullable Permission p) {
                    Toast.makeText(activity, "SD card r " +
                            activity.getString(R.string.app_grant_perm), Toast.LENGTH_SHORT).show();
                    mSourceIntent = ImageUtil.choosePicture();
                    activity.startActivityForResult(mSourceIntent, REQ_PICK_IMAGE);
                }

                @Override
                public void denied(@Nullable Permission p) {
                    Toast.makeText(activity, "SD card r " +
                            activity.getString(R.string.app_deny_perm), Toast.LENGTH_SHORT).show();
                    if (mUploadMsg != null) {
                        mUploadMsg.onReceiveValue(null);
                        mUploadMsg = null;
                    }
                    if (mUploadMsg5Plus != null) {
                        mUploadMsg5Plus.onReceiveValue(null);
                        mUploadMsg5Plus = null;
                    }
                }
            });
        }
    }

    private void getCameraPermission(final Activity activity) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // The capture intent is stored first so retrievePath can later find the photo it was
            // told to save.
            mSourceIntent = ImageUtil.takeBigPicture(activity);
            activity.startActivityForResult(mSourceIntent, REQ_CAPTURE_IMAGE);
        } else {
            // Same flow as the storage permission, but for the camera. A denial answers the
            // pending callbacks with null.
            PermissionUtil.camera(activity, new PermissionUtil.PermissionListener() {
                @Override
                public void granted(@Nullable Permission p) {
                    Toast.makeText(activity, "Camera " +
                            activity.getString(R.string.app_grant_perm), Toast.LENGTH_SHORT).show();
                    mSourceIntent = ImageUtil.takeBigPicture(activity);
                    activity.startActivityForResult(mSourceIntent, REQ_CAPTURE_IMAGE);
                }

                @Override
                public void denied(@Nullable Permission p) {
                    Toast.makeText(activity, "Camera " +
                            activity.getString(R.string.app_deny_perm), Toast.LENGTH_SHORT).show();
                    if (mUploadMsg != null) {
                        mUploadMsg.onReceiveValue(null);
                        mUploadMsg = null;
                    }
                    if (mUploadMsg5Plus != null) {
                        mUploadMsg5Plus.onReceiveValue(null);
                        mUploadMsg5Plus = null;
                    }
                }
            });
        }
    }

    private void setZoomControlHide(WebView webView) {
    }


    /**
     * Runs when the choice dialog is dismissed without a choice. It answers and clears whichever
     * upload callback is pending.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
            if (mUploadMsg5Plus != null) {
                mUploadMsg5Plus.onReceiveValue(null);
                mUploadMsg5Plus = null;
            }
        }
    }

}
