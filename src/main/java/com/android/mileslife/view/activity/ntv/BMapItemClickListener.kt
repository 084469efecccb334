/*
 * Toggles the shared merchant card when a list row is tapped.
 */
package com.android.mileslife.view.activity.ntv

import android.util.Log
import android.view.View
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder

class BMapItemClickListener(private val adapter: BMapMerchantAdapter) : RcycViewHolder.OnViewClickListener {
    override fun onViewClick(view: View, position: Int) {
        Log.d("sss", "click pos: $position")
        // Position 0 is ignored and every other position is passed on one lower, so a tap on
        // position 3 shows card index 2.
        val pos = position - 1
        if (pos >= 0) {
            if (adapter.cardV.visibility != View.VISIBLE)
                // While the card is visible, any tap dismisses it instead of switching to the
                // tapped merchant.
                adapter.activity.showCard(pos, adapter.cardV)
            else
                adapter.activity.dismissCard(adapter.cardV)
        }
    }
}
