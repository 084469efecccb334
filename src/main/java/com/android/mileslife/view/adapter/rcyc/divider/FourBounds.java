/*
 * Holds four BoundaryLine edges, stored in the array in the order left, top, right, bottom. The
 * constructor gives all four the same default colour and arguments, and its flags can only switch
 * an edge's show state on. The four setters restyle one edge in place. The getters hand out the
 * same stored instances, so changes made through either path show up in both.
 */
package com.android.mileslife.view.adapter.rcyc.divider;

import android.support.annotation.ColorInt;

/**
 * detail:边界控制物
 */
public class FourBounds {
    /**
     * 0左  1 上   2右   3底
     */
    private final BoundaryLine[] bounds = new BoundaryLine[4];

    /**
     * A false flag leaves that edge's show state as the BoundaryLine constructor set it; nothing
     * here turns an edge off.
     */
    public FourBounds(boolean l,boolean t,boolean r,boolean b){
        bounds[0] = new BoundaryLine(0xFFE7E7E7, 0.5f,0,0);
        bounds[1] = new BoundaryLine(0xFFE7E7E7, 0.5f,0,0);
        bounds[2] = new BoundaryLine(0xFFE7E7E7, 0.5f,0,0);
        bounds[3] = new BoundaryLine(0xFFE7E7E7, 0.5f,0,0);
        if (l) bounds[0].setShow(true);
        if (t) bounds[1].setShow(true);
        if (r) bounds[2].setShow(true);
        if (b) bounds[3].setShow(true);
    }

    /**
     * Changes colour and both paddings but not visibility. Visibility comes only from the
     * constructor flags or from setShow on a returned line.
     */
    public void left(@ColorInt int color, float startPaddingDp, float endPaddingDp) {
        bounds[0].setColor(color);
        bounds[0].setStartPadding(startPaddingDp);
        bounds[0].setEndPadding(endPaddingDp);
    }

    public void top(@ColorInt int color, float startPaddingDp, float endPaddingDp) {
        bounds[1].setColor(color);
        bounds[1].setStartPadding(startPaddingDp);
        bounds[1].setEndPadding(endPaddingDp);
    }

    public void right(@ColorInt int color, float startPaddingDp, float endPaddingDp) {
        bounds[2].setColor(color);
        bounds[2].setStartPadding(startPaddingDp);
        bounds[2].setEndPadding(endPaddingDp);
    }

    public void bottom(@ColorInt int color, float startPaddingDp, float endPaddingDp) {
        bounds[3].setColor(color);
        bounds[3].setStartPadding(startPaddingDp);
        bounds[3].setEndPadding(endPaddingDp);
    }

    /**
     * Returns the stored instance itself, so a caller editing it changes this object's state.
     */
    public BoundaryLine getLeft() {
        return bounds[0];
    }

    public BoundaryLine getTop() {
        return bounds[1];
    }

    public BoundaryLine getRight() {
        return bounds[2];
    }

    public BoundaryLine getBottom() {
        return bounds[3];
    }
}
