package com.android.mileslife.xutil;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * A TimerTask that runs a callback it holds only weakly, so a scheduled timer does not keep the
 * screen that made the callback alive. If the callback has been collected, the run does nothing.
 * The callback runs on the timer's thread, not the UI thread.
 */
public class ExecTimerTask extends TimerTask {

    public interface TimerCallback {
        void execute();
    }

    private final WeakReference<TimerCallback> callbackRef;

    public ExecTimerTask(WeakReference<TimerCallback> callbackRef) {
        this.callbackRef = callbackRef;
    }

    @Override
    public void run() {
        TimerCallback callback = callbackRef == null ? null : callbackRef.get();
        if (callback != null) {
            callback.execute();
        }
    }
}
