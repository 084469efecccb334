/*
 * Lays a sheet child of a CoordinatorLayout out at one of three computed tops and moves it between
 * them. onLayoutChild must run first: it computes minOffset, anchorOffset and maxOffset from the
 * parent height, creates the ViewDragHelper and finds the first nested scrolling descendant.
 * Direct touches flow through onInterceptTouchEvent and onTouchEvent into the drag helper and its
 * dragCallback. Scrolls of the inner list arrive through the nested scroll callbacks, which offset
 * the sheet themselves. Both paths pick a target state from direction and position, then animate
 * there with SettleRunnable. Every state change goes through setStateInternal, which reports it to
 * the callback.
 */
package com.android.mileslife.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.ref.WeakReference;

/**
 * Bottom sheet behaviour for a child of a CoordinatorLayout, like the design library's
 * BottomSheetBehavior with one more resting place: besides expanded (sheet top at the parent's
 * height less the sheet's height) and collapsed (only the peek height showing) it rests anchored,
 * with half of the parent covered. Dragging or flinging the sheet, or scrolling a nested
 * scrolling list inside it, moves it between those places; a drag released between two places
 * settles by its direction, or to the nearest place when it stops. The states use the values of
 * BottomSheetBehavior (3 expanded, 4 collapsed, 5 hidden) plus STATE_ANCHOR, 6.
 * <p>
 * The layout attributes are BottomSheetBehavior's: app:behavior_peekHeight (default 82dp),
 * app:behavior_hideable and app:behavior_skipCollapsed.
 */
