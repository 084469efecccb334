package com.dortalin.lorvador.droid.base.core.okhttp.cookie.cookiejar;

import android.text.TextUtils;

import com.dortalin.lorvador.droid.base.core.okhttp.cookie.CookieSharedPrefsPersistor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookie jar backed by the persistor: it starts with the stored cookies, stores every cookie the
 * server sets (session cookies too, so they survive a restart and can be copied into the
 * WebView) and drops expired ones. Requests without a language cookie of their own get
 * LANG_COOKIE set to the lang given here.
 */
public class PersistentCookieJar implements CookieJar {

    /**
     * Name of the cookie the server reads the language from.
     */
    public static final String LANG_COOKIE = "django_language";

    private final CookieSharedPrefsPersistor persistor;
    private final String lang;
    private final Map<String, Cookie> cache = new LinkedHashMap<>();

    public PersistentCookieJar(CookieSharedPrefsPersistor persistor, String lang) {
        this.persistor = persistor;
        this.lang = lang;
        for (Cookie cookie : persistor.loadAll()) {
            cache.put(CookieSharedPrefsPersistor.createCookieKey(cookie), cookie);
        }
        removeExpired();
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> expired = new ArrayList<>();
        List<Cookie> valid = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookies) {
            // A server deletes a cookie by sending it already expired.
            if (cookie.expiresAt() < now) {
                expired.add(cookie);
                cache.remove(CookieSharedPrefsPersistor.createCookieKey(cookie));
            } else {
                valid.add(cookie);
                cache.put(CookieSharedPrefsPersistor.createCookieKey(cookie), cookie);
            }
        }
        if (!expired.isEmpty()) {
            persistor.removeAll(expired);
        }
        if (!valid.isEmpty()) {
            persistor.saveAll(valid);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        removeExpired();
        List<Cookie> matching = new ArrayList<>();
        boolean hasLang = false;
        for (Cookie cookie : cache.values()) {
            if (cookie.matches(url)) {
                matching.add(cookie);
                if (LANG_COOKIE.equals(cookie.name())) {
                    hasLang = true;
                }
            }
        }
        if (!hasLang && !TextUtils.isEmpty(lang)) {
            matching.add(new Cookie.Builder()
                    .name(LANG_COOKIE)
                    .value(lang)
                    .hostOnlyDomain(url.host())
                    .path("/")
                    .build());
        }
        return matching;
    }

    private void removeExpired() {
        List<Cookie> expired = new ArrayList<>();
        long now = System.currentTimeMillis();
        Iterator<Cookie> it = cache.values().iterator();
        while (it.hasNext()) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() < now) {
                expired.add(cookie);
                it.remove();
            }
        }
        if (!expired.isEmpty()) {
            persistor.removeAll(expired);
        }
    }
}
