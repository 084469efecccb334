/*
 * Builds one card view per adapter item and keeps their holders in mHolders in data order. That
 * order fixes the layout even when the drawing order changes. Card i sits i times 56dp below the
 * top, so the stack is as tall as the overlaps of all cards but the last plus the last card's full
 * height. Drags, flings and layout passes scroll through mScrollDelegate, which clamps scrollY to
 * 0..maxScrollY. expand raises the chosen card before animating, and collapse restores data order
 * once its animation ends. While a card is expanded, touch scrolling is off.
 */
package com.android.mileslife.view.widget.cardstack;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical stack of cards, each card overlapping the one before so that only its top strip
 * shows, scrollable when the stack is taller than the view. Tapping a card expands it: it moves
 * to the top and shows whole, the other cards pile up below it, and its holder hears
 * onItemExpand(true) (the others false). Tapping the expanded card, or any card of the pile,
 * collapses the stack again. Moves are made by the RxAdapterUpDownAnimator set, or by a default
 * one.
 */
public class CardStackView extends ViewGroup {

    /**
     * The visible strip of every card but the last, and also the step between card tops.
     */
    private static final int OVERLAP_DP = 56;

    private final int mOverlap;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final OverScroller mScroller;
    /**
     * Holders in adapter order; each index equals that holder's position.
     */
    private final List<ViewHolder> mHolders = new ArrayList<>();

    private RxAdapterStack<?> mAdapter;
    private RxAdapterUpDownAnimator mAnimator;
    /**
     * -1 while collapsed; otherwise the data position of the expanded card.
     */
    private int mSelectPosition = -1;

    /**
     * Created on the first touch event of a collapsed stack and recycled in endDrag.
     */
    private VelocityTracker mVelocityTracker;
    private float mLastY;
    private float mDownY;
    /**
     * Shared by intercept and touch handling, so a drag that starts while intercepting carries on
     * in onTouchEvent.
     */
    private boolean mBeingDragged;

    /**
     * Vertical scrolling of the stack goes through this delegate.
     */
    private final RxScrollDelegate mScrollDelegate = new RxScrollDelegate() {
        @Override
        public int getViewScrollX() {
            return getScrollX();
        }

        @Override
        public int getViewScrollY() {
            return getScrollY();
        }

        @Override
        public void setViewScrollX(int xValue) {
            scrollViewTo(xValue, getScrollY());
        }

        @Override
        public void setViewScrollY(int yValue) {
            scrollViewTo(getScrollX(), yValue);
        }

        // Clamps y to 0..maxScrollY, while x passes through. For example, a content bottom of 1200
        // in a 1000px view allows 0..200, so a request for 350 scrolls to 200 and one for -10
        // scrolls to 0.
        @Override
        public void scrollViewTo(int xValue, int yValue) {
            scrollTo(xValue, Math.max(0, Math.min(yValue, maxScrollY())));
        }
    };

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardStackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mOverlap = dp(OVERLAP_DP);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mScroller = new OverScroller(context);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setRxAdapterAnimator(RxAdapterUpDownAnimator animator) {
        mAnimator = animator;
    }

    public void setAdapter(RxAdapterStack<?> adapter) {
        if (mAdapter != null) {
            // The old adapter is detached before the new one is attached.
            mAdapter.attach(null);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.attach(this);
        }
        // Rebuilds at once, including for null, which leaves the stack empty.
        onDataChanged();
    }

