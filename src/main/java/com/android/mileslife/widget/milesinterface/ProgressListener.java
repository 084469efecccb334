/*
 * Callback for progress reports: amount so far, total, and whether finished.
 */
package com.android.mileslife.widget.milesinterface;

public interface ProgressListener {
    void onProgress(long progress, long total, boolean done);
}
