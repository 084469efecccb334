/*
 * Tracks component callbacks registered on the application whose class names start with one of the
 * listed prefixes, so they can later be unregistered in one sweep. The registration overrides feed
 * a nested singleton. It stores each matching callback in a weak map, together with a stack trace
 * captured at registration. forceUnregisterComponentCallbacks unregisters every tracked callback
 * through this application. While it does, a suspend flag stops the re-entrant unregister override
 * from changing the map during iteration. removeMisbehaveCallbacks only drops entries from
 * tracking and does not unregister anything from the framework.
 */
package com.dortalin.lorvador.droid.base;

import android.app.ApplicationErrorReport;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.dortalin.lorvador.droid.base.core.util.AppConfig;
import com.dortalin.lorvador.droid.base.core.util.AppContext;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class BaseApp extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate and before AppConfig.with, which receives whatever
        // AppContext.me() returns once init has been given this application.
        AppContext.init(this);
        AppConfig.with(AppContext.me());
    }

    /**
     * Matched as prefixes, not exact names, so any class inside the first package also matches, as
     * do inner classes of the second name.
     */
    private static String[] misbehavingClasses = {
            "com.google.android.gms.ads",
            "com.android.org.chromium.android_webview.AwContents$AwComponentCallbacks"
    };

    /**
     * A null name returns false; otherwise the first prefix the name starts with decides, for
     * example "com.google.android.gms.ads.internal.X" returns true.
     */
    public static boolean isMisbehavingCallBacks(String className) {
        if (className == null) {
            return false;
        }
        for (String misbehavingClass : misbehavingClasses) {
            if (className.startsWith(misbehavingClass)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        super.registerComponentCallbacks(callback);
        // Tracking happens after the framework registration succeeds, so a callback rejected by
        // super is never recorded.
        ComponentCallbacksBehavioralAdjustmentToolIcs.INSTANCE.onComponentCallbacksRegistered(callback);
    }

    @Override
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        // Tracking is dropped before super runs; during unregisterAll the suspend flag makes this
        // a no-op, so the map is not changed mid-iteration.
        ComponentCallbacksBehavioralAdjustmentToolIcs.INSTANCE.onComponentCallbacksUnregistered(callback);
        super.unregisterComponentCallbacks(callback);
    }

    public void forceUnregisterComponentCallbacks() {
        // Each tracked callback is unregistered through this application, which re-enters
        // unregisterComponentCallbacks above.
        ComponentCallbacksBehavioralAdjustmentToolIcs.INSTANCE.unregisterAll(this);
    }

    /**
     * Only matching callbacks are ever stored, so every entry with a non-null key is dropped here;
     * the framework still holds those callbacks.
     */
    public static void removeMisbehaveCallbacks() {
        WeakHashMap<ComponentCallbacks, ApplicationErrorReport.CrashInfo> mCallbacks
                = ComponentCallbacksBehavioralAdjustmentToolIcs.INSTANCE.mCallbacks;
        Iterator<Map.Entry<ComponentCallbacks, ApplicationErrorReport.CrashInfo>> iterator
                = mCallbacks.entrySet().iterator();
        while (iterator.hasNext()) {
            ComponentCallbacks cb = iterator.next().getKey();
            if (cb == null) {
                continue;
            }
            if (isMisbehavingCallBacks(cb.getClass().getName())) {
                iterator.remove();
            }
        }
    }


    private static class ComponentCallbacksBehavioralAdjustmentToolIcs {
        private static final String TAG = "componentCallbacks";
        /**
         * Weak keys let a callback be collected once nothing else references it; the value keeps
         * the stack trace from its registration.
         */
        private WeakHashMap<ComponentCallbacks, ApplicationErrorReport.CrashInfo> mCallbacks = new WeakHashMap<ComponentCallbacks, ApplicationErrorReport.CrashInfo>();
        /**
         * True only inside unregisterAll, where it keeps the register and unregister hooks from
         * touching mCallbacks.
         */
        private boolean mSuspended = false;

        static ComponentCallbacksBehavioralAdjustmentToolIcs INSTANCE = new ComponentCallbacksBehavioralAdjustmentToolIcs();

        public void onComponentCallbacksRegistered(ComponentCallbacks callback) {
            // The trace is built on every registration, including callbacks that are not stored.
            Throwable th = new Throwable("Callback registered here.");
            ApplicationErrorReport.CrashInfo crashInfo = new ApplicationErrorReport.CrashInfo(th);
            if (!mSuspended && isMisbehavingCallBacks(callback.getClass().getName())) {
                mCallbacks.put(callback, crashInfo);
            }
        }

        public void onComponentCallbacksUnregistered(ComponentCallbacks callback) {
            if (!mSuspended) {
                mCallbacks.remove(callback);
            }
        }

        public void unregisterAll(Context context) {
            // Set before iterating, because each unregister call below re-enters
            // onComponentCallbacksUnregistered through the application.
            mSuspended = true;
            Set<Map.Entry<ComponentCallbacks, ApplicationErrorReport.CrashInfo>> callbacks
                    = mCallbacks.entrySet();
            for (Map.Entry<ComponentCallbacks, ApplicationErrorReport.CrashInfo> item : callbacks) {
                ComponentCallbacks cb = item.getKey();
                if (cb == null) {
                    continue;
                }
                // Exceptions are swallowed per callback so one failure does not stop the rest from
                // being unregistered.
                try {
                    context.unregisterComponentCallbacks(item.getKey());
                } catch (Exception e) {
                }
            }

            // Cleared only after the loop, then tracking resumes for later registrations.
            mCallbacks.clear();
            mSuspended = false;
        }
    }
}
