/*
 * Hosts the app's four bottom tabs (local, travel, mall, account) and the app-wide work around
 * them: locale, location, push binding and deep links. It chooses the interface language before
 * any view exists. It uses a location fix to pick or suggest the current city. It reacts to string
 * events posted on the default EventBus, such as language switches, location start and stop, and
 * login. On resume it loads the logged-in user's info and unread counts to show a notice dot.
 * City, language and flags live in App statics, the S fields, SharedPref and ACache, so several
 * methods read and write the same values.
 */
package com.android.mileslife.view;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.udesk.UdeskSDKManager;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.model.entity.CityTag;
import com.android.mileslife.view.fragment.MAccountFragment;
import com.android.mileslife.view.fragment.MLocalFragment;
import com.android.mileslife.view.fragment.MMallFragment;
import com.android.mileslife.view.fragment.MTravelFragment;
import com.android.mileslife.view.widget.dialog.DialogViewHolder;
import com.android.mileslife.view.widget.dialog.XXDialog;
import com.android.mileslife.xutil.Check;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LocaleContextWrapper;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UnifyApp;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.cache.ACache;
import com.android.mileslife.xutil.cache.DBManager;
import com.android.mileslife.xutil.constant.S;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.constant.TrackPlugin;
import com.android.mileslife.xutil.upgrade.UpdateChecker;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.MapCallback;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;
import com.dortalin.lorvador.droid.base.core.util.ToastTip;
import com.dortalin.lorvador.droid.base.core.util.TransitionUtil;
import com.dortalin.lorvador.droid.base.core.util.ValidationUti;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab clicks arrive through onClick. Each tab's fragment is created lazily and then hidden or
 * shown by switchFragment rather than recreated.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Time in milliseconds of the last back press on the local tab. It is zero until then, so the
     * first press always shows the exit hint.
     */
    private long firstTime = 0;
    /**
     * curFragment is the fragment on screen. switchFragment compares against it to skip a switch
     * to the same tab, and the lifecycle methods use it to decide whether location runs.
     */
    private Fragment localFragment, travelFragment, accountFragment, mallFragment, curFragment;
    private TextView localTabTv, travelTabTv, accountTabTv,mallTabTv;
    /**
     * onlyDel makes the WebView cache clean-up in onResume run once per activity instance. hadAdj
     * mirrors the stored "adjustedDefArea" flag, which is true once a city or language has been
     * settled, so later location fixes only prompt instead of switching silently.
     */
    private boolean onlyDel = true, hadAdj = false;
    private FragmentManager fm;
    /**
     * Index order matters: 0 local, 1 travel, 2 mall, 3 account. switchFragment, onEvent and
     * onResumeFragments pass these indices, and index 3 marks the account tab.
     */
    private String[] tags = new String[]{"localTag", "travelTag", "mallTag", "accountTag"};
    private View tabLayoutView;

    private LocationClient mLocClient;
    /**
     * Red dot on the account tab. It is shown for new vouchers, unread messages or chat messages
     * while another tab is selected, and hidden when the account tab is tapped.
     */
    private View noticeIv;
    public SystemBarTintManager tintManager;

    /**
     * Example: "abc" gives "Abc", "Abc" is returned unchanged, "a" gives "A", and null or "" give
     * "".
     */
    private static String toFirstUpperCase(String target) {
        if (TextUtils.isEmpty(target)) return "";
        if (Character.isUpperCase(target.charAt(0))) return target;
        String targetStr = String.valueOf(Character.toUpperCase(target.charAt(0)));
        if (target.length() > 1)
            targetStr += target.substring(1);
        return targetStr;
    }

    /**
     * The transition animation runs only for explicit intents that name a component. Implicit
     * intents, such as opening a browser, start with the default animation.
     */
    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        super.startActivity(intent, options);
        if (intent != null && intent.getComponent() != null)
            TransitionUtil.next(this);
    }

    /**
     * Every branch runs for the matching message, and then the "SWCCY-" prefix check runs for
     * every message. Messages that match nothing are ignored.
     */
    @Subscribe
    public void onEvent(String msg) {
        switch (msg) {
            case "Update-Addr":
                // Turns GPS back on before restarting, because onReceiveLocation switches it off
                // after each fix.
                if (mLocClient != null) {
                    if (mLocClient.getLocOption() != null)
                        mLocClient.getLocOption().setOpenGps(true);
                    mLocClient.start();
                }
                break;
            case "End-Update-Addr":
                if (mLocClient != null) {
                    if (mLocClient.getLocOption() != null)
                        mLocClient.getLocOption().setOpenGps(false);
                    mLocClient.stop();
                }
                break;
            // The three language cases differ only in the language code and the mall tab's
            // visibility: it is shown only for "zh-hans". Each case marks the area as adjusted,
            // updates the HTTP client's language, resets city matching, refreshes the cached city
            // list and rebinds push for the current city before recreate() rebuilds the activity.
            case "SWL-zh-hans":
                S.appLang = "zh-hans";
                SharedPref.store("adjustedDefArea", true);
                OkHttpTool.switchLang(S.appUA, S.appLang, getApplicationContext());
                App.Companion.getSelf().resetMatchCity();
                downCities();
                bindToken(App.cityName.getCityVal());
                recreate();
                if (findViewById(R.id.hp_tab_mall_rl) != null)
                findViewById(R.id.hp_tab_mall_rl).setVisibility(View.VISIBLE);
                break;
            case "SWL-zh-hant":
                S.appLang = "zh-hant";
                SharedPref.store("adjustedDefArea", true);
                OkHttpTool.switchLang(S.appUA, S.appLang, getApplicationContext());
                App.Companion.getSelf().resetMatchCity();
                downCities();
                bindToken(App.cityName.getCityVal());
                recreate();
                if (findViewById(R.id.hp_tab_mall_rl) != null)
                    findViewById(R.id.hp_tab_mall_rl).setVisibility(View.GONE);
                break;
            case "SWL-en":
                S.appLang = "en";
                SharedPref.store("adjustedDefArea", true);
                OkHttpTool.switchLang(S.appUA, S.appLang, getApplicationContext());
                App.Companion.getSelf().resetMatchCity();
                downCities();
                bindToken(App.cityName.getCityVal());
                recreate();
                if (findViewById(R.id.hp_tab_mall_rl) != null)
                    findViewById(R.id.hp_tab_mall_rl).setVisibility(View.GONE);
                break;
            // After login, an account page that is on screen is replaced with a fresh instance so
            // it reloads the account data. If no account page exists yet, one is created off
            // screen.
            case "logged":
                if (curFragment instanceof MAccountFragment) {
                    curFragment = accountFragment = new MAccountFragment();//刷新 因为账号信息更新
                    fm.beginTransaction().replace(R.id.home_page_container_fl, accountFragment, tags[3]).commitAllowingStateLoss();
                } else if (accountFragment == null)
                    accountFragment = new MAccountFragment();
                break;
        }

        if (msg.startsWith("SWCCY-"))
            recreate();
    }

    /**
     * Runs before onCreate, so S.appLang is settled before any view or request reads it. A stored
     * "LocaleLang" wins. Without one, the system locale is used: any Chinese system language is
     * kept with its country, and every other language becomes English with no country.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        String language = SharedPref.getString("LocaleLang", "");
        String country = SharedPref.getString("LocaleRegion", "");
        if (TextUtils.isEmpty(language)) {
            String sysLanguage;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                sysLanguage = newBase.getResources().getConfiguration().getLocales().get(0).getLanguage();
                country = newBase.getResources().getConfiguration().getLocales().get(0).getCountry();
            } else {
                sysLanguage = newBase.getResources().getConfiguration().locale.getLanguage();
                country = newBase.getResources().getConfiguration().locale.getCountry();
            }

            //非中文的系统语言，都是英文
            if (sysLanguage != null)
                if (sysLanguage.startsWith("zh"))
                    language = sysLanguage;
                else {
                    language = "en";
                    country = "";
                }
        }
        Locale preferredLocale = new Locale(language, country);

        // Example: zh with TW gives "zh-hant", zh with CN or an empty country gives "zh-hans", and
        // fr on an FR system was already turned into en, so it gives "en". A stored "zh" never
        // equals an app value like "zh-hans", so Chinese is always re-mapped here.
        if (!language.equals(S.appLang))
            if (language.startsWith("zh")) {
                if (!TextUtils.isEmpty(country) && !country.equalsIgnoreCase("cn"))
                    S.appLang = "zh-hant";
                else
                    S.appLang = "zh-hans";
            } else
                S.appLang = language;//英文

        // Both the process default locale and the wrapped base context use the chosen locale, so
        // resources and locale-sensitive formatting agree.
        Locale.setDefault(preferredLocale);
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, preferredLocale));
    }

    /**
     * 根据语言或地区下载城市列表
     */
    private void downCities() {
        // Only a body that parses as a JSON array is cached under "devCityList", with an expiry of
        // 60. If parsing fails or the request errors, nothing is written. switchLocCity and
        // hintArea read this cache to check whether a detected city is served.
        OkHttpTool.get()
                .url(UrlVerifyUtil.addVerify(SieConstant.CITY_LIST))
                .build()
                .asyncExecute(new MapCallback() {
                    @Override
                    public void onResponse(HashMap<String, Object> response) {
                        String json = (String) response.get("body");
                        try {
                            new JSONArray(json);
                            ACache.init(MainActivity.this).put("devCityList", json, 60);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Call request, Exception e) {
                    }
                });
    }

    public void updateTabView() {
        if (tabLayoutView != null)
            tabLayoutView.invalidate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Tints both the status bar and the navigation bar opaque black. It runs before setContentView
     * in onCreate. The manager is public so other code can change the tint.
     */
    private void initSysBar() {
        tintManager = new SystemBarTintManager(this);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        // enable navigation bar tint
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(0xFF000000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSysBar();
        setContentView(R.layout.main_activity);

        tabLayoutView = findViewById(R.id.hp_tab_c);

        // Paired with the unregister in onDestroy. Without it, the "SWL-", "Update-Addr" and
        // "logged" events posted elsewhere never reach onEvent.
        EventBus.getDefault().register(this);

        // Until a city or language has been settled, the default city follows the language:
        // English gives Singapore, traditional Chinese gives Hong Kong, and simplified Chinese or
        // plain "zh" gives Shanghai.
        hadAdj = SharedPref.getBoolean("adjustedDefArea", false);

        if (!hadAdj) {
            if (S.appLang.startsWith("en"))
                App.cityName.setCity("新加坡", "Singapore", "新加坡", "Singapore");
            else if (S.appLang.endsWith("-hant"))
                App.cityName.setCity("香港", "Hong Kong", "香港", "香港");
            else if (S.appLang.endsWith("-hans") || S.appLang.endsWith("zh"))
                App.cityName.setCity("上海", "Shanghai", "上海", "上海");
        }

        RelativeLayout localRl = (RelativeLayout) findViewById(R.id.hp_tab_local_rl);
        RelativeLayout travelRl = (RelativeLayout) findViewById(R.id.hp_tab_travel_rl);
        RelativeLayout mallRl = (RelativeLayout) findViewById(R.id.hp_tab_mall_rl);
        RelativeLayout mimeRl = (RelativeLayout) findViewById(R.id.hp_tab_mime_rl);

        localRl.setOnClickListener(this);
        travelRl.setOnClickListener(this);
        mimeRl.setOnClickListener(this);
        mallRl.setOnClickListener(this);

        noticeIv = findViewById(R.id.pc_notice_is_has_iv);
        localTabTv = (TextView) findViewById(R.id.hp_tab_food_tv);
        travelTabTv = (TextView) findViewById(R.id.hp_tab_hotel_tv);
        mallTabTv = (TextView) findViewById(R.id.hp_tab_life_tv);
        accountTabTv = (TextView) findViewById(R.id.hp_tab_mime_tv);
        localTabTv.setSelected(true);//默认第一个选中

        // The mall tab is offered only for simplified Chinese, which matches the visibility set in
        // onEvent's language cases.
        if (S.appLang.startsWith("en") || S.appLang.endsWith("-hant"))
            mallRl.setVisibility(View.GONE);

        fm = getSupportFragmentManager();
        // The fragment manager must be set first, because initFragment commits through fm.
        initFragment(savedInstanceState);

        // Location starts here only when both fine and coarse permission are already granted. No
        // permission is requested from this activity.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                callLocation();

        // The update check runs only when Check.isPlayAppID() is false, and it is delayed 2000 ms
        // after the layout is set up.
        if (!Check.isPlayAppID())
            localRl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateApp();
                }
            }, 2000);

        // Notification channels exist only from Android O. A channel is created on every onCreate,
        // with the id and name from resources, or the S values when Check.isPlayAppID() is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);

            if (!Check.isPlayAppID()) {
                channelId = S.appNtfId_Zh;
                channelName = S.appNtfName_Zh;
            }

            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * The update check is skipped only when the cached "todayForUd" value equals today's date as
     * yyyy-MM-dd. Example: a cached "2023-01-01" against today's "2023-01-02" triggers a check,
     * and so does a missing value.
     */
    private void updateApp() {
        Date date = new Date();
        String successDateTime = ACache.init(MainActivity.this).getAsString("todayForUd");
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String currentDateTime = sf.format(date);
        if (successDateTime == null || (currentDateTime != null && !successDateTime.equals(currentDateTime)))
            UpdateChecker.check(MainActivity.this, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogPrinter.d("onStart----main");
        Uri uri = getIntent().getData();
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null && scheme.equals("mileslifeweb")) {
                LogPrinter.d("data = " + uri.toString());
                openPageWithSmsOrUm(uri.toString().replace("mileslifeweb://", "")
                        .replace("url:", ""));
            }
        }

        String pushExtra = getIntent().getStringExtra("initUrl");
        openPageWithSmsOrUm(pushExtra);
    }

    /**
     * Any earlier client has its listener removed and is stopped before a new one is built, so
     * only one client reports fixes. High-accuracy GPS mode is used only with fine permission.
     * Results use gcj02 coordinates, include an address, and repeat every 1500 ms until stopLoc or
     * stop is called.
     */
    public void callLocation() {
        if (mLocClient != null) {
            if (bdLocationListener != null)
                mLocClient.unRegisterLocationListener(bdLocationListener);
            mLocClient.stop();
        }
        mLocClient = new LocationClient(getApplicationContext());
        if (bdLocationListener != null)
            mLocClient.registerLocationListener(bdLocationListener);
        LocationClientOption option = new LocationClientOption();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            option.setOpenGps(true);
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        } else
            option.setOpenGps(false);
        option.setIsNeedAddress(true);
        option.setCoorType("gcj02");//国测局经纬度坐标系：gcj02（百度api中我们使用）
        option.setScanSpan(1500);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * Set to null after it is unregistered on exit or destroy, so the null checks elsewhere skip
     * registering a listener that has been torn down.
     */
    private BDLocationListener bdLocationListener = new BDLocationListener();

    private class BDLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Turns GPS off after every callback, so a later plain start() uses network location
            // unless the "Update-Addr" event turns it on again.
            if (mLocClient != null && mLocClient.getLocOption() != null)
                mLocClient.getLocOption().setOpenGps(false);
            //Receive Location
            if (location != null) {
                App.cityLatLong.setLatitude(location.getLatitude());
                App.cityLatLong.setLongitude(location.getLongitude());
                LogPrinter.d("receive lat&long = " + App.cityLatLong);
                // The country and city are judged only once per App.isCheckedCity lifetime. Later
                // fixes update only the coordinates.
                if (!App.isCheckedCity) {
                    App.isCheckedCity = true;
                    SharedPref.store("bdNation", location.getCountry());
                    // A country code of "0" is treated as China: App.isChina is set and the city
                    // name is passed on. The Singapore country name in either script maps to the
                    // Chinese Singapore entry. Other countries use the city, or the country when
                    // the city is empty, and English names go through matchValCity first.
                    if ("0".equals(location.getCountryCode())) {
                        App.isChina = true;
                        getZhPlace(location.getCity());
                    } else if (location.getCountry() != null && (location.getCountry().contains("新加坡") || location.getCountry().contains("Singapore")))
                        getZhPlace("新加坡");
                    else { //入境其他国家(方便城市别名匹配)
                        String tCity = TextUtils.isEmpty(location.getCity()) ? location.getCountry() : location.getCity();
                        if (ValidationUti.isEnglish(tCity)) {
                            LogPrinter.d("getZhPlace city isEn");
                            tCity = App.Companion.getSelf().matchValCity(tCity);
                        }
                        getZhPlace(tCity);
                    }
                }
                // Stops the repeating updates after the first non-null fix. A null location leaves
                // the client running, so it reports again after the next 1500 ms interval.
                stopLoc();
            } else
                LogPrinter.d("location is starting, but location is null");
        }
    }

    /**
     * Drops the last character when the name has at least two characters and contains "市".
     * Example: "上海市" gives "上海". The check is contains, not endsWith, so the last character is
     * dropped even when "市" is elsewhere in the name.
     */
    private void getZhPlace(String city) {
        if (city != null && city.length() >= 2 && city.contains("市"))
            city = city.substring(0, city.length() - 1);
        LogPrinter.d("getZhPlace = " + city);
        switchLocCity(city);
    }

    /**
     * Nothing happens for a null or empty city, or after the user declined a switch in hintArea,
     * which sets "noCheckCity".
     */
    private void switchLocCity(String city) {
        if (city == null || city.length() <= 0 || SharedPref.getBoolean("noCheckCity", false))
            return;
        // The comparison ignores case against the current city value. A matching city causes no
        // switch and no prompt.
        if (!city.equalsIgnoreCase(App.cityName.getCityVal())) {
            String cityJsonData = ACache.init(this).getAsString("devCityList");
            // On the first adjustment, a city found in the cached list is applied without a prompt
            // (isUen true, so no toast and no push rebind from layoutCity). Push is rebound here
            // only if a visitor binding already succeeded, and the language changes if the city's
            // entry carries a lang and a region. A city not in the list goes to the prompt.
            if (!hadAdj) {
                hadAdj = true;
                SharedPref.store("adjustedDefArea", true);
                if (!TextUtils.isEmpty(cityJsonData) && cityJsonData.contains(city)) { //城市列表
                    HashMap<String, String> hashp = App.Companion.getSelf().extraCityInfo(cityJsonData, city);
                    layoutCity(city, hashp.get("en_city"), hashp.get("show_city"), true);
                    if (SharedPref.getBoolean("visitorDeviceBinded", false))
                        bindToken(city);
                    if (hashp.containsKey("lang") && hashp.containsKey("region")) {
                        String uaLang = UnifyApp.adaptiveAppLanguage(getApplicationContext(), hashp.get("lang"), hashp.get("region"));
                        EventBus.getDefault().post("SWL-" + uaLang);
                    }
                } else //弹窗提示切换城市(非入驻门店城市)
                    hintArea(city, cityJsonData);
            } else
                if (!TextUtils.isEmpty(cityJsonData))//有城市数据即显示
                    hintArea(city, cityJsonData);
        } else if (!hadAdj && App.cityName.getCityVal().equals("上海"))//默认上海时不再提示
            SharedPref.store("adjustedDefArea", true);
    }

    /**
     * The prompt offers to switch to the detected city. "No" stores "noCheckCity", which makes
     * switchLocCity return early from then on. "Switch" applies the city as a user choice.
     */
    private void hintArea(final String city, final String cityJsonData) {
        if (cityJsonData == null) return;
        new XXDialog(this, R.layout.cmm_dialog_layout) {
            @Override
            public void convert(final Dialog dialog, DialogViewHolder holder) {
                holder.setText(R.id.cmm_dialog_title, MainActivity.this.getString(R.string.xxd_title_notice));
                holder.setViewGone(R.id.cmm_dialog_sub_msg);
                holder.setText(R.id.cmm_dialog_msg, MainActivity.this.getString(R.string.detect_loc));
                holder.setText(R.id.cancel_btn, R.string.action_no);
                holder.setText(R.id.confirm_btn, MainActivity.this.getString(R.string.switch_city));
                holder.setOnClick(R.id.cancel_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPref.store("noCheckCity", true);
                        dialog.dismiss();
                    }
                });
                holder.setOnClick(R.id.confirm_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A served city uses the first CityTag whose value contains the name. If
                        // that city's language list is non-empty and lacks the current language
                        // ("zh" counts as "zh-hans"), its first language is applied: a -hans
                        // language gives zh with CN, a -hant language gives zh with HK, and
                        // anything else gives en with SG. The language change is posted as a
                        // "SWL-" event.
                        if (cityJsonData.contains(city)) {//json传进来可能空值"null"
                            try {
                                List<CityTag> cityTagsArr = CityTag.parseJSON(cityJsonData, null);
                                for (int i = 0, len = cityTagsArr.size(); i < len; i++) {
                                    CityTag tag = cityTagsArr.get(i);
                                    if (tag.getVal() != null && tag.getVal().contains(city)) {
                                        layoutCity(city, tag.getEnCity(), tag.getShowName(), false);
                                        String pkgLang = S.appLang;
                                        if (pkgLang.equals("zh"))
                                            pkgLang = "zh-hans";
                                        String citLang = null;
                                        if (tag.getLangs().size() > 0 && !tag.getLangs().contains(pkgLang))
                                            citLang = tag.getLangs().getFirst();
                                        if (citLang != null) {
                                            String rpLang, rpRegion = "";
                                            if (citLang.endsWith("-hans")) {
                                                rpLang = "zh";
                                                rpRegion = "CN";
                                            } else if (citLang.endsWith("-hant")) {
                                                rpLang = "zh";
                                                rpRegion = "HK";
                                            } else { //en是默认
                                                rpLang = "en";
                                                rpRegion = "SG";
                                            }

                                            String uaLang = UnifyApp.adaptiveAppLanguage(MainActivity.this.getApplicationContext(), rpLang, rpRegion);
                                            EventBus.getDefault().post("SWL-" + uaLang);
                                        }
                                        break;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (S.appLang.equals("zh")) {//中文用户切其它未入驻城
                            String strCity = DBManager.getJson(MainActivity.this, "citylists.json");
                            if (!ValidationUti.isEnglish(city)) {
                                String enCity = "Other";
                                try {
                                    JSONArray jsonArray = new JSONArray(strCity);
                                    for (int i = 0, j = jsonArray.length(); i < j; i++) {
                                        JSONObject jo = jsonArray.getJSONObject(i);
                                        String strK = jo.optString("name_cn");
                                        if (city.contains(strK))
                                            enCity = jsonArray.getJSONObject(i).optString("name_en");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The city is kept as the shown name only if it appears in the
                                // bundled file. Otherwise a generic "other" city is used. Either
                                // way the city key is the "other" entry.
                                if (strCity.contains(city))
                                    layoutCity("其他", enCity, city, false);
                                else
                                    layoutCity("其他", "Other", "其他", false);
                            }
                        }
                        dialog.dismiss();
                    }
                });
            }
        }.setSize(this, 0, 0).placeWithFade(XXDialog.MID).showDialog(this);
    }

    /**
     * stopLoc and startLoc check isStarted, so repeated calls from the lifecycle methods don't
     * stop or start the client twice.
     */
    public void stopLoc() {
        if (mLocClient != null && mLocClient.isStarted())
            mLocClient.stop();
    }

    public void startLoc() {
        if (mLocClient != null && !mLocClient.isStarted())
            mLocClient.start();
    }

    /**
     * Currency is stored only when S.appLang is "en". Example: the Hong Kong entry gives "HKD".
     * Unknown cities and "其他" give "CNY", and other languages leave "ccyVal" unchanged.
     */
    private void setCcyVal(String city) {//设置金额符号
        if (city == null) return;
        if (S.appLang.equals("en")) {
            String ccyVal;
            switch (city) {
                case "新加坡": ccyVal = "SGD";
                    break;
                case "曼谷": ccyVal = "THB";
                    break;
                case "香港": ccyVal = "HKD";
                    break;
                case "其他": ccyVal = "CNY";
                    break;
                default: ccyVal = "CNY";
                    break;
            }
            SharedPref.store("ccyVal", ccyVal);
        }
    }

    /**
     * Every city change goes through here. It sets App.cityName (using cityCn for both Chinese
     * fields), the currency and the food-tag cache. A visible local page is reloaded with the new
     * city. isUen true marks an automatic change: no toast and no push rebind.
     */
    private void layoutCity(String city, String cityEn, String cityCn, boolean isUen) {
        App.cityName.setCity(city, cityEn, cityCn, cityCn);
        setCcyVal(city);
        if (curFragment instanceof MLocalFragment) {
            // The city key and the display name are both sent as query parameters. Example: city
            // "其他" with the display name "X" gives "...localproducts.html?city=其他&_user_city=X".
            String url = SieConstant.MILES_DOMAIN_URL +
                    "/staticpage/products/localproducts.html" + "?city=" + city + "&_user_city=" + cityCn;
            ((MLocalFragment) curFragment).updateWebLoad(url);
            ((MLocalFragment) curFragment).updateCityName(cityCn);
        }
        if (!isUen)
            ToastTip.show(getString(R.string.switched_city));
        downAreaFoodTags();
        if (!isUen) bindToken(city);
    }

    //下载当前城市的美食标签
    private void downAreaFoodTags() {
        // The tags are fetched for the city value set by layoutCity just before. A success stores
        // the body and an error stores "", each with an expiry of 5 * 60 = 300, so readers see an
        // empty value instead of another city's tags.
        OkHttpTool.get()
                .url(UrlVerifyUtil.addVerify(String.format(SieConstant.RTT_TAG_URL, App.cityName.getCityVal())))
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onError(Call request, Exception e) {
                        ACache.init(MainActivity.this).put("all_rtt_tag", "", 5 * 60);//另一套缓存方式
                    }

                    @Override
                    public void onResponse(String response) {
                        LogPrinter.d("pd tags = " + response);
                        ACache.init(MainActivity.this).put("all_rtt_tag", response, 5 * 60);//另一套缓存方式
                    }
                });
    }

    //游客绑定推送
    private void bindToken(String city) {
        // The push-bind URL combines the device token and the city, and Play builds add
        // "&release=firebase". Only a 200 or 201 reply sets "visitorDeviceBinded", and
        // switchLocCity checks that flag before rebinding.
        String releaseApp = Check.isPlayAppID() ? "&release=firebase" : "";
        String refreshedToken = String.format(SieConstant.USER_PUSH_BIND, App.Companion.getSelf().getPhoneToken(), city) + releaseApp;
        OkHttpTool.post()
                .url(UrlVerifyUtil.addVerify(refreshedToken))
                .build()
                .asyncExecute(new MapCallback() {
                    @Override
                    public void onResponse(HashMap<String, Object> response) {
                        int code = (int) response.get("code");
                        if (code == 200 || code == 201) {
                            SharedPref.store("visitorDeviceBinded", true);
                        }
                        LogPrinter.d("游客绑定->statusCode(200|201=成功) = " + code);
                    }

                    @Override
                    public void onError(Call request, Exception e) {}
                });
    }

    /**
     * Both buttons only dismiss. The cancel button keeps its layout text, because only the confirm
     * text is set.
     */
    private void showSslErr() {
        new XXDialog(this, R.layout.cmm_dialog_layout) {
            @Override
            public void convert(final Dialog dialog, DialogViewHolder holder) {
                holder.setText(R.id.cmm_dialog_title, MainActivity.this.getString(R.string.ssl_err));
                holder.setText(R.id.cmm_dialog_msg, MainActivity.this.getString(R.string.ssl_err_detail));
                holder.setText(R.id.confirm_btn, R.string.action_ok);
                holder.setOnClick(R.id.cancel_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                holder.setOnClick(R.id.confirm_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }
        }.setSize(getApplicationContext(), 0, 0).placeWithFade(XXDialog.MID).showDialog(MainActivity.this);
    }

    /**
     * Sends the user-info and level requests together. Either reply may arrive first, so each one
     * creates the account page if it is missing, and otherwise pushes only its own half into
     * refreshUI. A certificate-path failure on the user-info request shows showSslErr.
     */
    private void downUserInfoAndNotify() {
        OkHttpTool.get()
                .url(UrlVerifyUtil.addVerify(SieConstant.USER_INFO))
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onError(Call request, Exception e) {
                        if (e.getMessage() != null && e.getMessage().contains("java.security.cert.CertPathValidatorException"))
                            showSslErr();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject userJson = new JSONObject(response);
                            if (accountFragment == null) {
                                LogPrinter.d("new MAccountFragment userInfo");
                                accountFragment = new MAccountFragment();
                            } else if (accountFragment instanceof MAccountFragment) {
                                LogPrinter.d("refreshUI set userInfo");
                                ((MAccountFragment) accountFragment).refreshUI(response, null);
                            }

                            SharedPref.storeUserPhone(userJson.optString("phone"));
                            // Shows a voucher notice only when the server count is above the
                            // stored one. Example: server 5, stored 3 sets S.isVoucherNotice,
                            // stores 5 and shows the dot unless the account tab is selected.
                            // Server 3, stored 5 does nothing. A missing "voucher" key throws and
                            // is caught, so the rest of the block is skipped.
                            long receivedVoucherDigit = userJson.getLong("voucher");
                            long localVoucherDigit = SharedPref.getLong("voucher_digit", 0);
                            LogPrinter.d("新增券通知(UserInfo) = " + (receivedVoucherDigit > localVoucherDigit ? "yes" : "no"));
                            if (receivedVoucherDigit > localVoucherDigit) {
                                LogPrinter.d("Av voucherDigit = " + receivedVoucherDigit);
                                S.isVoucherNotice = true;
                                SharedPref.store("voucher_digit", receivedVoucherDigit);
                                if (!accountTabTv.isSelected())
                                    noticeIv.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
        OkHttpTool.get()
                .url(UrlVerifyUtil.addVerify(SieConstant.USER_LEVEL))
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            //Level
                            JSONObject levelJson = new JSONObject(response);
                            if (accountFragment == null) {
                                LogPrinter.d("new MAccountFragment levelJson");
                                accountFragment = new MAccountFragment();
                            } else if (accountFragment instanceof MAccountFragment) {
                                LogPrinter.d("refreshUI set levelJson");
                                ((MAccountFragment) accountFragment).refreshUI(null, response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call request, Exception e) {
                    }
                });
    }

    /**
     * Only a positive "count" has any effect: it is passed to an existing account page and shows
     * the dot when the account tab isn't selected. A zero count never hides a dot that is already
     * showing.
     */
    private void downClockMsgNotify() {
        OkHttpTool.get()
                .url(UrlVerifyUtil.addVerify(SieConstant.USER_MSG_NUM))
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        LogPrinter.d("未读消息 = " + response);
                        try {
                            int count = new JSONObject(response).getInt("count");
                            if (count > 0) {
                                LogPrinter.d("MA count = " + count);
                                if (accountFragment instanceof MAccountFragment)
                                    ((MAccountFragment) accountFragment).refreshAppNotify(count);
                                if (!accountTabTv.isSelected())
                                    noticeIv.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Call request, Exception e) {
                    }
                });
    }

    /**
     * Always starts on a new local fragment. On a fresh start it is added. On a restore, replace
     * swaps out whatever the framework put back in the container, and the other tab fields stay
     * null until their tabs are opened again.
     */
    public void initFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            FragmentTransaction ft = fm.beginTransaction();
            localFragment = null;
            localFragment = new MLocalFragment();
            curFragment = localFragment;
            ft.add(R.id.home_page_container_fl, localFragment, tags[0]).commit();
        } else {
            localFragment = new MLocalFragment();
            curFragment = localFragment;
            fm.beginTransaction().replace(R.id.home_page_container_fl, localFragment, tags[0]).commit();
        }
    }

    /**
     * Returns early when either fragment is null or the target is already current. A target with
     * no fragment under its tag is added; otherwise it is shown, and the previous one is always
     * hidden, so fragments keep their state. commitAllowingStateLoss is used from onNewIntent or
     * when the previous fragment isn't resumed, where state may already be saved and commit would
     * throw.
     */
    public void switchFragment(boolean isNewIntent, Fragment preF, Fragment mainF, int tagIndex) {
        if (mainF == null || preF == null || curFragment == mainF) return;
        curFragment = mainF;
        Fragment fM = fm.findFragmentByTag(tags[tagIndex]);
        FragmentTransaction ft = fm.beginTransaction();
        if (fM == null && !mainF.isAdded()) {
            if (preF.isResumed() && !isNewIntent)
                ft.hide(preF).add(R.id.home_page_container_fl, mainF, tags[tagIndex]).commit();
            else
                ft.hide(preF).add(R.id.home_page_container_fl, mainF, tags[tagIndex]).commitAllowingStateLoss();
        } else {
            if (preF.isResumed() && !isNewIntent)
                ft.hide(preF).show(mainF).commit();
            else
                ft.hide(preF).show(mainF).commitAllowingStateLoss();
        }
        // Leaving for any tab but account while logged in refreshes the unread count and shows the
        // dot for unread chat messages.
        if (tagIndex != 3 && SharedPref.getLoginState()) {
            downClockMsgNotify();
            if (UdeskSDKManager.getInstance().getCurrentConnectUnReadMsgCount() > 0) //聊天位1提示
                if (!accountTabTv.isSelected())
                    noticeIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each branch first sets only its own label as selected, because accountTabTv.isSelected()
     * decides elsewhere whether the dot may appear. Then it creates the fragment if needed and
     * switches with the tag index from the tags array.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hp_tab_local_rl:
                localTabTv.setSelected(true);
                travelTabTv.setSelected(false);
                mallTabTv.setSelected(false);
                accountTabTv.setSelected(false);
                if (localFragment == null)
                    localFragment = new MLocalFragment();
                LogPrinter.d("tab 1");
                switchFragment(false, curFragment, localFragment, 0);
                break;
            case R.id.hp_tab_mall_rl:
                localTabTv.setSelected(false);
                travelTabTv.setSelected(false);
                mallTabTv.setSelected(true);
                accountTabTv.setSelected(false);
                if (mallFragment == null)
                    mallFragment = new MMallFragment();
                LogPrinter.d("tab 3");
                switchFragment(false, curFragment, mallFragment, 2);
                break;
            case R.id.hp_tab_mime_rl:
                localTabTv.setSelected(false);
                travelTabTv.setSelected(false);
                mallTabTv.setSelected(false);
                accountTabTv.setSelected(true);
                if (accountFragment == null)
                    accountFragment = new MAccountFragment();
                LogPrinter.d("tab 4");
                switchFragment(false, curFragment, accountFragment, 3);
                TrackPlugin.bindEvent(this, TrackPlugin.EventName.ToMine.getValue());

                // Opening the account tab hides the notice dot. INVISIBLE keeps the dot's space in
                // the layout.
                if (noticeIv.getVisibility() == View.VISIBLE) {
                    noticeIv.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.hp_tab_travel_rl:
                localTabTv.setSelected(false);
                travelTabTv.setSelected(true);
                mallTabTv.setSelected(false);
                accountTabTv.setSelected(false);
                if (travelFragment == null)
                    travelFragment = new MTravelFragment();
                LogPrinter.d("tab 2");
                switchFragment(false, curFragment, travelFragment, 1);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later reads of getIntent() in this method and in onResume see the new intent's extras.
        // Without this they would see the launch intent.
        setIntent(intent);//必须，否则onResume()取Extas是旧!
        String pushExtra = getIntent().getStringExtra("initUrl");
        openPageWithSmsOrUm(pushExtra);
        // Tab indices 0 to 2 select local, travel and mall. The account tab can't be selected this
        // way, and -1 or any other value leaves the tab unchanged. isNewIntent true makes
        // switchFragment commit with state loss allowed.
        int tabIndex = getIntent().getIntExtra("tabIndex", -1);
        if (tabIndex == 0) {
            LogPrinter.d("消息中心 跳转首页本地 = " + tabIndex);
            localTabTv.setSelected(true);
            travelTabTv.setSelected(false);
            mallTabTv.setSelected(false);
            accountTabTv.setSelected(false);
            if (localFragment == null)
                localFragment = new MLocalFragment();
            LogPrinter.d("tab 0 newIntent");
            switchFragment(true, curFragment, localFragment, 0);
        } else if (tabIndex == 1) {
            LogPrinter.d("已开发 酒店玩乐项目 = " + tabIndex);
            localTabTv.setSelected(false);
            travelTabTv.setSelected(true);
            mallTabTv.setSelected(false);
            accountTabTv.setSelected(false);
            if (travelFragment == null)
                travelFragment = new MTravelFragment();
            LogPrinter.d("tab 1 newIntent");
            switchFragment(true, curFragment, travelFragment, 1);
        } else if (tabIndex == 2) {
            LogPrinter.d("跳转首页商城 = " + tabIndex);
            localTabTv.setSelected(false);
            travelTabTv.setSelected(false);
            mallTabTv.setSelected(true);
            accountTabTv.setSelected(false);
            if (mallFragment == null)
                mallFragment = new MMallFragment();
            LogPrinter.d("tab 2 newIntent");
            switchFragment(true, curFragment, mallFragment, 2);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogPrinter.d("onRestart----main");
    }

    /**
     * Back on any tab but local goes to the local tab through a simulated click. On the local tab,
     * the first press shows a hint. A second press within 2000 ms tears down location and falls
     * through to the default handling. Example: a press at 10000 ms, then one at 11500 ms, is 1500
     * ms apart, so the second press exits.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent realKey) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!(curFragment instanceof MLocalFragment)) {
                findViewById(R.id.hp_tab_local_rl).performClick();
                return true;
            } else {
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > 2000) {
                    ToastTip.show(getString(R.string.app_hint_exit));
                    firstTime = secondTime;
                    return true;
                } else {
                    if (mLocClient != null) {
                        if (bdLocationListener != null) {
                            mLocClient.unRegisterLocationListener(bdLocationListener);
                            bdLocationListener = null;
                        }
                        mLocClient.stop();
                    }
                }
            }
        }
        return super.onKeyUp(keyCode, realKey);
    }

    private void openPageWithSmsOrUm(String preUrlStr) {
        if (preUrlStr == null) return;
        // Removes the URL's source from the intent so the link isn't opened again when the
        // activity resumes. The "initUrl" extra is removed if present, otherwise the intent data
        // is cleared.
        if (getIntent().getExtras() != null && getIntent().hasExtra("initUrl")) {
            getIntent().getExtras().putString("initUrl", null);//避免自身浏览器返回再次被调
            getIntent().removeExtra("initUrl");
        } else //移除getIntent中的Data数据
            getIntent().setData(null);

        if (preUrlStr.startsWith("www"))
            preUrlStr = "https://" + preUrlStr;
        LogPrinter.d("open app url = " + preUrlStr);
        if (preUrlStr.length() <= 8) return;
        DeliveryUrl.browseWeb(this, preUrlStr, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Share results are handed to UMShareAPI before the default handling runs.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        LogPrinter.d("onACRlt----main");
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both fields are cast without a type check, so they must only ever hold MTravelFragment and
     * MMallFragment instances, which onClick and onNewIntent assign.
     */
    public void updateRelatedFm() {
        if (travelFragment != null)
            ((MTravelFragment) travelFragment).nexTimeUpdate();
        if (mallFragment != null)
            ((MMallFragment) mallFragment).nexTimeUpdate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogPrinter.d("onPause----main");
        MobclickAgent.onPause(this);
        // Stops location whenever the screen is left. onResume restarts it only while the local
        // tab is current.
        if (mLocClient != null)
            mLocClient.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogPrinter.d("onStop----main");
        if (curFragment instanceof MLocalFragment)
            stopLoc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogPrinter.d("onResume----main -- " + getFilesDir().getParent());
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // An "fcm:push_url" key opens its URL, removes the key and ends the scan. A "push_url"
            // key opens that value, or the "url" extra when the value is null, and the scan
            // continues over the snapshot taken at the start.
            for (String key : b.keySet()) {
                Object value = b.get(key);
                Log.d("fbMain", "Key: " + key + ", value: " + value);
                if (key.equalsIgnoreCase("fcm:push_url") && value != null) {
                    openPageWithSmsOrUm((String)value);
                    getIntent().getExtras().putString("fcm:push_url", null);
                    getIntent().removeExtra("fcm:push_url");
                    break;
                } else if (key.equalsIgnoreCase("push_url")) {
                    Object value2 = b.get("push_url");
                    if (value2 == null)
                        value2 = b.get("url");
                    String pushExtra = (String) value2;
                    openPageWithSmsOrUm(pushExtra);
                    getIntent().removeExtra("push_url");
                }
            }
        }

        // Unread counts and user info are refreshed on every resume, but only while logged in.
        // Each request may show the notice dot.
        if (SharedPref.getLoginState()) {
            downClockMsgNotify();
            if (UdeskSDKManager.getInstance().getCurrentConnectUnReadMsgCount() > 0) //聊天位1提示
                if (!accountTabTv.isSelected())
                    noticeIv.setVisibility(View.VISIBLE);

            downUserInfoAndNotify();
        }

        // Deletes the WebView cache folder under the app's data directory on the first resume of
        // each activity instance. Any exception is caught, and the flag is cleared either way so
        // the clean-up isn't retried.
        if (onlyDel) {
            try {
                File file = new File(getFilesDir().getParent() + "/app_webview/Cache");
                LogPrinter.d("cache = " + file.getPath());
                UnifyApp.deleteDir(file, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            onlyDel = false;
        }

        if (curFragment instanceof MLocalFragment)
            startLoc();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        LogPrinter.d("onResumeFragments----main");
        // A "resetMA" flag with the account tab selected replaces the account page with a new
        // instance and clears the flag. Exceptions here are swallowed.
        try { //当前是账号页且需重置时，重建账号页
            if (accountTabTv.isSelected() && SharedPref.getBoolean("resetMA", false)) {
                LogPrinter.d("tab 4 logout resetMA");
                curFragment = accountFragment = new MAccountFragment();
                fm.beginTransaction().replace(R.id.home_page_container_fl, accountFragment, tags[3]).commitAllowingStateLoss();
                SharedPref.store("resetMA", false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unregisters from EventBus and cancels all pending HTTP tasks, so callbacks stop touching
     * views or fragments of a destroyed activity. The location listener is removed and the client
     * stopped before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        LogPrinter.d("onDestroy----main");
        EventBus.getDefault().unregister(this);
        OkHttpTool.getInstance().cancelAllTask(); // 取消OKHttp网络请求任务
        ToastTip.dismiss();
        if (mLocClient != null) {
            if (bdLocationListener != null) {
                mLocClient.unRegisterLocationListener(bdLocationListener);
                bdLocationListener = null;
            }
            mLocClient.stop();
        }
        super.onDestroy();
    }
}
