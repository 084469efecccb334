/*
 * Parses one page of a merchant search response into paging counts and a list of Merchant objects.
 * parseJSON reads the top-level counters, then walks the objects array. It copies each entry's
 * fields into a Merchant, turning the raw distance into a short metre or kilometre label and the
 * currency block into a display unit. Missing keys fall back to the org.json opt defaults instead
 * of failing.
 */
package com.android.mileslife.model.entity

import com.android.mileslife.xutil.constant.S
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.CoordinateConverter
import org.json.JSONException
import org.json.JSONObject
import java.text.NumberFormat
import java.util.LinkedList
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class MapBean {

    /**本次请求到的数量*/
    var cur_count = 0

    /**请求到的第几页*/
    var page_index = 0

    /**总数量*/
    var total_count = 0

    /**每页限制条数*/
    private var page_size = 10

    /**
     * Assigned only by parseJSON; reading it on an instance not built there throws
     * UninitializedPropertyAccessException.
     */
    lateinit var objects: List<Merchant>

    companion object {
        private var X_PI = 52.35987755982988
        private fun leadBD09ll(preLat: Double, preLng: Double): LatLng {
            var z = sqrt(preLng * preLng + preLat * preLat) + 0.00002 * sin(preLat * X_PI)
            var theta = atan2(preLat, preLng) + 0.000003 * cos(preLng * X_PI)
            val bdLng = z * cos(theta) + 0.0065
            val bdLat = z * sin(theta) + 0.006
            return LatLng(bdLat, bdLng)
        }
        // Throws JSONException when the text is not a JSON object; absent or mistyped keys never
        // throw, since every read uses opt and gets 0, NaN, false or an empty string.
        @Throws(JSONException::class)
        fun parseJSON(json: String, inChina: Boolean): MapBean {
            val b = MapBean()
            val list: MutableList<Merchant> = LinkedList()
            val o = JSONObject(json)
            b.cur_count = o.optInt("count")
            b.page_index = o.optInt("page")
            b.total_count = o.optInt("total_count")
            // Overwrites the default of 10, so a response without page_size leaves 0 here.
            b.page_size = o.optInt("page_size")
            // Formats with the default locale, so the decimal separator may be a comma; with one
            // fraction digit at most and no grouping, 1234567 m prints as 1234.6km rather than
            // 1,234.6km.
            val nf: NumberFormat = NumberFormat.getInstance()
            nf.maximumFractionDigits = 1
            //设置生成的字符串是否有分组效果。系统默认他真
            nf.isGroupingUsed = false
            val objects = o.optJSONArray("objects")
            val length = objects?.length() ?: 0
            CoordinateConverter().from(CoordinateConverter.CoordType.COMMON)

            for (i in 0..length) {
                val obj: JSONObject? = objects?.optJSONObject(i)
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // count.
                if (null != obj) {
                    val merchant = Merchant(obj.optInt("pk"))
                    merchant.category = obj.optInt("category")
                    val fields = obj.optJSONObject("fields")
                    if (null != fields) {
                        merchant.lat = fields.optDouble("lat")
                        merchant.lng = fields.optDouble("lng")
                        merchant.front_image = fields.optString("front_image")
                        merchant.name = fields.optString("name")
                        merchant.biz_area = fields.optString("biz_area")
                        merchant.flavor = fields.optString("flavor")
                        merchant.has_multiple = fields.optBoolean("has_multiple")
                        merchant.avg_price = fields.optInt("avg_price")
                        merchant.pay_ratio = fields.optDouble("pay_ratio")
                        merchant.address = fields.optString("addr")
                        merchant.tel = fields.optString("tel")

                        // Without a distance key the merchant's distance stays null rather than
                        // empty.
                        if (fields.has("distance")) {
                            val distance = fields.opt("distance")
                            if (null != distance) {
                                merchant.distance = "" +
                                        if (distance is Int) {
                                            val dd = fields.optInt("distance")
                                            if (dd >= 1000) {
                                                nf.format(dd / 1000.0) + "km"
                                            } else {
                                                nf.format(dd) + "m"
                                            }
                                        } else {
                                            val dd = fields.optDouble("distance")
                                            if (dd > 999.9) {
                                                nf.format(dd / 1000.0) + "km"
                                            } else {
                                                nf.format(dd) + "m"
                                            }
                                        }
                            } else {
                                merchant.distance = ""
                            }
                        }

                        val currencyAttr = fields.optJSONObject("currency_attr")
                        if (null != currencyAttr) {
                            merchant.currency = currencyAttr.optString("name")
                            merchant.symbol = currencyAttr.optString("symbol")
                            merchant.code = currencyAttr.optString("code")
                            // Languages ending in -hans show the currency name as the unit; others
                            // show a space followed by the currency code.
                            merchant.unit = if (S.appLang.endsWith("-hans")) merchant.currency else " " + merchant.code
                        }

                        list.add(merchant)
                    }
                }
            }
            b.objects = list
            return b
        }
    }
}
