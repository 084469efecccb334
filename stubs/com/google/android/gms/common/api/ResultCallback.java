// Stand-in for Google Play services base (com.google.android.gms.common.api): receives the result of a PendingResult; not the real library.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
