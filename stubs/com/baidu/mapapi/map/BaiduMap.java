// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): the map of a MapView; keeps its overlays, status (camera), my-location layer and listeners, and reports
// status changes and loading on the main thread; nothing is drawn; not the real SDK.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public interface OnMapStatusChangeListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private static final float MAX_ZOOM = 21f;
    private static final float MIN_ZOOM = 4f;

    final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    /** A new map opens on central Beijing at level 12. */
    private MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12f);

    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfiguration;

    private OnMapStatusChangeListener statusChangeListener;
    private OnMapLoadedCallback loadedCallback;
    private OnMarkerClickListener markerClickListener;
    private boolean loaded;
    private boolean destroyed;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    /** Moves the camera; the status-change listener hears about it on the main thread. */
    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    /** Nothing is drawn, so the animation ends at once at the new status. */
    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    public Projection getProjection() {
        return projection;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        this.locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        this.locationConfiguration = configuration;
    }

    public MyLocationConfiguration getLocationConfiguration() {
        return locationConfiguration;
    }

    public Overlay addOverlay(OverlayOptions options) {
        if (options == null || destroyed) return null;
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    public List<Overlay> addOverlays(List<? extends OverlayOptions> options) {
        List<Overlay> added = new ArrayList<>();
        if (options == null) return added;
        for (OverlayOptions option : options) {
            added.add(addOverlay(option));
        }
        return added;
    }

    /** Removes every overlay from the map. */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.statusChangeListener = listener;
    }

    /** The callback runs once the map view has been laid out (at once, posted, if it already was). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.loadedCallback = callback;
        if (loaded) postLoaded(callback);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    /** Stand-in only: the overlays now on the map, in drawing order (read-only). */
    public List<Overlay> overlays() {
        return Collections.unmodifiableList(overlays);
    }

    /**
     * Stand-in only: a tap on a marker of this map, as the user would make it; returns what the
     * marker-click listener returned (false without a listener or for a marker not on this map).
     */
    public boolean performMarkerClick(Marker marker) {
        if (marker == null || marker.map != this || markerClickListener == null) return false;
        return markerClickListener.onMarkerClick(marker);
    }

    void bringToTop(Overlay overlay) {
        if (overlays.remove(overlay)) overlays.add(overlay);
    }

    float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    /** Called by the MapView after its first layout with a non-zero size. */
    void onLaidOut() {
        if (loaded) return;
        loaded = true;
        postLoaded(loadedCallback);
    }

    /** Called by MapView.onDestroy: drops the overlays and every pending callback. */
    void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        clear();
    }

    private void postLoaded(final OnMapLoadedCallback callback) {
        if (callback == null || destroyed) return;
        handler.post(() -> {
            if (!destroyed && loadedCallback == callback) callback.onMapLoaded();
        });
    }

    private void changeStatus(MapStatusUpdate update) {
        if (update == null || destroyed) return;
        MapStatus next = update.change.apply(status, view.getWidth(), view.getHeight(), density());
        LatLng target = next.target != null ? next.target : status.target;
        float zoom = Float.isNaN(next.zoom) ? status.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        status = new MapStatus(target, zoom);
        final MapStatus moved = status;
        handler.post(() -> {
            OnMapStatusChangeListener listener = statusChangeListener;
            if (destroyed || listener == null) return;
            listener.onMapStatusChangeStart(moved);
            listener.onMapStatusChangeStart(moved, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
            listener.onMapStatusChange(moved);
            listener.onMapStatusChangeFinish(moved);
        });
    }
}
