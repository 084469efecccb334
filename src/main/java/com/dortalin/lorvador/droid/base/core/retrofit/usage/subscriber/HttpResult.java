package com.dortalin.lorvador.droid.base.core.retrofit.usage.subscriber;

/**
 * Envelope of the JSON API replies, {"error": false, "results": ...}, as read by Gson.
 */
public class HttpResult<T> {

    private boolean error;
    private T results;

    public boolean isError() {
        return error;
    }

    public T getResults() {
        return results;
    }
}
