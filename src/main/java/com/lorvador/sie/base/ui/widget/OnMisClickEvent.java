/*
 * Click listener that drops any click arriving within 500 ms of the previous one and passes the
 * rest to singleClick.
 */
package com.lorvador.sie.base.ui.widget;

import android.view.View;

public abstract class OnMisClickEvent implements View.OnClickListener {

    /**
     * The timestamp is static, so the window is shared by every instance: a click on one view can
     * suppress a click on another.
     */
    public static long lastTime;

    @Override
    public void onClick(View v) {

        if (!onDoubClick()) {
            singleClick(v);
        }
    }

    public abstract void singleClick(View v);
    /**
     * 双击限制
     */
    public boolean onDoubClick() {

        boolean isDoubleClick = false;
        long time = System.currentTimeMillis();
        if (time - lastTime < 500) {
            isDoubleClick = true;
        }
        // The time is updated even for suppressed clicks, so clicks at 0, 400 and 800 ms fire only
        // the first.
        lastTime = System.currentTimeMillis();
        return isDoubleClick;
    }

}
