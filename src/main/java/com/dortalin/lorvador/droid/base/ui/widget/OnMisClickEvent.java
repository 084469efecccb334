/*
 * Click listener that forwards a click to singleClick only if it comes at least 500 ms after the
 * previous click.
 */
package com.dortalin.lorvador.droid.base.ui.widget;

import android.view.View;

public abstract class OnMisClickEvent implements View.OnClickListener {

    /**
     * Static, so one timestamp is shared by every instance: a click on one button can block a
     * click on another.
     */
    private static long lastTime = 0;

    @Override
    public void onClick(View v) {

        if (isDoubleClick())
            return;

        singleClick(v);
    }

    public abstract void singleClick(View v);

    /**
     * 防双击，点击间隔小于某段时间不能再次点击
     */
    private boolean isDoubleClick() {
        boolean result = false;
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastTime;
        if (timeDiff < 500) {
            result = true;
        }
        // Updated even for rejected clicks, so clicks at 0, 300 and 600 ms pass only the first,
        // each gap being 300.
        lastTime = currentTime;
        return result;
    }
}
