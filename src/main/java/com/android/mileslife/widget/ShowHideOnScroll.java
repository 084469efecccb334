/*
 * Fades a view out on scroll-up and back in on scroll-down with 800 ms alpha animations. isTopHide
 * records whether the view is hidden so each direction animates only once, and setIgnore(true) is
 * called when an animation starts and setIgnore(false) when it ends.
 */
package com.android.mileslife.widget;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class ShowHideOnScroll extends SimpleDetector {

    private final View mView;
    private final int bottom;

    public ShowHideOnScroll(View view) {
        super(view.getContext());
        bottom = view.getBottom();
        this.mView = view;
	}

	public void onScrollUp() {
		if (!isTopHide) {
            hideTop(mView);
        }
	}

	public void onScrollDown() {
		if (isTopHide) {
            showTop(mView);
        }
	}
	
	private boolean isTopHide = false;
    /**
     * Reused by every fade-in: the view is made visible at start, since a GONE view left by
     * hideTop would not draw the fade.
     */
    private Animation.AnimationListener listener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            mView.setVisibility(View.VISIBLE);             
            isTopHide = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            setIgnore(false);
        }
    };
	private void showTop(View mView) {
		setIgnore(true);
        AlphaAnimation showAlphaAnim = new AlphaAnimation(0, 1);
        showAlphaAnim.setDuration(800);
        mView.startAnimation(showAlphaAnim);
        showAlphaAnim.setAnimationListener(listener);
	}

	private void hideTop(View mView) {
		setIgnore(true);
        AlphaAnimation hideAlphaAnim = new AlphaAnimation(1, 0);
        hideAlphaAnim.setDuration(800);
        mView.startAnimation(hideAlphaAnim);
        hideAlphaAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // isTopHide flips only here, so a scroll-down during the fade-out sees the view as
                // shown and starts no fade-in.
                ShowHideOnScroll.this.mView.setVisibility(View.GONE);
                setIgnore(false);
                isTopHide = true;
            }
        });
	}

}
