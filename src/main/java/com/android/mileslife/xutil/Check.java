package com.android.mileslife.xutil;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small checks on build, notifications, response text and URLs.
 */
public class Check {

    private Check() {
    }

    /**
     * Whether this is the Google Play build (Google Maps, Facebook login, Firebase push, Google Fit
     * steps, Adjust/Facebook/Google Analytics events), chosen by a setting as the server's address
     * is: System property "mileslife.build" = "play" (read on each call). Anything else, and the
     * default, is the China build: Baidu map and location, WeChat login, and the app's own update
     * check (UpdateChecker).
     */
    public static boolean isPlayAppID() {
        return "play".equals(System.getProperty("mileslife.build"));
    }

    /**
     * True when the text is an HTML page (an error page from a proxy or server) rather than the
     * JSON the caller expects. Null is not HTML.
     */
    public static boolean isHtml(String text) {
        if (text == null) {
            return false;
        }
        String t = text.trim();
        if (t.startsWith("{") || t.startsWith("[")) {
            return false;
        }
        String lower = t.toLowerCase();
        return lower.startsWith("<!doctype html") || lower.startsWith("<html")
                || (lower.startsWith("<") && lower.contains("</html>"));
    }

    /**
     * Whether the user allows this app's notifications.
     */
    public static boolean isNotified(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * The digits right after start, up to the end pattern (a regex such as "&|$"), e.g.
     * ("a?zone=12&b=1", "zone=", "&|$") gives "12". "" when there are none.
     */
    public static String foundMiddleNum(String src, String start, String end) {
        return middle(src, start, "(\\d+)", end);
    }

    /**
     * The text right after start, up to the first match of the end pattern (a regex such as
     * "&|$"). "" when start does not occur.
     */
    public static String foundMiddleStr(String src, String start, String end) {
        return middle(src, start, "(.*?)", end);
    }

    private static String middle(String src, String start, String group, String end) {
        if (src == null || start == null) {
            return "";
        }
        Matcher m = Pattern.compile(Pattern.quote(start) + group + "(?=" + end + ")").matcher(src);
        return m.find() ? m.group(1) : "";
    }

    /**
     * Whether the URL's query has the parameter key (exact name) with the value val, compared
     * after URL-decoding, so "category=%E7%94%9F%E6%B4%BB" matches ("category", "生活").
     */
    public static boolean hasUrlKeyVal(String url, String key, String val) {
        String query = allParams(url);
        if (TextUtils.isEmpty(query) || key == null) {
            return false;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            if (key.equals(decode(pair.substring(0, eq))) && decode(pair.substring(eq + 1)).equals(val)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The query of the URL: the text after the first '?', without a '#' fragment. "" when there is
     * no query.
     */
    public static String allParams(String url) {
        if (url == null) {
            return "";
        }
        int q = url.indexOf('?');
        if (q < 0) {
            return "";
        }
        String query = url.substring(q + 1);
        int hash = query.indexOf('#');
        return hash < 0 ? query : query.substring(0, hash);
    }

    /**
     * Escapes each '%' that does not start a "%XX" hex escape as "%25", so URLDecoder can decode
     * text such as "50% off" without failing.
     */
    public static String convertPercent(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(convertPercent(s), "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
