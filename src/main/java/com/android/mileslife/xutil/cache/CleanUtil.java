package com.android.mileslife.xutil.cache;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.xutil.LogPrinter;

import java.io.File;

/**
 * Size and cleaning of the WebView caches, and release of a WebView.
 * <p>
 * The caches are the app's "webview" and "database" folders (page, app and database caches set
 * up by the H5 screens) and the HTTP caches WebView keeps under the cache folder. Cookie files are
 * left alone, so cleaning the cache does not log the user out of the pages.
 */
public class CleanUtil {

    private CleanUtil() {
    }

    /**
     * Detaches the WebView, stops it and destroys it. Null is ignored.
     */
    public static void recycleWeb(WebView webView) {
        if (webView == null) {
            return;
        }
        try {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception e) {
            LogPrinter.ex(e);
        }
    }

    /**
     * Bytes used by the WebView caches.
     */
    public static long getWebViewSizeNum(Context context) {
        long size = 0;
        for (File dir : webCacheDirs(context)) {
            size += sizeWithoutCookies(dir);
        }
        return size;
    }

    /**
     * Empties the WebView caches and the web storage, then makes the H5 app-cache folder again so
     * the next page can use it.
     */
    public static void newWebCache(Context context) {
        for (File dir : webCacheDirs(context)) {
            deleteWithoutCookies(dir);
        }
        try {
            WebStorage.getInstance().deleteAllData();
        } catch (Exception e) {
            LogPrinter.ex(e);
        }
        if (H5Activity.appCachePath != null) {
            new File(H5Activity.appCachePath).mkdirs();
        }
    }

    private static File[] webCacheDirs(Context context) {
        Context app = context.getApplicationContext();
        return new File[]{
                app.getDir("webview", Context.MODE_PRIVATE),
                app.getDir("database", Context.MODE_PRIVATE),
                new File(app.getCacheDir(), "WebView"),
                new File(app.getCacheDir(), "org.chromium.android_webview")
        };
    }

    private static boolean isCookieFile(File f) {
        return f.getName().startsWith("Cookies");
    }

    private static long sizeWithoutCookies(File file) {
        if (file == null || !file.exists() || isCookieFile(file)) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += sizeWithoutCookies(f);
            }
        }
        return size;
    }

    /**
     * Deletes the folder's content except cookie files; folders left empty are removed.
     */
    private static void deleteWithoutCookies(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (isCookieFile(f)) {
                continue;
            }
            if (f.isDirectory()) {
                deleteWithoutCookies(f);
                String[] left = f.list();
                if (left == null || left.length == 0) {
                    f.delete();
                }
            } else {
                f.delete();
            }
        }
    }
}
