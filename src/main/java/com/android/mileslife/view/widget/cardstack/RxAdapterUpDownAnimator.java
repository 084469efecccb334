package com.android.mileslife.view.widget.cardstack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Expand/collapse moves of a CardStackView: on expanding, the chosen card slides up to the top
 * of the visible area while the other cards slide down into a tight pile below it; collapsing
 * slides every card back to its place in the stack. While a move runs the stack ignores taps.
 */
public class RxAdapterUpDownAnimator {

    private static final long DURATION = 400;
    private static final int PILE_GAP_DP = 16;
    private static final int EXPAND_MARGIN_DP = 12;

    private final CardStackView mStackView;
    private AnimatorSet mRunning;

    public RxAdapterUpDownAnimator(CardStackView stackView) {
        mStackView = stackView;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mStackView.getResources().getDisplayMetrics());
    }

    boolean isRunning() {
        return mRunning != null && mRunning.isRunning();
    }

    /**
     * cards are in data order and laid out at their stack places.
     */
    void itemExpand(List<View> cards, int position, Runnable end) {
        int viewTop = mStackView.getScrollY() + mStackView.getPaddingTop();
        View selected = cards.get(position);
        int pileTop = viewTop + selected.getMeasuredHeight() + dp(EXPAND_MARGIN_DP);
        int pileGap = dp(PILE_GAP_DP);
        float[] targets = new float[cards.size()];
        int index = 0;
        for (int i = 0; i < cards.size(); i++) {
            View card = cards.get(i);
            if (i == position) {
                targets[i] = viewTop - card.getTop();
            } else {
                targets[i] = pileTop + index * pileGap - card.getTop();
                index++;
            }
        }
        animateTo(cards, targets, end);
    }

    void itemCollapse(List<View> cards, Runnable end) {
        animateTo(cards, new float[cards.size()], end);
    }

    /**
     * Moves cards[i] to the vertical translation targets[i], then runs end, unless a newer move
     * cancelled this one.
     */
    private void animateTo(List<View> cards, float[] targets, final Runnable end) {
        if (mRunning != null) {
            mRunning.cancel();
        }
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < cards.size(); i++) {
            View card = cards.get(i);
            animators.add(ObjectAnimator.ofFloat(card, View.TRANSLATION_Y, card.getTranslationY(), targets[i]));
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(DURATION);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mRunning == animation) {
                    mRunning = null;
                }
                if (!cancelled && end != null) {
                    end.run();
                }
            }
        });
        mRunning = set;
        set.start();
    }
}
