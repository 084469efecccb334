/*
 * Drives the petals with an animator that counts 0 to 12 each second and repeats forever. The
 * update listener reduces the value to a step from 0 to 11 and redraws only when the step changes.
 * draw() rotates the whole flower by 30 degrees per step and fades each trailing petal. start(),
 * stop() and isRunning() just control that animator, and setAlpha scales the fade rather than
 * replacing it.
 */
package com.android.mileslife.view.widget.dialog;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Loading flower: twelve petal lines around the centre, each a little lighter than the one
 * before, stepping round one petal at a time while it runs.
 */
public class ProgressDrawable extends Drawable implements Animatable {

    private static final int PETALS = 12;
    private static final int COLOR = 0xFF666666;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator mAnimator;
    private int mStep;

    public ProgressDrawable() {
        mPaint.setColor(COLOR);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mAnimator = ValueAnimator.ofInt(0, PETALS);
        mAnimator.setDuration(1000);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The end value 12 wraps to 0 so the cycle has exactly twelve steps.
                int step = (int) animation.getAnimatedValue() % PETALS;
                // Invalidating only on a step change gives about twelve redraws a second instead
                // of one per frame.
                if (step != mStep) {
                    mStep = step;
                    invalidateSelf();
                }
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        if (size <= 0) {
            return;
        }
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float outer = size / 2f;
        // For the 60 px intrinsic size: outer 30, inner 15, stroke 5.
        float inner = outer / 2f;
        mPaint.setStrokeWidth(size / 12f);
        int baseAlpha = mPaint.getAlpha();
        canvas.save();
        canvas.rotate(360f / PETALS * mStep, cx, cy);
        for (int i = 0; i < PETALS; i++) {
            // 200 / 12 is 16 in integer math, so alpha falls from 255 at i=0 to 79 at i=11 and is
            // then scaled by the alpha set through setAlpha.
            mPaint.setAlpha(baseAlpha * (255 - i * (200 / PETALS)) / 255);
            // Petal i is drawn i steps behind the leading one.
            canvas.drawLine(cx, cy - inner, cx, cy - outer + mPaint.getStrokeWidth() / 2f, mPaint);
            // Each next petal sits 30 degrees back, so the faintest ones trail behind the leading
            // one as the step advances.
            canvas.rotate(-360f / PETALS, cx, cy);
        }
        canvas.restore();
        // Restores the caller's alpha so the next draw starts from the same base.
        mPaint.setAlpha(baseAlpha);
    }

    @Override
    public int getIntrinsicWidth() {
        return 60;
    }

    @Override
    public int getIntrinsicHeight() {
        return 60;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (!mAnimator.isRunning()) {
            mAnimator.start();
        }
    }

    @Override
    public void stop() {
        mAnimator.cancel();
    }

    @Override
    public boolean isRunning() {
        return mAnimator.isRunning();
    }
}
