package com.dortalin.lorvador.droid.base.core.okhttp.request;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * What a builder collected for one request: method, url, tag, headers and the body (null for GET,
 * and for DELETE without params). The okhttp3.Request is made from it when the call is built.
 */
public class OkHttpRequest {

    private final String method;
    private final String url;
    private final Object tag;
    private final Map<String, String> headers;
    private final RequestBody body;

    public OkHttpRequest(String method, String url, Object tag, Map<String, String> headers, RequestBody body) {
        this.method = method;
        this.url = url;
        this.tag = tag;
        this.headers = headers;
        this.body = body;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    /**
     * Throws IllegalArgumentException when the url is null or not an http(s) url.
     */
    public Request generateRequest() {
        if (url == null) {
            throw new IllegalArgumentException("url can not be null.");
        }
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Headers without a value are left out; okhttp rejects null values.
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }
        builder.method(method, body);
        return builder.build();
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "OkHttpRequest{method=" + method + ", url=" + url + ", tag=" + tag + ", headers=" + headers + "}";
    }
}
