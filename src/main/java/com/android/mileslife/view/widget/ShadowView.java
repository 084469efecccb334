/*
 * Frame layout that gives itself a rounded white background with a shadow below it, built by
 * ViewHelper, from each of its three constructors.
 */
package com.android.mileslife.view.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.android.mileslife.R;

public class ShadowView  extends FrameLayout {
    public ShadowView(Context context) {
        super(context);
        initBackground();
    }

    public ShadowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public ShadowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground();
    }

    private void initBackground() {
            // Colour and sizes come from resources, and Gravity.BOTTOM puts the extra padding and
            // shadow offset on the bottom edge.
            setBackground(ViewHelper.generateBackgroundWithShadow(this, R.color.white, R.dimen.radius_corner,
                    R.color.shadowColor, R.dimen.elevation, Gravity.BOTTOM));
    }
}
