/*
 * Appends an api_key query parameter to a URL.
 */
package com.android.mileslife.util;

/**
 * Title: URLWithAPIKeyUtil<br>
 * Description: URL添加APIkey工具类<br>
 */
public class URLWithAPIKeyUtil {

    public static final String API_KEY_PREFIX1 = "?api_key=";
    public static final String API_KEY_PREFIX2 = "&api_key=";

    public static final String URLAddAPIKey(String url, String key){
        String nowUrl;
        // A '?' means a query already exists, so the key is joined with '&'; e.g. a?b=1 gives
        // a?b=1&api_key=k, while a gives a?api_key=k.
        if (url.contains("?")){
            nowUrl = url + API_KEY_PREFIX2 + key;
        }else {
            nowUrl = url + API_KEY_PREFIX1 + key;
        }
        return nowUrl;
    }
}
