package com.dortalin.lorvador.droid.base.core.okhttp.builder;

import com.dortalin.lorvador.droid.base.core.okhttp.request.OkHttpRequest;
import com.dortalin.lorvador.droid.base.core.okhttp.request.RequestCall;

/**
 * POST with the params as a url-encoded form (an empty form when there are none).
 */
public class PostBuilder extends OkHttpRequestBuilder<PostBuilder> {

    @Override
    public RequestCall build() {
        return new OkHttpRequest("POST", url, tag, headers, formBody()).build();
    }
}
