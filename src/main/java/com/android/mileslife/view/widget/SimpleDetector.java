package com.android.mileslife.view.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener that tells scroll direction: a drag past the touch slop towards the top calls
 * onScrollUp, towards the bottom onScrollDown, once per direction change. While ignoring is on,
 * drags are not reported. It never consumes the touch, so the view still scrolls.
 */
public abstract class SimpleDetector implements View.OnTouchListener {

    private final int mTouchSlop;
    private float mLastY;
    private boolean mIgnore;
    /**
     * -1 for up, 1 for down, 0 before the first report of a gesture.
     */
    private int mLastDirection;

    public SimpleDetector(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setIgnore(boolean ignore) {
        mIgnore = ignore;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mLastDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                if (Math.abs(dy) < mTouchSlop) {
                    break;
                }
                mLastY = event.getY();
                if (mIgnore) {
                    break;
                }
                int direction = dy < 0 ? -1 : 1;
                if (direction != mLastDirection) {
                    mLastDirection = direction;
                    if (direction < 0) {
                        onScrollUp();
                    } else {
                        onScrollDown();
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    public abstract void onScrollDown();

    public abstract void onScrollUp();
}
