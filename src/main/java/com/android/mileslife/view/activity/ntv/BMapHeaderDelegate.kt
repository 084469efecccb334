/*
 * Row type for merchants whose showHeader is true: such rows inflate void_view and bind nothing.
 * BMapMctDelegate takes the opposite test, so each merchant matches exactly one of the two.
 */
package com.android.mileslife.view.activity.ntv

import com.android.mileslife.R
import com.android.mileslife.model.entity.Merchant
import com.android.mileslife.view.adapter.rcyc.basic.ItemViewDelegate
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder

class BMapHeaderDelegate : ItemViewDelegate<Merchant> {
    override fun isForViewType(item: Merchant, position: Int): Boolean {
        return item.showHeader
    }

    override fun delegateDisplay(holder: RcycViewHolder, t: Merchant, position: Int) {
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.void_view
    }
}
