package com.android.mileslife.xutil;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler bound to the main looper, whichever thread creates it, so posted work always runs on
 * the UI thread.
 */
public class MilesHandler extends Handler {

    public MilesHandler() {
        super(Looper.getMainLooper());
    }

    public MilesHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }
}