    /**
     * Rebuilds every card from the adapter; the stack comes back collapsed and scrolled to the
     * top.
     */
    void onDataChanged() {
        // Views are created again on every data change; none are reused.
        removeAllViews();
        mHolders.clear();
        mSelectPosition = -1;
        scrollTo(0, 0);
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            // Cards are created in order, so later ones are added last and drawn over earlier
            // ones.
            final ViewHolder holder = mAdapter.createAndBind(this, i);
            // Set here for each rebuilt card; click handling and expand both read it.
            holder.position = i;
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCardClick(holder);
                }
            });
            // Every new card starts out told that it is collapsed.
            holder.onItemExpand(false);
            mHolders.add(holder);
            addView(holder.itemView);
        }
        requestLayout();
    }

    private RxAdapterUpDownAnimator animator() {
        if (mAnimator == null) {
            // A default animator is made on first use if none was set.
            mAnimator = new RxAdapterUpDownAnimator(this);
        }
        return mAnimator;
    }

    private void onCardClick(ViewHolder holder) {
        // Taps are dropped while a move is running, so expand and collapse never overlap.
        if (animator().isRunning()) {
            return;
        }
        // Which card was tapped matters only while the stack is collapsed.
        if (mSelectPosition == -1) {
            expand(holder.position);
        } else {
            collapse();
        }
    }

    private List<View> cards() {
        List<View> cards = new ArrayList<>(mHolders.size());
        for (ViewHolder holder : mHolders) {
            cards.add(holder.itemView);
        }
        return cards;
    }

    private void expand(final int position) {
        // Stops any fling so the scroll position stays put during the move.
        mScroller.forceFinished(true);
        mSelectPosition = position;
        List<View> cards = cards();
        // The chosen card is drawn above the pile while it is expanded.
        cards.get(position).bringToFront();
        // Holders hear onItemExpand only after the animation ends: the chosen one gets true and
        // the rest false.
        animator().itemExpand(cards, position, new Runnable() {
            @Override
            public void run() {
                for (ViewHolder holder : mHolders) {
                    holder.onItemExpand(holder.position == position);
                }
            }
        });
    }

    private void collapse() {
        // Holders hear false before the animation starts, unlike in expand, where they hear after
        // it ends.
        mSelectPosition = -1;
        for (ViewHolder holder : mHolders) {
            holder.onItemExpand(false);
        }
        animator().itemCollapse(cards(), new Runnable() {
            @Override
            public void run() {
                // Back in data order, so later cards cover earlier ones again.
                for (ViewHolder holder : mHolders) {
                    holder.itemView.bringToFront();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int contentHeight = getPaddingTop() + getPaddingBottom();
        // Each card is measured, but only the last adds its whole height. For example, three 300px
        // cards on a density 2 screen give 112 + 112 + 300 = 524, plus padding.
        for (int i = 0; i < mHolders.size(); i++) {
            View card = mHolders.get(i).itemView;
            measureCard(card, childWidth);
            if (i < mHolders.size() - 1) {
                contentHeight += mOverlap;
            } else {
                contentHeight += card.getMeasuredHeight();
            }
        }
        // resolveSize lets a parent with a fixed or smaller height win; scrolling then covers the
        // rest.
        setMeasuredDimension(width, resolveSize(contentHeight, heightMeasureSpec));
    }

    private void measureCard(View card, int availableWidth) {
        LayoutParams lp = card.getLayoutParams();
        int horizontalMargins = 0;
        if (lp instanceof MarginLayoutParams) {
            horizontalMargins = ((MarginLayoutParams) lp).leftMargin + ((MarginLayoutParams) lp).rightMargin;
        }
        // The width is forced to the padded width less the side margins.
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, availableWidth - horizontalMargins), MeasureSpec.EXACTLY);
        // A fixed positive height is honoured. match_parent and wrap_content are both negative, so
        // they measure without a limit and the card takes its natural height.
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        card.measure(widthSpec, heightSpec);
    }

    /**
     * Card i is laid out i overlaps below the top, whatever the drawing order.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < mHolders.size(); i++) {
            View card = mHolders.get(i).itemView;
            int left = getPaddingLeft();
            LayoutParams lp = card.getLayoutParams();
            if (lp instanceof MarginLayoutParams) {
                left += ((MarginLayoutParams) lp).leftMargin;
            }
            // For example, on a density 2 screen card 2 sits 2 * 112 = 224px below the top
            // padding.
            int top = getPaddingTop() + i * mOverlap;
            card.layout(left, top, left + card.getMeasuredWidth(), top + card.getMeasuredHeight());
        }
        // Reapplies the current scroll through the clamp, so if the content shrank, the stack
        // scrolls back within range.
        mScrollDelegate.setViewScrollY(getScrollY());
    }

    private int maxScrollY() {
        if (mHolders.isEmpty()) {
            return 0;
        }
        View last = mHolders.get(mHolders.size() - 1).itemView;
        // For example, a last card bottom of 1180, padding of 20 and a view height of 1000 give
        // 200.
        int contentBottom = last.getBottom() + getPaddingBottom();
        return Math.max(0, contentBottom - getHeight());
    }

    /**
     * Cards always get MarginLayoutParams, so measuring and layout can read the left and right
     * margins.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /**
     * A vertical drag past the touch slop scrolls the collapsed stack instead of tapping a card.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a card is expanded, touches go straight to the cards, so taps reach their click
        // listeners.
        if (mSelectPosition != -1) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                // A touch during a fling counts as a drag at once, so it stops the fling instead
                // of tapping a card.
                mBeingDragged = !mScroller.isFinished();
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only when there is something to scroll, and either direction
                // counts.
                if (Math.abs(ev.getY() - mDownY) > mTouchSlop && maxScrollY() > 0) {
                    mBeingDragged = true;
                    mLastY = ev.getY();
                    if (getParent() != null) {
                        // Stops a scrolling parent from taking the gesture once the stack has
                        // claimed it.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
            default:
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mSelectPosition != -1) {
            // An expanded stack falls back to plain ViewGroup handling.
            return super.onTouchEvent(ev);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                mScroller.forceFinished(true);
                // Returning true on down keeps the gesture here when no card took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mBeingDragged = true;
                }
                if (mBeingDragged) {
                    // Moving the finger up raises scrollY: from a last Y of 500 to 480, the stack
                    // scrolls by +20.
                    mScrollDelegate.setViewScrollY(getScrollY() + (int) (mLastY - ev.getY()));
                    mLastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mBeingDragged) {
                    // Velocity is in pixels per second, capped at the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        // The velocity is negated because the scroll moves opposite to the finger;
                        // the fling is bounded to 0..maxScrollY.
                        mScroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, maxScrollY());
                        // computeScroll then advances the fling on each frame.
                        postInvalidateOnAnimation();
                    }
                }
                endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    private void endDrag() {
        mBeingDragged = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Fling positions also pass through the clamp.
            mScrollDelegate.scrollViewTo(0, mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    /**
     * Holder of one card view. onItemExpand tells the card whether it is the expanded one.
     */
    public abstract static class ViewHolder {
        public final View itemView;
        /**
         * Data position, written by onDataChanged.
         */
        int position;

        public ViewHolder(View view) {
            itemView = view;
        }

        public Context getContext() {
            return itemView.getContext();
        }

        /**
         * Gets true only for the expanded card, after its expand animation. Gets false on rebuild,
         * on collapse, and after another card expands.
         */
        public abstract void onItemExpand(boolean b);
    }
}
