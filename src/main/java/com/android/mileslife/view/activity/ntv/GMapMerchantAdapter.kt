/*
 * Merchant list adapter for the Google map screen. Rows are drawn by two delegates chosen by
 * showHeader, and a tap on any row toggles the shared card view cardV. nf formats the kilometre
 * distances shown by GMapMctDelegate.
 */
package com.android.mileslife.view.activity.ntv

import android.content.Context
import android.view.View
import com.android.mileslife.model.entity.Merchant
import com.android.mileslife.view.adapter.rcyc.RcycCmmAdapter
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder
import java.text.NumberFormat

class GMapMerchantAdapter(var activity: GMapActivity, var nf: NumberFormat, var cardV: View, context: Context, data: List<Merchant>)
    : RcycCmmAdapter<Merchant>(context, data) {

    override fun addViewType() {
        // Header delegate first, then merchant delegate; their showHeader tests never overlap.
        addItemViewDelegate(GMapHeaderDelegate())
        addItemViewDelegate(GMapMctDelegate(this))
    }

    override fun createView(mViewHolder: RcycViewHolder) {
        if (mViewHolder.itemView != null)
            // Every row, header or merchant, gets a click listener on its whole item view.
            mViewHolder.setSubViewClickListener(mViewHolder.itemView, GMapItemClickListener(this))
    }

    /**
     * Intentionally empty: row content is bound by the registered delegates.
     */
    override fun binderDisplay(holder: RcycViewHolder, t: Merchant?, position: Int) {

    }
}
