/*
 * Binds a merchant row in the Baidu map list: cover image, name, area and flavor tags, average
 * price, a miles line built from pay_ratio, and the distance from the position held in the
 * activity's param. The distance is computed lazily and stored back on the Merchant, so later
 * binds of the same row reuse the text. Formatting uses the hosting BMapActivity's df, RESIZE and
 * param, and the adapter's nf.
 */
package com.android.mileslife.view.activity.ntv

import android.text.TextUtils
import android.widget.ImageView
import com.android.mileslife.R
import com.android.mileslife.model.entity.Merchant
import com.android.mileslife.view.adapter.rcyc.basic.ItemViewDelegate
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder
import com.android.mileslife.xutil.LogPrinter
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.bumptech.glide.Glide

class BMapMctDelegate(private val adapter: BMapMerchantAdapter) : ItemViewDelegate<Merchant> {
    override fun isForViewType(item: Merchant, position: Int): Boolean {
        return !item.showHeader
    }

    override fun delegateDisplay(holder: RcycViewHolder, t: Merchant, position: Int) {
        Glide.with(adapter.mContext).load("https://img-new.merchantcdn.example/" + t.front_image + adapter.activity.RESIZE).placeholder(R.drawable.map_pay_def_pic).crossFade().into(holder.getView<ImageView>(R.id.map_gud_cover_iv))
        val pay_ratio = t.pay_ratio
        val miles: Int
        val pay: String
        // Ratios above 1, or ratios whose reciprocal truncates to 1, give the df-formatted ratio
        // with a count of 1 mile. For example, 2.0 gives this, and so does 0.8, since 1/0.8=1.25
        // truncates to 1. Smaller ratios give "1" unit with N miles, where N is the truncated
        // reciprocal: 0.25 gives 4 and 0.3 gives 3.
        if (pay_ratio > 1 || (1.0 / pay_ratio).toInt() == 1) {
            miles = 1
            pay = adapter.activity.df.format(pay_ratio.toDouble()).toString() + t.unit + adapter.activity.getString(R.string.send_ch) + miles.toString() + adapter.mContext.getString(R.string.map_pdt_mile)
        } else {
            miles = (1.0 / pay_ratio).toInt()
            pay = "1" + t.unit + adapter.activity.getString(R.string.send_ch) + miles.toString() + adapter.mContext.getString(R.string.map_pdt_miles)
        }
        // Distance is measured only when none is cached on the merchant and both param coordinates
        // are set; DistanceUtil returns meters.
        if (TextUtils.isEmpty(t.distance) && adapter.activity.param.lat != null && adapter.activity.param.lng != null) {
            val p = LatLng(adapter.activity.param.lat!!, adapter.activity.param.lng!!)
            val mc = LatLng(t.lat, t.lng)
            val distance = DistanceUtil.getDistance(p, mc)
            LogPrinter.e("param: " + adapter.activity.param.passedLatLng())
            LogPrinter.e("t: " + t.lat + ", " + t.lng)
            LogPrinter.e("dis: " + distance)
            // Above 999.9 m the value is shown in km through nf, so 1534.2 m becomes
            // nf.format(1.5342)+"km". At or below that it is truncated to whole meters, so 850.7
            // becomes "850m".
            if (distance > 999.9) {
                val dis = distance / 1000
                t.distance = adapter.nf.format(dis) + "km"
            } else {
                t.distance = distance.toInt().toString() + "m"
            }
        } else if (adapter.activity.param.lat == null || adapter.activity.param.lng == null) {
            t.distance = ""
        }
        holder.setText(R.id.map_gud_desc_tv, t.name)
        holder.setText(R.id.map_gud_dis_tv, t.distance)
        holder.setText(R.id.map_gud_tag_tv, t.biz_area + " | " + t.flavor)
        holder.setText(R.id.map_gud_price_tv, adapter.activity.getString(R.string.map_pdt_avg) + " " + t.symbol + t.avg_price)
        holder.setText(R.id.map_gud_miles_tv, pay)
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.map_mct_item
    }
}
