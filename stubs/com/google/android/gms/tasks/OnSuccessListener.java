// Stand-in for Google Play services tasks (com.google.android.gms.tasks): receives the result of a successful task; not the real library.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
