/*
 * Splash screen that may show a campaign image and then moves on to a guide (after an app version
 * increase) or to MainActivity. onCreate compares version codes, checks location permission,
 * starts the campaign request in downData and arms a one-shot Timer fallback. The network
 * callbacks, the timer and the permission callback all post what_flag to the shared handler, which
 * calls autoGoNextPage unless the campaign image was clicked. Every navigation passes through
 * startNextPage, which leaves only when location permission is held. onResume also fetches the
 * city list when its cache is empty and deletes leftover "milesApp.apk" files.
 */
package com.android.mileslife.view.activity.init;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.udesk.PermissionUtil;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.model.entity.Test;
import com.android.mileslife.view.MainActivity;
import com.android.mileslife.view.activity.camp.CampaignActivity;
import com.android.mileslife.xutil.DeUnicodeUtil;
import com.android.mileslife.xutil.ExecTimerTask;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.MilesHandler;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UnifyApp;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.cache.ACache;
import com.android.mileslife.xutil.cache.PalCache;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.upgrade.StorageUtil;
import com.lorvador.sie.base.core.okhttp.OkHttpTool;
import com.lorvador.sie.base.core.okhttp.callback.BitmapCallback;
import com.lorvador.sie.base.core.okhttp.callback.MapCallback;
import com.lorvador.sie.base.core.okhttp.callback.StringCallback;
import com.lorvador.sie.base.core.util.AppConfig;
import com.tbruyelle.rxpermissions.Permission;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    /**
     * SHOW_AD_LEN is the delay once a campaign image is shown. SHOW_LOGO_PLUS is the delay when no
     * image is shown. LINK_END_LEN is the timer fallback. All three are in milliseconds.
     */
    private final long SHOW_AD_LEN = 3500;
    private final long SHOW_LOGO_PLUS = 1200;
    private final long LINK_END_LEN = 3800;

    private ImageView camIv = null;

    /**
     * Single message code shared by the timer, both network callbacks and the permission callback;
     * every delivery is one navigation attempt.
     */
    private static final int what_flag = 1128;

    /**
     * Set only when an active campaign is found; while it is null, taps on the image do nothing.
     */
    private String camUrl;
    /**
     * Set to SHOW_LOGO_PLUS whenever a campaign is found, so "dur > SHOW_LOGO_PLUS ? dur :
     * SHOW_AD_LEN" evaluates 1200 > 1200 as false and uses 3500.
     */
    private long dur;
    /**
     * Once true, every later what_flag is ignored so the automatic move does not override the
     * campaign page.
     */
    private boolean adClicked;


    private boolean hasLocationPms;
    private boolean isShowGuide;


    private ACache aCache;
    private Timer timer;
    private ExecTimerTask.TimerCallback timerCallback;
    /**
     * Records that a navigation was refused for lack of permission, so the grant callback knows to
     * replay it.
     */
    private boolean navBlocked;
    /**
     * Runs autoGoNextPage for each what_flag that arrives while the ad has not been clicked.
     */
    private MilesHandler handler = new MilesHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == what_flag) {
                LogPrinter.d("handler.post( msg.what_flag == 1128 )");
                if (adClicked) {
                    LogPrinter.d("auto start activity should stop, because ad campaign is clicked!");
                } else {
                    autoGoNextPage();
                }
            }
            return false;
        }
    });

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(UnifyApp.attachContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String date = null;
        String second = null;

        int flag = 0;
        switch (flag){
            case 1:
                try {
                    JSONObject jsoObj = new JSONObject();
                    date = jsoObj.getString("date");
                    second = jsoObj.getString("second");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    Test test = new Test();
                    test.setDate(date,second);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                break;
            default:
        }


        adClicked = false;
        hasLocationPms = false;
        isShowGuide = false;

        MobclickAgent.setDebugMode(false);
        // Logs an "openApp" analytics event on every creation of the splash screen.
        MobclickAgent.onEvent(this, "openApp");

        setContentView(R.layout.splash_activity);

        aCache = ACache.init(this);
        int newVCode = AppConfig.getVersionCode(this);
        // With no stored value the default 0 is below any positive version code, so a fresh
        // install also gets the guide.
        int oldVCode = SharedPref.getInt("appVersionCode", 0);
        if (oldVCode < newVCode) {
            isShowGuide = true;
        }

        // Decides hasLocationPms up front; if the permission is missing, the answer comes later
        // through the listener callbacks.
        getLocPermission();
        camIv = (ImageView) findViewById(R.id.splash_campaign_pic_iv);
        camIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogPrinter.d("点击了活动图片 url==null? : " + (camUrl == null));
                if (camUrl != null) {
                    adClicked = true;
                    Intent itt = new Intent(SplashActivity.this, CampaignActivity.class);
                    itt.putExtra("campaignUrl", camUrl);
                    // The campaign page gets the normalised URL and a "noMainAC" flag set to true.
                    itt.putExtra("noMainAC", true);

                    startNextPage(itt);
                }
            }
        });

        // Asynchronous; its callbacks post what_flag after a delay chosen by whether a campaign
        // image was found.
        downData();


        timer = new Timer();
        // The callback reaches ExecTimerTask only through a WeakReference, so assigning it to the
        // timerCallback field keeps a strong reference that stops it being garbage collected
        // before the timer fires.
        ExecTimerTask task = new ExecTimerTask(new WeakReference<ExecTimerTask.TimerCallback>(timerCallback = new ExecTimerTask.TimerCallback() {
            @Override
            public void execute() {
                // Drops any pending delayed what_flag and sends one at once, so after LINK_END_LEN
                // the screen moves on even if an image delay is still counting.
                handler.removeMessages(what_flag);
                handler.sendEmptyMessage(what_flag);
            }
        }));
        // Fires once after 3800 ms on the Timer's own thread; the handler moves the work back to
        // its own looper.
        timer.schedule(task, LINK_END_LEN);
    }

    /**
     * Navigates only when the guide is due; a "zh" language prefix picks the Chinese guide and
     * anything else picks the English one.
     */
    private void guide() {
        if (isShowGuide) {
            Intent intent;
            if (SieConstant.appLang.startsWith("zh")) {
                intent = new Intent(this, GuideActivity.class);
            } else {
                intent = new Intent(this, GuideEnActivity.class);
            }
            startNextPage(intent);
        }
    }

    private void startNextPage(@NonNull Intent itt) {
        // All navigation is gated on location permission: without it this shows a toast, notes
        // the refused attempt and the page stays.
        if (!hasLocationPms) {
            navBlocked = true;
            Toast.makeText(this, getString(R.string.app_name) + " " + getString(R.string.access_loc_pms), Toast.LENGTH_SHORT).show();
        } else {
            // Cancels the two tagged requests started by downData and isCacheAndUse before
            // leaving.
            OkHttpTool.getInstance().cancelTaskWithTag("getImgUrl");
            OkHttpTool.getInstance().cancelTaskWithTag("downImg");

            startActivity(itt);
            finish();
            // Passing 0, 0 disables the transition animation between this screen and the next.
            overridePendingTransition(0, 0);
        }
    }

    private void getLocPermission() {
        // Both fine and coarse location must already be held; otherwise the request goes through
        // PermissionUtil with a listener.
        if (PermissionUtil.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            hasLocationPms = true;
        } else {
            PermissionUtil.location(this, new PermissionUtil.PermissionListener() {
                @Override
                public void granted(@Nullable Permission permission) {
                    hasLocationPms = true;
                    Toast.makeText(SplashActivity.this, "Location " + getString(R.string.app_grant_perm), Toast.LENGTH_SHORT).show();

                    // Navigates straight away if the guide is due; otherwise a refused attempt is
                    // replayed, or the next what_flag handles it.
                    guide();
                    if (!isShowGuide && navBlocked) {
                        handler.sendEmptyMessage(what_flag);
                    }
                }

                @Override
                public void denied(@Nullable Permission permission) {
                    // hasLocationPms stays false here, so each later what_flag only shows the
                    // permission toast and the screen stays.
                    Toast.makeText(SplashActivity.this, "App can't continue, because Location Permission denied!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // 获取当前城市或全球的开屏活动
    private void downData() {
        // Asks the server for campaigns matching the current language and App.cityName.
        String zhUrl = "https://www.app-portal.example/conf/list_opencampaign/?language=" + SieConstant.appLang + "&city=" + App.cityName;
        OkHttpTool.get().tag("getImgUrl").url(zhUrl).build().asyncExecute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // On network failure the default splash stays for 1200 ms before the navigation
                // attempt.
                handler.sendEmptyMessageDelayed(what_flag, SHOW_LOGO_PLUS);
            }

            @Override
            public void onResponse(String json) {
                String mJson;
                try {
                    // If unAscii returns null, this callback posts nothing and the LINK_END_LEN
                    // timer is the only thing that moves the screen on.
                    mJson = DeUnicodeUtil.unAscii(json);
                    if (mJson != null) {
                        LogPrinter.d("splash mJson = " + mJson);
                        JSONArray array = new JSONArray(mJson);
                        int arrLen = array.length();

                        if (arrLen > 0) {
                            boolean noToday = true;
                            boolean isAvailableCamp = false;
                            // Scans from the last entry backwards and stops at the first active
                            // match, so a later entry in the array wins over an earlier one.
                            for (int j = arrLen - 1; j >= 0; --j) {
                                JSONObject object = array.getJSONObject(j);

                                JSONObject fds = object.optJSONObject("fields");
                                String city = fds.optString("city");
                                // City names are compared ignoring case, so "shanghai" matches
                                // "Shanghai".
                                if (city != null &&  city.equalsIgnoreCase(App.cityName)) {
                                    String st = fds.optString("start_date");
                                    String et = fds.optString("end_date");
                                    // 判断添加的活动的台头期
                                    int actionType = periodType(st, et);
                                    // 如果是在播放期，则更新活动，加载相关的控件
                                    if (actionType == 2) {
                                        String flashPicUrl = null;
                                        // Devices 1080 px or wider ask for the large image.
                                        // optString returns "" for a missing field, so "/" alone
                                        // means no large image and the 9-patch field is used
                                        // instead.
                                        if (AppConfig.deviceWidth() >= 1080) {
                                            flashPicUrl = "/"+fds.optString("image_1920x1080");
                                        }else {
                                            flashPicUrl = "/"+fds.optString("image_9png");
                                        }

                                        if ("/".equals(flashPicUrl)) {
                                            flashPicUrl = "/"+fds.optString("image_9png");
                                        }

                                        String rdrUrl = fds.optString("redirect_url");
                                        if (rdrUrl.startsWith("http")) {
                                            if (rdrUrl.contains("www.app-portal.example")) {
                                                camUrl = "https://" + rdrUrl.substring(rdrUrl.indexOf("www"), rdrUrl.length());
                                            } else {
                                                camUrl = rdrUrl;
                                            }
                                        } else {
                                            camUrl = "https://" + rdrUrl;
                                        }
                                        LogPrinter.d("播放期间的闪屏页[该活动City,封面图URL]: city = " + city + ", " + flashPicUrl);
                                        LogPrinter.d("播放期间的闪屏页[跳往的活动URL] = " + camUrl);
                                        dur = SHOW_LOGO_PLUS;
                                        noToday = false;
                                        isAvailableCamp = true;
                                        isCacheAndUse(flashPicUrl);
                                        break;
                                    }

                                }
                            }

                            // 如果当前城市没有在播放期的活动，则查找全球的活动
                            if (noToday) {
                                for (int i = arrLen - 1; i >= 0; --i) {
                                    JSONObject object = array.getJSONObject(i);

                                    JSONObject fds = object.optJSONObject("fields");
                                    // 找到 全球活动的起始时间 和 结束时间
                                    String city = fds.optString("city");
                                    // A global campaign has an empty city or the literal string
                                    // "null".
                                    if (TextUtils.isEmpty(city) || city.equals("null")) {
                                        String st = fds.optString("start_date");
                                        String et = fds.optString("end_date");

                                        // 今天在全球活动播放的台头期 范围内
                                        int actionType = periodType(st, et);
                                        if (actionType == 2) {
                                            String dot9Url = "/" + fds.optString("image_9png");

                                            String rdrUrl = fds.optString("redirect_url");
                                            if (rdrUrl.startsWith("www")) {
                                                camUrl = "https://" + rdrUrl;
                                            } else if (rdrUrl.contains("www.app-portal.example")) {
                                                camUrl = "https://" + rdrUrl.substring(rdrUrl.indexOf("www"), rdrUrl.length());
                                            } else {
                                                camUrl = rdrUrl;
                                            }

                                            LogPrinter.d("播放期间的闪屏页[该活动City,封面图URL] = " + city + ", " + dot9Url);
                                            LogPrinter.d("播放期间的闪屏页[跳往的活动URL] = " + camUrl);

                                            dur = SHOW_LOGO_PLUS;
                                            isAvailableCamp = true;
                                            isCacheAndUse(dot9Url);
                                            break;
                                        }
                                    }
                                }
                            }
                            // 城市活动也没有，全球的活动也没有
                            if (!isAvailableCamp) {
                                handler.sendEmptyMessageDelayed(what_flag, SHOW_LOGO_PLUS);
                                LogPrinter.d("今天不在任何活动的播放期间[显示默认图]");

                                // No active campaign anywhere, so the cached campaign entries are
                                // removed from aCache.
                                aCache.remove("camBM");
                                aCache.remove("camEndTime");
                            }
                        } else {
                            handler.sendEmptyMessageDelayed(what_flag, SHOW_LOGO_PLUS);
                            LogPrinter.d("没有任何活动json数组为空[显示默认图]");
                        }

                    }

                } catch (JSONException e) {
                    handler.sendEmptyMessageDelayed(what_flag, SHOW_LOGO_PLUS);
                    LogPrinter.d("json解析报异常[显示默认图]");
                }
            }
        });
    }

    /**
     * Shows the campaign image from cache when the stored URL matches, or downloads it otherwise.
     * The path argument begins with "/" and is appended to the image host. A failed or empty
     * download posts what_flag at once with no delay.
     */
    private void isCacheAndUse(String dot9Url) {
        // 如果存在这个图片
        Bitmap cacheBm = isCacheImg(dot9Url);
        if (cacheBm == null) {
            OkHttpTool.get().tag("downImg").url("https://img-new.app-portal.example" + dot9Url).build()
                    .asyncExecute(new BitmapCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            LogPrinter.d("闪屏图片[下载失败]");
                            handler.sendEmptyMessage(what_flag);
                        }

                        @Override
                        public void onResponse(Bitmap bitmap) {
                            if (bitmap == null) {
                                handler.sendEmptyMessage(what_flag);
                            } else {
                                LogPrinter.d("闪屏[使用远端]");
                                camIv.setImageBitmap(bitmap);
                                // The bitmap and its path are stored together so isCacheImg can
                                // match them on the next launch.
                                PalCache.save(SplashActivity.this, "camBM", bitmap);
                                aCache.put("camImgUrl", dot9Url);
                                handler.sendEmptyMessageDelayed(what_flag, dur > SHOW_LOGO_PLUS ? dur : SHOW_AD_LEN);
                            }
                        }

                    });
        } else {
            LogPrinter.d("闪屏图片[使用缓存]");
            camIv.setImageBitmap(cacheBm);
            handler.sendEmptyMessageDelayed(what_flag, dur > SHOW_LOGO_PLUS ? dur : SHOW_AD_LEN);
        }
    }

    // 根据 图片的 url 判断 缓存中的数据 是否 存在
    private Bitmap isCacheImg(String dot9Url) {
        Bitmap ret = null;
        String cacheImgUrl = aCache.getAsString("camImgUrl");
        if (cacheImgUrl != null && !dot9Url.equals(cacheImgUrl)) {
            aCache.remove("camImgUrl");
            aCache.remove("camBM");
        } else {
            ret = PalCache.getBitmap(this, "camBM");
        }
        return ret;
    }

    // 1: 活动尚未开始，2：在活动的播放期间，-1：活动已结束或时间无法解析
    private int periodType(String sTime, String eTime) {
        int flag = 0;
        switch (flag){
            case 1: {
                String date = null;
                String second = null;
                try {
                    JSONObject jsoObj = new JSONObject();
                    date = jsoObj.getString("date");
                    second = jsoObj.getString("second");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    Test test = new Test();
                    test.setDate(date,second);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                break;
            }
            default:
        }

        int ret = -1;
        // Replaces the ISO "T" separator with a space to fit the pattern; DateFormat.parse(String)
        // ignores text after the seconds, so a trailing zone or fraction does not cause a failure.
        String start_date = sTime.replace("T", " ");
        String end_date = eTime.replace("T", " ");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date sd = sdf.parse(start_date);
            Date ed = sdf.parse(end_date);

            Calendar sdc = Calendar.getInstance();
            sdc.setTime(sd);

            Calendar edc = Calendar.getInstance();
            edc.setTime(ed);

            Calendar ndc = Calendar.getInstance();
            Date date = new Date();
            ndc.setTime(date);
            // Both bounds are strict: when now equals the start exactly, none of the three
            // branches match and the result stays -1.
            if (ndc.after(sdc) && ndc.before(edc)) {
                ret = 2;
            } else if (ndc.before(sdc)) {
                ret = 1;
            } else if (ndc.after(edc)) {
                ret = -1;
            }

        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return ret;
    }

    /**
     * Picks the guide when the version increased, otherwise MainActivity; whether it actually
     * leaves is decided by startNextPage.
     */
    private void autoGoNextPage() {
        LogPrinter.d("是否进入 guide page : " + isShowGuide);
        Intent intent;
        if (isShowGuide) {
            if (SieConstant.appLang.startsWith("zh")) {
                intent = new Intent(this, GuideActivity.class);
            } else {
                intent = new Intent(this, GuideEnActivity.class);
            }
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startNextPage(intent);
    }


    @Override
    protected void onDestroy() {
        // Stops the timer, clears queued what_flag messages and cancels both tagged requests, so
        // no callback navigates after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        OkHttpTool.getInstance().cancelTaskWithTag("getImgUrl");
        OkHttpTool.getInstance().cancelTaskWithTag("downImg");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The city list is fetched only while "devCityList" is missing or empty in aCache.
        String value = aCache.getAsString("devCityList");
        if (TextUtils.isEmpty(value)) {
            downCities();
        }


        // Deletes any "milesApp.apk" from both the StorageUtil cache directory and the internal
        // cache; any exception is swallowed.
        File appFile = new File(StorageUtil.getCacheDirectory(this).getPath() + "/milesApp.apk");
        File appInnerFile = new File(this.getCacheDir().getPath() + "/milesApp.apk");
        try {
            if (appFile.exists()) {
                appFile.delete();
            }
            if (appInnerFile.exists()) {
                appInnerFile.delete();
            }
        } catch (Exception ignored) {
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (vodXmlFmBm == null) {
            vodXmlFmBm = View.inflate(this, R.layout.hp_miles_local_fragment, null);
        }
    }

    View vodXmlFmBm = null;

    private void downCities() {
        // Any appLang that starts with neither "en" nor "zh" is reset to "en" in the shared
        // SieConstant field.
        if (!SieConstant.appLang.startsWith("en") && !SieConstant.appLang.startsWith("zh")) {
            SieConstant.appLang = "en";
        }

        String url = "https://www.app-portal.example/api/v1/products/city/list/?format=json";

        // Failures are ignored, which leaves the cache empty so the next onResume tries again.
        OkHttpTool.get().url(UrlVerifyUtil.addVerify(url)).build().asyncExecute(new MapCallback() {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(HashMap<String, Object> response) {
                String cities = (String) response.get("body");
                LogPrinter.d("cities = " + cities);
                try {
                    // 校验返回的是合法的 json 数组
                    new JSONArray(cities);
                    // Stored only after the body parses as a JSON array, with 300 as the save
                    // time.
                    aCache.put("devCityList",cities,300);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
