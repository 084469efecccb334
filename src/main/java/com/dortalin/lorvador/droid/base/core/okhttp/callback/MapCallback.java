package com.dortalin.lorvador.droid.base.core.okhttp.callback;

import java.util.HashMap;

import okhttp3.Response;

/**
 * The response as a map: "code" the status code (Integer), "body" the body text (String) and
 * "headers" the response headers (okhttp3.Headers).
 */
public abstract class MapCallback extends Callback<HashMap<String, Object>> {

    @Override
    public HashMap<String, Object> parseNetworkResponse(Response response) throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", response.code());
        map.put("body", response.body().string());
        map.put("headers", response.headers());
        return map;
    }
}
