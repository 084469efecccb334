/*
 * Opens the photo preview for a tapped album image. It passes the activity's whole URL list as
 * "amUrls" and the tapped row as "amIndex".
 */
package com.android.mileslife.view.activity.ntv

import android.content.Intent
import android.view.View
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder
import com.android.mileslife.xutil.DeliveryUrl

class GMapAlbumClickListener(private val adapter: GMapAlbumAdapter) : RcycViewHolder.OnViewClickListener {
    override fun onViewClick(view: View, position: Int) {
        var intent = Intent()
        intent.putStringArrayListExtra("amUrls", adapter.activity.albumUrls)
        intent.putExtra("amIndex", position)
        DeliveryUrl.routePhotoPreview(adapter.activity, intent)
    }
}
