package com.dortalin.lorvador.droid.base.core.okhttp.builder;

import com.dortalin.lorvador.droid.base.core.okhttp.request.OkHttpRequest;
import com.dortalin.lorvador.droid.base.core.okhttp.request.RequestCall;

/**
 * DELETE; without params it has no body, with params they go as a url-encoded form.
 */
public class DeleteBuilder extends OkHttpRequestBuilder<DeleteBuilder> {

    @Override
    public RequestCall build() {
        return new OkHttpRequest("DELETE", url, tag, headers, params.isEmpty() ? null : formBody()).build();
    }
}
