package com.dortalin.lorvador.droid.base.core.okhttp.builder;

import com.dortalin.lorvador.droid.base.core.okhttp.request.OkHttpRequest;
import com.dortalin.lorvador.droid.base.core.okhttp.request.RequestCall;

/**
 * PUT with the params as a url-encoded form (an empty form when there are none).
 */
public class PutBuilder extends OkHttpRequestBuilder<PutBuilder> {

    @Override
    public RequestCall build() {
        return new OkHttpRequest("PUT", url, tag, headers, formBody()).build();
    }
}
