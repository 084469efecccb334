package com.android.mileslife.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round thumb that slides between the ends.
 * <p>
 * A tap either toggles the switch or, when an OnSwitchListener is set, only reports the tap with
 * the state at that moment and leaves the change to the listener's owner (through setChecked
 * once its setting is confirmed). OnCheckedChangeListener hears every change of the state, from
 * taps and from setChecked alike. A disabled switch ignores taps and is drawn faded.
 */
public class SwitchView extends View {

    private static final int COLOR_ON = 0xFFFF6827;
    private static final int COLOR_OFF = 0xFFE5E5E5;
    private static final int COLOR_THUMB = 0xFFFFFFFF;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mChecked;
    /**
     * Thumb place from 0 (off end) to 1 (on end).
     */
    private float mProgress;
    private ValueAnimator mAnimator;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    private OnSwitchListener mOnSwitchListener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEnabled()) {
                    return;
                }
                if (mOnSwitchListener != null) {
                    mOnSwitchListener.onSwitch(SwitchView.this, mChecked);
                } else {
                    setChecked(!mChecked);
                }
            }
        });
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * The thumb slides to the new end when the switch is on screen and jumps there otherwise.
     */
    public void setChecked(boolean checked) {
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        animateThumb(checked ? 1f : 0f);
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    private void animateThumb(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (!isAttachedToWindow() || getWidth() == 0) {
            mProgress = target;
            invalidate();
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mProgress, target);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        mOnSwitchListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (51 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (31 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        int alpha = isEnabled() ? 255 : 110;
        float radius = height / 2f;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(blend(COLOR_OFF, COLOR_ON, mProgress));
        mPaint.setAlpha(alpha);
        mRect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        float inset = height * 0.06f;
        float thumbRadius = radius - inset;
        float cx = left + radius + (width - 2 * radius) * mProgress;
        mPaint.setColor(0x22000000);
        mPaint.setAlpha(alpha * 0x22 / 255);
        canvas.drawCircle(cx, top + radius + inset / 2, thumbRadius, mPaint);
        mPaint.setColor(COLOR_THUMB);
        mPaint.setAlpha(alpha);
        canvas.drawCircle(cx, top + radius, thumbRadius, mPaint);
    }

    private static int blend(int from, int to, float ratio) {
        int a = (int) (((from >>> 24) & 0xFF) + (((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * ratio);
        int r = (int) (((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * ratio);
        int g = (int) (((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * ratio);
        int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * ratio);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mProgress = mChecked ? 1f : 0f;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Hears every change of the checked state.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchView view, boolean isChecked);
    }

    /**
     * Hears taps, with the state before the tap; the switch itself does not change.
     */
    public interface OnSwitchListener {
        void onSwitch(SwitchView view, boolean isChecked);
    }
}
