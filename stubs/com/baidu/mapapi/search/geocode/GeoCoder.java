// Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search): answers reverse geocoding through the platform's android.location.Geocoder
// (when the device has one) instead of Baidu's web service; results arrive on the main thread; not the real SDK.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

public class GeoCoder {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {}

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the address of the option's point; the listener gets the result on the main thread.
     * Returns whether the request was made.
     */
    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        if (destroyed) throw new IllegalStateException("BDMapSDKException: GeoCoder is destroyed, please call newInstance() first.");
        if (option == null || option.location == null) {
            throw new IllegalArgumentException("BDMapSDKException: option or location can not be null");
        }
        final LatLng point = option.location;
        handler.post(() -> {
            if (destroyed) return;
            ReverseGeoCodeResult result = lookUp(point);
            OnGetGeoCoderResultListener current = listener;
            if (current != null) current.onGetReverseGeoCodeResult(result);
        });
        return true;
    }

    /** Ends the searcher; results still pending are dropped. */
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private static ReverseGeoCodeResult lookUp(LatLng point) {
        Context context = SDKInitializer.getContext();
        if (context == null) {
            // The SDK was never handed a context (SDKInitializer.initialize), so it cannot work.
            return newResult(SearchResult.ERRORNO.PERMISSION_UNFINISHED, point);
        }
        if (!Geocoder.isPresent()) return newResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, point);
        List<Address> addresses;
        try {
            addresses = new Geocoder(context).getFromLocation(point.latitude, point.longitude, 1);
        } catch (IOException | IllegalArgumentException e) {
            return newResult(e instanceof IOException ? SearchResult.ERRORNO.NETWORK_ERROR
                    : SearchResult.ERRORNO.RESULT_NOT_FOUND, point);
        }
        if (addresses == null || addresses.isEmpty()) return newResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, point);
        Address found = addresses.get(0);
        StringBuilder line = new StringBuilder();
        for (int i = 0; i <= found.getMaxAddressLineIndex(); i++) {
            String part = found.getAddressLine(i);
            if (part == null || part.isEmpty()) continue;
            if (line.length() > 0) line.append(", ");
            line.append(part);
        }
        if (line.length() == 0) return newResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, point);
        ReverseGeoCodeResult result = newResult(SearchResult.ERRORNO.NO_ERROR, point);
        result.address = line.toString();
        return result;
    }

    private static ReverseGeoCodeResult newResult(SearchResult.ERRORNO error, LatLng point) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult(error);
        result.location = point;
        return result;
    }
}
