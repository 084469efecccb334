// Stand-in for TransitionPlayer (com.linfaxin.transitionplayer.TransitionPlayer): a scene transition (fade out,
// move, fade in) that does not run by time but is moved by setCurrentFraction, e.g. from a pager's scroll offset.
// Built on the platform's android.transition classes; not the real library.
package com.linfaxin.transitionplayer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.TransitionValues;
import android.transitions.everywhere.TransitionSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TransitionPlayer extends TransitionSet {
    private final List<Animator> animators = new ArrayList<>();
    private float currentFraction;
    private boolean runCaptured;

    public TransitionPlayer() {
        setOrdering(ORDERING_TOGETHER);
        addTransition(new PlayedFade(this, Fade.OUT));
        addTransition(new PlayedChangeBounds(this));
        addTransition(new PlayedFade(this, Fade.IN));
    }

    /**
     * Moves every animation of the last scene change to this point, 0 being the old scene and 1 the
     * new one.
     */
    public void setCurrentFraction(float fraction) {
        currentFraction = Math.max(0f, Math.min(1f, fraction));
        for (Animator animator : animators) {
            seek(animator, currentFraction);
        }
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        // A new scene change starts by capturing values; the animators of the previous one are dropped.
        if (runCaptured) {
            animators.clear();
            runCaptured = false;
        }
        super.captureStartValues(transitionValues);
    }

    void capture(Animator animator) {
        if (animator == null) {
            return;
        }
        runCaptured = true;
        animators.add(animator);
        seek(animator, currentFraction);
    }

    private static void seek(Animator animator, float fraction) {
        if (animator instanceof ValueAnimator) {
            ValueAnimator valueAnimator = (ValueAnimator) animator;
            valueAnimator.setCurrentPlayTime((long) (fraction * valueAnimator.getDuration()));
        } else if (animator instanceof AnimatorSet) {
            for (Animator child : ((AnimatorSet) animator).getChildAnimations()) {
                seek(child, fraction);
            }
        }
    }

    /** A fade whose animator is handed to the player instead of being run. */
    private static final class PlayedFade extends Fade {
        private final TransitionPlayer player;

        PlayedFade(TransitionPlayer player, int mode) {
            super(mode);
            this.player = player;
        }

        @Override
        public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
            player.capture(super.createAnimator(sceneRoot, startValues, endValues));
            return null;
        }
    }

    /** A move whose animator is handed to the player instead of being run. */
    private static final class PlayedChangeBounds extends ChangeBounds {
        private final TransitionPlayer player;

        PlayedChangeBounds(TransitionPlayer player) {
            this.player = player;
        }

        @Override
        public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
            player.capture(super.createAnimator(sceneRoot, startValues, endValues));
            return null;
        }
    }
}
