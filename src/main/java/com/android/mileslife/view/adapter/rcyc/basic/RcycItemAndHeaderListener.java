package com.android.mileslife.view.adapter.rcyc.basic;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tap listener for a list with a header pinned over its top edge (drawn by a decoration, so it is
 * no child view). A tap in the top headerHeight pixels of the list goes to onHeaderClick with the
 * first visible adapter position; any other tap on a row goes to onItemClick with that row's
 * adapter position.
 */
public class RcycItemAndHeaderListener implements RecyclerView.OnItemTouchListener {

    private final int mHeaderHeight;
    private final RecyclerView mRecyclerView;
    private final OnIHClickListener mListener;
    private final GestureDetector mGestureDetector;

    public RcycItemAndHeaderListener(int headerHeight, RecyclerView recyclerView, OnIHClickListener listener) {
        mHeaderHeight = headerHeight;
        mRecyclerView = recyclerView;
        mListener = listener;
        mGestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mListener == null) {
                    return false;
                }
                if (e.getY() <= mHeaderHeight) {
                    mListener.onHeaderClick(firstVisiblePosition());
                    return true;
                }
                View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    int position = mRecyclerView.getChildAdapterPosition(child);
                    if (position != RecyclerView.NO_POSITION) {
                        mListener.onItemClick(child, position);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private int firstVisiblePosition() {
        RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        }
        View first = mRecyclerView.getChildCount() > 0 ? mRecyclerView.getChildAt(0) : null;
        return first == null ? RecyclerView.NO_POSITION : mRecyclerView.getChildAdapterPosition(first);
    }

    /**
     * Touches that start inside the header strip are taken from the rows under it, since the
     * header covers them.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
        return e.getActionMasked() == MotionEvent.ACTION_DOWN && e.getY() <= mHeaderHeight;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnIHClickListener {
        void onItemClick(View view, int position);

        void onHeaderClick(int position);
    }
}
