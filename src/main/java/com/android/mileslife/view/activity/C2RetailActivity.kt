/*
 * Shows a retail web page inside the H5 web activity, with a native drop-down filter menu above
 * it. Filter tags for the current city come from a cache or from a network request, are parsed
 * into DropBean tabs and handed to the menu adapter. The page opens a filter tab by navigating to
 * a tapfilter URL, which is intercepted here. When the user picks a filter, onFilterDone builds
 * query parameters into sendUrl from loadUrl, which url() sets. The menu's close listener then
 * passes that URL and the chosen tab labels to the page's appReturn JavaScript function.
 */
package com.android.mileslife.view.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView

import com.android.mileslife.App
import com.android.mileslife.R
import com.android.mileslife.model.entity.DropBean
import com.android.mileslife.model.entity.InnerLevel
import com.android.mileslife.model.entity.TwoLevelTag
import com.android.mileslife.view.activity.ntv.SearchActivity
import com.android.mileslife.view.widget.ddmenu.DropMenuAdapter
import com.android.mileslife.xutil.bindView
import com.android.mileslife.xutil.DeliveryUrl
import com.android.mileslife.xutil.LogPrinter
import com.android.mileslife.xutil.UrlVerifyUtil
import com.android.mileslife.xutil.cache.ACache
import com.android.mileslife.xutil.constant.SieConstant
import com.baiiu.filter.DropDownMenu
import com.baiiu.filter.interfaces.FilterData
import com.baiiu.filter.interfaces.OnFilterDoneListener
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback

import java.util.LinkedList

