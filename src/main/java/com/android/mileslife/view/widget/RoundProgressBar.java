/*
 * Draws a circular progress ring: a background circle, then a gradient arc swept clockwise from
 * the top in proportion to pProgress over finalValue. In text mode it also draws either a distance
 * figure with labels or a percentage with goal and account lines. The constructor fixes colours,
 * text size, border width and mode from R.styleable.RoundProgressBar attributes. Callers store
 * values through the setters, and setpProgress clamps progress to 0..finalValue. invalidateView
 * then replays the arc from zero up to the current progress by reposting drawRunnable on a
 * Handler. All drawing shares one Paint, so each step sets the properties it relies on.
 */
package com.android.mileslife.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.android.mileslife.R;
import com.android.mileslife.xutil.LogPrinter;

public class RoundProgressBar extends View {
    /**
     画笔对象
     */
    private Paint mPaint;


    /**
     * 线宽、半线宽
     */
    private float mBorderWidth;
    /**
     * Subtracted from the half-width so a full-width arc stroke ends exactly at the view edge.
     */
    private float mHalfBorder;

    /**
     *  进度
     */
    private  int disMils;
    /**
     * Shown after the account label in drawTargetMiles, and drawn as given.
     */
    private   String totalMiles;
   /**
    * Denominator of the percentage and upper bound for setpProgress.
    */
   private  int finalValue = 100;
   /**
    * Kept in 0..finalValue by setpProgress, but overwritten step by step while drawRunnable
    * animates.
    */
   private int pProgress;

    /**
     * 类型（描边、填充）
     */
    private Paint.Style style;
    /**
     * True only in STROKE_FILL mode, where both shapes use FILL_AND_STROKE and the arc becomes a
     * slice through the centre.
     */
    private boolean isFill;

    /**
     * Only STROKE_TEXT draws text and only STROKE_FILL fills, so STROKE draws the bare ring.
     */
    private static final int STROKE = 0;
    private static final int STROKE_TEXT = 1;
    private static final int STROKE_FILL = 2;

    private int mBackColor;
    private int mFontColor;
    private int mTextColor;
    private float mTextSize;

    private int mMode;

    /**
     * Canvas measures 0 degrees at three o'clock, so -90 starts the sweep at the top.
     */
    private int startPos = - 90;

    /**
     * Picks drawTargetMiles over drawMiles. setTarget does not redraw, so a change shows on the
     * next draw.
     */
    private boolean isSetTarget;

    private Context context;

    /**
     * The animation stops here, and invalidateView captures it from pProgress.
     */
    private int mEndValue = 1;
    private int mSeq = 0; //真实的显示值：mSeq * mRate
    private int mRate = 2; //速率：每次跳跃的值
    private int mInterval = 62; //绘制间隔时间：mInterval - mSeq / mFactor
    private int mFactor = 1; //控制调整间隔时间的因子
    /**
     * The no-argument constructor binds the handler to the looper of the thread that builds the
     * view.
     */
    private Handler handler = new Handler();
    Runnable drawRunnable = new Runnable() {
        @Override
        public void run() {
            // Also pulls back an overshoot when the target is odd, for example 7, which is passed
            // by 8.
            if (pProgress >= mEndValue) {
                pProgress = mEndValue;
                invalidate();
                handler.removeCallbacks(drawRunnable);
            } else {
                pProgress = mSeq * mRate;
                mSeq++;
                // The delay starts near 62 ms and drops one millisecond every mFactor steps.
                handler.postDelayed(drawRunnable,  mInterval - mSeq / mFactor);
                invalidate();
            }
        }
    };

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        mPaint = new Paint();

