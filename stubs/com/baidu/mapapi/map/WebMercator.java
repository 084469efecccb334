// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): web-mercator math shared by the map's projection and camera changes; not the real SDK.
package com.baidu.mapapi.map;

final class WebMercator {

    /** Equator length in metres of the mercator sphere. */
    static final double EQUATOR_METERS = 2 * Math.PI * 6378137.0;
    static final double MAX_LATITUDE = 85.05112878;

    private WebMercator() {}

    /** Width of the whole world in pixels at a zoom level: 256 dp tiles doubled per level. */
    static double worldSize(double zoom, float density) {
        return 256.0 * density * Math.pow(2, zoom);
    }

    /** Longitude as a fraction of the world width, 0 at -180. */
    static double x(double lng) {
        return (lng + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world height, 0 at the top. */
    static double y(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static double lng(double x) {
        double lng = x * 360.0 - 180.0;
        lng = ((lng + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        return lng;
    }

    static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    /**
     * The point under screen pixel (px, py) when the camera target sits at pixel (cx, cy).
     * Returns {latitude, longitude}.
     */
    static double[] fromScreen(double targetLat, double targetLng, double zoom, float density,
                               double cx, double cy, double px, double py) {
        double world = worldSize(zoom, density);
        double x = x(targetLng) + (px - cx) / world;
        double y = y(targetLat) + (py - cy) / world;
        y = Math.max(0, Math.min(1, y));
        return new double[]{lat(y), lng(x)};
    }

    /** Pixels that a distance along the equator covers at a zoom level. */
    static double metersToEquatorPixels(double meters, double zoom, float density) {
        return meters * worldSize(zoom, density) / EQUATOR_METERS;
    }

    /** Centre of a box in mercator space, {latitude, longitude}; handles a box across 180 degrees. */
    static double[] center(double swLat, double swLng, double neLat, double neLng) {
        double dx = x(neLng) - x(swLng);
        if (dx < 0) dx += 1;
        return new double[]{lat((y(swLat) + y(neLat)) / 2), lng(x(swLng) + dx / 2)};
    }

    /** Largest zoom that fits the box into width x height pixels; NaN when the size is unknown. */
    static double zoomToFit(double swLat, double swLng, double neLat, double neLng,
                            int width, int height, float density) {
        if (width <= 0 || height <= 0) return Double.NaN;
        double dx = x(neLng) - x(swLng);
        if (dx < 0) dx += 1;
        double dy = Math.abs(y(swLat) - y(neLat));
        double zx = dx == 0 ? Double.POSITIVE_INFINITY : log2(width / (dx * 256.0 * density));
        double zy = dy == 0 ? Double.POSITIVE_INFINITY : log2(height / (dy * 256.0 * density));
        return Math.min(zx, zy);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
