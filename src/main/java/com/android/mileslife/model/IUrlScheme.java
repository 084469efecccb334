package com.android.mileslife.model;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Deep Link Scheme 调度接口
 *
 */

public interface IUrlScheme {

    /**
     * @param activity 必须
     * @param schemeUrl 一定要有我们app的访问限定头
     * @return true - dealt with, else false
     */
    boolean fixed(Activity activity, WebView view, String schemeUrl);

    /**
     * 将执行 访问限定头 下, 某一个子域名的动作
     */
    interface Action {
        /**
         * Receives only the Activity, not the WebView or the URL that matched.
         */
        void handle(Activity activity);
    }

}
