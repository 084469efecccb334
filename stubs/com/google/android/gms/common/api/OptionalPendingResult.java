// Stand-in for Google Play services base (com.google.android.gms.common.api): a PendingResult whose result may already be there; not the real library.
package com.google.android.gms.common.api;

public abstract class OptionalPendingResult<R extends Result> extends PendingResult<R> {

    public abstract boolean isDone();

    /** The result; throws IllegalStateException when it is not there yet. */
    public abstract R get();
}
