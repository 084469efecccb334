/*
 * Adapter that shows one album image URL per row and opens the photo preview when a row is tapped.
 * It relies on the hosting BMapActivity for the resize suffix and the full URL list.
 */
package com.android.mileslife.view.activity.ntv

import android.content.Context
import android.widget.ImageView
import com.android.mileslife.R
import com.android.mileslife.view.adapter.rcyc.RcycCmmAdapter
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder
import com.bumptech.glide.Glide

class BMapAlbumAdapter(var activity: BMapActivity, context: Context, data: List<String>, layoutId: Int) : RcycCmmAdapter<String>(context, data, layoutId) {

    override fun createView(mViewHolder: RcycViewHolder) {
        if (mViewHolder.itemView != null)
            // Each holder gets its own listener on the whole row view.
            mViewHolder.setSubViewClickListener(mViewHolder.itemView, BMapAlbumClickListener(this))
    }

    override fun binderDisplay(holder: RcycViewHolder, url: String, position: Int) {
        // The activity's RESIZE suffix is appended to every URL, and the placeholder shows until
        // Glide has loaded the image, which then cross-fades in.
        Glide.with(mContext).load(url + activity.RESIZE).placeholder(R.drawable.map_pay_def_pic).crossFade().into(holder.getView<ImageView>(R.id.pdd_gpic_iv))
    }
}
