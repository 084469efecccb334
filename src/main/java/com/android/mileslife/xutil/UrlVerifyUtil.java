/*
 * Adds the app's query parameters (language, version, currency, API key and username) to URLs on
 * the MATCH_URL server, and inserts a given parameter string at the front of a URL's query.
 * addVerify is used for server requests; insertParams adds the clickfrom tag for shares.
 */
package com.android.mileslife.xutil;

import com.android.mileslife.xutil.constant.S;
import com.android.mileslife.xutil.constant.SieConstant;

public class UrlVerifyUtil {

    public static String addVerify(String urlStr) {
        // A null URL gives "", and URLs without MATCH_URL come back unchanged.
        if(urlStr == null) {
            return "";
        }
        if(!urlStr.contains(SieConstant.MATCH_URL)) {
            return urlStr;
        }
        StringBuilder mUrl = new StringBuilder();

        String user_name = SharedPref.getUserName();
        String api_key = SharedPref.getApiKey();

        if (urlStr.contains(".html")) {
            // HTML pages outside "/staticpage/" are returned without parameters.
            if (!urlStr.contains("/staticpage/")) {
                return urlStr;
            }
            StringBuilder param = new StringBuilder();
            mUrl.append(urlStr);
            if (urlStr.contains("html?")) {
                param.append("language=");
                param.append(S.appLang);
                param.append("&version=");
                param.append(S.appVersion);
                param.append("&api_key=");
                param.append(api_key);
                param.append("&username=");
                param.append(user_name);
                param.append("&");
                // Currency is added for every language except "zh-hans" and "zh".
                if (!S.appLang.equals("zh-hans") && !S.appLang.equals("zh")) {
                    param.append("currency=");
                    param.append(SharedPref.getString("ccyVal", ""));
                    param.append("&");
                }

                // Inserting right after "html?" puts the app parameters first, with the trailing
                // '&' joining the existing query. For example, "a.html?x=1" becomes
                // "a.html?language=L&version=V&api_key=K&username=U&currency=C&x=1".
                mUrl.insert(mUrl.indexOf("html?") + 5, param);
                LogPrinter.d("static url[html?] == " + mUrl.toString());
            } else {
                // With no query, the parameters go right after the first "html", so "p.html#/x"
                // becomes "p.html?language=L&version=V&api_key=K&username=U#/x" and the fragment
                // stays last.
                param.append("?language=");
                param.append(S.appLang);
                param.append("&version=");
                param.append(S.appVersion);
                param.append("&api_key=");
                param.append(api_key);
                param.append("&username=");
                param.append(user_name);
                if (!S.appLang.equals("zh-hans") && !S.appLang.equals("zh")) {
                    param.append("&currency=");
                    param.append(SharedPref.getString("ccyVal", ""));
                }
                mUrl.insert(mUrl.indexOf("html") + 4, param);
                LogPrinter.d("static url[^html?] == " + mUrl.toString());
            }
            return mUrl.toString();
        }
        mUrl.append(urlStr);
        if (urlStr.contains("/?")) {
            mUrl.append("&language=");
            mUrl.append(S.appLang);
        } else if(urlStr.endsWith("/")){
            mUrl.append("?language=");
            mUrl.append(S.appLang);
        }else {
            mUrl.append("/?language=");
            mUrl.append(S.appLang);
        }
        mUrl.append("&version=");
        mUrl.append(S.appVersion);
        // append currency
        if (!S.appLang.equals("zh-hans") && !S.appLang.equals("zh")) {
            mUrl.append("&currency=");
            mUrl.append(SharedPref.getString("ccyVal", ""));
        }

        // The key and username are added only when an API key is stored.
        if (!api_key.equals("")) {
            if (mUrl.toString().contains("/?")) {
                mUrl.append("&api_key=");
            } else {
                mUrl.append("?api_key=");
            }
            mUrl.append(api_key);
            mUrl.append("&username=");
            mUrl.append(user_name);
        }
        return mUrl.toString();
    }

    /**
     * url 添加参数
     *
     * @param url   链接
     * @param param 待添加的参数 如：tag=miles&pk=12
     */
    public static String insertParams(String url, String param) {
        // The parameter goes first in the query: "h/l/?a=1" becomes "h/l/?clickfrom=sms&a=1",
        // "x.html" becomes "x.html?clickfrom=sms", and "x.html#/" becomes
        // "x.html?clickfrom=sms#/". A URL without "/?", without ".html" and not ending in "/" is
        // returned unchanged.
        StringBuilder mUrl = new StringBuilder(url);
        if (url.contains("/?")) {
            mUrl.insert(mUrl.indexOf("/?") + 2, param + "&");
        } else if (url.contains(".html")) {
            if (url.contains(".html?")) {
                mUrl.insert(mUrl.indexOf(".html?") + 6, param + "&");
            } else {
                mUrl.insert(mUrl.indexOf(".html") + 5, "?" + param);
            }
        }else if (url.endsWith("/")){
            mUrl.insert(mUrl.length(), "?" + param);
        }
        return mUrl.toString();
    }
}
