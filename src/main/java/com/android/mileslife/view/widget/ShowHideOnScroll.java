/*
 * Fades a view out when the detector reports an upward scroll and back in on a downward one, each
 * with an 800 ms alpha animation. isTopHide records the state, so repeated scrolls in one
 * direction start no new animation. setIgnore(true) is held from the start of each fade until its
 * end.
 */
package com.android.mileslife.view.widget;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 类说明：滚动时显示、隐藏View
 */

public class ShowHideOnScroll extends SimpleDetector{

    private final View mView;

    /**
     * Becomes true only when a fade-out ends and false when a fade-in starts.
     */
    private boolean isTopHide;

    /**
     * Shared by fade-ins, and makes the view visible at the start so the fade can be seen.
     */
    private Animation.AnimationListener listener =new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            mView.setVisibility(View.VISIBLE);
            isTopHide = false;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            //设置结束后才可以滑动
            setIgnore(false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public ShowHideOnScroll(View view) {
        super(view.getContext());
        mView = view;
    }

    @Override
    public void onScrollDown() {
        if (isTopHide) {
            showTop(mView);
        }
    }

    @Override
    public void onScrollUp() {
        if (!isTopHide) {
            hideTop(mView);
        }
    }

    private void showTop(View mRecyclerTopLayout) {
        //设置正在动作的时候不允许滑动
        setIgnore(true);
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(800);
        mRecyclerTopLayout.startAnimation(animation);
        animation.setAnimationListener(listener);
    }

    private void hideTop(final View mRecyclerTopLayout) {
        setIgnore(true);
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(800);
        mRecyclerTopLayout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE waits for the fade, and isTopHide turns true only now, so a fade-in cannot
                // begin before the fade-out finishes.
                mView.setVisibility(View.GONE);
                setIgnore(false);
                isTopHide = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
