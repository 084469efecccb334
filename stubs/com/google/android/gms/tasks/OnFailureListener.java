// Stand-in for Google Play services tasks (com.google.android.gms.tasks): receives the exception of a failed task; not the real library.
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