import okhttp3.Call

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class C2RetailActivity: H5Activity(), OnFilterDoneListener {

    private val dropDownMenu by bindView<DropDownMenu>(R.id.dropDownMenu)
    /**
     * Top-level filter tabs parsed from the tag JSON; jsonTagAnalyze appends to this list, the
     * adapter reads it, and only a non-empty list lets the tab bar appear.
     */
    private val datas = LinkedList<DropBean>()

    /**
     * Page URL taken from the intent extra; it is the URL loaded and the reference URL passed to
     * DeliveryUrl.
     */
    private var receiveUrl: String? = null
    //电商零售的真实Url
    private var sendUrl: String? = null

    /**
     * The received URL after UrlVerifyUtil.addVerify; filter parameters are inserted into this
     * one, not into receiveUrl.
     */
    private var loadUrl: String? = null

    //电商零售的筛选参数
    private var urlParams: StringBuilder = StringBuilder()

    /**
     * Reset to -111 at the start of each onFilterDone, before the filter entries are examined.
     */
    private var selDis: Int = -111

    private var aCache: ACache? = null

    override fun initView(state: Bundle?) {
        super.initView(state)
        setTitleBarBack(BackIcon.DEF_ICON, 0)
        setTitleBarPicOpt(R.drawable.search_org_ico)

        // On close, this collects the current label of each indicator tab, JSON-quotes it and
        // joins the labels with commas. Only 2, 3 or 4 tabs are handled; any other count leaves
        // tags empty.
        dropDownMenu.setOnCloseListener {
            var tags = ""

            val tp = dropDownMenu.indicator
            if (tp.childCount == 3) {
                val s1 = dropDownMenu.indicator.getChildAtCurPos(0).text.toString()
                val s2 = dropDownMenu.indicator.getChildAtCurPos(1).text.toString()
                val s3 = dropDownMenu.indicator.getChildAtCurPos(2).text.toString()
                // For example, labels A, B and C become "A","B","C".
                tags = listOf(s1, s2, s3).joinToString(",") { JSONObject.quote(it) }
            } else if (tp.childCount == 4) {
                val s1 = dropDownMenu.indicator.getChildAtCurPos(0).text.toString()
                val s2 = dropDownMenu.indicator.getChildAtCurPos(1).text.toString()
                val s3 = dropDownMenu.indicator.getChildAtCurPos(2).text.toString()
                val s4 = dropDownMenu.indicator.getChildAtCurPos(3).text.toString()
                tags = listOf(s1, s2, s3, s4).joinToString(",") { JSONObject.quote(it) }
            } else if (tp.childCount == 2) {
                val s1 = dropDownMenu.indicator.getChildAtCurPos(0).text.toString()
                val s2 = dropDownMenu.indicator.getChildAtCurPos(1).text.toString()
                tags = listOf(s1, s2).joinToString(",") { JSONObject.quote(it) }
            }
            // With no tags the array holds one empty string, giving {"url": "...","filterTxt":
            // [""]}. Before any filter is chosen sendUrl is null, and concatenation writes the
            // text null as the url.
            var tabJson: String = "{\"url\": \"" + sendUrl + "\"," +
                    "\"filterTxt\": [" + (if (tags.isEmpty()) "\"\"" else tags) + "]" +
                    "}"

            // The bar is hidden after every close; interceptURL shows it again when the page asks
            // for a tab.
            dropDownMenu.setHideTabBar(true)
            LogPrinter.d("close url = $sendUrl\n tabJson = $tabJson")

            // Passes the JSON object to the page's appReturn function; the callback only logs the
            // value returned.
            webView.evaluateJavascript("javascript:appReturn($tabJson)") {
                LogPrinter.d("tabJson ret = $it")
            }
        }
        // The bar starts hidden until the page requests a filter tab.
        dropDownMenu.setHideTabBar(true)

        // The cache must exist before getCache runs, because the tags are read through it.
        aCache = ACache.init(this)

        getCache()
    }

    override fun getContentViewResId(): Int {
        return R.layout.c2_retail_activity
    }

    override fun url(): String {
        // Besides returning the URL, this fills receiveUrl and loadUrl. A missing extra yields an
        // empty string.
        receiveUrl = intent.getStringExtra("retailPage")
        loadUrl = UrlVerifyUtil.addVerify(receiveUrl)
        return receiveUrl ?: ""
    }

    override fun interceptURL(view: WebView, url: String): Boolean {
        var interceptUrl = false
        LogPrinter.d("购物零售 web = $url")
        // A URL containing android:tapfilter- asks to open a filter tab instead of loading a page.
        if (url.contains("android:tapfilter-")) {
            //筛选标签已加载时才显示标签栏
            if (datas.size > 0) {
                dropDownMenu.setHideTabBar(false)
            }

            // The index is read after the first hyphen in the whole URL: for android:tapfilter-2
            // it is 2. An empty or non-numeric remainder leaves index 0.
            val tabIndex = url.substring(url.indexOf("-") + 1, url.length)
            var index = 0
            try {
                if (!TextUtils.isEmpty(tabIndex)) {
                    index = tabIndex.toInt()
                }
            } catch (e: Exception) { }

            dropDownMenu.showTab(index)
            interceptUrl = true
        } else {
            // Every other URL goes to DeliveryUrl, and its result decides whether the WebView load
            // is taken over.
            interceptUrl = DeliveryUrl.startOptUrl(this, view, null, receiveUrl, url)
        }

        return interceptUrl
    }

    /**
     * Type 0 shows the triangle on the indicator and any other type clears it. The chosen tab then
     * gets its new label.
     */
    override fun onFilterDone(position: Int, type: Int, filterData: FilterData) {
        if (type == 0) {
            dropDownMenu.indicator.setTriangle()
        } else {
            dropDownMenu.indicator.setNull()
        }
        dropDownMenu.setPositionIndicatorText(filterData.tabIndex, filterData.tabTxt)

        LogPrinter.d("FilterData hashMap = " + filterData.maps.toString())
        val iterator = filterData.maps.iterator()
        // Parameters are rebuilt from scratch on each call, so only the current filter map counts.
        urlParams = StringBuilder()
        selDis = -111
        while (iterator.hasNext()) {
            val pairs = iterator.next() as Map.Entry<*, *>
            val value = pairs.value as String
            if (!TextUtils.isEmpty(value)) {
                // For example, distance=1500 sets selDis to 1500 and appends &distance=1500. An
                // unparsable number falls back to 4000.
                if (value.startsWith("distance=")) {
                    selDis = try {
                        Integer.parseInt(value.substring(value.indexOf("=") + 1, value.length))
                    } catch (e: Exception) {
                        4000
                    }
                    urlParams.append("&distance=")
                        .append(selDis)
                } else {
                    // Other entries are appended as they are. If one contains distance anywhere,
                    // the city's latitude and longitude are appended after it.
                    urlParams.append("&")
                        .append(value)

                    if (value.contains("distance")) {
                        val cityLatLng = App.cityLatLong
                        urlParams.append("&lat=" + cityLatLng.latitude)
                            .append("&lng=" + cityLatLng.longitude)

                        selDis = 4000
                    }
                }
            }
        }
        // Drops the leading ampersand, so &a=1&b=2 becomes a=1&b=2.
        if (urlParams.isNotEmpty() && urlParams.indexOf("&") == 0) {
            urlParams.deleteCharAt(0)
        }

        // sendUrl is updated before closing, and the close listener set in initView reads it.
        sendUrl = UrlVerifyUtil.insertParams(loadUrl, urlParams.toString())

        dropDownMenu.setHideTabBar(true)
        dropDownMenu.close()
    }

    override fun viewOnClick(v: View) {
        when (v.id) {
            // The search icon opens SearchActivity on tab 0 with fixed search-port extras.
            R.id.cmm_item_opt_iv -> {
                var intent = Intent(this, SearchActivity::class.java)
                intent.putExtra("tabIndex", 0)
                intent.putExtra("searchPort", "本地")
                intent.putExtra("secPort", "零售")
                startActivity(intent)
            }
        }
    }

    /**
     * A new adapter is built over datas each time tags are parsed.
     */
    private fun initFilterDropDownView() {
        val adapter = DropMenuAdapter(this, datas, this)
        dropDownMenu.setMenuAdapter(adapter)
    }

    /**
     * Tags are cached per city under c2_retail_tag_ plus the city value. A cached string is
     * parsed, and tags are downloaded if parsing yields no tabs. A missing, empty or literal
     * "null" cache also triggers a download. A JSON parse error is only printed, and no download
     * follows.
     */
    private fun getCache() {
        var tagCache: String? = null
        if (aCache != null) {
            tagCache = aCache!!.getAsString("c2_retail_tag_" + App.cityName.cityVal)
        }

        LogPrinter.d("购物 cache tags = $tagCache")
        if (!TextUtils.isEmpty(tagCache) && "null" != tagCache) {
            try {
                jsonTagAnalyze(JSONArray(tagCache))
                if (datas.size == 0) {
                    downTags()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else {
            downTags()
        }
    }

    /**
     * Builds one TwoLevelTag from the object's name and args, plus one InnerLevel per entry in its
     * options array. A missing options array gives an empty list.
     */
    private fun addZuTags(jsonObject: JSONObject): TwoLevelTag {
        val datum = TwoLevelTag(jsonObject.optString("name"), jsonObject.optString("args"))
        val options = jsonObject.optJSONArray("options") ?: JSONArray()
        val inners = LinkedList<InnerLevel>()
        for (k in 0 until options.length()) {
            // InnerLevel takes its values in the order args, name, value, tab.
            inners.add(InnerLevel(options.getJSONObject(k).optString("args"),
                    options.getJSONObject(k).optString("name"),
                    options.getJSONObject(k).optString("value"), options.getJSONObject(k).optString("tab")))
        }
        datum.innerLevels = inners
        return datum
    }

    /**
     * Only objects with an options array become tabs. If any option has its own options, the tab
     * is two-level (isBoth) and holds one TwoLevelTag per option. Otherwise it holds a single
     * TwoLevelTag built from the object itself. Tabs are appended to datas rather than replacing
     * it, and the adapter is rebuilt at the end even if nothing was added.
     */
    private fun jsonTagAnalyze(`object`: JSONArray) {
        for (i in 0 until `object`.length()) {
            val jsonObject = `object`.getJSONObject(i)
            if (jsonObject.has("options")) {
                val arr = jsonObject.getJSONArray("options")
                var hasSecondLevel = false
                for (j in 0 until arr.length()) {
                    if (arr.getJSONObject(j).has("options")) {
                        hasSecondLevel = true
                        break
                    }
                }
                val dropBean = DropBean()
                dropBean.tabName = jsonObject.optString("name")
                dropBean.args = jsonObject.optString("args")
                dropBean.isBoth = hasSecondLevel
                if (!hasSecondLevel) {
                    dropBean.data = addZuTags(jsonObject)
                } else {
                    val zuTags = LinkedList<TwoLevelTag>()
                    for (k in 0 until arr.length()) {
                        val tempObj = arr.getJSONObject(k)
                        val datum = addZuTags(tempObj)
                        zuTags.add(datum)
                    }
                    dropBean.data = zuTags
                }
                datas.add(dropBean)
            }
        }
        initFilterDropDownView()
    }

    private fun downTags() {
        // The tag URL is RETAIL_TAG_URL formatted with the current city value.
        var blkList = String.format(SieConstant.RETAIL_TAG_URL, App.cityName.cityVal)
        OkHttpTool.get().url(UrlVerifyUtil.addVerify(blkList)).build().asyncExecute(object : StringCallback() {
            // Request errors are ignored, so the menu stays as it was.
            override fun onError(call: Call, e: Exception) {}

            override fun onResponse(response: String) {
                LogPrinter.d("购物 tags = $response")
                // The cache is written only after the response parses; a response that fails to
                // parse is not stored.
                try {
                    val `object` = JSONArray(response)
                    jsonTagAnalyze(`object`)
                    //缓存当前城市的筛选标签
                    if (aCache != null) {
                        // Stored under the same per-city key that getCache reads, with a lifetime
                        // argument of 300.
                        aCache!!.put("c2_retail_tag_" + App.cityName.cityVal, response, 300)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }
}
