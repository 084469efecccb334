// Stand-in for Google Play services tasks (com.google.android.gms.tasks): makes tasks that are already complete; not the real library.
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {}

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new CompletedTask<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        if (e == null) throw new NullPointerException("Exception must not be null");
        return new CompletedTask<>(null, e);
    }
}
