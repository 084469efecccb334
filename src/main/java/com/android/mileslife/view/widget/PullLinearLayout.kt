/*
 * Turns a downward fling on a LinearLayout into a close request. A GestureDetector built once
 * inflation finishes receives every touch event from onTouchEvent. Its onFling checks the fling's
 * speed and vertical travel, and a long enough downward fling on a visible layout calls the
 * IPullDown listener set through setIPullDown. The detector's answer never decides whether a touch
 * is consumed; that stays with LinearLayout's own onTouchEvent.
 */
package com.android.mileslife.view.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

class PullLinearLayout @JvmOverloads constructor(
        context : Context,
        attrs : AttributeSet? = null,
        defStyleAttr : Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Null until onFinishInflate runs; the safe call in onTouchEvent skips the detector until
     * then.
     */
    private var mGestureDetector : GestureDetector? = null

    /**
     * 关闭回调
     */
    interface IPullDown {
        fun closeCard()
    }

    /**
     * Only one listener is held, so a later setIPullDown replaces the earlier one; with none set,
     * a qualifying fling does nothing.
     */
    private var iPullDown : IPullDown? = null


    fun setIPullDown(listener : IPullDown) {
        iPullDown = listener
    }

    override fun onFinishInflate() {
        mGestureDetector = GestureDetector(
                context,
                object : GestureDetector.SimpleOnGestureListener() {
                    override fun onFling(e1 : MotionEvent?, e2 : MotionEvent, velocityX : Float, velocityY : Float) : Boolean {
                        if (e1 == null || e2 == null) return false
                        // Flings slower than 100 on the vertical axis are swallowed with no
                        // action, whatever their distance.
                        if (Math.abs(velocityY) < 100) return true
                        //下滑 关闭卡片
                        if ((e2.rawY - e1.rawY) > 200) {
                            // Raw screen coordinates are compared, so the layout's own position
                            // does not change the distance; for example rawY 500 to 750 gives 250
                            // > 200 and closes the card.
                            if (visibility == View.VISIBLE) {
                                iPullDown ?.closeCard()
                            }
                            return true
                        }
                        // An upward fling of the same length is consumed without any callback, and
                        // shorter flings fall through to the default, which returns false.
                        if ((e1.rawY - e2.rawY) > 200) {
                            return true
                        }
                        return super.onFling(e1, e2, velocityX, velocityY)
                    }
                })
        super.onFinishInflate()
    }

    override fun onTouchEvent(event : MotionEvent) : Boolean {
        Log.e("tagLL", MotionEvent.actionToString(event.action))
        mGestureDetector ?.onTouchEvent(event)
        // Each event reaches the detector before LinearLayout handles it, but later events of a
        // gesture arrive only if this super call claims ACTION_DOWN, as when the layout is
        // clickable.
        return super.onTouchEvent(event)
    }
}
