/*
 * Hosts a content frame and up to two menu rows placed outside the row's bounds, and reveals a
 * menu by scrolling the whole view sideways. A positive scrollX shows the right menu and a
 * negative one shows the left. onInterceptTouchEvent and onTouchEvent share the down point, last x
 * and the drag and close flags. Once horizontal motion passes the touch slop, the row takes the
 * gesture, keeps the parent from intercepting and clamps the scroll to the menu width. On release,
 * settle starts a Scroller animation that computeScroll advances frame by frame; menu clicks
 * report to OnSwipeMenuItemClickListener with the parent RecyclerView's adapter position.
 */
package com.lorvador.components.swiper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.android.mileslife.R;

import java.util.List;

/**
 * A list row whose content can be dragged sideways to reveal a menu: dragging left shows the
 * right menu, dragging right shows the left one. On release the menu opens or closes by the fling
 * direction or, without a fling, by whether more than half of it is out. While a menu is open a
 * tap on the content only closes it. The content sits in a frame with id R.id.swipe_content.
 */
public class SwipeMenuLayout extends ViewGroup implements Closeable {

    /**
     * Menu item text size in sp.
     */
    private static final int TEXT_SIZE_SP = 16;
    /**
     * Duration in milliseconds of each open or close animation.
     */
    private static final int SCROLL_DURATION = 250;

    private final FrameLayout mContentFrame;
    private final LinearLayout mLeftMenuView;
    private final LinearLayout mRightMenuView;
    /**
     * Animates scrollX; computeScroll applies its position on each frame.
     */
    private final Scroller mScroller;
    private final int mTouchSlop;
    /**
     * Four times the system minimum, so only fairly fast flings override the halfway rule in
     * settle.
     */
    private final int mMinFlingVelocity;
    /**
     * Obtained on the first touch event of a gesture and recycled on up or cancel.
     */
    private VelocityTracker mVelocityTracker;
    private OnSwipeMenuItemClickListener mItemClickListener;

    /**
     * When false a closed row cannot be opened, but an open menu can still be dragged closed.
     */
    private boolean mSwipeEnable = true;
    private float mDownX;
    private float mDownY;
    /**
     * The x last applied to the scroll; the gap to the next move gives the scroll delta.
     */
    private float mLastX;
    private boolean mDragging;
    /**
     * Set when a gesture starts on the content of an open row; that gesture only closes the menu.
     */
    private boolean mTapCloses;

