/*
 * Draws a filled circle centered in the padded area, with a bitmap on top when hasAnchor is set. A
 * 1 dp ring is then drawn inside the circle, inset by arcWidth. Colors, inset and the anchor flag
 * come from the MapCircleShade styleable, read by index. When both dimensions are wrap_content the
 * view is 400 px square.
 */
package com.android.mileslife.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.mileslife.R;

public class MapCircleShade extends View {

    /**
     * Side length in pixels, used for a wrap_content size in both directions and for the initial
     * oval.
     */
    private final int defLen = 400;
    private Paint mPaint;
    private int roundClr;
    private int arcClr;
    private int arcWidth;
    private boolean hasAnchor;
    private RectF oval;
    private Bitmap mImage;

    public MapCircleShade(Context context) {
        this(context, null);
    }

    public MapCircleShade(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapCircleShade(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MapCircleShade);
        // Attributes are read by styleable index: 3 is the anchor flag, 2 the fill color, 0 the
        // ring color and 1 the inset, which defaults to 2 px.
        hasAnchor = ta.getBoolean(3, false);
        roundClr = ta.getColor(2, Color.parseColor("#26FF6827"));
        arcClr = ta.getColor(0, Color.parseColor("#F99D73"));
        arcWidth = (int) ta.getDimension(1, 2);
        ta.recycle();

        // The bitmap is decoded only when hasAnchor is set. onDraw uses the same flag before
        // touching it.
        if (hasAnchor)
            mImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.map_anchor);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        oval = new RectF(arcWidth, arcWidth, defLen - arcWidth, defLen - arcWidth);
    }

    /**
     * Rounds to the nearest pixel. For example, density 2.75 gives 1 × 2.75 + 0.5 = 3.25, which
     * truncates to 3.
     */
    private int dip2px(float dpValue) {
        float scale = this.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        // Both AT_MOST gives 400×400. A single AT_MOST side makes the view square using the width
        // spec's size, so width EXACTLY 300 with height AT_MOST gives 300×300. Other mode pairs
        // keep super's measurement.
        if (wSpecMode == MeasureSpec.AT_MOST && hSpecMode == MeasureSpec.AT_MOST) {
            width = defLen;
            setMeasuredDimension(width, width);
        } else if (wSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(width, width);
        } else if (hSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(width, width);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int f = dip2px(1);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int width = getWidth() - paddingLeft - paddingRight;
        int height = getHeight() - paddingTop - paddingBottom;
        // Integer halving of the smaller padded side. For example, a 400×400 view with 20 px
        // padding all round has a 360 px area, radius 180 and center (200, 200).
        int radius = Math.min(width, height) / 2;

        mPaint.setColor(roundClr);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        canvas.drawCircle(paddingLeft + width / 2, paddingTop + height / 2, radius, mPaint);

        // Integer halves of the bitmap size keep it centered on the circle's center.
        if (hasAnchor)
            canvas.drawBitmap(mImage, paddingLeft + width / 2 - mImage.getWidth() / 2, paddingTop + height / 2 - mImage.getHeight() / 2, null);

        // The shared Paint is switched from fill to stroke here. The ring is always 1 dp thick,
        // and arcWidth only sets how far in it sits.
        mPaint.setStrokeWidth(f);
        mPaint.setColor(arcClr);
        mPaint.setStyle(Paint.Style.STROKE);
        // The oval is the fill circle's bounds inset by arcWidth. For example, radius 200 and arcWidth 2
        // give 2..398.
        oval.left = paddingLeft + width / 2 - radius + arcWidth;
        oval.top = paddingTop + height / 2 - radius + arcWidth;
        oval.right = paddingLeft + width / 2 + radius - arcWidth;
        oval.bottom = paddingTop + height / 2 + radius - arcWidth;

        // Sweeps 360° from the top, and useCenter false draws only the ring with no lines to the
        // center.
        canvas.drawArc(oval, -90, 360, false, mPaint);
    }

}
