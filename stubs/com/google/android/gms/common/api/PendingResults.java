// Stand-in for Google Play services base (com.google.android.gms.common.api): makes pending results that are already done; not the real library.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class PendingResults {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PendingResults() {}

    /** A done result; a callback set on it is still posted to the main thread, as the library does. */
    public static <R extends Result> OptionalPendingResult<R> immediatePendingResult(final R result) {
        if (result == null) throw new NullPointerException("Result must not be null");
        return new OptionalPendingResult<R>() {
            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public R get() {
                return result;
            }

            @Override
            public void setResultCallback(final ResultCallback<? super R> callback) {
                if (callback != null) MAIN.post(() -> callback.onResult(result));
            }
        };
    }
}
