package com.android.mileslife.xutil;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.mileslife.App;

/**
 * Static access to the app's one SharedPreferences file ("miles_pref"). Besides the generic
 * store/getX by key, it names the keys of the logged-in user:
 * loginState, apiKey, userName, userPhone, userEmail, loginType, tpNick and isBindCard.
 * Every String getter answers "" for a missing key, so callers may call equals/contains on it.
 */
public class SharedPref {

    private static final String PREF_NAME = "miles_pref";

    private static final String KEY_LOGIN_STATE = "loginState";
    private static final String KEY_API_KEY = "apiKey";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_USER_PHONE = "userPhone";
    private static final String KEY_USER_EMAIL = "userEmail";
    /**
     * 11: logged in with phone and SMS code; 1: logged in through Facebook/WeChat (with a bound
     * phone); 0: none.
     */
    private static final String KEY_LOGIN_TYPE = "loginType";
    /**
     * Nickname of the third-party (Facebook/WeChat) account, shown for login type 1.
     */
    private static final String KEY_TP_NICK = "tpNick";
    private static final String KEY_BIND_CARD = "isBindCard";
    /**
     * Written by the callers with store("uNick", ..): the profile nickname.
     */
    private static final String KEY_U_NICK = "uNick";

    private SharedPref() {
    }

    private static SharedPreferences sp() {
        return App.Companion.getSelf().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void store(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void store(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static void store(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static void store(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static void store(String key, float value) {
        sp().edit().putFloat(key, value).apply();
    }

    /**
     * A stored null reads back as the default.
     */
    public static String getString(String key, String defValue) {
        String value = sp().getString(key, defValue);
        return value == null ? defValue : value;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return sp().getFloat(key, defValue);
    }

    public static void storeLoginState(boolean logged) {
        store(KEY_LOGIN_STATE, logged);
    }

    public static boolean getLoginState() {
        return getBoolean(KEY_LOGIN_STATE, false);
    }

    public static void storeApiKey(String apiKey) {
        store(KEY_API_KEY, apiKey);
    }

    public static String getApiKey() {
        return getString(KEY_API_KEY, "");
    }

    public static void storeUserName(String userName) {
        store(KEY_USER_NAME, userName);
    }

    public static String getUserName() {
        return getString(KEY_USER_NAME, "");
    }

    public static void storeUserPhone(String phone) {
        store(KEY_USER_PHONE, phone);
    }

    public static String getUserPhone() {
        return getString(KEY_USER_PHONE, "");
    }

    public static void storeUserEmail(String email) {
        store(KEY_USER_EMAIL, email);
    }

    public static String getEmail() {
        return getString(KEY_USER_EMAIL, "");
    }

    public static void storeLoginType(int type) {
        store(KEY_LOGIN_TYPE, type);
    }

    public static int getLoginType() {
        return getInt(KEY_LOGIN_TYPE, 0);
    }

    public static void storeTpNick(String nick) {
        store(KEY_TP_NICK, nick);
    }

    public static String getUserNick() {
        return getString(KEY_TP_NICK, "");
    }

    public static void storeIsBindCard(boolean bound) {
        store(KEY_BIND_CARD, bound);
    }

    public static boolean getHadBindCard() {
        return getBoolean(KEY_BIND_CARD, false);
    }

    /**
     * Forgets the logged-in user: state, key, name, phone, email, login type and nicknames. Other
     * settings (language, city, currency, device binding...) stay.
     */
    public static void outLogin() {
        sp().edit()
                .remove(KEY_LOGIN_STATE)
                .remove(KEY_API_KEY)
                .remove(KEY_USER_NAME)
                .remove(KEY_USER_PHONE)
                .remove(KEY_USER_EMAIL)
                .remove(KEY_LOGIN_TYPE)
                .remove(KEY_TP_NICK)
                .remove(KEY_U_NICK)
                .remove(KEY_BIND_CARD)
                .apply();
    }
}
