package com.android.mileslife

import android.content.pm.PackageManager
import android.text.TextUtils
import com.android.mileslife.model.entity.CityTag
import com.android.mileslife.model.entity.MutableLatLng
import com.android.mileslife.model.entity.PickedCity
import com.android.mileslife.xutil.LogPrinter
import com.android.mileslife.xutil.SharedPref
import com.android.mileslife.xutil.UnifyApp
import com.android.mileslife.xutil.cache.ACache
import com.android.mileslife.xutil.cache.DBManager
import com.android.mileslife.xutil.constant.S
import com.baidu.mapapi.SDKInitializer
import com.dortalin.lorvador.droid.base.BaseApp
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool
import io.sentry.Sentry
import org.json.JSONArray
import org.json.JSONException
import java.util.UUID

/**
 * The application: restores the saved language and city, fills S (language, user agent, version),
 * builds the HTTP client and keeps the app-wide city and location state.
 */
class App : BaseApp() {

    companion object {
        /** The running application (Java: `App.self` or `App.Companion.getSelf()`). */
        lateinit var self: App

        /** The chosen city, restored from SharedPref at start. */
        @JvmField
        var cityName: PickedCity = PickedCity(DEF_CITY, DEF_CITY_EN)

        /** The last location fix (GCJ-02); latitude 0.0 until the first fix. */
        @JvmField
        var cityLatLong: MutableLatLng = MutableLatLng()

        /** The last fix was in mainland China (Baidu country code "0"). */
        @JvmField
        var isChina: Boolean = false

        /** The located city has been compared with the chosen one in this run. */
        @JvmField
        var isCheckedCity: Boolean = false

        /** The China build's default city until the user or the location picks one. */
        private const val DEF_CITY = "上海"
        private const val DEF_CITY_EN = "Shanghai"
    }

    /** English city name (lower case) to city value, built from the city lists on first use. */
    private val matchCities = HashMap<String, String>()

    /** The cached city list has been read into matchCities (it may not be cached yet at first use). */
    private var listMatched = false

    override fun onCreate() {
        self = this
        super.onCreate()
        S.appVersion = versionName()
        S.appLang = UnifyApp.changeAppLanguage(this, null, null)
        S.appUA = (System.getProperty("http.agent") ?: "Android") + " mileslife/" + S.appVersion
        cityName = PickedCity(SharedPref.getString("selected_city", DEF_CITY),
                SharedPref.getString("selected_city_en", DEF_CITY_EN))
        OkHttpTool.create(S.appUA, S.appLang, this)
        // The Baidu map search services (reverse geocoding) need the application context.
        SDKInitializer.initialize(this)
    }

    private fun versionName(): String = try {
        packageManager.getPackageInfo(packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }

    /**
     * The device's token for push binding (USER_PUSH_BIND / USER_OUT_PUSH). The China build has no
     * push service here, so it is a random token made once per install and kept in SharedPref
     * "phoneToken".
     */
    fun getPhoneToken(): String {
        var token = SharedPref.getString("phoneToken", "")
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "")
            SharedPref.store("phoneToken", token)
        }
        return token
    }

    /**
     * Logs an unexpected exception with where it happened and sends it to Sentry (a no-op when no
     * DSN is configured).
     */
    fun reportException(where: Any?, e: Exception) {
        LogPrinter.d("exception in " + (where?.javaClass?.name ?: "?") + ": " + e)
        LogPrinter.ex(e)
        try {
            Sentry.capture(e)
        } catch (t: Throwable) {
            LogPrinter.d("sentry capture failed: $t")
        }
    }

    /** Forgets the English-name matches; the city list is reloaded after a language switch. */
    fun resetMatchCity() {
        matchCities.clear()
        listMatched = false
    }

    /**
     * The city value (the "name" the server uses, e.g. "新加坡") of an English city name from the
     * location, looked up in the cached city list ("devCityList") and then in the asset
     * citylists.json; the name itself when neither knows it.
     */
    fun matchValCity(enCity: String?): String? {
        if (TextUtils.isEmpty(enCity)) return enCity
        if (matchCities.isEmpty()) loadMatches(DBManager.getJson(this, "citylists.json"), "name_cn")
        if (!listMatched) {
            val cached = ACache.init(this).getAsString("devCityList")
            if (!TextUtils.isEmpty(cached)) {
                listMatched = true
                try {
                    for (tag in CityTag.parseJSON(cached, null)) {
                        if (!tag.isTab && !TextUtils.isEmpty(tag.enCity) && !TextUtils.isEmpty(tag.`val`))
                            matchCities[tag.enCity.lowercase()] = tag.`val`
                    }
                } catch (e: JSONException) {
                    LogPrinter.d("city list unreadable: " + e.message)
                }
            }
        }
        return matchCities[enCity!!.trim().lowercase()] ?: enCity
    }

    /** Adds name_en → valKey pairs of a flat JSON array of cities. */
    private fun loadMatches(json: String, valKey: String) {
        if (TextUtils.isEmpty(json)) return
        try {
            val arr = JSONArray(json)
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                val en = o.optString("name_en")
                val v = o.optString(valKey)
                if (en.isNotEmpty() && v.isNotEmpty()) matchCities[en.lowercase()] = v
            }
        } catch (e: JSONException) {
            LogPrinter.d("citylists unreadable: " + e.message)
        }
    }

    /**
     * What the city list (cityJson, as cached under "devCityList") says of a city value:
     * "en_city" (name_en) and "show_city" (display_name); and, when the city's languages do not
     * include the app's, "lang" and "region" of its first language (zh/CN, zh/HK or en/SG) for a
     * language switch. A city not in the list gives its own name for both names.
     */
    fun extraCityInfo(cityJson: String?, city: String): HashMap<String, String> {
        val info = HashMap<String, String>()
        info["en_city"] = city
        info["show_city"] = city
        if (TextUtils.isEmpty(cityJson)) return info
        try {
            val cities = CityTag.parseJSON(cityJson, null).filter { !it.isTab && it.`val` != null }
            val tag = cities.firstOrNull { it.`val` == city } ?: cities.firstOrNull { it.`val`.contains(city) }
                    ?: return info
            if (!TextUtils.isEmpty(tag.enCity)) info["en_city"] = tag.enCity
            if (!TextUtils.isEmpty(tag.showName)) info["show_city"] = tag.showName
            val appLang = if (S.appLang == "zh") "zh-hans" else S.appLang
            if (tag.langs.size > 0 && !tag.langs.contains(appLang)) {
                val cityLang = tag.langs.first
                when {
                    cityLang.endsWith("-hans") -> { info["lang"] = "zh"; info["region"] = "CN" }
                    cityLang.endsWith("-hant") -> { info["lang"] = "zh"; info["region"] = "HK" }
                    else -> { info["lang"] = "en"; info["region"] = "SG" }
                }
            }
        } catch (e: JSONException) {
            LogPrinter.d("city list unreadable: " + e.message)
        }
        return info
    }
}
