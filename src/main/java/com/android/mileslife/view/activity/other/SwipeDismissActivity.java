/*
 * A base activity that closes itself when the user flings rightward from the left screen edge. It
 * locks portrait orientation and reports page start and end to MobclickAgent. Every touch passes
 * through dispatchTouchEvent to a GestureDetector, whose SwipeDetector decides on the fling. The
 * analytics key defaults to the concrete class's simple name, and subclasses can replace it
 * through settleUmSKey.
 */
package com.android.mileslife.view.activity.other;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.android.mileslife.R;
import com.android.mileslife.xutil.UnifyApp;
import com.lorvador.sie.base.core.util.AppConfig;
import com.lorvador.sie.base.ui.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 简短描述:具有右滑销毁页面的Activity
 */

public abstract class SwipeDismissActivity extends BaseActivity {


    /**
     * Width of the left-edge band, from AppConfig.dip2px(20); a fling counts only if it starts at
     * an x-coordinate below this value.
     */
    private static final float EDGE_SLOP = AppConfig.dip2px(20) * 1.0f;

    /**
     * Largest vertical drift in pixels allowed between the start and end of the fling.
     */
    private static final int SWIPE_MAX_OFF_PATH = 250;

    private static final int SWIPE_MIN_DISTANCE = 120;

    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private GestureDetector gestureDetector;

    /**
     * 默认页面标识
     */
    private String umStatisticsKey = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        umStatisticsKey = getClass().getSimpleName();
        gestureDetector = new GestureDetector(this, new SwipeDetector());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    /**
     * Calling this before onResume makes the page-start and page-end events use the given tag
     * instead of the class name.
     */
    protected void settleUmSKey(String pageTag) {
        this.umStatisticsKey = pageTag;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(umStatisticsKey);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(umStatisticsKey);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(UnifyApp.attachContext(newBase));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            // When the detector reports the event as handled, for example after a qualifying
            // fling, the event is not dispatched on to the views.
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }


    private class SwipeDetector extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean gotIt = false;

            if (e1 != null && e1.getX() < EDGE_SLOP) {

                if (e2 != null && (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)) {
                    return gotIt;
                }

                // Worked example: a fling from x=10 to x=200 with a vertical change of 100 and
                // velocityX of 500 finishes the page when 10 lies below EDGE_SLOP. It passes
                // because 190 > 120, 100 ≤ 250 and 500 > 200; the exit animation is then applied.
                if (e2 != null && (e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    SwipeDismissActivity.this.finish();
                    SwipeDismissActivity.this.overridePendingTransition(0, R.anim.out_from_right);
                    gotIt = true;
                }
            }

            return gotIt;
        }
    }
}
