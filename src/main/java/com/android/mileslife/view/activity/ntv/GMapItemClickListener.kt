/*
 * Toggles the shared merchant card when a list row is tapped.
 */
package com.android.mileslife.view.activity.ntv

import android.view.View
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder

class GMapItemClickListener(private val adapter: GMapMerchantAdapter) : RcycViewHolder.OnViewClickListener {
    override fun onViewClick(view: View, position: Int) {
        // Position 0 is ignored and every other position is passed on one lower, so position 3
        // shows card index 2.
        val pos = position - 1
        if (pos >= 0) {
            // While the card is visible, any tap dismisses it instead.
            if (adapter.cardV.visibility != View.VISIBLE)
                adapter.activity.showCard(pos, adapter.cardV)
            else
                adapter.activity.dismissCard(adapter.cardV)
        }
    }
}
