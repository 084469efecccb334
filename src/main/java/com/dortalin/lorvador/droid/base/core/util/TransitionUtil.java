package com.dortalin.lorvador.droid.base.core.util;

import android.app.Activity;

import com.dortalin.lorvador.droid.base.R;

/**
 * The slide animations BaseActivity uses, for activities that do not extend it. Call right after
 * starting an activity (next) or after finish() (back).
 */
public class TransitionUtil {

    /**
     * The new screen slides in from the right, this one out to the left.
     */
    public static void next(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * The previous screen slides in from the left, this one out to the right.
     */
    public static void back(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
