// Stand-in for Google Play services base (com.google.android.gms.common.api): a result that may arrive later; not the real library.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {

    /** The callback runs on the main thread once the result is there. */
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