        // If an attribute is absent, the defaults are a white background, grey arc and text, and
        // dimension resources for text size and border.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        //获取自定义属性和默认值
        mBackColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundBackColor, Color.WHITE);
        mFontColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.GRAY);
        mTextColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundTextColor,Color.GRAY);
        mTextSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundTextSize, getResources().getDimensionPixelSize(R.dimen.round_progress_text_size));
        // Defaults to STROKE_TEXT (1).
        mMode = mTypedArray.getInteger(R.styleable.RoundProgressBar_roundProgressMode, 1);
        mBorderWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundBorderWidth, getResources().getDimensionPixelSize(R.dimen.round_progress_border_width));
        mHalfBorder = mBorderWidth * 0.5f;
        // Fill is decided once here, and a later change to mMode would not update isFill or style.
        isFill = (mMode == STROKE_FILL);
        style = isFill ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE;

        mTypedArray.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both centre coordinates come from the width. For example, width 200 and border 10 give
        // center 100 and radius 95.
        int center = (int) (getWidth() * 0.5f);
        float centerF = (float)center;
        int radius = (int) (centerF - mHalfBorder);
        mPaint.setColor(mBackColor);
        mPaint.setStyle(style);
        mPaint.setStrokeWidth(mBorderWidth * 0.4f);
        mPaint.setAntiAlias(true);
        // The stroke spans radius + 0.1 to radius + 0.5 borders, so it lies under the outer half
        // of the arc.
        canvas.drawCircle(centerF, centerF, radius + mBorderWidth * 0.3f, mPaint);
        // Whole percent, truncated: progress 50 of 200 gives 25.
        int rate = (int) (pProgress * 100.0f / (float)finalValue );
        if( mMode == STROKE_TEXT) {
            if (isSetTarget) {
                drawTargetMiles(canvas, center);
            } else {
                drawMiles(canvas, center);
            }
        }

        // At zero progress only the background ring remains.
        if (pProgress > 0) {
            mPaint.setStrokeWidth(mBorderWidth);
            mPaint.setColor(mFontColor);
            // The gradient runs diagonally from the top-right corner to the bottom-left, clamped
            // beyond its ends.
            Shader mShader = new LinearGradient(centerF * 2, 0, 0, centerF * 2, new int[]{Color.parseColor("#FF763B")
                    , Color.parseColor("#FFC83B")}, null, Shader.TileMode.CLAMP);

            RectF oval = new RectF(centerF - radius, centerF - radius, centerF + radius, centerF + radius);

            mPaint.setStyle(style);
            mPaint.setShader(mShader);
            // The sweep is rate * 3.6 degrees cut to whole degrees: 25 percent gives 90 and 33
            // gives 118.
            canvas.drawArc(oval, startPos, (int) (rate * 360 / 100.0f), isFill, mPaint);
            // Cleared so the next background circle and text are not painted with the gradient.
            mPaint.setShader(null);
        }
    }

    public void setTarget(boolean isSetTarget) {
        this.isSetTarget = isSetTarget;
    }

    /**
     * Draws disMils in bold at the centre. The near_goal label goes midway between top and centre,
     * and txt_miles midway between centre and bottom, each centred by subtracting half its
     * measured width.
     */
    private void drawMiles(Canvas canvas, int center) {
        //畫里程
        mPaint.setStrokeWidth(0);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        float textWidth = mPaint.measureText(disMils + "") * 0.5f;


        Rect bounds = new Rect();
        // The baseline sits half a digit-0 height below the centre, so the number is vertically
        // centred.
        mPaint.getTextBounds("0", 0, 1, bounds);
        canvas.drawText(disMils + "", center - textWidth, center + bounds.height() * 0.5f, mPaint);

        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);
        mPaint.setTypeface(Typeface.DEFAULT);

        Rect bounds2 = new Rect();
        // Measures only the first two characters, so near_goal must have at least two.
        mPaint.getTextBounds(context.getString(R.string.near_goal), 0, 2, bounds2);
        float nearText =  mPaint.measureText(context.getString(R.string.near_goal)) * 0.5f;
        canvas.drawText(context.getString(R.string.near_goal), center - nearText, (bounds2.height()+ center)* 0.5f, mPaint);
        float mileText =  mPaint.measureText(context.getString(R.string.txt_miles)) * 0.5f;
        canvas.drawText(context.getString(R.string.txt_miles), center - mileText,  (bounds2.height() + center * 3 ) * 0.5f, mPaint);
    }

    /**
     * 设置的是目标里程，绘制的是百分比和目标、账户里程
     * @param canvas
     * @param center
     */

    private void drawTargetMiles(Canvas canvas, int center) {
        // The percent figure is drawn at twice the text size and % at the base size, centred
        // together. For example, widths 40 and 10 start the figure 25 left of centre.
        mPaint.setStrokeWidth(0);
        mPaint.setColor(mTextColor);
        mPaint.setTypeface(Typeface.DEFAULT);
        mPaint.setTextSize(mTextSize * 2);
        float textWidth = mPaint.measureText((int) (pProgress * 100.0f / (float)finalValue) + "");
        mPaint.setTextSize(mTextSize);
        float textWidth1 = mPaint.measureText("%");
        mPaint.setTextSize(mTextSize * 2);
        canvas.drawText((int) (pProgress * 100.0f / (float)finalValue) + "", (float)center - (textWidth1 + textWidth) * 0.5f,  (float)center * 0.9f, mPaint);
        mPaint.setTextSize(mTextSize);
        canvas.drawText("%", (float)center - (textWidth1 + textWidth) * 0.5f + textWidth,  (float)center * 0.9f, mPaint);
        mPaint.setTextSize(mTextSize * 0.5f);
        mPaint.setTypeface(Typeface.DEFAULT);
        String header = context.getString(R.string.near_goal);
        float gm = mPaint.measureText(header) * 0.5f;
        LogPrinter.d("gm = "+ gm);
        // The spaces pad the distance from the label and the unit.
        String miles = " " + disMils + " ";
        mPaint.setTextSize(mTextSize * 0.8f);
        float mm = mPaint.measureText(miles) * 0.5f;

        LogPrinter.d("mm = "+ mm);
        String unit = context.getString(R.string.txt_miles);
        mPaint.setTextSize(mTextSize * 0.5f);
        float m = mPaint.measureText(unit) * 0.5f;
        LogPrinter.d("m = "+ m);
        LogPrinter.d("center = "+ center);
        Rect bounds2 = new Rect();
        mPaint.setTextSize(mTextSize * 0.8f);
        mPaint.setColor(Color.parseColor("#bbbbbe"));
        // Measured at 0.8 size without the trailing space, and its height spaces both lines below
        // 1.2 * center.
        mPaint.getTextBounds(miles, 0, miles.length() - 1, bounds2);
        mPaint.setTextSize(mTextSize * 0.5f);

        // gm, mm and m are half widths, so the header starts at center - (gm+mm+m) and each next
        // piece begins where the last ends, centring the run.
        canvas.drawText(header, (float)center - (mm + gm + m),  bounds2.height() + (float)center * 1.2f, mPaint);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize * 0.8f);
        canvas.drawText(miles, (float)center - (mm + m) + gm,  bounds2.height() + (float)center * 1.2f, mPaint);
        mPaint.setColor(Color.parseColor("#bbbbbe"));
        mPaint.setTextSize(mTextSize * 0.5f);
        canvas.drawText(unit, (float)center - m + gm + mm,  bounds2.height() + (float)center * 1.2f, mPaint);

        //已达到，或未达到

        if (pProgress == finalValue) {
            String header2 = context.getString(R.string.cg_done_goal);
            mPaint.setTextSize(mTextSize * 0.5f);
            float mm2 = mPaint.measureText(header2) * 0.5f;
            canvas.drawText(header2, (float)center - mm2,  bounds2.height() * 2.5f + (float)center * 1.2f, mPaint);
        } else {
            String header2 = context.getString(R.string.account_for);
            mPaint.setTextSize(mTextSize * 0.5f);
            float mm2 = mPaint.measureText(header2) * 0.5f;
            LogPrinter.d("left = "+ mm2);
            String miles2 = " " + totalMiles;
            float mm3 = mPaint.measureText(miles2) * 0.5f;
            LogPrinter.d("md = "+ mm3);
            mPaint.setColor(Color.parseColor("#bbbbbe"));
            // The label starts at center - (mm3 + mm2) and the total follows at center - mm3 +
            // mm2, so the pair is centred.
            canvas.drawText(header2, (float)center - (mm3 + mm2),  bounds2.height() * 2.5f + (float)center * 1.2f, mPaint);
            canvas.drawText(miles2, (float)center - mm3 + mm2,  bounds2.height() * 2.5f + (float)center * 1.2f, mPaint);
        }

    }


    public int getDisMils() {
        return disMils;
    }

    /**
     * postInvalidate lets these setters be called off the UI thread.
     */
    public synchronized void setDisMils(int disMils) {
        this.disMils = disMils;
        postInvalidate();
    }

    public String getTotalMiles() {
        return totalMiles;
    }

    public synchronized void setTotalMiles(String totalMiles) {
        this.totalMiles = totalMiles;
        postInvalidate();
    }

    public int getFinalValue() {
        return finalValue;
    }

    /**
     * Neither redraws nor re-clamps pProgress, so call it before setpProgress.
     */
    public void setFinalValue(final int finalValue) {
        this.finalValue = finalValue;
    }

    public int getpProgress() {
        return pProgress;
    }

    /**
     * With the default bound, -5 becomes 0 and 150 becomes 100.
     */
    public synchronized void setpProgress(final int progress) {
        this.pProgress = Math.max(0, progress);
        this.pProgress = Math.min(finalValue,pProgress);
        postInvalidate();
    }

    /**
     * Call after setpProgress, because the target is taken from pProgress.
     */
    public void invalidateView() {
        // Removing pending callbacks keeps two step chains from running at once.
        handler.removeCallbacks(drawRunnable);
        mSeq = 0;
        mEndValue = pProgress;
        // A target of 0 or 1 ends on the first run, and otherwise the first step replaces this 1
        // with 0.
        pProgress = 1;
        // For a target of 1000: 1000 / 2 / 62 + 1 = 9, so the delay is about 7 ms when progress
        // reaches 1000 at step 500.
        mFactor = mEndValue / mRate / mInterval + 1;
        handler.postDelayed(drawRunnable, 0);
    }

}
