// Stand-in for Google Play services tasks (com.google.android.gms.tasks): receives a task once it is complete; not the real library.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
