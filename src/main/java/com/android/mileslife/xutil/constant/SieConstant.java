package com.android.mileslife.xutil.constant;

/**
 * Server addresses. The hosts are settings (System properties, read once when this class loads),
 * so a test or a local run can point the app at another server; every URL is built on them.
 */
public class SieConstant {

    /* ---------------- hosts (settings) ---------------- */

    /** The app's own server, e.g. "https://www.mileslife.example" (no trailing '/'). */
    public static final String MILES_DOMAIN_URL = System.getProperty("mileslife.server", "https://www.mileslife.example");
    /**
     * The server host to match in URLs (contains/startsWith/isMatchUrl): MILES_DOMAIN_URL without
     * its scheme and a leading "www.", port kept. "https://www.mileslife.example" gives
     * "mileslife.example", so every subdomain matches; "http://127.0.0.1:8080" gives "127.0.0.1:8080".
     */
    public static final String MATCH_URL = matchHost(MILES_DOMAIN_URL);
    /** Host of the splash campaign images; the image path is appended. */
    public static final String SPLASH_IMG_HOST = System.getProperty("mileslife.splash_img", "https://img.splash.example");
    /** Host of the update check and APK download; unset, the published addresses below are used. */
    private static final String UPDATE_HOST = System.getProperty("mileslife.update");
    /** Latest app versions (JSON array) for the update check. */
    public static final String APP_UPDATE_URL = UPDATE_HOST == null
            ? "https://www.app-host.example/conf/latest_version/" : UPDATE_HOST + "/conf/latest_version/";
    /** The APK that the update downloads. */
    public static final String APP_APK_LINK = UPDATE_HOST == null
            ? "https://static.app-host.example/app/app-General-Site-release.apk" : UPDATE_HOST + "/app/app-General-Site-release.apk";

    /* ---------------- launch: campaigns, cities, language ---------------- */

    /** Launch campaigns; the caller appends the language, then "&city=". */
    public static final String APP_LAUNCH_IMG = MILES_DOMAIN_URL + "/conf/list_opencampaign/?language=";
    /** City list (JSON). */
    public static final String CITY_LIST = MILES_DOMAIN_URL + "/api/v1/products/city/list/?format=json";
    /** POST language and push token: the language the server sends pushes in. */
    public static final String SET_ENDS_LANG = MILES_DOMAIN_URL + "/notifications/android/language/";

    /* ---------------- push device binding (format: token, city / token) ---------------- */

    /** POST binds, DELETE unbinds the device token; the caller may append "&release=firebase". */
    public static final String USER_PUSH_BIND = MILES_DOMAIN_URL + "/notifications/android/%s/?city=%s";
    /** Detaches the signed-in user from the device token (on log-out). */
    public static final String USER_OUT_PUSH = MILES_DOMAIN_URL + "/notifications/android/%s/user/";

    /* ---------------- log-in and account (native requests) ---------------- */

    public static final String USER_LOGIN_URL = MILES_DOMAIN_URL + "/useraccount/login/";
    public static final String USER_LOGOUT_URL = MILES_DOMAIN_URL + "/useraccount/logout/";
    /** Changes the bound phone of the signed-in user (POST phone + code). */
    public static final String USER_REBIND_URL = MILES_DOMAIN_URL + "/useraccount/rebind/";
    public static final String USER_FB_LOGIN_URL = MILES_DOMAIN_URL + "/useraccount/facebook/login/";
    /** format: WeChat unionid (or openid), api key of the WeChat session. */
    public static final String USER_WX_LOGIN_URL = MILES_DOMAIN_URL + "/useraccount/weixin/login/?unionid=%s&api_key=%s";
    /** Binds a phone to a third-party account; the caller appends "&api_key=..&username=..". */
    public static final String USER_BIND_PHONE_URL = MILES_DOMAIN_URL + "/useraccount/bind/?format=json";
    public static final String USER_INFO = MILES_DOMAIN_URL + "/useraccount/user/?format=json";
    public static final String USER_LEVEL = MILES_DOMAIN_URL + "/useraccount/user/level/?format=json";
    /** Unread notice count. */
    public static final String USER_MSG_NUM = MILES_DOMAIN_URL + "/useraccount/message/new/?format=json";
    /** POST nickname / email. */
    public static final String UPDATE_USER_INFO_URL = MILES_DOMAIN_URL + "/useraccount/user/update/";
    /** POST the invite code of the friend who invited the user. */
    public static final String INVITE_CODE_URL = MILES_DOMAIN_URL + "/useraccount/invite_code/";
    /** POST phone + SMS code before the pay password is (re)set. */
    public static final String VERIFY_SMS_CODE_URL = MILES_DOMAIN_URL + "/payment/pay_password/verify_code/";

    /** Asks the server to send an SMS code to phone for action ("login", "bind", "password_reset"). */
    public static String smsCodeApi(String phone, String action) {
        return MILES_DOMAIN_URL + "/useraccount/send_code/?phone=" + phone + "&action=" + action;
    }

    /** Like smsCodeApi, but the code is read out in a phone call. */
    public static String voiceCodeApi(String phone, String action) {
        return MILES_DOMAIN_URL + "/useraccount/send_voice_code/?phone=" + phone + "&action=" + action;
    }

    /* ---------------- account pages (H5) ---------------- */

