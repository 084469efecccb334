/*
 * Contract for reading, setting and jumping a view's horizontal and vertical scroll offsets, as
 * plain integer positions.
 */
package com.android.mileslife.view.widget.cardstack;

public interface RxScrollDelegate {
    int getViewScrollX();

    int getViewScrollY();

    void setViewScrollX(int xValue);

    void setViewScrollY(int yValue);

    void scrollViewTo(int xValue, int yValue);
}
