package com.android.mileslife.xutil;

import android.view.View;
import android.view.ViewGroup;

/**
 * Scales a view from a design drawn for a given screen width: a size of designSize px on a
 * designWidth px wide design becomes the same share of the device's screen width.
 */
public class AdaptiveEngine {

    private AdaptiveEngine() {
    }

    public static void widthAdaptive(int designWidth, double designSize, View view) {
        ViewGroup.LayoutParams lp = params(view);
        lp.width = scaled(designWidth, designSize, view);
        view.setLayoutParams(lp);
    }

    /**
     * The height is scaled against the screen width too, so the design's proportions hold.
     */
    public static void heightAdaptive(int designWidth, double designSize, View view) {
        ViewGroup.LayoutParams lp = params(view);
        lp.height = scaled(designWidth, designSize, view);
        view.setLayoutParams(lp);
    }

    private static int scaled(int designWidth, double designSize, View view) {
        int screenWidth = view.getContext().getResources().getDisplayMetrics().widthPixels;
        return (int) Math.round(screenWidth * designSize / designWidth);
    }

    private static ViewGroup.LayoutParams params(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return lp;
    }
}
