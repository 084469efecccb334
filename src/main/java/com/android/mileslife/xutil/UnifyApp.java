/*
 * Static helpers for the app locale, WebView and OkHttp cookies, and recursive file deletion.
 * changeAppLanguage resolves a language and region from its arguments, the stored "LocaleLang" and
 * "LocaleRegion" preferences or the system locale, applies and stores them, and returns a server
 * language code; attachContext reads the same preferences to wrap a Context; adaptiveAppLanguage
 * clears the cache, calls changeAppLanguage and posts the result to the server. setPairCookie
 * merges key-value pairs into the process-wide WebView CookieManager, syncNativeCookies copies
 * persisted OkHttp cookies into it, and netCookieForUrl reads OkHttp's cookie jar.
 */
package com.android.mileslife.xutil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.mileslife.App;
import com.android.mileslife.model.entity.CookieMap;
import com.android.mileslife.xutil.cache.ACache;
import com.android.mileslife.xutil.constant.SieConstant;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;
import com.dortalin.lorvador.droid.base.core.okhttp.cookie.CookieSharedPrefsPersistor;

import java.io.File;
import java.net.HttpCookie;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class UnifyApp {

    /**
     * Filled only by resolveLocCity, with two empty lists.
     */
    private static HashMap<String, LinkedList<String>> sysLangMap = new HashMap<>();


    @SuppressLint("ObsoleteSdkInt")
    public static String changeAppLanguage(Context context, String lang, String region) {
        // A null lang means use the stored choice; an empty string skips the stored values and
        // goes straight to the system locale.
        if (lang == null) {
            lang = SharedPref.getString("LocaleLang", "");
            region = SharedPref.getString("LocaleRegion", "");
        }

        if (TextUtils.isEmpty(lang)) {
            String sysLang = null;
            String sysCountry = "";
            // API 24 and above take the first entry of the locale list; older versions read the
            // single locale field.
            if (Build.VERSION.SDK_INT >= 24) {
                sysLang = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
                sysCountry = context.getResources().getConfiguration().getLocales().get(0).getCountry();
            } else {
                sysLang = context.getResources().getConfiguration().locale.getLanguage();
                sysCountry = context.getResources().getConfiguration().locale.getCountry();
            }
            if (sysLang != null) {
                Log.d("langTag", "changeAppLanguage -> system lang: " + sysLang + ", region: " + sysCountry);
                // Only Chinese system locales keep their country; any other language becomes "en"
                // with an empty region, e.g. "fr"/"FR" gives "en"/"".
                if (sysLang.startsWith("zh")) {
                    lang = sysLang;
                    region = sysCountry;
                } else {
                    lang = "en";
                    region = "";
                }
            } else {
                // With no system language, lang keeps its empty value and only the country is
                // taken.
                region = sysCountry;
            }
            Log.d("langTag", "changeAppLanguage -> trans lang: " + lang + ", region: " + region);
        }

        // Changes the default Locale for the whole process, not only this context.
        Locale myLocale = new Locale(lang, region);
        Locale.setDefault(myLocale);

        Configuration configuration = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= 24) {//7.0及以上
            configuration.setLocale(myLocale);
            configuration.setLocales(new LocaleList(myLocale));
            context.createConfigurationContext(configuration);
        } else if (Build.VERSION.SDK_INT >= 17) {//4.2
            configuration.setLocale(myLocale);
            context.createConfigurationContext(configuration);
        } else {
            configuration.locale = myLocale;
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        }
        // Stored so that attachContext and later calls with a null lang reuse this choice.
        SharedPref.store("LocaleLang", lang);
        SharedPref.store("LocaleRegion", region);
        String target = "";
        // Worked mapping: "zh" with no region gives "cn" and returns "zh-hans"; "zh"/"CN" also
        // gives "zh-hans"; "zh"/"TW" or "zh"/"HK" gives "zh-hant"; any "en" language gives "en".
        if (lang.equals("zh") && TextUtils.isEmpty(region)) {
            // 适配app用cn地区
            target = "cn";
        } else {
            target = region;
        }
        return lang.startsWith("en") ? "en" : target.equalsIgnoreCase("cn") ? "zh-hans" : "zh-hant";
    }

    /**
     * Unlike changeAppLanguage, a non-Chinese system language becomes "en" but keeps the system
     * country, e.g. "fr"/"FR" gives Locale("en", "FR"), and nothing is written back to the
     * preferences.
     */
    public static Context attachContext(Context context) {
        String lang;
        lang = SharedPref.getString("LocaleLang", "");
        String country = SharedPref.getString("LocaleRegion", "");
        if (lang.equals("")) {
            String sysLang = null;
            if (Build.VERSION.SDK_INT >= 24) {
                sysLang = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
                country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
            } else {
                sysLang = context.getResources().getConfiguration().locale.getLanguage();
                country = context.getResources().getConfiguration().locale.getCountry();
            }
            Log.d("langTag", "attach -> system lang: " + sysLang + ", region: " + country);
            if (sysLang != null && sysLang.startsWith("zh")) {
                lang = "zh";
            } else {
                lang = "en";
            }
        }
        Log.d("langTag", "attach -> trans lang: " + lang + ", region: " + country);
        Locale myLocale = new Locale(lang, country);
        Locale.setDefault(myLocale);
        return LocaleContextWrapper.wrap(context, myLocale);
    }

    /**
     * Clears the cache, switches the app language and reports the result to the server.
     */
    public static String adaptiveAppLanguage(Context context, String language, String region) {
        // The whole ACache is cleared before the language switch.
        ACache.init(context).clear();
        language = changeAppLanguage(context.getApplicationContext(), language, region);
        LogPrinter.d("adaptive - language : " + language);
        Map<String, String> map = new HashMap<>();
        map.put("language", language);
        map.put("token", App.Companion.getSelf().getPhoneToken());
        // The post is asynchronous: the method returns the language at once, and a failed post is
        // only printed.
        OkHttpTool.postForm()
                .params(map)
                .url(UrlVerifyUtil.addVerify(SieConstant.SET_ENDS_LANG))
                .build().asyncExecute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                LogPrinter.d("adaptive AppLang ret = " + response);
            }
        });
        return language;
    }

    /**
     * @param delSelfDir 是否删除选择的目录
     */
    public static void deleteDir(File file, boolean delSelfDir) {
        // Files are deleted directly; directories recurse. delSelfDir is passed down too, so with
        // false, "dir/a/b.txt" loses b.txt while dir and a are kept. Delete results are ignored,
        // and a path that does not exist is left alone.
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                if (delSelfDir) {
                    file.delete();
                }
                return;
            }
            for (File childFile : childFiles) {
                deleteDir(childFile, delSelfDir);
            }
            if (delSelfDir) {
                file.delete();
            }
        }
    }

    public static void setPairCookie(Context context, String url, Map<String, String> newCookie) {
        CookieManager cookies = CookieManager.getInstance();
        cookies.setAcceptCookie(true);
        // A null url falls back to MILES_DOMAIN_URL.
        url = url == null ? SieConstant.MILES_DOMAIN_URL : url;
        String oldCookie = cookies.getCookie(url);
        CookieMap<String, String> replaceMap = new CookieMap<String, String>();
        if (oldCookie != null) {
            // Each ';' piece is split at its first '=', so "t=x=y" gives key "t" and value "x=y";
            // pieces without '=' are dropped.
            String coo[] = oldCookie.split(";");
            for (int i = 0; i < coo.length; i++) {
                if (coo[i].contains("=")) {
                    replaceMap.put(coo[i].substring(0, coo[i].indexOf("=")),
                            coo[i].substring(coo[i].indexOf("=") + 1, coo[i].length()));
                }
            }
        }
        LogPrinter.d("oldCookie(String | Map) = " + oldCookie + " | " + replaceMap.toString());

        // The new pairs override old values stored under the same keys.
        replaceMap.putAll(newCookie);
        if (Build.VERSION.SDK_INT >= 21) {
            // removeAllCookies clears cookies for every domain, not only url, before the merged
            // pairs are written.
            cookies.removeAllCookies(null);
            // Each ';'-separated piece of the map's string form is set as its own cookie under
            // url.
            for (String pair : replaceMap.toString().split(";")) {
                cookies.setCookie(url, pair.trim());
            }
            cookies.flush();
        } else {
            cookies.removeAllCookie();
            for (String pair : replaceMap.toString().split(";")) {
                cookies.setCookie(url, pair.trim());
            }
            // Before API 21, the sync manager has to be created before the cookies are synced.
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().sync();
        }
        String cookie = cookies.getCookie(url);
        if (cookie != null) {
            LogPrinter.d("newCookie(String | Map) = " + cookie + " | " + replaceMap.toString());
        }
    }

    /**
     * CookieManager returns null when url has no cookies.
     */
    public static String webCookieForUrl(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(url);
    }

    public static List<HttpCookie> netCookieForUrl(String url) {
        // The app's requests keep their cookies in OkHttpTool's cookie jar.
        List<HttpCookie> httpCookies = new LinkedList<>();
        // HttpUrl.get throws IllegalArgumentException for a malformed url. Only name and value are
        // copied; domain, path and expiry are dropped.
        for (Cookie cookie : OkHttpTool.getInstance().getOkHttpClient().cookieJar().loadForRequest(HttpUrl.get(url))) {
            httpCookies.add(new HttpCookie(cookie.name(), cookie.value()));
        }
        return httpCookies;
    }

    /**
     * Copies the OkHttp3 cookies into the WebView cookie store.
     */
    public static void syncNativeCookies(Context context, String url) {
        // Sets every persisted OkHttp cookie separately, each with the domain and path of the
        // last cookie only, e.g. "a=1;domain=d;path=/". Each is set under url, or under
        // MILES_DOMAIN_URL when url is null.
        String domain = url == null ? SieConstant.MILES_DOMAIN_URL : url;
        // Loads every persisted cookie, whatever its domain, not only those for url.
        List<Cookie> cookieList = new CookieSharedPrefsPersistor(context.getApplicationContext()).loadAll();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        StringBuilder cookie = new StringBuilder();
        // The domain and path suffix is built once, from the last cookie in the list.
        if (cookieList.size() > 0 ){
            if (cookieList.get(cookieList.size() - 1) != null) {
                cookie.append(";domain=");
                cookie.append(cookieList.get(cookieList.size() - 1).domain());
                cookie.append(";path=");
                cookie.append(cookieList.get(cookieList.size() - 1).path());
            }
        }else if (cookie.length() > 0){
            // 将字符串 ; 处理掉
            cookie.deleteCharAt(cookie.length() - 1);
        }
        Log.d("CookieJar", "From OkHttp3 Cookies count =  " + cookieList.size());
        for (Cookie cook : cookieList) {
            // Null entries and nameless cookies are skipped.
            if (cook != null && cook.name() != null) {
                cookieManager.setCookie(domain, cook.name() + "=" + cook.value() + cookie.toString());
            }
        }

        // API 21 and above persist with flush; older versions go through CookieSyncManager.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(context);
            //unnecessary, only call when below api 21
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Clears all WebView cookies, session ones included, for every domain, and logs what
     * MILES_DOMAIN_URL held beforehand.
     */
    private void cleanCookies(Context context) {
        String url = SieConstant.MILES_DOMAIN_URL;
        CookieManager cookies = CookieManager.getInstance();

        String info = cookies.getCookie(url);
        if (info != null) {
            LogPrinter.d("The cookie will be clear = " + info);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            cookies.removeAllCookies(null);
            /*Clear Session Cookies*/
            cookies.removeSessionCookies(null);
            cookies.removeAllCookies(null);
            cookies.flush();
        } else {
            cookies.removeAllCookie();
            /*Clear Session Cookies*/
            cookies.removeSessionCookie();
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * 解析Android设备系统语言地区信息
     */
    public static String resolveLocCity() {
        // Seeds the two Chinese script keys with empty lists on first use and returns an empty
        // string.
        if (sysLangMap.isEmpty()) {
            sysLangMap.put("zh-hans", new LinkedList<String>());
            sysLangMap.put("zh-hant", new LinkedList<String>());
        }
        return "";
    }
}
