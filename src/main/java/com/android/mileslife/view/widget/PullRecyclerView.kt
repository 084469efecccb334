/*
 * Lets a RecyclerView be flung between two docked positions. After the first layout, a one-shot
 * listener stores dis, the top position from which an upward fling may dock to the top. A
 * GestureDetector fed from onTouchEvent reads vertical flings and hands the view to
 * PullUtil.dockBottom or PullUtil.dockTop, which animate translationY. The fling checks read the
 * view's layout top, while PullUtil moves translationY.
 */
package com.android.mileslife.view.widget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewTreeObserver
import com.android.mileslife.xutil.PullUtil
import com.dortalin.lorvador.droid.base.core.util.AppConfig

class PullRecyclerView @JvmOverloads constructor(
        context : Context,
        attrs : AttributeSet? = null,
        defStyleAttr : Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var mGestureDetector : GestureDetector? = null
    /**
     * Threshold in pixels, set once in onGlobalLayout; it stays 0 until the first layout pass, so
     * an earlier upward fling passes the top >= dis check whenever top is non-negative.
     */
    private var dis : Int = 0

    override fun onFinishInflate() {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val h = height.toFloat()
                Log.e("tagee", "h: $h")
                // Example: height 1000 and deviceDensity 2 give 1000 + 30 - 164 = 866.
                dis = (h + 30 - 82 * AppConfig.deviceDensity()).toInt()
                // Removing the listener keeps dis tied to the first measured height, so later
                // resizes do not update it.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        mGestureDetector = GestureDetector(
                context,
                object : GestureDetector.SimpleOnGestureListener() {
                    override fun onFling(e1 : MotionEvent?, e2 : MotionEvent, velocityX : Float, velocityY : Float) : Boolean {
                        if (e1 == null || e2 == null) return false
                        // Slow flings, under 100 vertically, are consumed with no docking.
                        if (Math.abs(velocityY) < 100) return true
                        //下滑
                        if ((e2.rawY - e1.rawY) > 240) {
                            // A downward fling of more than 240 raw pixels docks to the bottom
                            // only while top is at most 30 times deviceDensity.
                            if (top <= 30 * AppConfig.deviceDensity()) {
                                PullUtil.dockBottom(this@PullRecyclerView)
                            }
                            return true
                        }
                        //上滑
                        if ((e1.rawY - e2.rawY) > 240) {
                            // An upward fling of more than 240 raw pixels docks to the top only
                            // once top has reached dis.
                            if (top >= dis) {
                                PullUtil.dockTop(this@PullRecyclerView)
                            }
                            return true
                        }
                        return super.onFling(e1, e2, velocityX, velocityY)
                    }
                })
        super.onFinishInflate()
    }

    override fun onTouchEvent(event : MotionEvent) : Boolean {
        Log.e("tagLL", MotionEvent.actionToString(event.action))
        // The detector's return value is ignored, so RecyclerView's own handling still decides
        // consumption and scrolling.
        mGestureDetector?.onTouchEvent(event)

        return super.onTouchEvent(event)
    }

}
