package com.android.mileslife.view.adapter.rcyc.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws the header of the section that owns the top row, pinned over the list. When the next
 * header reaches it, the pinned header is pushed up.
 */
public class SectionViewDecoration extends RecyclerView.ItemDecoration {

    /**
     * header item 顶部的偏移量
     */
    private final int mHeaderOffset;


    private StickyHeaderInterface mListener;
    /**
     * Measured height of the last drawn pinned header. It is 0 before the first onDrawOver, so
     * until then only touches at y <= 0 are intercepted.
     */
    private int mStickyHeaderHeight;

    /**
     * The touch listener goes on this recyclerView, so the decoration needs to be added to the
     * same view for the intercepted area to match the drawn header.
     */
    public SectionViewDecoration(RecyclerView recyclerView, int headerHeight, @NonNull StickyHeaderInterface listener) {
        mListener = listener;
        mHeaderOffset = headerHeight;
        // 拦截落在吸顶header区域内的触摸事件
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
                // The pinned header is only painted and never attached as a view. Intercepting
                // keeps taps on it from reaching the row beneath, and onTouchEvent does nothing
                // with them.
                boolean eventConsumedByHeaderView = event.getY() <= mStickyHeaderHeight;
                if (eventConsumedByHeaderView) {
                    // If true, no other listener will receive that event
                    // Otherwise the view group will handle the event on its own (scrolling, tapping on cells...)
                    // 如果为true，则不会有其他侦听器收到该事件
                    // 否则，视图组将自行处理事件（滚动、点击单元格…）
                    return true;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
                // Nothing to do
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                // Nothing to do
            }
        });
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // 如果是header，则加上表头的偏移量
        if (mListener.isHeader(position)) {
            // Only header rows get this extra top space; other rows get no offset.
            outRect.top = mHeaderOffset;
        }
    }

    /**
     * Draws the sticky header over the items
     * 在item之上画出吸顶的header
     *
     * @param c      Canvas to draw into　画布画出来
     * @param parent RecyclerView this ItemDecoration is drawing into
     * @param state  The current state of RecyclerView
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // 获取顶部的子视图
        View topChild = parent.getChildAt(0);
        // Child index 0 is taken as the topmost visible row. With no children there is nothing to
        // pin.
        if (topChild == null) {
            return;
        }
        // 获取此view的位置

        int topChildPosition = parent.getChildAdapterPosition(topChild);
        // A child that has left the adapter, for example while its removal animates, has no
        // position, and nothing is drawn this frame.
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }
        // 获取此位置所属的header View
        View currentHeader = getHeaderViewForItem(topChildPosition, parent);
        // 测量并布局header
        fixLayoutSize(parent, currentHeader);
        // 得到currentHeader的bottom
        int contactPoint = currentHeader.getBottom();
        // 获取与header底部接触的child
        View childInContact = getChildInContact(parent, contactPoint);
        // When contactPoint falls in a gap between children, such as a header's top offset, no
        // header is drawn this frame.
        if (childInContact == null) {
            return;
        }
        // 如果接触的child是下一个header，则把当前header往上推
        if (mListener.isHeader(parent.getChildAdapterPosition(childInContact))) {
            // For example, a header 48 px high with the next header's top at 30 is drawn at y =
            // -18, so its bottom meets the next header.
            moveHeader(c, currentHeader, childInContact);
            return;
        }
        // 否则在顶部画出当前header
        drawHeader(c, currentHeader);
    }


    //根据item位置得到其所属header的视图
    private View getHeaderViewForItem(int itemPosition, RecyclerView parent) {
        // 根据当前位置获取其所在表头的位置
        int headerPosition = mListener.getHeaderPositionForItem(itemPosition);
        // 获取指定位置获取Header的布局
        int layoutResId = mListener.getHeaderLayout(headerPosition);
        // A new header is inflated and bound on every frame drawn, so bindHeaderData runs that
        // often. Passing parent gives it layout params, which fixLayoutSize reads.
        View header = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        //为此视图绑定数据
        mListener.bindHeaderData(header, headerPosition);
        return header;
    }

    //画出header到视图
    private void drawHeader(Canvas c, View header) {
        c.save();
        // The header is drawn at the canvas origin, the top-left of the RecyclerView, ignoring its
        // padding.
        c.translate(0, 0);
        header.draw(c);
        c.restore();
    }

    private void moveHeader(Canvas c, View currentHeader, View nextHeader) {
        c.save();
        c.translate(0, nextHeader.getTop() - currentHeader.getHeight());
        currentHeader.draw(c);
        c.restore();
    }

    /**
     * Returns the first child whose span covers contactPoint, with top <= contactPoint < bottom,
     * or null if none does.
     */
    private View getChildInContact(RecyclerView parent, int contactPoint) {
        View childInContact = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getBottom() > contactPoint) {
                if (child.getTop() <= contactPoint) {
                    // 这个子节点在接触点，所以我们抓住它
                    childInContact = child;
                    break;
                }
            }
        }
        return childInContact;
    }


    //测量并布局header，同时记录吸顶header的高度
    private void fixLayoutSize(ViewGroup parent, View view) {

        // Width is forced to the parent width and height is left open, so the header takes its own
        // height. Parent padding is subtracted by getChildMeasureSpec.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(),
                view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);

        // Because the header is laid out at 0, its bottom equals its height. That height is stored
        // for the touch interception.
        view.layout(0, 0, view.getMeasuredWidth(), mStickyHeaderHeight = view.getMeasuredHeight());
    }

    public interface StickyHeaderInterface {

        /**
         * This method gets called by {@link SectionViewDecoration} to fetch the position of the header item in the adapter
         * that is used for (represents) item at specified position.
         * 查找当前item是属于哪个标题的position
         *
         * @param itemPosition int. Adapter's position of the item for which to do the search of the position of the header item.
         * @return int. Position of the header item in the adapter.
         */
        int getHeaderPositionForItem(int itemPosition);

        /**
         * This method gets called by {@link SectionViewDecoration} to get layout resource id for the header item at specified adapter's position.
         *
         * @param headerPosition int. Position of the header item in the adapter.
         * @return int. Layout resource id.
         */
        int getHeaderLayout(int headerPosition);

        /**
         * This method gets called by {@link SectionViewDecoration} to setup the header View.
         *
         * @param header         View. Header to set the data on.
         * @param headerPosition int. Position of the header item in the adapter.
         */
        void bindHeaderData(View header, int headerPosition);

        /**
         * This method gets called by {@link SectionViewDecoration} to verify whether the item represents a header.
         *
         * @param itemPosition int
         * @return true, if item at the specified adapter's position represents a header.
         */
        boolean isHeader(int itemPosition);
    }
}
