/*
 * Builds GET requests: the collected params are added to the url's query and no body is sent,
 * while url, tag and headers come from the shared builder.
 */
package com.dortalin.lorvador.droid.base.core.okhttp.builder;

import com.dortalin.lorvador.droid.base.core.okhttp.request.OkHttpRequest;
import com.dortalin.lorvador.droid.base.core.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;

/**
 * GET; params are appended to the url's query.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        return new OkHttpRequest("GET", appendParams(url), tag, headers, null).build();
    }

    private String appendParams(String url) {
        // A null url or empty params returns the url unchanged, so a null url still reaches
        // OkHttpRequest, which rejects it.
        if (url == null || params.isEmpty()) {
            return url;
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        // An unparsable url is passed on unchanged; making the request reports it.
        if (httpUrl == null) {
            return url;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }
}
