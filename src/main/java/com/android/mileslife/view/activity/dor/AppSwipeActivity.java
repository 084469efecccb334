/*
 * Base activity that locks the screen to portrait, wraps its context through UnifyApp, and reports
 * page start and end to Umeng analytics under a per-screen key. Every touch goes through a
 * GestureDetector before normal dispatch. When SwipeDetector accepts a rightward fling that starts
 * at the left edge, it closes the keyboard and calls swipeBack, which finishes the activity with a
 * slide-to-right animation.
 */
package com.android.mileslife.view.activity.dor;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.android.mileslife.R;
import com.android.mileslife.xutil.UnifyApp;
import com.dortalin.lorvador.droid.base.core.util.AppConfig;
import com.dortalin.lorvador.droid.base.core.util.KeyBoardUtil;
import com.dortalin.lorvador.droid.base.ui.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 支持通过左滑返回的 自定义Activity
 */
public abstract class AppSwipeActivity extends BaseActivity {

  private static final int SWIPE_MIN_DISTANCE = 120;
  private static final int SWIPE_THRESHOLD_VELOCITY = 200;
  private static final int SWIPE_MAX_OFF_PATH = 250;
  /**
   * Width of the left edge zone: 20dp converted to pixels once, when the class loads.
   */
  private static final float EDGE_SLOP = AppConfig.dip2px(20.0f) * 1.0f;
  private GestureDetector gestureDetector;
  private String umStatisticsKey = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    String umSKey = settleUmSKey();
    // A null from settleUmSKey falls back to the class's simple name, so each screen gets a page
    // key.
    umStatisticsKey = umSKey == null ? getClass().getSimpleName() : umSKey;
    gestureDetector = new GestureDetector(this, new SwipeDetector());
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onPageStart(umStatisticsKey);
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(umStatisticsKey);
    MobclickAgent.onPause(this);
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(UnifyApp.attachContext(newBase));
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Events the detector reports as handled are consumed here and never reach child views;
    // gestureDetector stays null until onCreate runs.
    if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
      return true;
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (gestureDetector != null) {
      return gestureDetector.onTouchEvent(event);
    }
    return super.onTouchEvent(event);
  }

  protected void swipeBack() {
    finishSilently();
    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
  }

  /**
   * Subclasses override this to set their analytics page key; null means use the class name.
   */
  protected String settleUmSKey() {
    return null;
  }

  private class SwipeDetector extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      // 只接受边缘侧滑
      if (e1 != null && e1.getX() < EDGE_SLOP) {
        // 按下和抬起都在一个水平线上,那么判定为水平滑动
        if (e2 != null && Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
          return false;
        }
        // Accepts a move of more than 120px to the right at over 200px/s; for example, down at
        // x=10 and up at x=200 with 40px of drift at 800px/s closes the screen, while a leftward
        // fling gives a negative distance and is ignored.
        if (e2 != null && e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
          KeyBoardUtil.closeKeyboard(AppSwipeActivity.this);
          swipeBack();
          return true;
        }
      }
      return false;
    }
  }

}
