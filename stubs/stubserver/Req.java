// Part of the stand-in for the app's own server (not the real server): one parsed request.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Method, path, query and form parameters (both decoded, repeated names kept), a JSON body when
 * one was sent, cookies, and the signed-in user found by session cookie or by api_key + username.
 */
final class Req {

    final String method;
    final String path;
    final Map<String, List<String>> query;
    final Map<String, List<String>> form;
    final Map<String, Object> json;
    final Map<String, String> cookies = new LinkedHashMap<>();
    final String base;
    /** The groups of the route pattern that matched the path. */
    Matcher match;
    State.User user;

    Req(HttpExchange ex, String base) throws IOException {
        this.base = base;
        method = ex.getRequestMethod().toUpperCase();
        path = ex.getRequestURI().getRawPath() == null ? "/" : decode(ex.getRequestURI().getRawPath());
        query = parse(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8);
        Map<String, Object> parsed = null;
        if (type.contains("json") && !text.trim().isEmpty()) {
            try {
                parsed = Json.obj(Json.parse(text));
            } catch (IllegalArgumentException ignored) {
                parsed = null;
            }
        }
        json = parsed;
        form = type.contains("x-www-form-urlencoded") ? parse(text) : Collections.<String, List<String>>emptyMap();
        List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                for (String part : header.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                    }
                }
            }
        }
    }

    /** A query parameter, then a form field, then a JSON field; "" when none is sent. */
    String param(String name) {
        List<String> q = query.get(name);
        if (q != null && !q.isEmpty()) {
            return q.get(0);
        }
        List<String> f = form.get(name);
        if (f != null && !f.isEmpty()) {
            return f.get(0);
        }
        if (json != null && json.get(name) != null) {
            return String.valueOf(json.get(name));
        }
        return "";
    }

    List<String> params(String name) {
        List<String> all = new ArrayList<>();
        if (query.get(name) != null) {
            all.addAll(query.get(name));
        }
        if (form.get(name) != null) {
            all.addAll(form.get(name));
        }
        return all;
    }

    String group(int n) {
        return match.group(n);
    }

    /** The app language of the request: its language parameter, then the language cookie. */
    String lang() {
        String l = param("language");
        if (l.isEmpty()) {
            l = cookies.getOrDefault("django_language", "");
        }
        return Data.lang(l);
    }

    private static Map<String, List<String>> parse(String raw) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            // A stray '%' is kept as it is.
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