public class AnchorSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;
    public static final int STATE_ANCHOR = 6;

    /**
     * A release hides the sheet when its projected top lies more than this fraction of the peek
     * height below the collapsed top.
     */
    private static final float HIDE_THRESHOLD = 0.5f;
    /**
     * Multiplies the vertical velocity in px/s to project how far the sheet would travel after
     * release.
     */
    private static final float HIDE_FRICTION = 0.1f;
    /**
     * Fraction of the parent height covered at the anchor. Its top is parentHeight * (1 - 0.5),
     * clamped into the range from minOffset to maxOffset.
     */
    private static final float ANCHOR_RATIO = 0.5f;
    private static final int DEFAULT_PEEK_HEIGHT_DP = 82;

    /**
     * Called as the sheet moves and when it changes state.
     */
    public abstract static class AnchorSheetCallback {
        /**
         * Called only when the state really changes, and only once the sheet has been laid out.
         */
        public abstract void onStateChanged(@NonNull View bottomSheet, int newState);

        /**
         * slideOffset is 0 when collapsed and 1 when expanded; below 0 while moving towards
         * hidden.
         */
        public abstract void onSlide(@NonNull View bottomSheet, float slideOffset);
    }

    /**
     * Set by the attribute constructor; the no-argument constructor leaves it 0 until
     * onLayoutChild fills it in.
     */
    private float maximumVelocity;
    /**
     * Stays -1 when no dimension was given, which makes effectivePeekHeight fall back to 82dp.
     */
    private int peekHeight = -1;
    private boolean hideable;
    private boolean skipCollapsed;
    private int state = STATE_COLLAPSED;

    /**
     * Tops of the child for expanded (minOffset), collapsed (maxOffset) and anchored
     * (anchorOffset), all recomputed on each layout. For example, with a parent of 1000 px, a
     * sheet of 800 px and a peek of 200 px they come out as 200, 800 and 500. A sheet only 400 px
     * tall gives 600, 800 and 600, so the anchor coincides with expanded.
     */
    private int minOffset;
    private int maxOffset;
    private int anchorOffset;
    private int parentHeight;

    private ViewDragHelper viewDragHelper;
    /**
     * Set on a down outside both the sheet and the inner list. While it is set, the gesture is
     * neither intercepted nor consumed.
     */
    private boolean ignoreEvents;
    private int lastNestedScrollDy;
    /**
     * Direction and flag of the last nested pre-scroll, which onStopNestedScroll uses to pick a
     * resting place.
     */
    private boolean nestedScrolled;
    /**
     * True when the current gesture began inside the inner list. tryCaptureView then leaves that
     * gesture to the list.
     */
    private boolean touchingScrollingChild;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * y of the last down, compared with the touch slop to decide whether a move is a drag.
     */
    private int initialY;
    private VelocityTracker velocityTracker;

    private WeakReference<V> viewRef;
    private WeakReference<View> nestedScrollingChildRef;
    private AnchorSheetCallback callback;

    public AnchorSheetBehavior() {
    }

    public AnchorSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, android.support.design.R.styleable.BottomSheetBehavior_Layout);
        TypedValue value = a.peekValue(android.support.design.R.styleable.BottomSheetBehavior_Layout_behavior_peekHeight);
        // The peek height is taken only when the attribute is a dimension; any other value keeps
        // the default.
        if (value != null && value.type == TypedValue.TYPE_DIMENSION) {
            peekHeight = a.getDimensionPixelSize(android.support.design.R.styleable.BottomSheetBehavior_Layout_behavior_peekHeight, -1);
        }
        hideable = a.getBoolean(android.support.design.R.styleable.BottomSheetBehavior_Layout_behavior_hideable, false);
        skipCollapsed = a.getBoolean(android.support.design.R.styleable.BottomSheetBehavior_Layout_behavior_skipCollapsed, false);
        a.recycle();
        maximumVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    /**
     * The behaviour of view, which must be a direct child of a CoordinatorLayout laid out with
     * this behaviour.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> AnchorSheetBehavior<V> from(V view) {
        // Throws rather than returning null when the view is not a CoordinatorLayout child or
        // carries another behaviour.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof AnchorSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with AnchorSheetBehavior");
        }
        return (AnchorSheetBehavior<V>) behavior;
    }

    public void setAnchorSheetCallback(AnchorSheetCallback callback) {
        this.callback = callback;
    }

    public int getState() {
        return state;
    }

    /**
     * Moves the sheet to STATE_EXPANDED, STATE_ANCHOR, STATE_COLLAPSED or, when hideable,
     * STATE_HIDDEN, sliding it when it is laid out. Other values are ignored.
     */
    public void setState(final int state) {
        // Repeating the current state, or asking for an unsupported one, changes nothing.
        // STATE_HIDDEN is accepted only when hideable.
        if (state == this.state) {
            return;
        }
        if (state != STATE_EXPANDED && state != STATE_ANCHOR && state != STATE_COLLAPSED
                && !(hideable && state == STATE_HIDDEN)) {
            return;
        }
        if (viewRef == null) {
            // Not laid out yet: onLayoutChild places the sheet for this state.
            this.state = state;
            return;
        }
        final V child = viewRef.get();
        if (child == null) {
            return;
        }
        ViewParent parent = child.getParent();
        // When the parent has a layout pending, the slide is posted so it runs after that layout,
        // with offsets computed from the new sizes.
        if (parent != null && parent.isLayoutRequested() && ViewCompat.isAttachedToWindow(child)) {
            child.post(new Runnable() {
                @Override
                public void run() {
                    startSettlingAnimation(child, state);
                }
            });
        } else {
            startSettlingAnimation(child, state);
        }
    }

    private int effectivePeekHeight(Context context) {
        if (peekHeight >= 0) {
            return peekHeight;
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_PEEK_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // Copies the parent's fitsSystemWindows to the sheet.
        if (ViewCompat.getFitsSystemWindows(parent) && !ViewCompat.getFitsSystemWindows(child)) {
            child.setFitsSystemWindows(true);
        }
        // The top is saved before the parent lays the child out, because laying out moves it. A
        // sheet that is being dragged or is settling gets this top back below.
        int savedTop = child.getTop();
        parent.onLayoutChild(child, layoutDirection);
        parentHeight = parent.getHeight();
        if (maximumVelocity == 0) {
            maximumVelocity = ViewConfiguration.get(parent.getContext()).getScaledMaximumFlingVelocity();
        }
        minOffset = Math.max(0, parentHeight - child.getHeight());
        maxOffset = Math.max(parentHeight - effectivePeekHeight(parent.getContext()), minOffset);
        // Worked example: parentHeight 1000, minOffset 200 and maxOffset 800 give min(800,
        // max(200, 500)) = 500.
        anchorOffset = Math.min(maxOffset, Math.max(minOffset, (int) (parentHeight * (1 - ANCHOR_RATIO))));
        // Each offset is added to the top the parent layout has just given the child.
        if (state == STATE_EXPANDED) {
            ViewCompat.offsetTopAndBottom(child, minOffset);
        } else if (state == STATE_ANCHOR) {
            ViewCompat.offsetTopAndBottom(child, anchorOffset);
        } else if (hideable && state == STATE_HIDDEN) {
            ViewCompat.offsetTopAndBottom(child, parentHeight);
        } else if (state == STATE_COLLAPSED) {
            ViewCompat.offsetTopAndBottom(child, maxOffset);
        } else if (state == STATE_DRAGGING || state == STATE_SETTLING) {
            ViewCompat.offsetTopAndBottom(child, savedTop - child.getTop());
        }
        if (viewDragHelper == null) {
            // The drag helper is created once and kept across layouts.
            viewDragHelper = ViewDragHelper.create(parent, dragCallback);
        }
        viewRef = new WeakReference<>(child);
        // The nested scrolling child is looked up again on every layout, so a list added later is
        // found at the next layout.
        nestedScrollingChildRef = new WeakReference<>(findScrollingChild(child));
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // A hidden or invisible sheet takes no part in the gesture.
        if (!child.isShown()) {
            ignoreEvents = true;
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            reset();
        }
        // The velocity tracker is recycled by reset on each down and obtained again here, so it
        // holds only the current gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchingScrollingChild = false;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (ignoreEvents) {
                    ignoreEvents = false;
                    return false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                int initialX = (int) event.getX();
                initialY = (int) event.getY();
                View scroll = nestedScrollingChildRef != null ? nestedScrollingChildRef.get() : null;
                // A down on the inner list records its pointer, so later checks know the gesture
                // belongs to the list.
                if (scroll != null && parent.isPointInChildBounds(scroll, initialX, initialY)) {
                    activePointerId = event.getPointerId(event.getActionIndex());
                    touchingScrollingChild = true;
                }
                ignoreEvents = activePointerId == MotionEvent.INVALID_POINTER_ID
                        && !parent.isPointInChildBounds(child, initialX, initialY);
                break;
            default:
                break;
        }
        if (!ignoreEvents && viewDragHelper != null && viewDragHelper.shouldInterceptTouchEvent(event)) {
            return true;
        }
        // A drag that starts outside the nested list but still inside the sheet moves the sheet.
        View scroll = nestedScrollingChildRef != null ? nestedScrollingChildRef.get() : null;
        // This intercepts only moves that started outside the inner list and exceed the touch
        // slop, while the sheet is not already being dragged.
        return action == MotionEvent.ACTION_MOVE && scroll != null && !ignoreEvents && state != STATE_DRAGGING
                && !parent.isPointInChildBounds(scroll, (int) event.getX(), (int) event.getY())
                && viewDragHelper != null
                && Math.abs(initialY - event.getY()) > viewDragHelper.getTouchSlop();
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (!child.isShown()) {
            return false;
        }
        int action = event.getActionMasked();
        // A down while the sheet is already being dragged is consumed, so the drag helper does not
        // restart.
        if (state == STATE_DRAGGING && action == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (viewDragHelper != null) {
            viewDragHelper.processTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_DOWN) {
            reset();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        // Once a move exceeds the touch slop, the sheet is captured directly, even when the helper
        // has not captured it by itself.
        if (action == MotionEvent.ACTION_MOVE && !ignoreEvents && viewDragHelper != null
                && Math.abs(initialY - event.getY()) > viewDragHelper.getTouchSlop()) {
            viewDragHelper.captureChildView(child, event.getPointerId(event.getActionIndex()));
        }
        // Returning true keeps the touch stream coming to this behaviour for the rest of the
        // gesture.
        return !ignoreEvents;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Direction and flag start fresh for every nested scroll. Only vertical scrolls are
        // accepted.
        lastNestedScrollDy = 0;
        nestedScrolled = false;
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target,
                                  int dx, int dy, @NonNull int[] consumed, int type) {
        // Nested flings (non-touch scrolls) never move the sheet; only finger-driven scrolls do.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            return;
        }
        View scrollingChild = nestedScrollingChildRef != null ? nestedScrollingChildRef.get() : null;
        // Scrolls from any view other than the list found at layout are ignored.
        if (target != scrollingChild) {
            return;
        }
        int currentTop = child.getTop();
        int newTop = currentTop - dy;
        // A positive dy means the content moves up. For example, with the top at 300, minOffset
        // 200 and dy 150, only 100 is consumed: the sheet stops expanded at 200 and the list
        // scrolls the remaining 50. With the sheet already at 200, nothing is consumed and all of
        // dy goes to the list.
        if (dy > 0) {
            // Scrolling up: the sheet rises first, then the list scrolls.
            if (newTop < minOffset) {
                consumed[1] = currentTop - minOffset;
                ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                setStateInternal(STATE_EXPANDED);
            } else {
                consumed[1] = dy;
                ViewCompat.offsetTopAndBottom(child, -dy);
                setStateInternal(STATE_DRAGGING);
            }
        } else if (dy < 0) {
            // Scrolling down: the list scrolls to its top first, then the sheet sinks.
            if (!target.canScrollVertically(-1)) {
                // Without hideable, the sheet cannot sink below the collapsed top. For example,
                // with the top at 780, maxOffset 800 and dy -50, only 20 is consumed and the state
                // becomes collapsed.
                if (newTop <= maxOffset || hideable) {
                    consumed[1] = dy;
                    ViewCompat.offsetTopAndBottom(child, -dy);
                    setStateInternal(STATE_DRAGGING);
                } else {
                    consumed[1] = currentTop - maxOffset;
                    ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                    setStateInternal(STATE_COLLAPSED);
                }
            }
        }
        // The slide is reported even when nothing moved this pass, for example while the list
        // scrolls to its top.
        dispatchOnSlide(child.getTop());
        lastNestedScrollDy = dy;
        nestedScrolled = true;
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int type) {
        // A sheet at the expanded top is marked expanded even when the scroll came from another
        // view or never moved the sheet.
        if (child.getTop() == minOffset) {
            setStateInternal(STATE_EXPANDED);
            return;
        }
        if (nestedScrollingChildRef == null || target != nestedScrollingChildRef.get() || !nestedScrolled) {
            return;
        }
        int targetState;
        int currentTop = child.getTop();
        // The rules follow onViewReleased, but use the direction of the last scroll step instead
        // of a fling velocity. The hide check reads the velocity tracker fed by the touch
        // callbacks.
        if (lastNestedScrollDy > 0) {
            targetState = currentTop > anchorOffset ? STATE_ANCHOR : STATE_EXPANDED;
        } else if (hideable && shouldHide(child, getYVelocity())) {
            targetState = STATE_HIDDEN;
        } else if (lastNestedScrollDy == 0) {
            targetState = nearestState(currentTop);
        } else {
            targetState = currentTop < anchorOffset ? STATE_ANCHOR : (skipCollapsed ? STATE_ANCHOR : STATE_COLLAPSED);
        }
        // smoothSlideViewTo returns false when the sheet is already at its target, so the final
        // state is set at once.
        if (viewDragHelper.smoothSlideViewTo(child, child.getLeft(), topForState(targetState))) {
            setStateInternal(STATE_SETTLING);
            ViewCompat.postOnAnimation(child, new SettleRunnable(child, targetState));
        } else {
            setStateInternal(targetState);
        }
        nestedScrolled = false;
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target,
                                    float velocityX, float velocityY) {
        // Flings of the inner list are consumed while the sheet is not expanded, so the list does
        // not fling while the sheet is partly open. When it is expanded, the base Behavior
        // decides.
        return nestedScrollingChildRef != null && target == nestedScrollingChildRef.get()
                && (state != STATE_EXPANDED || super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY));
    }

    /**
     * Ties go to expanded first and then to anchor. skipCollapsed turns a collapsed result into
     * anchor. For example, top 640 with offsets 200, 500 and 800 gives distances 440, 140 and 160,
     * so the result is anchor.
     */
    private int nearestState(int top) {
        int toExpanded = Math.abs(top - minOffset);
        int toAnchor = Math.abs(top - anchorOffset);
        int toCollapsed = Math.abs(top - maxOffset);
        if (toExpanded <= toAnchor && toExpanded <= toCollapsed) {
            return STATE_EXPANDED;
        }
        if (toAnchor <= toCollapsed || skipCollapsed) {
            return STATE_ANCHOR;
        }
        return STATE_COLLAPSED;
    }

    /**
     * Collapsed and any other state map to the collapsed top.
     */
    private int topForState(int state) {
        switch (state) {
            case STATE_EXPANDED:
                return minOffset;
            case STATE_ANCHOR:
                return anchorOffset;
            case STATE_HIDDEN:
                return parentHeight;
            default:
                return maxOffset;
        }
    }

    private void startSettlingAnimation(View child, int state) {
        int top = topForState(state);
        if (viewDragHelper != null && viewDragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
            setStateInternal(STATE_SETTLING);
            ViewCompat.postOnAnimation(child, new SettleRunnable(child, state));
        } else {
            setStateInternal(state);
        }
    }

    /**
     * The callback fires only on a real change and only after the first layout has stored the
     * sheet.
     */
    private void setStateInternal(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        View sheet = viewRef == null ? null : viewRef.get();
        if (sheet != null && callback != null) {
            callback.onStateChanged(sheet, state);
        }
    }

    private void reset() {
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * With skipCollapsed, every candidate counts as hideable. Otherwise, a sheet above the
     * collapsed top never hides. For example, with a peek of 200, top 850 and yvel 1000 px/s, the
     * projected top is 850 + 100 = 950, and |950 - 800| / 200 = 0.75 > 0.5, so it hides.
     */
    private boolean shouldHide(View child, float yvel) {
        if (skipCollapsed) {
            return true;
        }
        if (child.getTop() < maxOffset) {
            return false;
        }
        float newTop = child.getTop() + yvel * HIDE_FRICTION;
        return Math.abs(newTop - maxOffset) / (float) effectivePeekHeight(child.getContext()) > HIDE_THRESHOLD;
    }

    /**
     * Searches depth first, including the sheet itself, and returns the first view with nested
     * scrolling enabled, or null when there is none.
     */
    private View findScrollingChild(View view) {
        if (ViewCompat.isNestedScrollingEnabled(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                View scrollingChild = findScrollingChild(group.getChildAt(i));
                if (scrollingChild != null) {
                    return scrollingChild;
                }
            }
        }
        return null;
    }

    private float getYVelocity() {
        if (velocityTracker == null) {
            return 0;
        }
        // Velocity is in pixels per second (units of 1000 ms), capped at maximumVelocity, for the
        // pointer recorded on the inner list.
        velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
        return velocityTracker.getYVelocity(activePointerId);
    }

    /**
     * The offset is 0 at the collapsed top, 1 at the expanded top and negative below the collapsed
     * top. With offsets 200 and 800 and a parent of 1000, top 500 gives 0.5 and top 900 gives
     * -0.5. Math.max(1, …) keeps the divisor from reaching zero when the tops coincide.
     */
    private void dispatchOnSlide(int top) {
        View bottomSheet = viewRef == null ? null : viewRef.get();
        if (bottomSheet == null || callback == null) {
            return;
        }
        if (top > maxOffset) {
            callback.onSlide(bottomSheet, (float) (maxOffset - top) / Math.max(1, parentHeight - maxOffset));
        } else {
            callback.onSlide(bottomSheet, (float) (maxOffset - top) / Math.max(1, maxOffset - minOffset));
        }
    }

    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // No capture during an ongoing drag or for a gesture that began in the inner list.
            if (state == STATE_DRAGGING || touchingScrollingChild) {
                return false;
            }
            if (state == STATE_EXPANDED && activePointerId == pointerId) {
                View scroll = nestedScrollingChildRef != null ? nestedScrollingChildRef.get() : null;
                if (scroll != null && scroll.canScrollVertically(-1)) {
                    // The list inside can still scroll up, so the touch is the list's.
                    return false;
                }
            }
            return viewRef != null && viewRef.get() == child;
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            dispatchOnSlide(top);
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            // Only the start of a drag is mapped here. Resting states are set by the release logic
            // and SettleRunnable.
            if (dragState == ViewDragHelper.STATE_DRAGGING) {
                setStateInternal(STATE_DRAGGING);
            }
        }

        /**
         * Up flings stop at the anchor when released below it, down flings stop at the anchor
         * when released above it; a release without a fling settles at the nearest place.
         */
        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int targetState;
            int currentTop = releasedChild.getTop();
            // A negative yvel is an upward fling. With the anchor at 500, a release at 600 stops
            // at the anchor and one at 400 goes to expanded. Downward, 400 stops at the anchor and
            // 600 collapses unless skipCollapsed.
            if (yvel < 0) {
                targetState = currentTop > anchorOffset ? STATE_ANCHOR : STATE_EXPANDED;
            } else if (hideable && shouldHide(releasedChild, yvel)
                    && (currentTop > maxOffset || Math.abs(xvel) < Math.abs(yvel))) {
                targetState = STATE_HIDDEN;
            } else if (yvel == 0f || Math.abs(xvel) > Math.abs(yvel)) {
                targetState = nearestState(currentTop);
            } else {
                targetState = currentTop < anchorOffset || skipCollapsed ? STATE_ANCHOR : STATE_COLLAPSED;
            }
            // settleCapturedViewAt returns false when no motion is needed, in which case the
            // target state is set at once.
            if (viewDragHelper.settleCapturedViewAt(releasedChild.getLeft(), topForState(targetState))) {
                setStateInternal(STATE_SETTLING);
                ViewCompat.postOnAnimation(releasedChild, new SettleRunnable(releasedChild, targetState));
            } else {
                setStateInternal(targetState);
            }
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // Keeps the top between the expanded top and the collapsed top. The lower limit
            // becomes the parent height when the sheet can hide.
            return Math.max(minOffset, Math.min(top, hideable ? parentHeight : maxOffset));
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Returning the current left forbids sideways movement.
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            // The drag range reported to ViewDragHelper matches the lower clamp limit.
            return hideable ? parentHeight : maxOffset;
        }
    };

    /**
     * Advances the drag helper's settle by one animation frame at a time. The target state is set
     * only after the helper reports that it has finished.
     */
    private class SettleRunnable implements Runnable {
        private final View view;
        private final int targetState;

        SettleRunnable(View view, int targetState) {
            this.view = view;
            this.targetState = targetState;
        }

        @Override
        public void run() {
            // continueSettling returns true while the view is still moving, so the runnable posts
            // itself for the next frame.
            if (viewDragHelper != null && viewDragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(view, this);
            } else {
                setStateInternal(targetState);
            }
        }
    }
}
