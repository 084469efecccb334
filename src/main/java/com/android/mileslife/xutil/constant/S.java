package com.android.mileslife.xutil.constant;

/**
 * The app's mutable run-time state, shared as static fields. App.onCreate fills appLang, appUA and
 * appVersion; the screens update the rest.
 */
public class S {

    /**
     * Marker of the app's own server in a URL (SieConstant.MATCH_URL). Pages whose URL contains
     * it get the app's user agent.
     */
    public static final String M = SieConstant.MATCH_URL;

    /**
     * The server's language code: "zh-hans", "zh-hant" or "en".
     */
    public static String appLang = "zh-hans";

    /**
     * The user agent of the app's HTTP requests and of WebViews showing its own pages.
     */
    public static String appUA = "";

    /**
     * The installed versionName, sent with requests as "version".
     */
    public static String appVersion = "";

    /**
     * Set when a page changed data that an earlier screen shows, so that screen reloads on resume.
     */
    public static boolean needRefresh = false;

    /**
     * The user has new vouchers not yet seen (a badge on the account tab).
     */
    public static boolean isVoucherNotice = false;

    /**
     * Notification channel of the China build (Android 8+).
     */
    public static final String appNtfId_Zh = "miles_notice_zh";
    public static final String appNtfName_Zh = "消息通知";

    private S() {
    }
}