    /**
     * Menu views are built once here, so later changes to the SwipeMenu objects do not reach this
     * row.
     */
    SwipeMenuLayout(Context context, View contentView, SwipeMenu leftMenu, SwipeMenu rightMenu) {
        super(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        mScroller = new Scroller(context);

        mContentFrame = new FrameLayout(context);
        mContentFrame.setId(R.id.swipe_content);
        ViewGroup.LayoutParams contentLp = contentView.getLayoutParams();
        // The frame takes over the content's width, height and margins; content without layout
        // params gets full width and wrapped height.
        FrameLayout.LayoutParams frameLp = contentLp == null
                ? new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                : new FrameLayout.LayoutParams(contentLp.width, contentLp.height);
        if (contentLp instanceof MarginLayoutParams) {
            MarginLayoutParams margins = (MarginLayoutParams) contentLp;
            frameLp.setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
        }
        mContentFrame.addView(contentView, frameLp);
        addView(mContentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Null for an empty side; the width helpers then give 0, so that side cannot open.
        mLeftMenuView = buildMenuView(context, leftMenu, SwipeMenuRecyclerView.LEFT_DIRECTION);
        mRightMenuView = buildMenuView(context, rightMenu, SwipeMenuRecyclerView.RIGHT_DIRECTION);
    }

    private LinearLayout buildMenuView(Context context, SwipeMenu menu, final int direction) {
        if (menu == null || !menu.hasMenuItems()) {
            return null;
        }
        LinearLayout menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView itemView = new TextView(context);
            itemView.setGravity(Gravity.CENTER);
            itemView.setPadding(padding, 0, padding, 0);
            itemView.setText(item.getText());
            itemView.setTextColor(item.getTextColor());
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
            if (item.getBackground() != null) {
                itemView.setBackground(item.getBackground());
            }
            // A final copy of the loop index, so each click handler reports its own item.
            final int menuPosition = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // The position is read at click time, so it follows rebinding; it is
                        // NO_POSITION when the parent is not a RecyclerView.
                        mItemClickListener.onItemClick(SwipeMenuLayout.this, adapterPosition(), menuPosition, direction);
                    }
                }
            });
            // Default MATCH_PARENT height fills the menu, which onMeasure sizes to exactly the row
            // height.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(item.getWidth(), item.getHeight());
            lp.gravity = Gravity.CENTER_VERTICAL;
            menuView.addView(itemView, lp);
        }
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return menuView;
    }

    private int adapterPosition() {
        ViewParent parent = getParent();
        return parent instanceof RecyclerView ? ((RecyclerView) parent).getChildAdapterPosition(this) : RecyclerView.NO_POSITION;
    }

    void setSwipeMenuItemClickListener(OnSwipeMenuItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * false also closes an open menu at once, so a row that cannot swipe never shows one.
     */
    public void setSwipeEnable(boolean enable) {
        mSwipeEnable = enable;
        if (!enable) {
            closeMenuNow();
        }
    }

    boolean isMenuOpen() {
        // Any nonzero scroll counts as open, including during a drag or an animation.
        return getScrollX() != 0;
    }

    void closeMenuNow() {
        // Stopping the animation first keeps the next computeScroll from moving the row away from
        // 0.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        scrollTo(0, 0);
    }

    @Override
    public void smoothCloseMenu() {
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int x) {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        // Animates from the current scroll to x; from 150 to 0 the delta is -150.
        mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, SCROLL_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // True while the animation runs; invalidate asks for another frame until it ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            invalidate();
        }
    }

    private int rightMenuWidth() {
        return mRightMenuView == null ? 0 : mRightMenuView.getMeasuredWidth();
    }

    private int leftMenuWidth() {
        return mLeftMenuView == null ? 0 : mLeftMenuView.getMeasuredWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row's size comes from the content alone; the menus are then fitted to it.
        measureChild(mContentFrame, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(mContentFrame.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(mContentFrame.getMeasuredHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // An unspecified width lets each menu be as wide as the sum of its items.
        int menuWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (mLeftMenuView != null) {
            mLeftMenuView.measure(menuWidthSpec, menuHeightSpec);
        }
        if (mRightMenuView != null) {
            mRightMenuView.measure(menuWidthSpec, menuHeightSpec);
        }
    }

    /**
     * The content fills the row; the right menu lies just past its right edge and the left menu
     * just before its left edge, and scrolling the row brings one of them in.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        mContentFrame.layout(0, 0, width, height);
        if (mRightMenuView != null) {
            mRightMenuView.layout(width, 0, width + mRightMenuView.getMeasuredWidth(), height);
        }
        if (mLeftMenuView != null) {
            mLeftMenuView.layout(-mLeftMenuView.getMeasuredWidth(), 0, 0, height);
        }
        // If a new layout leaves the scroll beyond a menu's width, for example after the menu got
        // narrower, the row snaps closed.
        if (getScrollX() > rightMenuWidth() || getScrollX() < -leftMenuWidth()) {
            closeMenuNow();
        }
    }

    private boolean isOnContent(float x) {
        // Touch x is in view coordinates without scroll; with width 400 and scrollX 120 the
        // content covers 0 to 280 and the right menu 280 to 400.
        return x >= -getScrollX() && x <= getWidth() - getScrollX();
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // Needs horizontal motion past the slop that is larger than the vertical; with swipe off,
        // only an open menu can be dragged.
        return (mSwipeEnable || isMenuOpen()) && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastX = mDownX;
                mDragging = false;
                // A new touch stops an animation where it is.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                // Intercepting a down on the content of an open row keeps the content's children
                // from receiving that tap.
                mTapCloses = isMenuOpen() && isOnContent(ev.getX());
                return mTapCloses;
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(ev)) {
                    beginDrag(ev);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void beginDrag(MotionEvent ev) {
        mDragging = true;
        mTapCloses = false;
        mLastX = ev.getX();
        ViewParent parent = getParent();
        if (parent != null) {
            // Stops the RecyclerView from taking over the gesture to scroll the list.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastX = mDownX;
                mDragging = false;
                mTapCloses = isMenuOpen() && isOnContent(ev.getX());
                // Only ordinary gestures reach the base view, so press and click on the row still
                // work while it is closed.
                if (!mTapCloses) {
                    super.onTouchEvent(ev);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && startsDrag(ev)) {
                    beginDrag(ev);
                    // The row's own press or click must not complete once the drag has started.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mDragging) {
                    // Moving the finger left raises scrollX; last x 300 and current 260 add 40,
                    // revealing more of the right menu.
                    int target = getScrollX() + (int) (mLastX - ev.getX());
                    // With swipe off, a row open on the right may only move back to 0, and a
                    // closed row stays at 0; the same holds for min on the left.
                    int max = mSwipeEnable || getScrollX() > 0 ? rightMenuWidth() : 0;
                    int min = mSwipeEnable || getScrollX() < 0 ? -leftMenuWidth() : 0;
                    scrollTo(Math.max(min, Math.min(max, target)), 0);
                    mLastX = ev.getX();
                    return true;
                }
                // A closing gesture swallows its moves.
                if (mTapCloses) {
                    return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = true;
                if (mDragging) {
                    // Units of 1000 give velocity in pixels per second.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    settle(mVelocityTracker.getXVelocity());
                } else if (mTapCloses) {
                    smoothCloseMenu();
                } else {
                    handled = super.onTouchEvent(ev);
                }
                // Flags and tracker are reset so the next gesture starts clean.
                mDragging = false;
                mTapCloses = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                return handled;
            default:
                // Other actions, such as extra pointers, are consumed during a drag or a closing
                // tap.
                return mDragging || mTapCloses || super.onTouchEvent(ev);
        }
    }

    /**
     * A fast fling decides by its direction; otherwise the menu opens when more than half of it is
     * showing.
     */
    private void settle(float velocityX) {
        int scrollX = getScrollX();
        if (scrollX > 0) {
            int width = rightMenuWidth();
            // A negative velocity is a leftward fling toward opening; with width 200 and a slow
            // release, scroll 120 opens to 200 and 80 closes.
            boolean open = velocityX < -mMinFlingVelocity || (velocityX <= mMinFlingVelocity && scrollX > width / 2);
            // With swipe off the menu closes whatever the release.
            smoothScrollTo(open && mSwipeEnable ? width : 0);
        } else if (scrollX < 0) {
            int width = leftMenuWidth();
            // Mirror of the right side: a rightward fling or more than half shown opens the left
            // menu.
            boolean open = velocityX > mMinFlingVelocity || (velocityX >= -mMinFlingVelocity && -scrollX > width / 2);
            smoothScrollTo(open && mSwipeEnable ? -width : 0);
        }
    }
}
