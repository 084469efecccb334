// Stand-in for the Google Maps Android API (com.google.android.gms.maps): a support Fragment whose view is a plain, empty FrameLayout; the GoogleMap is
// handed to getMapAsync callbacks on the main thread once that view exists; not the real library.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private static final String ARG_CAMERA = "MapOptions.camera";
    /** A map without a starting camera looks at 0,0 from the farthest zoom. */
    private static final CameraPosition DEFAULT_CAMERA = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    /** The options' camera is kept in the arguments, so it survives the fragment being re-created. */
    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        CameraPosition camera = options == null ? null : options.getCamera();
        if (camera != null) {
            Bundle args = new Bundle();
            args.putDoubleArray(ARG_CAMERA, new double[]{camera.target.latitude, camera.target.longitude,
                    camera.zoom, camera.tilt, camera.bearing});
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        if (map == null) map = new GoogleMap(inflater.getContext().getApplicationContext(), startCamera());
        map.attachView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : waiting) {
            postReady(callback);
        }
        waiting.clear();
    }

    @Override
    public void onDestroyView() {
        if (map != null) map.attachView(null);
        super.onDestroyView();
    }

    /** The callback gets the map on the main thread once the fragment has its view. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (callback == null) throw new NullPointerException("callback must not be null.");
        if (map != null && getView() != null) postReady(callback);
        else waiting.add(callback);
    }

    private void postReady(final OnMapReadyCallback callback) {
        handler.post(() -> {
            if (map != null && isAdded()) callback.onMapReady(map);
        });
    }

    private CameraPosition startCamera() {
        double[] camera = getArguments() == null ? null : getArguments().getDoubleArray(ARG_CAMERA);
        if (camera == null) return DEFAULT_CAMERA;
        return new CameraPosition(new LatLng(camera[0], camera[1]), (float) camera[2], (float) camera[3], (float) camera[4]);
    }
}
