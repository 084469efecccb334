// Stand-in for the Baidu Location SDK (com.baidu.location): hands the platform's last known location (LocationManager, over the enabled providers
// the option allows, when a location permission is granted) to the registered listeners on the main thread, once
// per start() or every scan span; no Baidu positioning service; not the real SDK.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable locateTask = this::locate;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        if (context == null) throw new IllegalArgumentException("context can not be null");
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void start() {
        if (started) return;
        started = true;
        handler.post(locateTask);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locateTask);
    }

    public boolean isStarted() {
        return started;
    }

    private void locate() {
        if (!started) return;
        LocationClientOption current = option;
        BDLocation fix = PlatformLocation.read(context, current);
        if (fix != null) {
            for (BDAbstractLocationListener listener : listeners) {
                if (!started) return;
                listener.onReceiveLocation(fix);
            }
        }
        if (started && current.getScanSpan() >= 1000) handler.postDelayed(locateTask, current.getScanSpan());
    }
}
