/*
 * Runs the launch screen that decides where the app goes next and shows a city or global campaign
 * image in the meantime. onCreate picks between the guide and the normal path, and initSplash
 * checks location permission, then starts the campaign download and a 4000 ms timer. Every
 * automatic exit goes through one handler message, what_flag, which the timer, the network
 * callbacks and the image loaders each schedule. The first delivery reaches startNextPage, which
 * finishes this screen, and onDestroy then clears any pending ones. adClicked and mActive are
 * shared flags that stop or change that exit while the campaign page or a browser is in front.
 */
package com.android.mileslife.view.activity.exc;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.udesk.PermissionUtil;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.view.MainActivity;
import com.android.mileslife.view.activity.cpn.CampaignActivity;
import com.android.mileslife.view.activity.dor.AppActivity;
import com.android.mileslife.xutil.DeUnicodeUtil;
import com.android.mileslife.xutil.ExecTimerTask;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.MilesHandler;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.cache.ACache;
import com.android.mileslife.xutil.cache.PalCache;
import com.android.mileslife.xutil.constant.S;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.upgrade.StorageUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.BitmapCallback;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.MapCallback;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;
import com.dortalin.lorvador.droid.base.core.util.AppConfig;
import com.dortalin.lorvador.droid.base.core.util.ToastTip;
import com.tbruyelle.rxpermissions.Permission;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen that navigates to GuideActivity, MainActivity or CampaignActivity, but only once
 * location permission is held.
 */
public class SplashActivity extends AppActivity {

