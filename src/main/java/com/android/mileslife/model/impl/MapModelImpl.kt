/*
 * Fetches nearby food merchants over HTTP and keeps them in a list headed by a single header item.
 * getFoods builds the query, sends it asynchronously, parses the reply with MapBean.parseJSON,
 * refreshes the header's count and appends merchants before calling onSuccess. Network errors
 * report onFailure(true), and any exception after the reply arrives, including one thrown by
 * onSuccess, reports onFailure(false).
 */
package com.android.mileslife.model.impl

import android.util.Log
import com.android.mileslife.App
import com.android.mileslife.model.IMapModel
import com.android.mileslife.model.entity.MapBean
import com.android.mileslife.model.entity.MapParam
import com.android.mileslife.model.entity.Merchant
import com.android.mileslife.xutil.UrlVerifyUtil
import com.android.mileslife.xutil.constant.S
import com.android.mileslife.xutil.constant.SieConstant
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback
import okhttp3.Call
import java.util.LinkedList

class MapModelImpl: IMapModel {
    /**
     * The same instance is handed out by getCollection. After the first success, index 0 is always
     * the header; nothing here clears the list, so repeated successes append merchants again.
     */
    private val lists: LinkedList<Merchant> = LinkedList()
    private val header = Merchant(-1)

    override fun getCollection(): List<Merchant> = lists

    /**
     * Returns the one shared header, with showHeader forced to true on each call.
     */
    override fun getHeaderItem() = header.also { it.showHeader = true }

    override fun getFoods(param: MapParam, callback: IMapModel.ICallback) {
        val url =   SieConstant.SEARCH_URL +
                    "?format=json&category=美食&sort=distance&city=" +
                    App.cityName.cityVal +
                    "&language=" + S.appLang +
                    "&" + param.passedLatLng() +
                    "&distance=" + param.distance +
                    "&page=0&page_size=" + param.page_size
        Log.e("nnn", "url: $url")
        val builder = OkHttpTool.get().url(UrlVerifyUtil.addVerify(url))
        builder.build().asyncExecute(object : StringCallback() {
            override fun onError(call: Call, e: Exception) {
                Log.d("nnn", "err: ${e.message}")
                callback.onFailure(true)
            }
            override fun onResponse(response: String) {
                Log.d("nnn", "rep: " + response)
                try {
                    val bean = MapBean.parseJSON(response, param.isInChina)
                    // A count of 0 clears the label to null; 7 gives "7".
                    header.count = if (bean.cur_count == 0) null else "" + bean.cur_count
                    if (lists.size > 0) {
                        lists[0] = header
                    } else {
                        lists.addFirst(header)
                    }
                    // Merchants are appended only when the total is at most 50; a total of 60
                    // leaves only the header, while onSuccess still gets the full bean.
                    if (bean.total_count <= 50) {
                        lists.addAll(bean.objects)
                    }
                    callback.onSuccess(bean)
                } catch (e: Exception) {
                    e.printStackTrace()
                    callback.onFailure(false)
                }
            }
        })
    }
}