    public static final String PERSONAL_NEW_BALANCE_URL = MILES_DOMAIN_URL + "/useraccount/new_balance/";
    public static final String USER_RECHARGE_URL = MILES_DOMAIN_URL + "/recharge/index/";
    public static final String USER_NOTICE_URL = MILES_DOMAIN_URL + "/useraccount/message/";
    public static final String USER_GOT_MILES_NOTE_URL = MILES_DOMAIN_URL + "/useraccount/list_usermiles/";
    public static final String USER_MS_URL = MILES_DOMAIN_URL + "/useraccount/user/grade/";
    public static final String USER_MILES_PLAN_URL = MILES_DOMAIN_URL + "/promotion/milestone/index/";
    public static final String USER_MILES_VOUCHER_URL = MILES_DOMAIN_URL + "/useraccount/myvoucher/";
    public static final String USER_COLLECT_LIST_WEB_URL = MILES_DOMAIN_URL + "/products/myfav/mlf/";
    public static final String USER_ORDER_LIST_WEB_URL = MILES_DOMAIN_URL + "/order/myorders/";
    public static final String INVITE_GIFT_URL = MILES_DOMAIN_URL + "/useraccount/inviterule/";
    /** format: invite code; the link a friend scans from the "my miles" poster. */
    public static final String QRC_URL = MILES_DOMAIN_URL + "/useraccount/login/?invite_code=%s";
    public static final String APP_SETTING_ABOUT = MILES_DOMAIN_URL + "/about/";
    public static final String APP_SETTING_AGREEMENT = MILES_DOMAIN_URL + "/agreement/";
    public static final String APP_SETTING_FEEDBACK = MILES_DOMAIN_URL + "/feedback/";
    public static final String HELP_URL = MILES_DOMAIN_URL + "/useraccount/help/";

    /* ---------------- frequent-flyer cards ---------------- */

    /** The user's FFP cards (JSON). */
    public static final String CARDS_URL = MILES_DOMAIN_URL + "/api/v1/ffa/";
    /** format: card id. */
    public static final String USER_DELETE_CLV_CARD = MILES_DOMAIN_URL + "/api/v1/ffa/%s/delete/";
    /** Airline picker page (H5). */
    public static final String SELECT_AIR_COMPASS_URL = MILES_DOMAIN_URL + "/useraccount/ffp/select/";

    /* ---------------- orders (format: order number) ---------------- */

    public static final String ORDER_DETAIL_URL = MILES_DOMAIN_URL + "/order/detail_order/order/%s/";
    public static final String MPAY_ORDER_DETAIL_URL = MILES_DOMAIN_URL + "/order/detail_order/payorder/%s/";
    /** The caller appends "order/<no>/?format=json" or "payorder/<no>/?format=json". */
    public static final String CHECK_ORDER_STATE_URL = MILES_DOMAIN_URL + "/order/detail_order/";
    /** Payment result page. */
    public static final String ORDER_STATE_URL = MILES_DOMAIN_URL + "/order/pay/result/?result=success&out_trade_no=%s";
    /** Top-up result page. */
    public static final String RECHARGE_BALANCE_URL = MILES_DOMAIN_URL + "/recharge/result/?out_trade_no=%s";
    public static final String USER_CANCEL_ORDER_URL = MILES_DOMAIN_URL + "/order/cancel/order/%s/";
    public static final String USER_CANCEL_PAY_ORDER_URL = MILES_DOMAIN_URL + "/order/cancel/payorder/%s/";

    /* ---------------- favourites: deals (packages) and pay-at-merchant producers ---------------- */

    /** format: deal id. */
    public static final String USER_COLLECT_PKG_STATE_URL = MILES_DOMAIN_URL + "/products/fav/?format=json&deal_id=%s";
    public static final String USER_COLLECT_DEAL_URL = MILES_DOMAIN_URL + "/products/fav/";
    /** format: deal id. */
    public static final String USER_CANCEL_DEAL_COLLECT_URL = MILES_DOMAIN_URL + "/products/unfav/%s/";
    /** format: producer id. */
    public static final String USER_COLLECT_PAY_STATE_URL = MILES_DOMAIN_URL + "/products/fav/producer/?format=json&producer_id=%s";
    public static final String USER_COLLECT_PRO_URL = MILES_DOMAIN_URL + "/products/fav/producer/";
    /** format: producer id. */
    public static final String USER_CANCEL_PRO_COLLECT_URL = MILES_DOMAIN_URL + "/products/unfav/producer/%s/";

    /* ---------------- search and filter tags ---------------- */

    /** Search page and results; the caller appends "?category=..". */
    public static final String SEARCH_URL = MILES_DOMAIN_URL + "/products/v2/search/";
    /** Filter tags; the caller appends the search query and "&filter=..". */
    public static final String UNITE_TAG_URL = MILES_DOMAIN_URL + "/api/v1/products/search/tags/?";
    /** Leisure tags of a zone; the caller appends the zone id. */
    public static final String SEA_PLAY_TAG_URL = MILES_DOMAIN_URL + "/api/v1/products/search/play/tab/?format=json&zone=";
    /** format: city. Food (restaurant) tags. */
    public static final String RTT_TAG_URL = MILES_DOMAIN_URL + "/api/v1/products/search/mlf/tab/?format=json&city=%s";
    /** format: city. Retail (shopping) tags. */
    public static final String RETAIL_TAG_URL = MILES_DOMAIN_URL + "/api/v1/products/search/life/tab/?format=json&city=%s";

    private static String matchHost(String domain) {
        String host = domain;
        int scheme = host.indexOf("://");
        if (scheme >= 0) {
            host = host.substring(scheme + 3);
        }
        int slash = host.indexOf('/');
        if (slash >= 0) {
            host = host.substring(0, slash);
        }
        return host.startsWith("www.") ? host.substring(4) : host;
    }
}
