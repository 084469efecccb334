/*
 * Eases animation progress along the smoothstep curve 3t² − 2t³, flat at both ends.
 */
package com.android.mileslife.model.impl;

import android.view.animation.Interpolator;

public class Smoothstep implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return input * input * (3 - 2 * input);
    }
}
