package com.dortalin.lorvador.droid.base.core.okhttp.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

/**
 * Keeps cookies in the SharedPreferences file "CookiePersistence", one entry per cookie, keyed by
 * scheme, domain, path and name; each value is the cookie's fields as JSON. Any instance reads
 * what another one wrote.
 */
public class CookieSharedPrefsPersistor {

    private static final String PREFS_NAME = "CookiePersistence";

    private final SharedPreferences sharedPreferences;

    public CookieSharedPrefsPersistor(Context context) {
        this.sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Every stored cookie, expired ones included; entries that cannot be read are skipped.
     */
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                Cookie cookie = decode((String) value);
                if (cookie != null) {
                    cookies.add(cookie);
                }
            }
        }
        return cookies;
    }

    /**
     * Adds the cookies, replacing stored ones with the same key.
     */
    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            editor.putString(createCookieKey(cookie), encode(cookie));
        }
        editor.apply();
    }

    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            editor.remove(createCookieKey(cookie));
        }
        editor.apply();
    }

    /**
     * Two cookies with the same key stand for the same cookie; a newer one replaces the older.
     */
    public static String createCookieKey(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    private static String encode(Cookie cookie) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", cookie.name());
            json.put("value", cookie.value());
            json.put("domain", cookie.domain());
            json.put("path", cookie.path());
            json.put("persistent", cookie.persistent());
            json.put("expiresAt", cookie.expiresAt());
            json.put("secure", cookie.secure());
            json.put("httpOnly", cookie.httpOnly());
            json.put("hostOnly", cookie.hostOnly());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private static Cookie decode(String text) {
        try {
            JSONObject json = new JSONObject(text);
            Cookie.Builder builder = new Cookie.Builder()
                    .name(json.getString("name"))
                    .value(json.getString("value"))
                    .path(json.getString("path"));
            String domain = json.getString("domain");
            if (json.getBoolean("hostOnly")) {
                builder.hostOnlyDomain(domain);
            } else {
                builder.domain(domain);
            }
            // Session cookies have no expiry; setting one would make them persistent.
            if (json.getBoolean("persistent")) {
                builder.expiresAt(json.getLong("expiresAt"));
            }
            if (json.getBoolean("secure")) {
                builder.secure();
            }
            if (json.getBoolean("httpOnly")) {
                builder.httpOnly();
            }
            return builder.build();
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }
}
