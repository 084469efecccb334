package com.android.mileslife.view.adapter.rcyc.basic;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Item taps and long presses of a RecyclerView, found from the touch point. Positions are the
 * RecyclerView's adapter positions, so with a header/footer wrapper they count the wrapper's
 * headers too.
 */
public class RcycItemClickListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector mGestureDetector;
    private final RecyclerView mRecyclerView;
    private final OnItemClickListener mListener;
    /**
     * true makes a recognised tap end the gesture in the list itself, so the row's own views do
     * not also get the click. false lets the tap through to them as well.
     */
    private final boolean mConsumeTap;
    private boolean mTapped;

    public RcycItemClickListener(boolean consumeTap, RecyclerView recyclerView, OnItemClickListener listener) {
        mConsumeTap = consumeTap;
        mRecyclerView = recyclerView;
        mListener = listener;
        mGestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                int position = child == null ? RecyclerView.NO_POSITION : mRecyclerView.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION && mListener != null) {
                    mTapped = true;
                    mListener.onItemClick(child, position);
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                int position = child == null ? RecyclerView.NO_POSITION : mRecyclerView.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION && mListener != null) {
                    mListener.onItemLongClick(child, position);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        mTapped = false;
        mGestureDetector.onTouchEvent(e);
        return mConsumeTap && mTapped;
    }

    /**
     * Only reached after a consumed tap, with the same up event the detector has already seen.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
