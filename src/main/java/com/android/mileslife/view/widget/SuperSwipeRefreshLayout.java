/*
 * One shared value, mCurrentOffset, drives both the layout and the listener. Drags in onTouchEvent
 * and the ValueAnimator in animateOffsetTo change it only through setOffset, which requests a new
 * layout and reports the distance. onInterceptTouchEvent takes over a downward drag past the touch
 * slop only while the content is at its top and no refresh is running; onTouchEvent then turns
 * finger travel into offset. The refresh threshold is the header container's measured height, or
 * 50dp when that is zero. mRefreshing blocks all touch handling until setRefreshing(false) clears
 * it.
 */
package com.android.mileslife.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh layout around one content view (its first child) with a custom header. When
 * the content is scrolled to its top, dragging down moves the content down by half the finger's
 * travel and shows the header above it. Every change of that distance is reported through
 * onPullDistance; onPullEnable reports whether releasing now would refresh, each time that
 * flips. Released past the header's height, the content settles at that height and onRefresh is
 * called; setRefreshing(false) then moves it back up. Released earlier, it just moves back.
 */
public class SuperSwipeRefreshLayout extends ViewGroup {

    /**
     * The offset grows by half the finger travel: a 200px drag past the start point moves the
     * content 100px.
     */
    private static final float DRAG_RATE = 0.5f;
    private static final int DEFAULT_HEADER_HEIGHT_DP = 50;
    /**
     * Length in milliseconds of every offset animation, both settling at the threshold and moving
     * back to 0.
     */
    private static final int ANIM_DURATION = 300;

    /**
     * Added in the constructor, so it comes before children inflated from layout; target() skips
     * it when looking for the content.
     */
    private final FrameLayout mHeadViewContainer;
    private final int mTouchSlop;
    private final int mDefaultHeaderHeight;
    /**
     * Looked up once by target() and then kept.
     */
    private View mTarget;
    private OnPullRefreshListener mListener;

