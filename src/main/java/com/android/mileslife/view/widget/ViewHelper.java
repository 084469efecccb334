/*
 * Builds a rounded-rectangle background whose paint casts a coloured shadow toward the chosen
 * edge. Resource ids are resolved against the view's context, and padding and layer insets leave
 * room for the shadow. The view itself is switched to a software layer, so the drawable suits the
 * view passed in.
 */
package com.android.mileslife.view.widget;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;

/**
 * 类说明：生成带阴影View背景的辅助类
 */

public class ViewHelper {
    public static Drawable generateBackgroundWithShadow( View view,
                                                         @ColorRes int backgroundColor,
                                                         @DimenRes int cornerRadius,
                                                         @ColorRes int shadowColor,
                                                         @DimenRes int elevation,
                                                         int shadowGravity) {
        // Resolves resource ids to pixels and colours, with elevation truncated to whole pixels.
        float mCornerRadius = view.getContext().getResources().getDimension(cornerRadius);
        int mShadowElevation = (int) view.getContext().getResources().getDimension(elevation);
        int mShadowColor = ContextCompat.getColor(view.getContext(), shadowColor);
        int mBackgroundColor = ContextCompat.getColor(view.getContext(), backgroundColor);

        // Eight equal values give an x and a y radius for each of the four corners.
        float[] outerRadius = new float[]{mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius,
                mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius};

        Paint backgroudPaint = new Paint();
        backgroudPaint.setStyle(Paint.Style.FILL);
        backgroudPaint.setShadowLayer(mCornerRadius, 0, 0, Color.TRANSPARENT);

        final Rect mViewSize = new Rect();

        // For example, elevation 6 with BOTTOM gives padding 6 on top and sides, 12 at the bottom,
        // and dy 2.
        mViewSize.left = mShadowElevation;
        mViewSize.right = mShadowElevation;

        int dy;

        switch (shadowGravity) {

            case Gravity.TOP :
                mViewSize.top = mShadowElevation * 2;
                mViewSize.bottom = mShadowElevation;
                dy = -1 * mShadowElevation / 3;
                break;

            case Gravity.CENTER :
                mViewSize.top = mShadowElevation;
                mViewSize.bottom = mShadowElevation;
                dy = 0;
                break;

            // Any gravity other than TOP or CENTER, BOTTOM included, lands here.
            default: //taken as BOTTOM
                mViewSize.top = mShadowElevation;
                mViewSize.bottom = mShadowElevation * 2;
                dy = mShadowElevation / 3;

        }
        ShapeDrawable mShadowedBackground = new ShapeDrawable();
        mShadowedBackground.setPadding(mViewSize);
        mShadowedBackground.getPaint().setColor(mBackgroundColor);
        // Blur is a third of the corner radius, offset only vertically by dy, and integer division
        // makes dy 2 for elevation 7.
        mShadowedBackground.getPaint().setShadowLayer(mCornerRadius / 3f, 0, dy, mShadowColor);
        // A software layer is used so the paint's shadow layer is rendered for this view.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, mShadowedBackground.getPaint());

        mShadowedBackground.setShape(new RoundRectShape(outerRadius, null, null));

        LayerDrawable drawables = new LayerDrawable(new Drawable[] { mShadowedBackground });
        // Insets are fixed at one elevation on the sides and two on top and bottom, whatever the
        // gravity.
        drawables.setLayerInset(0, mShadowElevation, mShadowElevation * 2, mShadowElevation, mShadowElevation * 2);
        return drawables;
    }

}
