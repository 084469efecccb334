// Stand-in for Google Play services location (com.google.android.gms.location): hands on the platform's last known location (LocationManager, newest fix over
// the enabled providers, when a location permission is granted): as the task result of getLastLocation, and to
// registered callbacks at once and then every interval, followed by an availability report when it changes;
// not the real library.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    /** Updates never come faster than this, whatever the request asks. */
    private static final long MIN_UPDATE_MILLIS = 1000L;
    /** Callbacks registered through any client, as the provider keeps them for the whole app. */
    private static final Map<LocationCallback, Registration> REGISTRATIONS = new HashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The newest known fix, or null when there is none; fails with SecurityException without a permission. */
    public Task<Location> getLastLocation() {
        if (!permitted(context)) return Tasks.forException(noPermission());
        return Tasks.forResult(lastKnown(context));
    }

    /** Sends fixes to the callback on the looper's thread (the calling thread's when null). */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        if (!permitted(context)) return Tasks.forException(noPermission());
        Looper target = looper != null ? looper : Looper.myLooper();
        if (target == null) throw new IllegalStateException("Can't create handler inside thread that has not called Looper.prepare()");
        synchronized (REGISTRATIONS) {
            Registration old = REGISTRATIONS.remove(callback);
            if (old != null) old.cancel();
            Registration registration = new Registration(context, request, callback, new Handler(target));
            REGISTRATIONS.put(callback, registration);
            registration.handler.post(registration);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        synchronized (REGISTRATIONS) {
            Registration registration = REGISTRATIONS.remove(callback);
            if (registration != null) registration.cancel();
        }
        return Tasks.forResult(null);
    }

    private static SecurityException noPermission() {
        return new SecurityException("Client must have ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission to perform any location operations.");
    }

    private static boolean permitted(Context context) {
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static boolean granted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /** Newest last known fix over the enabled providers the app may read; null when there is none. */
    private static Location lastKnown(Context context) {
        if (!permitted(context)) return null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            // The passive provider only repeats the other providers' fixes.
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
            } catch (SecurityException | IllegalArgumentException ignored) {
                // this provider needs a permission the app lacks
            }
        }
        return newest;
    }

    /** One registered callback: delivers a fix, reports availability changes, then waits an interval. */
    private static final class Registration implements Runnable {
        private final Context context;
        private final LocationRequest request;
        private final LocationCallback callback;
        final Handler handler;
        private volatile boolean active = true;
        private Boolean lastAvailable;

        Registration(Context context, LocationRequest request, LocationCallback callback, Handler handler) {
            this.context = context;
            this.request = request;
            this.callback = callback;
            this.handler = handler;
        }

        void cancel() {
            active = false;
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (!active) return;
            Location location = lastKnown(context);
            if (location != null) callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            if (!active) return;
            boolean available = location != null;
            if (lastAvailable == null || lastAvailable != available) {
                lastAvailable = available;
                callback.onLocationAvailability(new LocationAvailability(available));
            }
            if (active) handler.postDelayed(this, Math.max(request.getInterval(), MIN_UPDATE_MILLIS));
        }
    }
}
