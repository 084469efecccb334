// Stand-in for Google Play services tasks (com.google.android.gms.tasks): thrown by Task.getResult() when the task failed; not the real library.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {

    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
