package com.android.mileslife.xutil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The "added to cart" effect: copies of a dot fly on a curve from the dot's place to the cart
 * icon, shrinking as they go, and are removed on arrival.
 */
public class AddCartAnimation {

    private static final long FLY_DURATION = 700;
    private static final long STAGGER = 120;

    private AddCartAnimation() {
    }

    /**
     * @param dot     the dot to copy; its position is the start (it may be invisible)
     * @param cart    the cart icon, the end point
     * @param root    the screen's root FrameLayout the flying dots are added to
     * @param dotsNum how many dots fly, one after another
     */
    public static void AddToCart(ImageView dot, View cart, Context context, ViewGroup root, int dotsNum) {
        if (dot == null || cart == null || root == null || dotsNum <= 0) {
            return;
        }
        int[] rootLoc = new int[2];
        root.getLocationInWindow(rootLoc);
        int[] startLoc = new int[2];
        dot.getLocationInWindow(startLoc);
        int[] endLoc = new int[2];
        cart.getLocationInWindow(endLoc);

        float startX = startLoc[0] - rootLoc[0];
        float startY = startLoc[1] - rootLoc[1];
        float endX = endLoc[0] - rootLoc[0] + (cart.getWidth() - dot.getWidth()) / 2f;
        float endY = endLoc[1] - rootLoc[1] + (cart.getHeight() - dot.getHeight()) / 2f;

        // A quadratic curve through a control point above the higher of the two ends.
        Path path = new Path();
        path.moveTo(startX, startY);
        path.quadTo((startX + endX) / 2f, Math.min(startY, endY) - dot.getHeight() * 4f, endX, endY);

        for (int i = 0; i < dotsNum; i++) {
            fly(dot, context, root, path, i * STAGGER);
        }
    }

    private static void fly(ImageView dot, Context context, final ViewGroup root, Path path, long delay) {
        final ImageView flyer = new ImageView(context);
        flyer.setImageDrawable(dot.getDrawable());
        int w = dot.getWidth() > 0 ? dot.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
        int h = dot.getHeight() > 0 ? dot.getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
        root.addView(flyer, new FrameLayout.LayoutParams(w, h));

        final PathMeasure measure = new PathMeasure(path, false);
        final float length = measure.getLength();
        final float[] pos = new float[2];
        measure.getPosTan(0, pos, null);
        flyer.setTranslationX(pos[0]);
        flyer.setTranslationY(pos[1]);

        ValueAnimator animator = ValueAnimator.ofFloat(0, length);
        animator.setDuration(FLY_DURATION);
        animator.setStartDelay(delay);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float distance = (float) animation.getAnimatedValue();
                measure.getPosTan(distance, pos, null);
                flyer.setTranslationX(pos[0]);
                flyer.setTranslationY(pos[1]);
                float scale = length > 0 ? 1f - 0.5f * distance / length : 1f;
                flyer.setScaleX(scale);
                flyer.setScaleY(scale);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                root.removeView(flyer);
            }
        });
        animator.start();
    }
}
