package com.dortalin.lorvador.droid.base.core.util;

import android.app.Application;

/**
 * Holds the Application so library code can reach a Context without being given one. init must
 * run first, in Application.onCreate (BaseApp does it).
 */
public class AppContext {

    private static Application sApp;

    public static void init(Application app) {
        sApp = app;
    }

    public static Application me() {
        if (sApp == null) {
            throw new IllegalStateException("AppContext.init(Application) has not been called");
        }
        return sApp;
    }
}
