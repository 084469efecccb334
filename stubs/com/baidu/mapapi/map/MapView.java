// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): a plain view group holding a BaiduMap; it draws no tiles, and tells the map when it
// has been laid out (the map's "loaded" moment); not the real SDK.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    /** Length in metres of the scale bar at zoom levels 3 to 21. */
    private static final int[] SCALE_METERS = {2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000,
            10000, 5000, 2000, 1000, 500, 200, 100, 50, 20, 10, 5};
    private static final int FIRST_SCALE_LEVEL = 3;

    private final BaiduMap map = new BaiduMap(this);
    private boolean scaleControlShown = true;
    private boolean zoomControlsShown = true;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Metres shown by the scale bar at the current zoom level. */
    public int getMapLevel() {
        int level = Math.round(map.getMapStatus().zoom);
        int index = Math.max(0, Math.min(SCALE_METERS.length - 1, level - FIRST_SCALE_LEVEL));
        return SCALE_METERS[index];
    }

    public void showScaleControl(boolean show) {
        this.scaleControlShown = show;
    }

    public void showZoomControls(boolean show) {
        this.zoomControlsShown = show;
    }

    /** Nothing renders, so there is nothing to resume. */
    public void onResume() {
    }

    /** Nothing renders, so there is nothing to pause. */
    public void onPause() {
    }

    /** Releases the map: its overlays and pending callbacks are dropped. */
    public void onDestroy() {
        map.destroy();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getWidth() > 0 && getHeight() > 0) map.onLaidOut();
    }
}