    /**
     * Distance in pixels that the content is pushed down; it is also where the header's bottom
     * edge sits. Drags clamp it at 0, and animations run only to 0 or to the threshold.
     */
    private int mCurrentOffset;
    private boolean mRefreshing;
    /**
     * Last value sent through onPullEnable, so the listener hears only changes.
     */
    private boolean mPullEnable;
    private boolean mIsBeingDragged;
    private float mInitialDownY;
    /**
     * The point where the drag counts as started: the down position plus the touch slop.
     */
    private float mInitialMotionY;
    /**
     * The running offset animation, or null; it is cancelled before any new offset change.
     */
    private ValueAnimator mOffsetAnimator;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDefaultHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_HEADER_HEIGHT_DP,
                getResources().getDisplayMetrics());
        mHeadViewContainer = new FrameLayout(context);
        addView(mHeadViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setWillNotDraw(false);
    }

    public void setHeaderView(View header) {
        mHeadViewContainer.removeAllViews();
        if (header != null) {
            mHeadViewContainer.addView(header, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setHeaderViewBackgroundColor(int color) {
        mHeadViewContainer.setBackgroundColor(color);
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        mListener = listener;
    }

    /**
     * true holds the header open at its height (without calling onRefresh); false moves the
     * content back to the top.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        // Passing true does not call onRefresh. The content animates to the threshold, and touches
        // are ignored until false is passed.
        animateOffsetTo(refreshing ? triggerDistance() : 0, null);
    }

    /**
     * This value is both the point where onPullEnable(true) fires and where a refresh settles.
     * Before the first measure, or with an empty header, the measured height is 0, so the 50dp
     * default applies; on a density 3 screen that is 150px.
     */
    private int triggerDistance() {
        int height = mHeadViewContainer.getMeasuredHeight();
        return height > 0 ? height : mDefaultHeaderHeight;
    }

    private View target() {
        // Finds the first child other than the header container. With no such child this returns
        // null, which turns off all touch handling.
        if (mTarget == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mHeadViewContainer) {
                    mTarget = child;
                    break;
                }
            }
        }
        return mTarget;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken as they are, whatever their mode, so the layout fills what its
        // parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        View target = target();
        // The content gets exactly the padded area; if the padding is larger than the size, it is
        // clamped to 0.
        int contentWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int contentHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        if (target != null) {
            target.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        }
        // The UNSPECIFIED height lets the header report its natural height, which becomes the
        // refresh threshold.
        mHeadViewContainer.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    /**
     * The content is laid out mCurrentOffset below the top and the header container sits right
     * above it, so the header comes into view as the content moves down.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View target = target();
        if (target != null) {
            target.layout(left, top + mCurrentOffset, left + target.getMeasuredWidth(),
                    top + mCurrentOffset + target.getMeasuredHeight());
        }
        // At offset 0 the header lies wholly above the content top; for example, a 150px header
        // spans from top minus 150 to top.
        int headerHeight = mHeadViewContainer.getMeasuredHeight();
        mHeadViewContainer.layout(left, top + mCurrentOffset - headerHeight,
                left + mHeadViewContainer.getMeasuredWidth(), top + mCurrentOffset);
    }

    private boolean canChildScrollUp() {
        View target = target();
        // A negative direction asks whether the content can still scroll toward its top; while it
        // can, pulls are left to the content.
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A running refresh, content that is not at its top, or missing content all leave events
        // to the children.
        if (!isEnabled() || mRefreshing || canChildScrollUp() || target() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsBeingDragged = false;
                mInitialDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialDownY;
                // Only downward travel counts, so an upward drag never starts a pull.
                if (dy > mTouchSlop && !mIsBeingDragged) {
                    // The start point moves by the slop so that the first offset is near 0. For
                    // example, with the down at 100, a slop of 24 and the finger at 130, the
                    // offset is (130 - 124) * 0.5 = 3px.
                    mInitialMotionY = mInitialDownY + mTouchSlop;
                    mIsBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture: the children get ACTION_CANCEL, and later
        // events go to onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // canChildScrollUp is not checked here. This runs after interception, or when no child
        // took the down event.
        if (!isEnabled() || mRefreshing || target() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownY = ev.getY();
                mIsBeingDragged = false;
                // Returning true on down keeps the later events of the gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - mInitialDownY;
                if (!mIsBeingDragged && dy > mTouchSlop) {
                    mInitialMotionY = mInitialDownY + mTouchSlop;
                    mIsBeingDragged = true;
                }
                if (mIsBeingDragged) {
                    // Dragging back above the start point clamps at 0 instead of pushing the
                    // content up.
                    int offset = (int) Math.max(0, (ev.getY() - mInitialMotionY) * DRAG_RATE);
                    // A drag takes over from any running animation, such as one moving the content
                    // back.
                    cancelAnimator();
                    setOffset(offset);
                    // The threshold is checked on every move, so onPullEnable fires once per
                    // crossing. With a 150px threshold, offsets 149 then 150 report true, and
                    // dropping back to 149 reports false.
                    boolean enable = offset >= triggerDistance();
                    if (enable != mPullEnable) {
                        mPullEnable = enable;
                        if (mListener != null) {
                            mListener.onPullEnable(enable);
                        }
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // A cancel never refreshes, however far the pull went; the check uses the last
                    // applied offset.
                    boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP && mCurrentOffset >= triggerDistance();
                    // The listener hears false before the release is handled, whichever way the
                    // release goes.
                    if (mPullEnable) {
                        mPullEnable = false;
                        if (mListener != null) {
                            mListener.onPullEnable(false);
                        }
                    }
                    if (release) {
                        // Set before the animation starts, so touches are ignored while the
                        // content settles.
                        mRefreshing = true;
                        // onRefresh runs once the content reaches the threshold, or at once if it
                        // is already there. If the animation is cancelled, onRefresh is skipped.
                        animateOffsetTo(triggerDistance(), new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null) {
                                    mListener.onRefresh();
                                }
                            }
                        });
                    } else {
                        animateOffsetTo(0, null);
                    }
                }
                return false;
            default:
                // Other actions, such as extra pointers, are consumed without effect.
                return true;
        }
    }

    private void setOffset(int offset) {
        // Equal offsets are skipped, so repeated values cause neither a layout pass nor an
        // onPullDistance call.
        if (offset == mCurrentOffset) {
            return;
        }
        mCurrentOffset = offset;
        // Positions change only in onLayout, so every offset change needs a new layout.
        requestLayout();
        if (mListener != null) {
            mListener.onPullDistance(offset);
        }
    }

    private void cancelAnimator() {
        if (mOffsetAnimator != null) {
            // Cancelling fires onAnimationCancel and then onAnimationEnd; the cancelled flag in
            // animateOffsetTo stops the end action from running.
            mOffsetAnimator.cancel();
            mOffsetAnimator = null;
        }
    }

    /**
     * The animation always starts from the current offset, so a cancelled animation or a drag
     * hands over without a jump. When the offset is already at the target, the end action runs at
     * once, within this call.
     */
    private void animateOffsetTo(int target, final Runnable end) {
        cancelAnimator();
        if (mCurrentOffset == target) {
            if (end != null) {
                end.run();
            }
            return;
        }
        mOffsetAnimator = ValueAnimator.ofInt(mCurrentOffset, target);
        mOffsetAnimator.setDuration(ANIM_DURATION);
        mOffsetAnimator.setInterpolator(new DecelerateInterpolator());
        mOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((int) animation.getAnimatedValue());
            }
        });
        mOffsetAnimator.addListener(new AnimatorListenerAdapter() {
            // Each animation gets its own flag, because cancel() also triggers onAnimationEnd.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && end != null) {
                    end.run();
                }
            }
        });
        mOffsetAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator so that, once the view is detached, its updates no longer change the
        // offset or call the listener.
        cancelAnimator();
        super.onDetachedFromWindow();
    }

    /**
     * onPullDistance gets every new offset in pixels, from drags and from animations. onPullEnable
     * gets true when a drag reaches the threshold, and false when the drag drops back below it or
     * the finger lifts.
     */
    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onPullEnable(boolean enable);
    }
}