    /**
     * Set false in onStop and true in onResume; startNextPage reads it so a splash that is in the
     * background finishes without launching anything.
     */
    private boolean mActive = true;
    /**
     * Real screen sizes cached per orientation: index 0 holds portrait and index 1 holds every
     * other orientation. It is static, so the cache is shared by all callers of
     * getScreenRealHeight.
     */
    private static volatile Point[] mRealSizes = new Point[2];
    /**
     * Upper bound on the splash: the timer started in initSplash forces the what_flag message at
     * this point, whatever other delay is still pending.
     */
    private final long TOTAL_PLAY_LEN = 4000;//启动页的播放总长度
    private final long SHOW_LOGO_LEN = 1200;//显示LOGO的时长
    private final long SHOW_AD_LEN = 3000;//广告最少播放3000ms
    /**
     * Used when the GIF or the bitmap fails to load, so the user waits only briefly before moving
     * on.
     */
    private final long EX_LEN = 500;//广告下载失败后多长时间执行调转
    private ImageView camIv;// 显示活动的imageView
    private ACache aCache;
    /**
     * Minimum display time for a static campaign picture. downAdData sets it to SHOW_LOGO_LEN, so
     * showAdPic waits max(1200, 3000) = 3000 ms.
     */
    private long dur;
    /**
     * Redirect target of the chosen campaign. It stays null until downAdData selects one, so
     * clicks on the picture before then do nothing.
     */
    private String camUrl;
    /**
     * Once true, what_flag messages no longer navigate, and the next onResume goes straight to
     * MainActivity instead.
     */
    private boolean adClicked;
    /**
     * Inflated once in onResume only to detect a missing WebView early. The view itself is never
     * attached to the screen.
     */
    View localFragmentView = null;
    /**
     * The single message code that every exit path sends. Senders remove or delay it, and
     * onDestroy clears it.
     */
    private static final int what_flag = 1128;
    /**
     * Callback for the delayed exit messages. Any other message code is ignored, and returning
     * false leaves the message to default handling.
     */
    private MilesHandler handler = new MilesHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == what_flag) {
                LogPrinter.d("handler.post( msg.what_flag == 1128 )");
                // After a click the user is in a browser or a campaign page, so the automatic jump
                // to MainActivity is suppressed here; onResume or the campaign launch handles the
                // exit instead.
                if (adClicked) {
                    LogPrinter.d("auto start activity should stop, because ad is clicked!");
                } else {
                    autoGoNextPage();
                }
            }
            return false;
        }
    });

    /**
     * Builds the click handler, resets the flags and decides whether the guide should be shown.
     * The guide is needed on a first install (no stored version code, read as 0) or when the
     * current version code is listed in R.array.versions. In both cases the stored code must also
     * be lower than the current one. For example, stored 0 and current 35 gives true; stored 35
     * and current 35 gives false even if 35 is in the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        camIv = (ImageView) findViewById(R.id.splash_campaign_pic_iv);
        camIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogPrinter.d("点击了活动图片 url==null? : " + (camUrl == null));
                if (camUrl != null) {
                    adClicked = true;
                    // Partner URLs open outside the app without going through startNextPage, so
                    // this screen stays until the user returns to it and onResume moves on.
                    if (camUrl.contains(".partner.example/")) {
                        //跳往手机浏览器
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(camUrl));
                        startActivity(intent);
                    } else {
                        //进入自建的活动详情页
                        Intent intent = new Intent(SplashActivity.this, CampaignActivity.class);
                        // CampaignActivity reads the target through "campaignUrl". "noMainAC" is
                        // set because this splash finishes without opening MainActivity first.
                        intent.putExtra("campaignUrl", camUrl);
                        intent.putExtra("noMainAC", true);
                        startNextPage(intent);
                    }
                }
            }
        });
        // Explicit reset, since both flags decide later whether navigation happens.
        adClicked = false;
        hasLocationPms = false;
        MobclickAgent.onEvent(this, "openApp");
        aCache = ACache.init(this);
        int curVersionCode = AppConfig.getVersionCode(this);
        int lastVersionCode = SharedPref.getInt("appVersionCode", 0);
        boolean hasPopGuide = false;
        String[] array = getResources().getStringArray(R.array.versions);
        if (lastVersionCode == 0) {
            hasPopGuide = true;
        }
        // Entries are compared as strings against the integer version code; null entries are
        // skipped.
        for (String s : array) {
            if (s != null && s.equals(curVersionCode + ""))
                hasPopGuide = true;
        }
        initSplash(hasPopGuide && lastVersionCode < curVersionCode);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the screen as hidden so a late what_flag message finishes it without starting a
        // new activity on top of another app.
        mActive = false;
    }

    /**
     * Set only by the permission check in initSplash. While it is false, startNextPage refuses
     * every navigation.
     */
    private boolean hasLocationPms;

    /**
     * Central exit for every path. Without location permission it only shows a toast, and the
     * screen stays until another call. Otherwise it cancels both campaign requests so their
     * callbacks no longer schedule work, then finishes even when nothing was started.
     */
    private void startNextPage(@NonNull Intent intent) {
        if (!hasLocationPms) {
            Toast.makeText(this, getString(R.string.app_name) + " " + getString(R.string.access_loc_pms), Toast.LENGTH_SHORT).show();
            return;//    如果Location权限被拒绝,下面的代码不执行---show鼓励授权
        }
        OkHttpTool.getInstance().cancelTaskWithTag("getImgUrl");
        OkHttpTool.getInstance().cancelTaskWithTag("downImg");
        // When the screen is stopped, the intent is dropped but finish still runs, so a
        // backgrounded launch simply ends.
        if (mActive) {
            startActivity(intent);
        }
        finish();//结束自己页面
        // Zero animations make the splash give way to the next screen without a visible
        // transition.
        this.overridePendingTransition(0, 0);
    }

    /**
     * Requests location permission when it is missing; the result arrives asynchronously through
     * the listener. On the guide path, the guide opens only once the permission is held, and the
     * campaign and timer setup is skipped. On the normal path, the download and the 4000 ms timer
     * start at once and do not wait for the permission answer. If permission is still missing when
     * what_flag arrives, startNextPage just shows a toast.
     */
    private void initSplash(final boolean popGuide) {//popGuide自动弹出Guide
        boolean b = PermissionUtil.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!b) {
            PermissionUtil.location(this, new PermissionUtil.PermissionListener() {
                @Override
                public void granted(@Nullable Permission permission) {
                    hasLocationPms = true;
                    Toast.makeText(SplashActivity.this, "Location " + getString(R.string.app_grant_perm), Toast.LENGTH_SHORT).show();
                    if (popGuide) {
                        startNextPage(new Intent(SplashActivity.this, GuideActivity.class));
                    }
                }

                @Override
                public void denied(@Nullable Permission permission) {
                    // hasLocationPms stays false, so every later navigation attempt stops in
                    // startNextPage.
                    Toast.makeText(SplashActivity.this, "App can't continue, because Location Permission denied!", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            hasLocationPms = true;
            if (popGuide) {
                startNextPage(new Intent(SplashActivity.this, GuideActivity.class));
            }
        }
        if (popGuide) {
            return;//Guide占了SplashActivity的位置,相当于把SplashActivity替换了,下面的代码活动广告等不用执行了
        }
        downAdData();// 下载活动文本数据
        Timer timer = new Timer();
        // The callback is wrapped in a WeakReference before it is handed to ExecTimerTask.
        TimerTask timerTask = new ExecTimerTask(new WeakReference<ExecTimerTask.TimerCallback>(new ExecTimerTask.TimerCallback() {
            @Override
            public void execute() {
                // 这里执行的代码是在非UI线程即后台线程中执行的
                handler.removeMessages(what_flag);
                // Any ad-timed message still pending is dropped and replaced by an immediate one.
                // For example, a picture that arrives after 2000 ms and is queued for 3000 ms more
                // is cut off at 4000 ms.
                handler.sendEmptyMessage(what_flag);
            }
        }));
        // The Timer's own thread runs the task once; only the handler message moves the work back
        // to the UI side.
        timer.schedule(timerTask, TOTAL_PLAY_LEN);// 延迟执行
    }

    /**
     * @return 真实的屏幕高度
     */
    public static int getScreenRealHeight(@Nullable Context uiContext) {
        // A null context falls back to the application instance, which lets static callers use
        // this without an Activity.
        Resources resources = uiContext != null ? uiContext.getResources() : App.self.getResources();
        int ori = resources.getConfiguration().orientation;
        // Any non-portrait orientation, including undefined, shares slot 1.
        int index = ori == Configuration.ORIENTATION_PORTRAIT ? 0 : 1;
        // Measured once per slot, so later calls return the cached size even if the display
        // changes.
        if (mRealSizes[index] == null) {
            WindowManager windowManager = uiContext != null ? (WindowManager) uiContext.getSystemService(Context.WINDOW_SERVICE) : (WindowManager) App.self.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                Point outPoint = new Point();
                // 包含虚拟按键在内的真实尺寸
                display.getRealSize(outPoint);
                mRealSizes[index] = outPoint;
            } else {
                // The fallback height is returned without caching, so the next call tries the
                // WindowManager again.
                return AppConfig.deviceHeight();
            }
        }
        return mRealSizes[index].y;
    }

    /**
     * Picks which "image_WxH" field of a campaign to load for this screen. First, a key equal to
     * the exact device size or its inverse wins. Next, on devices at least 1080 wide, the first
     * key that is wider than the device with the same aspect ratio wins; a 1080x1920 device takes
     * image_1440x2560, since 1440*1920 = 2560*1080. Otherwise a size is estimated from the width
     * and height. The returned key may not exist in the campaign, in which case optString gives an
     * empty path.
     */
    private String adoptCampaignKey(@NonNull LinkedList<String> keys) {
        //选取最近似的图片适应当前的手机(虽然图片按它原来的比例缩放会失真)
        int deviceWidth = AppConfig.deviceWidth();
        int deviceHeight = getScreenRealHeight(this);
        // Default value, renamed to 1920x1080 at the end if nothing replaces it.
        String result = "1080x1920";//初始给返回get偏好值
        String appIdeal = "image_" + deviceWidth + "x" + deviceHeight;
        String appIdealInvert = "image_" + deviceHeight + "x" + deviceWidth;
        boolean found = false;
        // The first qualifying key in the campaign's key order ends the loop, so with several
        // matching sizes the order of the JSON fields decides.
        for (int i = 0, keysSize = keys.size(); i < keysSize; i++) {
            String key = keys.get(i);
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            if (appIdeal.equals(key) || appIdealInvert.equals(key)) {
                result = deviceWidth + "x" + deviceHeight;
                found = true;
                break;
            } else if (key.length() > 6 && deviceWidth >= 1080) {//手机宽度至少是1080才按比例匹配图片
                // Strips the six-character "image_" prefix, so "image_1440x2560" becomes
                // "1440x2560".
                String shortKey = key.substring(6, key.length());
                try {
                    int width, height;
                    String[] split = shortKey.split("x");
                    if (split.length == 2) {
                        width = Integer.parseInt(split[0]);//图片宽度
                        height = Integer.parseInt(split[1]);//图片高度
                    } else {
                        continue;
                    }
                    // Cross-multiplication tests the aspect ratio without floating-point error.
                    // Keys that are not exactly two numbers are skipped, and keys whose numbers
                    // fail to parse are logged and skipped.
                    if (width > deviceWidth && width * deviceHeight == height * deviceWidth) {//图片宽大于手机宽度且比例与手机相同
                        result = width + "x" + height;
                        found = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // result never carries the "image_" prefix, so this block runs whenever no key matched.
        // Trace for 1080x2340: the width falls in the middle band, 2340 is not 2*1080, and
        // 2040-2340 and 1920-2340 are both negative, so the result is "1080x2160".
        if (!found && !result.equals(appIdeal)) {//没找到实际机型相同宽高比的,按宽度对各分辨率按比例估算
            // Narrow screens: exact 2:1 gives 800x1600, a height/width ratio strictly between 1
            // and 1.8 gives 720x1280, and anything else also gives 800x1600. For example, 720x1280
            // has ratio 1.78 and becomes 720x1280, which is then mapped to "9png".
            if (deviceWidth <= 1000) {
                if (deviceHeight == 2 * deviceWidth) {
                    result = "800x1600";
                } else {
                    if (Math.abs(deviceHeight / (double) deviceWidth) > 1d && Math.abs(deviceHeight / (double) deviceWidth) < 1.8d) {
                        result = "720x1280";
                    } else {
                        result = "800x1600";
                    }
                }
            } else if (deviceWidth >= 1440) {
                if (deviceHeight >= 2960) {
                    result = "1440x2960";
                } else {
                    result = "1440x2560";
                }
            } else {
                if (deviceHeight == 2 * deviceWidth) {
                    result = "1080x2160";
                } else {
                    // Heights up to 1920 take the 16:9 image, heights from 1921 to 2040 take
                    // 1080x2040, and taller ones take 1080x2160.
                    int h = 2040 - deviceHeight;//先看图片宽高倍数是2.04的
                    if (1920 - deviceHeight >= 0) {//先看图片宽高倍数是16:9的
                        result = "1920x1080";
                    } else if (h >= 0) {//缩得最小
                        result = "1080x2040";
                    } else {//最后才用2.0的
                        result = "1080x2160";
                    }
                }
            }
        }
        // Both names are normalized to the key spelled "1920x1080", whether they came from the
        // default, a match or the estimate.
        if ("1080x1920".equals(result)) {
            result = "1920x1080";
        }
        if ("720x1280".equals(result)) {
            result = "9png";//720的图片使用9png
        }
        return "image_" + result;
    }

    /**
     * Fetches the campaign list for the current language and city under the tag "getImgUrl", so
     * startNextPage and onDestroy can cancel it. The elements are scanned from last to first. An
     * entry for this city in its active period wins over one with no city, and the first entry
     * found in each pass is used. If no entry is active, the logo shows for 1200 ms and the cached
     * picture is dropped. A null body after unescaping schedules nothing, so only the 4000 ms
     * timer moves on.
     */
    private void downAdData() {
        OkHttpTool.get()
                .tag("getImgUrl")
                .url(SieConstant.APP_LAUNCH_IMG + S.appLang + "&city=" + App.cityName.getCityVal())
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        handler.sendEmptyMessageDelayed(what_flag, SHOW_LOGO_LEN);
                    }

                    @Override
                    public void onResponse(String json) {
                        try {
                            String url;
                            // The body is unescaped before JSON parsing because it may contain
                            // Unicode escape sequences.
                            json = DeUnicodeUtil.unescape(json);
                            if (json != null) {
                                LogPrinter.d("splash mJson = " + json);
                                JSONArray jsonArray = new JSONArray(json);
                                int length = jsonArray.length();
                                boolean camInTime = false;
                                // An empty array skips both searches and goes straight to the logo
                                // timeout.
                                if (length > 0) {
                                    //先找当前城市正在播放期间的活动
                                    for (int i = length - 1; i >= 0; i--) {
                                        JSONObject obj = jsonArray.getJSONObject(i);// 获取指定 索引 对象
                                        JSONObject fields = obj.optJSONObject("fields");// 取出fields下的数据
                                        String city = fields.optString("city");
                                        if (city != null && city.equalsIgnoreCase(App.cityName.getCityVal())) {//获得此城市的活动
                                            String startDate = fields.optString("start_date");
                                            String endDate = fields.optString("end_date");
                                            // Only state 2 (now strictly between start and end)
                                            // counts; campaigns that have not started or have
                                            // ended are passed over.
                                            if (periodType(startDate, endDate) == 2) {// 正在播放期间
                                                camInTime = true;
                                                url = fields.optString("redirect_url");
                                                if (url.startsWith("http")) {
                                                    if (url.contains(SieConstant.MATCH_URL)) {
                                                        camUrl = "https://" + url.substring(url.indexOf("www"), url.length());
                                                    } else {
                                                        camUrl = url;
                                                    }
                                                } else {
                                                    camUrl = "https://" + url;
                                                }
                                                // Only keys starting with "image_" are collected,
                                                // since those hold the per-resolution picture paths
                                                // that adoptCampaignKey chooses from.
                                                Iterator<String> it = fields.keys();
                                                LinkedList<String> keys = new LinkedList<>();
                                                while (it.hasNext()) {
                                                    String key = it.next();
                                                    if (!TextUtils.isEmpty(key)) {
                                                        if (key.startsWith("image_")) {
                                                            keys.add(key);
                                                        }
                                                    }
                                                }
                                                // The chosen field value is made into a path
                                                // relative to SPLASH_IMG_HOST by a leading slash.
                                                String picUri = "/" + fields.optString(adoptCampaignKey(keys));
                                                LogPrinter.d("播放期间的闪屏页[该活动City,封面图URL]: city = " + city + ", " + picUri);
                                                LogPrinter.d("播放期间的闪屏页[跳往的活动URL] = " + camUrl);
                                                dur = SHOW_LOGO_LEN;
                                                showAdPic(picUri);
                                                // Return skips the city-less search and the logo
                                                // fallback, since a picture is now being shown.
                                                return;
                                            }
                                        }
                                    }
                                    if (!camInTime) {//如果对应城市不在活动区,找不限城市的活动
                                        for (int i = length - 1; i >= 0; i--) {
                                            JSONObject obj = jsonArray.getJSONObject(i);// 获取指定 索引 对象
                                            JSONObject fields = obj.optJSONObject("fields");// 取出fields下的数据
                                            String city = fields.optString("city");
                                            // A campaign with no city applies everywhere; the
                                            // server may send the literal text "null" instead of
                                            // an empty value.
                                            if (TextUtils.isEmpty(city) || city.equals("null")) {//city可能是字符串"null"
                                                String startDate = fields.optString("start_date");
                                                String endDate = fields.optString("end_date");
                                                if (periodType(startDate, endDate) == 2) {// 正在播放期间
                                                    camInTime = true;
                                                    url = fields.optString("redirect_url");
                                                    // This pass checks "www" first, then MATCH_URL, and
                                                    // otherwise keeps the URL as it is. A "www" URL that
                                                    // also contains MATCH_URL therefore just gets the
                                                    // scheme added.
                                                    if (url.startsWith("www")) {
                                                        camUrl = "https://" + url;
                                                    } else if (url.contains(SieConstant.MATCH_URL)) {
                                                        camUrl = "https://" + url.substring(url.indexOf("www"), url.length());
                                                    } else {
                                                        camUrl = url;
                                                    }
                                                    Iterator<String> it = fields.keys();
                                                    LinkedList<String> keys = new LinkedList<>();
                                                    while (it.hasNext()) {
                                                        String key = it.next();
                                                        if (!TextUtils.isEmpty(key)) {
                                                            if (key.startsWith("image_")) {
                                                                keys.add(key);
                                                            }
                                                        }
                                                    }
                                                    String picUri = "/" + fields.optString(adoptCampaignKey(keys));
                                                    LogPrinter.d("播放期间的闪屏页[该活动City,封面图URL] = " + city + ", " + picUri);
                                                    LogPrinter.d("播放期间的闪屏页[跳往的活动URL] = " + camUrl);
                                                    dur = SHOW_LOGO_LEN;
                                                    showAdPic(picUri);
                                                    // Break rather than return, so the check below still
                                                    // runs; camInTime is true by then, so it adds
                                                    // nothing.
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (!camInTime) {
                                        handler.sendEmptyMessageDelayed(what_flag, SHOW_LOGO_LEN);
                                        LogPrinter.d("今天不在任何活动的播放期间[显示LOGO]");
                                        // No campaign is live, so the stored picture is evicted
                                        // and a later campaign does not reuse it.
                                        aCache.remove("camBM");
                                        aCache.remove("camEndTime");
                                    }
                                } else {
                                    handler.sendEmptyMessageDelayed(what_flag, SHOW_LOGO_LEN);
                                    LogPrinter.d("没有任何活动json数组为空[显示LOGO]");
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON falls back to the logo, like a network error.
                            handler.sendEmptyMessageDelayed(what_flag, SHOW_LOGO_LEN);
                            LogPrinter.d("json解析报异常[显示LOGO]");
                        }
                    }
                });
    }

    // 设置背景图片
    private void showAdPic(final String adUri) {
        // GIFs go through Glide and last as long as their frames. Other images use the local cache
        // or OkHttp and last max(dur, SHOW_AD_LEN). A decision made only from the file extension
        // assumes the server names GIFs with ".gif".
        if (adUri.toLowerCase().endsWith(".gif")) {
            Glide.with(SplashActivity.this)
                    .load(SieConstant.SPLASH_IMG_HOST + adUri)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            handler.sendEmptyMessageDelayed(what_flag, EX_LEN);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // For example, 20 frames at 100 ms each give 2000 ms. A longer GIF is
                            // still cut off by the 4000 ms timer.
                            int imageDuration = 0;// 累加各帧延时得到GIF总时长
                            GifDrawable highLevelGifDrawable = (GifDrawable) resource;
                            GifDecoder decoder = highLevelGifDrawable.getDecoder();
                            for (int i = 0; i < highLevelGifDrawable.getFrameCount(); i++) {
                                imageDuration += decoder.getDelay(i);
                            }
                            // Returning false lets the target attach the drawable; the second
                            // argument of GlideDrawableImageViewTarget limits playback to a single
                            // loop.
                            handler.sendEmptyMessageDelayed(what_flag, imageDuration);
                            return false;
                        }
                    })
                    .into(new GlideDrawableImageViewTarget(camIv, 1));
        } else {
            // A cache hit skips the network; a miss or a changed URL triggers the "downImg"
            // download.
            Bitmap bitmap = cachePic(adUri);
            if (bitmap == null) {
                OkHttpTool.get().tag("downImg").url(SieConstant.SPLASH_IMG_HOST + adUri).build().asyncExecute(new BitmapCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        LogPrinter.d("闪屏图片[下载失败]");
                        handler.sendEmptyMessageDelayed(what_flag, EX_LEN);
                    }

                    @Override
                    public void onResponse(Bitmap response) {
                        if (response == null) {
                            handler.sendEmptyMessageDelayed(what_flag, EX_LEN);
                        } else {
                            LogPrinter.d("闪屏[使用远端]");
                            camIv.setImageBitmap(response);
                            // The bitmap and its path are stored together, so cachePic can tell on
                            // the next launch whether the cached picture still belongs to the
                            // current campaign.
                            PalCache.save(SplashActivity.this, "camBM", response);
                            aCache.put("camImgUrl", adUri);
                            // dur is 1200 here, so the picture stays 3000 ms unless the timer ends
                            // the splash first.
                            handler.sendEmptyMessageDelayed(what_flag, dur > SHOW_AD_LEN ? dur : SHOW_AD_LEN);
                        }
                    }
                });
            } else {
                LogPrinter.d("闪屏图片[使用缓存]");
                camIv.setImageBitmap(bitmap);
                handler.sendEmptyMessageDelayed(what_flag, dur > SHOW_AD_LEN ? dur : SHOW_AD_LEN);
            }
        }
    }

    //获取缓存(如果url不同,删除缓存重新下载)
    private Bitmap cachePic(String adUri) {
        Bitmap bitmap;
        String camImgUrl = aCache.getAsString("camImgUrl");
        if (camImgUrl == null || adUri.equals(camImgUrl)) {
            bitmap = PalCache.getBitmap(this, "camBM");
        } else {
            aCache.remove("camImgUrl");
            aCache.remove("camBM");
            bitmap = null;
        }
        return bitmap;
    }

    // 计算活动开始结束时间与当前时间的关系
    private int periodType(String startDate, String endDate) {
        // Returns 2 when now is strictly between start and end, 1 when now is before start, and -1
        // otherwise: after the end, exactly on a bound, or when either text fails to parse.
        int result = -1;
        // ISO-style text such as "yyyy-MM-ddTHH:mm:ss" is converted to the pattern below. parse
        // reads from the start of the text, so trailing parts such as fractions or a zone are
        // ignored and the time is read in the device's default zone.
        startDate = startDate.replace("T", " ");
        endDate = endDate.replace("T", " ");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date dateS = sdf.parse(startDate);
            Date dateE = sdf.parse(endDate);
            // 开始时间
            Calendar calendarS = Calendar.getInstance();
            calendarS.setTime(dateS);
            // 结束时间
            Calendar calendarE = Calendar.getInstance();
            calendarE.setTime(dateE);
            // 当前时间
            Calendar calendarCur = Calendar.getInstance();
            calendarCur.setTime(new Date());
            if (calendarCur.after(calendarS) && calendarCur.before(calendarE)) {// 判断当前时间是否在开始与结束时间之间
                result = 2;// 当前时间大于Start_Time且小于End_Time
            } else if (calendarCur.before(calendarS)) {
                result = 1;// 当前时间小于Start_Time
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A null start or end text throws from replace rather than returning -1.
        return result;
    }

    // 跳往首页
    private void autoGoNextPage() {
        startNextPage(new Intent(SplashActivity.this, MainActivity.class));
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Clears every pending what_flag, so a delayed exit cannot run after the activity is
            // destroyed.
            handler.removeCallbacksAndMessages(null);//一定也要移除刚才发handler的message
        }
        OkHttpTool.getInstance().cancelTaskWithTag("getImgUrl");//下一页,退出时取消吧
        OkHttpTool.getInstance().cancelTaskWithTag("downImg");//下一页,退出时取消吧
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the foreground re-enables launching in startNextPage.
        mActive = true;
        // Returning from the browser opened by an ad click ends the splash here, because the
        // handler ignores what_flag while adClicked is set.
        if (adClicked) {
            autoGoNextPage();
        }
        MobclickAgent.onResume(this);
        // The city list is fetched only when the cache has no entry for it.
        if (TextUtils.isEmpty(aCache.getAsString("devCityList"))) {
            downCities();
        }
        // Any leftover upgrade package is removed from the external cache directory and from the
        // internal one; failures are ignored.
        File filePath1 = new File(StorageUtil.getCacheDirectory(this).getPath() + "/milesApp.apk");
        File filePath2 = new File(getCacheDir().getPath() + "/milesApp.apk");
        try {
            if (filePath1.exists()) {
                filePath1.delete();//每次启动应用都必须删除旧的下载包释放空间
            }
            if (filePath2.exists()) {
                filePath2.delete();//每次启动应用都必须删除旧的下载包释放空间
            }
        } catch (Exception ignored) {
        }
        // Inflating a WebView-backed layout throws when no WebView provider is available. Only a
        // message containing "No WebView" shows the toast; other failures are ignored.
        if (localFragmentView == null) {
            try {
                localFragmentView = View.inflate(this, R.layout.hp_miles_local_fragment, null);
            } catch (Exception e) {
                if (e.getMessage() != null && e.getMessage().contains("No WebView")) {
                    ToastTip.show(getString(R.string.wv_updating));
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void downCities() {
        // Changes the shared S.appLang for the whole app, so any language other than en* or zh* is
        // treated as English from here on.
        if (!S.appLang.startsWith("en") && !S.appLang.startsWith("zh")) {
            S.appLang = "en";
        }
        OkHttpTool.get().url(UrlVerifyUtil.addVerify(SieConstant.CITY_LIST)).build().asyncExecute(new MapCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(HashMap<String, Object> response) {
                // The raw text sits under "body" in the map the callback receives.
                String json = (String) response.get("body");
                try {
                    // The parse only validates the text: malformed bodies are logged and never
                    // cached, so the next onResume tries again.
                    new JSONArray(json);
                    aCache.put("devCityList", json, 60);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
