/*
 * Animates views along translationY to dock a panel or swap two views. dockTop and dockBottom move
 * one view between 0 and its height minus 82 times AppConfig.deviceDensity(). hideAnim and
 * showAnim run two 350 ms animators together, sliding the first view by its height minus 52 times
 * that factor and the second view by its full height. Each call starts from its fixed start value,
 * regardless of where the view currently sits.
 */
package com.android.mileslife.xutil

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import com.dortalin.lorvador.droid.base.core.util.AppConfig

class PullUtil {
    companion object {

        /**
         * 目标view滑到顶部
         */
        fun dockTop(listV : View) {
            // Height is read at call time, so the view must already be laid out; for example
            // height 1000 and factor 2 give a start of 1000 * (1 - 164/1000) = 836, animated to 0
            // over 350 ms.
            val llH = listV.height.toFloat()
            val animator1 = ObjectAnimator.ofFloat(listV, "translationY", (llH * (1 - 82 * AppConfig.deviceDensity() / llH)), 0f).apply {
                duration = 350
            }
            animator1.start()
        }

        /**
         * 目标view滑到底部固定高度
         */
        fun dockBottom(listV : View) {
            val llH = listV.height.toFloat()
            // Reverse of dockTop: from 0 down to height minus 82 times the factor, leaving that
            // many pixels of the view inside its original bounds.
            val animator1 = ObjectAnimator.ofFloat(listV, "translationY", 0f, (llH * (1 - 82 * AppConfig.deviceDensity() / llH))).apply {
                duration = 350
            }
            animator1.start()
        }


        /**
         * top view 隐藏
         */
        fun hideAnim(firstView : View, secondView : View) {
            val firstHeight = firstView.height.toFloat()
            val secondHeight = secondView.height.toFloat()
            // The first view returns from its height minus 52 times the factor to 0, while the
            // second view slides down by its full height.
            val a1 = ObjectAnimator.ofFloat(firstView, "translationY", (firstHeight * (1 - 52 * AppConfig.deviceDensity() / firstHeight)), 0f).apply { duration = 350 }
            val a2 = ObjectAnimator.ofFloat(secondView, "translationY", 0f, secondHeight).apply {
                duration = 350
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation : Animator) {
                        super.onAnimationEnd(animation)
                        // Hiding is applied only after the slide ends, so the second view stays
                        // visible while it moves out.
                        secondView.visibility = View.INVISIBLE
                    }
                })
            }
            // playTogether starts both animators at once, and with equal durations they also
            // finish together.
            AnimatorSet().apply {
                playTogether(a1, a2)
                start()
            }
        }

        /**
         * top view 滑出
         */
        fun showAnim(firstView : View, secondView : View) {
            val firstHeight = firstView.height.toFloat()
            val secondHeight = secondView.height.toFloat()
            val a1 = ObjectAnimator.ofFloat(firstView, "translationY", 0f, (firstHeight * (1 - 52 * AppConfig.deviceDensity() / firstHeight))).apply { duration = 350 }
            val a2 = ObjectAnimator.ofFloat(secondView, "translationY", secondHeight, 0f).apply {
                duration = 350
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation : Animator) {
                        super.onAnimationStart(animation)
                        // Visibility is restored when the slide starts, so the second view is seen
                        // entering from its full-height offset.
                        secondView.visibility = View.VISIBLE
                    }
                })
            }
            AnimatorSet().apply {
                playTogether(a1, a2)
                start()
            }

        }


    }

}
