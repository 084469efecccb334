/*
 * Holds one BoundaryLine setting per side of an item, at indices 0 to 3 in the order left, top,
 * right, bottom. The constructor gives every side the same default color and a width of 0.5 with
 * no padding. It then marks as shown each side whose flag is true. The side methods afterwards
 * change only color and paddings. The getters hand out the stored BoundaryLine objects themselves,
 * so changes made through them or through the side methods are seen by every decoration that reads
 * this instance.
 */
package com.android.mileslife.view.adapter.rcyc.decoration.divider;

import android.support.annotation.ColorInt;

public class FourBounds {

    private final BoundaryLine[] bounds = new BoundaryLine[4];

    public FourBounds(boolean leftTmp, boolean topTmp, boolean rightTmp, boolean bottomTmp) {

        /*
         * 默认浅灰色线，宽度0.5，无内边距
         */
        bounds[0] = new BoundaryLine(0xFFE7E7E7, 0.5f, 0, 0);
        bounds[1] = new BoundaryLine(0xFFE7E7E7, 0.5f, 0, 0);
        bounds[2] = new BoundaryLine(0xFFE7E7E7, 0.5f, 0, 0);
        bounds[3] = new BoundaryLine(0xFFE7E7E7, 0.5f, 0, 0);

        // A false flag skips setShow entirely, so that side keeps whatever visibility a new
        // BoundaryLine starts with.
        if (leftTmp)
            bounds[0].setShow(true);

        if (topTmp)
            bounds[1].setShow(true);

        if (rightTmp)
            bounds[2].setShow(true);

        if (bottomTmp)
            bounds[3].setShow(true);

    }


    /**
     * 左边
     *
     * @param color        颜色
     * @param startPadding 起始内边距
     * @param endPadding   结束内边距
     */
    public void left(@ColorInt int color, float startPadding, float endPadding) {
        // Width is not touched here; it stays at the value given in the constructor.
        bounds[0].setColor(color);
        bounds[0].setStartPadding(startPadding);
        bounds[0].setEndPadding(endPadding);
    }

    /**
     * 上边
     *
     * @param color        颜色
     * @param startPadding 左内边距
     * @param endPadding   右内边距
     */
    public void top(@ColorInt int color, float startPadding, float endPadding) {
        bounds[1].setColor(color);
        bounds[1].setStartPadding(startPadding);
        bounds[1].setEndPadding(endPadding);
    }

    /**
     * 右边
     *
     * @param color        颜色
     * @param startPadding 起始内边距
     * @param endPadding   结束内边距
     */
    public void right(@ColorInt int color, float startPadding, float endPadding) {
        bounds[2].setColor(color);
        bounds[2].setStartPadding(startPadding);
        bounds[2].setEndPadding(endPadding);
    }

    /**
     * 下边
     *
     * @param color        颜色
     * @param startPadding 左内边距
     * @param endPadding   右内边距
     */
    public void bottom(@ColorInt int color, float startPadding, float endPadding) {
        bounds[3].setColor(color);
        bounds[3].setStartPadding(startPadding);
        bounds[3].setEndPadding(endPadding);
    }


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
