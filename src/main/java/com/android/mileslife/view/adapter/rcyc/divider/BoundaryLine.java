package com.android.mileslife.view.adapter.rcyc.divider;

import android.support.annotation.ColorInt;

/**
 * One side line of a row: colour, width and the two end paddings, the last three in dp, plus the
 * show flag FourBounds sets from its constructor flags.
 */
public class BoundaryLine {

    private boolean show = false;
    @ColorInt
    private int color;
    private float width;
    private float startPadding;
    private float endPadding;

    public BoundaryLine(@ColorInt int color, float width, float startPadding, float endPadding) {
        this.color = color;
        this.width = width;
        this.startPadding = startPadding;
        this.endPadding = endPadding;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public int getColor() {
        return color;
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public float getStartPadding() {
        return startPadding;
    }

    public void setStartPadding(float startPadding) {
        this.startPadding = startPadding;
    }

    public float getEndPadding() {
        return endPadding;
    }

    public void setEndPadding(float endPadding) {
        this.endPadding = endPadding;
    }
}
