/*
 * Shows nearby merchants on a map, with a draggable bottom-sheet list and a detail card for one
 * merchant at a time. onCreate wires the presenter, list, card, sensors and map listeners. The
 * first non-null location fix (or a null fix, which falls back to appLatLng) fills the shared
 * `param`, and the first real fix starts the presenter. Results arrive in showLocalFood, where
 * showMarkers draws labelled marker bitmaps on an IO thread and adds them on the main thread.
 * Several structures must stay aligned: `lists` holds the header at index 0 and merchant i at i+1,
 * which matches markerList[i], optionList[i] and each marker's Int "mk_tag". A fixed anchor marker
 * marks the search center, and tapping infoV re-runs the search around it with a radius measured
 * from the screen.
 */
package com.android.mileslife.view.activity.ntv

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextPaint
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import cn.udesk.PermissionUtil

import com.android.mileslife.App
import com.android.mileslife.R
import com.android.mileslife.contract.IMapContract
import com.android.mileslife.model.entity.MapBean
import com.android.mileslife.model.entity.MapParam
import com.android.mileslife.model.entity.Merchant
import com.android.mileslife.model.impl.MapModelImpl
import com.android.mileslife.presenter.impl.MapPresenter
import com.android.mileslife.view.activity.MilesPackageDetailActivity
import com.android.mileslife.view.activity.MilesPayDetailActivity
import com.android.mileslife.view.activity.SceneHelper
import com.android.mileslife.view.activity.UserCommitOrderActivity
import com.android.mileslife.view.activity.dor.AppActivity
import com.android.mileslife.view.adapter.rcyc.basic.RcycItemAndHeaderListener
import com.android.mileslife.view.adapter.rcyc.decoration.map.MapStickyHeaderDecoration
import com.android.mileslife.view.widget.AnchorSheetBehavior
import com.android.mileslife.xutil.Check
import com.android.mileslife.xutil.CoordinateTransformUtil
import com.android.mileslife.xutil.DeliveryUrl
import com.android.mileslife.xutil.LogPrinter
import com.android.mileslife.xutil.MapHelper
import com.android.mileslife.xutil.PullUtil
import com.android.mileslife.xutil.SharedPref
import com.android.mileslife.xutil.bindView
import com.android.mileslife.xutil.constant.S
import com.android.mileslife.xutil.constant.SieConstant
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.baidu.mapapi.utils.DistanceUtil
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback
import com.dortalin.lorvador.droid.base.core.util.AppConfig
import com.dortalin.lorvador.droid.base.core.util.TransitionUtil
import com.tbruyelle.rxpermissions.Permission
import com.umeng.analytics.MobclickAgent

import java.text.NumberFormat
import java.util.LinkedList

import okhttp3.Call

import org.json.JSONObject

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class BMapActivity : AppActivity(), BaiduMap.OnMapLoadedCallback, IMapContract.View {

    private val infoV by bindView<TextView>(R.id.map_info_wid_tv)
    private val mapView by bindView<MapView>(R.id.b_map)
    private val titleTv by bindView<TextView>(R.id.cmm_item_title_tv)
    private val cardV by bindView<View>(R.id.mct_card_detail)
    private val locV by bindView<View>(R.id.map_loc_iv)
    private val mctRV by bindView<RecyclerView>(R.id.map_list_rv)
    private val picsRV by bindView<RecyclerView>(R.id.hori_pics_rcyc)
    /**
     * Fields of the merchant detail card (cardV); showCard refills them for each merchant and
     * getCardBonus toggles vsV afterwards.
     */
    private val name1V by bindView<TextView>(R.id.mct_name_p1_tv)
    private val msV by bindView<TextView>(R.id.multiple_sign)
    private val vsV by bindView<TextView>(R.id.voucher_sign)
    private val fgpV by bindView<TextView>(R.id.mct_few_gp_tv)
    private val milesV by bindView<TextView>(R.id.mct_send_miles_tv)
    private val addrV by bindView<TextView>(R.id.mct_addr_tv)
    private val telV by bindView<TextView>(R.id.mct_tel_tv)
    private val moreV by bindView<TextView>(R.id.mct_view_more_tv)
    private val buyV by bindView<TextView>(R.id.mct_buy_tv)
    private val guideV by bindView<LinearLayout>(R.id.mct_guide_ll)

    val RESIZE = "?x-oss-process=image/resize,m_lfit,w_280,h_200,limit_1/auto-orient,0/quality,q_90"
    /**
     * Fallback point: the initial camera target in onCreate, and the value appLatLng returns when
     * the app's city latitude reads as zero.
     */
    private val SH_China = LatLng(31.231775, 121.473383)

    /**center anchor marker*/
    private var ancMarker: Marker? = null

    /**
     * Set by the first non-null location fix, so param setup, the 2000 m radius and
     * mPresenter.start() happen once; null fixes before that fall back to appLatLng without
     * setting it.
     */
    private var isStarted: Boolean = false
    /**
     * Guards onMapLoaded so the padding and the anchor marker are applied only on the first load
     * callback.
     */
    private var isReady: Boolean = false
    /**
     * Once set by the country check in MyLocationListener, it is never cleared here.
     */
    private var inChina: Boolean = false
    /**
     * Set when a gesture starts moving the map; showAnchor consumes it to reverse-geocode the new
     * center.
     */
    private var isManual: Boolean = false
    /**back current my location dot for location button*/
    private var backLocDot: Boolean = false
    /**has corrected my location to center dot*/
    private var isCorrected: Boolean = false

    /**
     * True from start() until the first setZoom call that gets past checkReady; showLocalFood,
     * showNetError and setZoom treat that first result differently.
     */
    private var isFirReq: Boolean = false

    private lateinit var inflateHeader: View
    /**
     * Aliases the presenter's items collection with the presenter header inserted at index 0, so
     * the merchant for marker index i sits at i + 1.
     */
    private lateinit var lists: LinkedList<Merchant>

    private lateinit var mMap: BaiduMap
    private lateinit var curIc: Bitmap
    private lateinit var foodIc: Bitmap
    /**
     * Original icon of the marker currently enlarged by showCard; showCard and dismissCard put it
     * back on markerList[curPos].
     */
    private var pastBmp: BitmapDescriptor? = null
    private lateinit var biggerBmp: BitmapDescriptor

    private lateinit var mSensorManager: SensorManager
    private var mLocClient: LocationClient? = null
    private lateinit var behavior: AnchorSheetBehavior<View>
    /**
     * User position as delivered by the location client (gcj02, set in openLoc) or the appLatLng
     * fallback; null until the first callback, and correctMyLocation and setZoom depend on it.
     */
    private var myLocationDot: LatLng? = null

    /**
     * Compass heading in whole degrees, kept in 0..359 by the sensor listener and passed as the
     * direction of the my-location dot.
     */
    private var curDerection: Int = 0
    /**
     * Marker index of the card's merchant: markerList and optionList use curPos, while lists uses
     * curPos + 1.
     */
    private var curPos: Int = 0

    private var magnetic: Sensor? = null
    private var accelerometer: Sensor? = null
    /**
     * Latest raw readings; each event replaces the matching array with the event's own values
     * array.
     */
    private var accelerometerValues = FloatArray(3)
    private var magneticFieldValues = FloatArray(3)

    private val listener = MySensorEventListener()

    /**
     * On every accelerometer or magnetic event, combines the latest pair of readings into a
     * rotation matrix and then an azimuth, and stores it as the heading.
     */
    private inner class MySensorEventListener : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                accelerometerValues = event.values
            }
            if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
                magneticFieldValues = event.values
            }
            val values = FloatArray(3)
            // Local 9-element rotation matrix; it shadows the resource class R inside this method.
            val R = FloatArray(9)
            SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues)
            // getOrientation writes the azimuth in radians into values[0], in the range -π..π.
            SensorManager.getOrientation(R, values)
            curDerection = Math.toDegrees(values[0].toDouble()).toInt()
            // Wraps negative azimuths into 0..359: -π/2 gives -90 degrees, and -90 + 360 = 270.
            if (curDerection < 0) {
                curDerection += 360
            }
        }
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    private lateinit var mPresenter: IMapContract.Presenter

    /**
     * At most one fraction digit, so 2.5 prints as "2.5" and 2.0 prints as "2"; showCard uses it
     * for the pay ratio.
     */
    internal var df = java.text.DecimalFormat("0.#")

    /** localize help map location*/
    private inner class MyLocationListener : BDAbstractLocationListener() {
        // Called on each location scan, every 10 s as set in openLoc, until the client is stopped.
        override fun onReceiveLocation(locData: BDLocation?) {
            if (isDestroyed) return
            // A null fix before any real fix points the query and header address at appLatLng, but
            // isStarted stays false, so the presenter is started only by a later real fix. The
            // my-location layer is switched off on every null fix.
            if (locData == null) {
                if (!isStarted) {
                    val appDot = appLatLng
                    param.lat = appDot.latitude
                    param.lng = appDot.longitude
                    myLocationDot = LatLng(appDot.latitude, appDot.longitude)
                    updateAddress(appDot)
                }
                mMap.setMyLocationEnabled(false)
                return
            }
            // First real fix: centers the query on the user with a 2000 m radius, records
            // myLocationDot, requests the header address and starts the presenter, all once.
            if (!isStarted) {
                isStarted = true
                mMap.setMyLocationEnabled(true)
                val userLL = LatLng(locData.latitude, locData.longitude)
                param.lat = userLL.latitude
                param.lng = userLL.longitude
                param.distance = 2000
                myLocationDot = LatLng(userLL.latitude, userLL.longitude)
                updateAddress(userLL)
                Log.d("nnn", "start() param: $param")
                mPresenter.start()
            }
            // Accepts country code "0" or a country name of "中国" or "China"; the flag is then
            // copied into param and App.isChina.
            if (!inChina && ("0" == locData.countryCode || "中国" == locData.country
                            || "China" == locData.country)) {
                inChina = true
                param.setInChina(true)
                App.isChina = true
            }

            // Every non-null fix, the first included, refreshes the my-location dot with its
            // accuracy radius and the sensor heading.
            val locationData = MyLocationData.Builder()
                    .accuracy(locData.radius)
                    .direction(curDerection.toFloat())
                    .latitude(locData.latitude)
                    .longitude(locData.longitude)
                    .build()
            mMap.setMyLocationData(locationData)
        }
    }

    /**
     * Query shared by the whole screen: lat, lng and distance come from location fixes,
     * onMapLoaded and the info button, and showLocalFood stores total_count, which the header hint
     * reads.
     */
    val param = MapParam()
    /**
     * Zoom level last accepted by onMapStatusChangeFinish, which updates it only when the map
     * moved more than 0.5 levels away from it.
     */
    private var zoom = 10f
    val albumUrls = ArrayList<String>()
    /**
     * Markers in the order showMarkers added them; the marker at index i has Int tag i and shows
     * lists[i + 1].
     */
    private val markerList = LinkedList<Marker>()
    /**
     * Unhighlighted icon of each marker, index-aligned with markerList, so showCard can restore
     * it.
     */
    private val optionList = LinkedList<BitmapDescriptor>()
    private val picLists = LinkedList<String>()
    private var picPath: String? = null
    /**
     * Canvas and paints shared with drawMarker; onCreate sets the 13dp text size and colours.
     */
    val canvas = Canvas()
    val txtPaint = TextPaint()
    val bgPaint = Paint()
    /**
     * Width budget for one line of the card name, which getSubString measures against.
     */
    private val n0Width = AppConfig.deviceWidth() - AppConfig.dip2px(20f)
    /**
     * One geocoder for the activity; updateAddress reuses it and onDestroy destroys it.
     */
    val geoCoder = GeoCoder.newInstance()
    val reGeoOption = ReverseGeoCodeOption()
    /**
     * Forward geocode results are only logged; reverse results supply the header address.
     */
    val reGeoListener = object : OnGetGeoCoderResultListener {
        override fun onGetGeoCodeResult(result: GeoCodeResult?) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                return
            }
            var loc = result.location
            Log.d("fff", loc?.toString() ?: "null")
        }

        override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) return
            // Picks the semantic description, then the plain address, then a POI address. With two
            // or more POIs the second one wins, so a list of 3 POIs yields poiList[1].address.
            var address = if (result.sematicDescription == null) result.address else result.sematicDescription
            if (address == null && result.poiList != null && !result.poiList.isEmpty()) {
                address = result.poiList[0].address
                if (result.poiList.size > 1) address = result.poiList[1].address
            }
            Log.d("fff", "updateAddress() address: $address")
            // An empty result leaves the previous header address in place.
            if (address.isNullOrEmpty()) return
            mPresenter.header().address = address
            // The header is row 0 of the merchant adapter, so only that row is rebound.
            mctRV.adapter!!.notifyItemChanged(0)
        }
    }

    /**
     * Order matters: the presenter must be set before layMerchantItems reads mPresenter.items(),
     * and setMapListener registers the onMapLoaded callback. Location starts only when both
     * location permissions are already granted; otherwise no location client exists and
     * myLocationDot stays null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bmap_activity)
        // mPresenter is lateinit and must be assigned through setPresenter before layMerchantItems
        // below uses it.
        MapPresenter.create(MapModelImpl(), this)
        curIc = BitmapFactory.decodeResource(resources, R.drawable.cur_food_maker)
        foodIc = BitmapFactory.decodeResource(resources, R.drawable.food_marker)
        // Enlarged icon that showCard puts on the selected marker.
        biggerBmp = BitmapDescriptorFactory.fromBitmap(curIc)
        mMap = mapView.map
        mapView.showZoomControls(false)
        // Opens on the fallback point at zoom 8 until a location fix or search result moves the
        // camera.
        val mst = MapStatus.Builder().target(SH_China).zoom(8f).build()
        mMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mst))

        findViewById<View>(R.id.cmm_item_back_iv)!!.setOnClickListener({ finish() })
        // Re-searches around the anchor. It takes the radius from getRealDistance, resets the list
        // to just the header with count "0", empties the marker bookkeeping and clears the map.
        // Because the clear also removes the anchor, the anchor is re-added at the same fixed
        // screen point. The query runs only for radii under 100000 m, so a 150000 m radius leaves
        // an empty list.
        infoV.setOnClickListener(View.OnClickListener {
            infoV.visibility = View.INVISIBLE
            param.lat = ancMarker?.position?.latitude
            param.lng = ancMarker?.position?.longitude
            param.distance = getRealDistance()
            Log.d("nnn", "ancMarker lat lng: ${ancMarker?.position?.toString()}")
            mPresenter.header().count = "0"
            lists.clear()
            lists.addFirst(mPresenter.header())
            markerList.clear()
            optionList.clear()
            val extInfoBundle = Bundle()
            extInfoBundle.putString("mk_tag", "anchorFlag")
            val opt = MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.map_anchor))
                    .position(ancMarker?.position)
                    .anchor(0.5f, 0.5f).extraInfo(extInfoBundle).zIndex(9)
            // Clearing the map removes every overlay, so the old markerList entries no longer
            // refer to live markers, which is why both lists were emptied first.
            mMap.clear()
            mctRV.adapter!!.notifyDataSetChanged()
            ancMarker = mMap.addOverlay(opt) as Marker
            ancMarker?.setFixedScreenPosition(getRoundCenterPoint())
            if (param.distance < 100000) mPresenter.loadLocalFood(param)
        })

        // Location button: reads the LatLng under the anchor point and calls
        // correctMyLocation(false), which recenters every time and flags backLocDot so the
        // re-search button reappears.
        locV.setOnClickListener(View.OnClickListener {
            if (mctRV.layoutManager != null && mMap.projection != null) {
                val lng = mMap.projection.fromScreenLocation(getRoundCenterPoint())
                correctMyLocation(false, lng)
            }
        })

        titleTv.text = getString(R.string.map_view)
        findViewById<View>(R.id.cmm_item_back_iv)!!.setOnClickListener({ finish() })

        txtPaint.textSize = px(13f)
        txtPaint.bgColor = 0xFF0D0D0D.toInt()
        bgPaint.color = (0xFFFFFFFF).toInt()

        val bSheet = findViewById<View>(R.id.bottom_sheet)!!
        // Posted so it runs after layout, when mapView.height is known; the sheet is sized to the
        // map height minus 30dp.
        mctRV.post(object : Runnable {
            override fun run() {
                bSheet.layoutParams.height = mapView.height - (30 * resources.displayMetrics.density).toInt()
            }
        })
        behavior = AnchorSheetBehavior.from(bSheet)
        behavior.setState(AnchorSheetBehavior.STATE_ANCHOR)

        behavior.setAnchorSheetCallback(object : AnchorSheetBehavior.AnchorSheetCallback() {
            private var lastOffset = 0f
            override fun onStateChanged(bottomSheet: View, newState: Int) {}
            // Hides the location button when the sheet moves up past half its range and shows it
            // again when moving down below half: 0.4→0.6 hides it, and 0.6→0.4 shows it.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                if (slideOffset > lastOffset) {
                    if (slideOffset >= 0.5) {
                        locV.visibility = View.INVISIBLE
                    }
                } else if (slideOffset < lastOffset) {
                    if (slideOffset < 0.5) {
                        locV.visibility = View.VISIBLE
                    }
                }
                lastOffset = slideOffset
            }
        })
        layMerchantItems(cardV)
        layCardView()
        initSensors()
        setMapListener()

        getSdCardPermission()
        if (ContextCompat.checkSelfPermission(this@BMapActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this@BMapActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            openLoc()
        }
    }

    /**
     * Back closes the card first, then collapses an open sheet, and leaves the screen only when
     * the sheet is already collapsed or hidden.
     */
    override fun onBackPressed() {
        if (cardV.visibility == View.VISIBLE) {
            dismissCard(cardV)
            return
        }
        val state = behavior.state
        if (state == AnchorSheetBehavior.STATE_COLLAPSED || state == AnchorSheetBehavior.STATE_HIDDEN)
            super.onBackPressed()
        else
            behavior.setState(AnchorSheetBehavior.STATE_COLLAPSED)
    }

    /**
     * Search radius in meters: the distance between the anchor point and a point 10dp from the
     * map's left edge at the same height. With width 1080 and density 3 that spans screen x 540 to
     * 30. It is 2000 when the map has no status yet.
     */
    private fun getRealDistance(): Int {
        var cen2Edge = 2000
        if (mMap.mapStatus != null) {
            val cenScrPt = getRoundCenterPoint()
            val cenEdgePt = Point((10 * resources.displayMetrics.density).toInt(), cenScrPt.y)
            val cenEdgeLL = mMap.projection?.fromScreenLocation(cenEdgePt)
            val cenLL = mMap.projection?.fromScreenLocation(cenScrPt)
            cen2Edge = DistanceUtil.getDistance(cenEdgeLL, cenLL).toInt()
        }
        LogPrinter.d("distance | real R.r(def 2km) - $cen2Edge")
        return cen2Edge
    }

    /**
     * Returns true when no marker lies strictly inside the lat/lng box spanned by the map view's
     * top-left and bottom-right screen points, and also when markerList is empty.
     */
    private fun markerIsInvisible(): Boolean {
        var visible = false
        val lt = mMap.projection.fromScreenLocation(Point(0, mapView.top))
        val rb = mMap.projection.fromScreenLocation(Point(mapView.width, mapView.height + mapView.top))
        val top = lt.latitude; val bottom = rb.latitude; val left = lt.longitude; val right = rb.longitude
        for (i in 0 until markerList.size) {
            if (markerList[i].position.latitude > bottom && markerList[i].position.latitude < top
                    && markerList[i].position.longitude > left && markerList[i].position.longitude < right) {
                visible = true
                break
            }
        }
        return !visible
    }

    /**
     * Center of a width-by-width square at the top of the map plus 2dp, not the view center: with
     * width 1080 and density 3 this is (540, 546). The padding set in onMapLoaded places the map
     * target at this same point.
     */
    private fun getRoundCenterPoint(): Point {
        return Point((mapView.width * 0.5).toInt(),
                (mapView.width * 0.5 + resources.displayMetrics.density * 2).toInt())
    }

    /**
     * Shows the re-search button after a location-button jump or a manual pan; a manual pan also
     * reverse-geocodes the new center into the header.
     */
    private fun showAnchor(circleLL: LatLng) {
        if (backLocDot) {
            backLocDot = false
            infoV.visibility = View.VISIBLE
        }
        if (isManual) {
            isManual = false
            updateAddress(circleLL)
            infoV.visibility = View.VISIBLE
        }
    }

    /**
     * Marks the coming result as the first one, which changes showLocalFood, showNetError and
     * setZoom.
     */
    override fun start() {
        isFirReq = true
        mPresenter.loadLocalFood(param)
    }

    /**
     * On a failed first request, zooms to the queried point at level 15 (param lat and lng must be
     * set); the sheet always collapses.
     */
    override fun showNetError() {
        if (isFirReq) mMap.animateMapStatus(
                MapStatusUpdateFactory.newLatLngZoom(LatLng(param!!.lat!!, param!!.lng!!), 15f))
        behavior.setState(AnchorSheetBehavior.STATE_COLLAPSED)
    }

    /**
     * Up to 50 results are drawn as markers. Above 50, the first request shows a toast, appends
     * the objects to lists and still draws them. A later request above 50 draws nothing, only
     * refreshes the list and collapses the sheet, so a re-search returning 80 shows the
     * large-radius header text over an empty map.
     */
    override fun showLocalFood(bean: MapBean) {
        param.total_count = bean.total_count
        if (bean.total_count <= 50) {
            showMarkers(bean)
        } else {
            if (isFirReq) {
                toast(getString(R.string.init_many_merchants))

                lists.addAll(bean.objects)
                showMarkers(bean)

            } else {
                mctRV.adapter!!.notifyDataSetChanged()
                behavior.setState(AnchorSheetBehavior.STATE_COLLAPSED)
                try {
                    setZoom()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun showItemDetail() {
    }

    override fun setPresenter(presenter: IMapContract.Presenter) {
        mPresenter = presenter
    }

    override fun switchAll() {
    }

    override fun switchFood() {
    }

    override fun switchHotel() {
    }

    override fun switchPlay() {
    }

    override fun switchSpa() {
    }

    /**
     * Either sensor may be absent on a device, leaving the field null.
     */
    private fun initSensors() {
        mSensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        magnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(this.javaClass.simpleName)
        MobclickAgent.onResume(this)
        // Accelerometer at game rate and magnetometer at UI rate; both feed the same listener,
        // which onPause unregisters.
        mSensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_GAME)
        mSensorManager.registerListener(listener, magnetic, SensorManager.SENSOR_DELAY_UI)
        // Restarts the client only if openLoc created one and it is currently stopped.
        if (mLocClient?.isStarted == false) mLocClient?.start()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(this.javaClass.simpleName)
        MobclickAgent.onPause(this)
        mSensorManager.unregisterListener(listener)
        // Stops location scans while paused; onResume restarts them.
        if (mLocClient?.isStarted == true) mLocClient?.stop()
        mapView.onPause()
    }

    override fun onDestroy() {
        // Stops location and the geocoder before the map view is destroyed, so no callback reaches
        // a destroyed map.
        mLocClient?.stop()
        geoCoder.destroy()
        mMap.setMyLocationEnabled(false)
        mapView.onDestroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The album screen returns the picture index it ended on; it is scrolled to only if it
        // lies within picLists, and a missing extra reads as 0.
        if (resultCode == Activity.RESULT_OK && requestCode == SceneHelper.REQ_ALBUM_CODE) {
            val sIdx = data?.getIntExtra("sIndex", 0)
            if (sIdx != null && sIdx > -1 && sIdx < picLists.size)
                picsRV.scrollToPosition(sIdx)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onMapLoaded() {
        if (isReady) return
        isReady = true
        // Bottom padding is the map height minus the screen width minus 4dp, which leaves a top
        // area about one screen width tall. With height 1800, width 1080 and density 3 the padding
        // is 708, the padded area is 1092 tall and its center y is 546, matching
        // getRoundCenterPoint.
        val halfH = mapView.height - resources.displayMetrics.widthPixels
        mapView.setPadding(0, 0, 0, halfH - (4 * resources.displayMetrics.density).toInt())

        val extInfoBundle = Bundle()
        // A String tag, unlike the Int tags on merchant markers, so the marker click listener
        // opens no card for the anchor.
        extInfoBundle.putString("mk_tag", "anchorFlag")
        val opt = MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.map_anchor))
                .position(mMap.mapStatus.target).anchor(0.5f, 0.5f).extraInfo(extInfoBundle).visible(true).zIndex(9)
        ancMarker = mMap.addOverlay(opt) as Marker
        ancMarker?.setFixedScreenPosition(getRoundCenterPoint())
        // Default radius of 2000 m until the info button measures one from the screen.
        param.distance = 2000
        val settings = mMap.uiSettings
        settings.setCompassEnabled(false)
    }

    private fun layCardView() {
        // Each card button reads lists[curPos + 1] and does nothing if that index is out of range
        // or its pk is -1. Categories 0 and 1 use producer URLs, and other categories use id URLs.
        buyV.setOnClickListener(View.OnClickListener {
            if (curPos + 1 >= lists.size) return@OnClickListener
            val pk = lists[curPos + 1].pk
            if (pk == -1) return@OnClickListener
            var urlFmt = SieConstant.MILES_DOMAIN_URL + "/order/buy/?producer=%d"
            if (lists[curPos + 1].category != 1 && lists[curPos + 1].category != 0) {
                urlFmt = SieConstant.MILES_DOMAIN_URL + "/order/buy/?id=%d"
            }
            // For pk 42 in category 3 this gives the buy path with "?id=42".
            val orderUrl = java.lang.String.format(urlFmt, pk)
            if (SharedPref.getLoginState()) {
                val i = Intent(this@BMapActivity, UserCommitOrderActivity::class.java)
                i.putExtra("orderUrl", orderUrl)
                startActivity(i)
            } else {
                // Without a login, routes to the login flow instead of the order screen.
                DeliveryUrl.routeLogin(this@BMapActivity, Intent())
            }
        })
        guideV.setOnClickListener(View.OnClickListener {
            if (curPos + 1 >= lists.size) return@OnClickListener
            if (lists[curPos + 1].pk == -1) return@OnClickListener
            val latlng = lists[curPos + 1]
            MapHelper.dialogMapApps(this@BMapActivity, latlng.lat, latlng.lng,
                    Uri.encode(latlng.address), Uri.encode(latlng.name))
        })
        moreV.setOnClickListener(View.OnClickListener {
            if (curPos + 1 >= lists.size) return@OnClickListener
            val pk = lists[curPos + 1].pk
            if (pk == -1) return@OnClickListener
            var classStr: Class<*> = MilesPayDetailActivity::class.java
            var urlFmt = SieConstant.MILES_DOMAIN_URL + "/products/detail_pay_product/" + pk + "/"
            var urlKey = "milePayDUrl"
            if (lists[curPos + 1].category != 1 && lists[curPos + 1].category != 0) {
                classStr = MilesPackageDetailActivity::class.java
                urlFmt = SieConstant.MILES_DOMAIN_URL + "/products/detail_product/" + pk + "/"
                urlKey = "milesPackageDUrl"
            }
            // Assigns the activity's own intent property, so getIntent returns this detail intent
            // afterwards.
            intent = Intent(this@BMapActivity, classStr)
            intent.putExtra(urlKey, urlFmt)
            startActivity(intent)
        })
        // Horizontal strip of the card's pictures, backed by picLists, which getCardPics fills.
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        picsRV.layoutManager = manager
        picsRV.setHasFixedSize(true)
        val picsAdapter = BMapAlbumAdapter(this, this, picLists, R.layout.map_gpic_item)
        picsRV.adapter = picsAdapter
    }

    /**
     * n0Width is the device width less 20dp. With text 5 line widths long and 100 characters, len
     * is 20 characters per line width and fit is (20 * 2.6).toInt() = 52.
     */
    fun getSubString(tv: TextView, content: String): String {
        val ww = tv.paint.measureText(content)
        // more than 2.6 lines: cut to fit
        if (ww / n0Width > 2.6) {
            val totalChars = content.length.toDouble()
            val len = totalChars / (ww / n0Width)
            val fit = (len * 2.6).toInt()
            // Since the width ratio exceeds 2.6, fit = length × 2.6 / ratio is always below
            // content.length, so the substring stays in range.
            return content.substring(0, fit) + "..."
        }
        return content
    }

    /**
     * position is a marker index. The method restores the previous marker's icon, remembers this
     * marker's original icon, fills the card from lists[position + 1], enlarges the marker, starts
     * both product requests and animates the card in. It does nothing when no merchant row exists
     * for the index.
     */
    fun showCard(position: Int, cardV: View) {
        if (position + 1 >= lists.size) return
        // The bound check covers a markerList emptied by a re-search after the last card was
        // shown.
        if (pastBmp != null && curPos < markerList.size) {
            markerList[curPos].setIcon(pastBmp)
        }
        pastBmp = optionList[position]
        curPos = position
        val mMerchant = lists[position + 1]
        LogPrinter.d("lists: size = " + lists.size + ", item = " + mMerchant.toString())

        val name = mMerchant.name
        name1V.text = name
        // A name that wraps to two lines is shortened; lineCount reads 0 if the view has not been
        // laid out yet.
        if (name1V.lineCount == 2 && null != name) {
            val newStr = getSubString(name1V, name)
            name1V.text = newStr
        }
        if (mMerchant.has_multiple) {
            msV.visibility = View.VISIBLE
        } else {
            msV.visibility = View.GONE
        }
        vsV.visibility = View.GONE
        fgpV.text = "${mMerchant.distance} | ${mMerchant.flavor} | ${getString(R.string.map_pdt_avg)} " +
                "${mMerchant.symbol}${mMerchant.avg_price}"

        // If the ratio is at most 1 and 1 / ratio truncates to something other than 1, the text
        // says 1 unit earns N miles. Otherwise it says ratio units earn 1 mile. So 0.2 gives N =
        // 5, 0.3 gives N = 3, while 1.0 and 2.5 take the second form, printed as "1" and "2.5".
        val ratio = mMerchant.pay_ratio.toDouble()
        val cond2 = (1.0 / ratio).toInt()
        val avg = if (!(ratio > 1.0) && cond2 != 1) {
            "1${mMerchant.unit}${getString(R.string.send_ch)}" +
                    "$cond2${getString(R.string.map_pdt_miles)}"
        } else {
            "${df.format(ratio)}${mMerchant.unit}${getString(R.string.send_ch)}1" +
                    "${getString(R.string.map_pdt_mile)}"
        }
        milesV.text = avg

        addrV.text = String.format(getString(R.string.map_addr), mMerchant.address)
        telV.text = String.format(getString(R.string.map_tel), mMerchant.tel)

        // Categories 0 and 1 are fetched under producer paths and all others under deal paths.
        var soldIdStr = "deal/${mMerchant.pk}"
        var voucherIdStr = "deal/other/${mMerchant.pk}"
        if (mMerchant.category == 1 || mMerchant.category == 0) {
            soldIdStr = "producer/${mMerchant.pk}"
            voucherIdStr = "producer/other/${mMerchant.pk}"
        }

        val marker = markerList[position]
        marker.setIcon(biggerBmp)

        getCardPics(soldIdStr)
        getCardBonus(voucherIdStr)
        PullUtil.showAnim(mctRV, cardV)
    }

    /**
     * Clears the old pictures at once and records idPath in picPath. A response is applied only if
     * picPath still equals its own idPath, so results for an earlier card are dropped. HTML
     * responses and JSON errors are ignored.
     */
    private fun getCardPics(idPath: String) {
        albumUrls.clear()
        picLists.clear()
        picsRV.adapter!!.notifyDataSetChanged()
        picPath = idPath
        OkHttpTool.get().url(SieConstant.MILES_DOMAIN_URL + "/api/v1/products/" + idPath + "/?language=" + S.appLang)
                .build().asyncExecute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception) {
                        e.printStackTrace()}
                    override fun onResponse(response: String) {
                        Log.d("nnnp", "rep: $response")
                        if (Check.isHtml(response) || idPath != picPath) return
                        try {
                            val jobj = JSONObject(response)
                            val picArr = jobj.optJSONArray("images")
                            if (picArr != null) {
                                (0 until picArr.length()).mapTo(picLists) { picArr.getString(it) }
                                albumUrls.addAll(picLists)
                                picsRV.adapter!!.notifyDataSetChanged()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace() }
                    }
                })
    }

    /**
     * Shows the voucher badge only when the response holds a "voucher" object with a "status" key;
     * HTML responses and JSON errors leave the badge as it is.
     */
    private fun getCardBonus(idPath: String) {
        OkHttpTool.get().url(SieConstant.MILES_DOMAIN_URL + "/api/v1/products/" + idPath + "/?language=" + S.appLang)
                .build().asyncExecute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception) {
                        e.printStackTrace()}
                    override fun onResponse(response: String) {
                        Log.d("nnnb", "rep: $response")
                        if (Check.isHtml(response)) return
                        try {
                            val jobj = JSONObject(response)
                            val picArr = jobj.optJSONObject("voucher")
                            if (picArr != null && picArr.has("status")) {
                                vsV.visibility = View.VISIBLE
                            } else {
                                vsV.visibility = View.GONE
                            }
                        } catch (e: Exception) {
                            e.printStackTrace() }
                    }
                })
    }

    fun dismissCard(cardV: View) {
        Log.d("sss", "dismissCard cur pos: $curPos")
        // curPos is kept, so the next showCard restores the icon of this same marker only if
        // pastBmp still points at it.
        if (pastBmp != null && curPos < markerList.size) {
            markerList[curPos].setIcon(pastBmp)

        }
        PullUtil.hideAnim(mctRV, cardV)
    }

    /**
     * Sets up the vertical merchant list with a sticky header built from the presenter header and
     * param. Header taps toggle the sheet between collapsed and expanded. The header is inserted
     * into the presenter's own items collection, and the adapter shares that same list.
     */
    private fun layMerchantItems(cardV: View) {
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        mctRV.layoutManager = manager
        mctRV.setHasFixedSize(true)
        // Zero change duration keeps header rebinds, such as the address update in reGeoListener,
        // from animating.
        mctRV.itemAnimator!!.changeDuration = 0
        inflateHeader = layoutInflater.inflate(R.layout.stretch_header_item, mctRV, false)

        lists = mPresenter.items() as LinkedList<Merchant>
        lists.addFirst(mPresenter.header())

        val close = findViewById<View>(R.id.exit_card_iv)!!
        close.setOnClickListener(View.OnClickListener { dismissCard(cardV) })

        val nf = NumberFormat.getInstance()
        nf.maximumFractionDigits = 1
        nf.isGroupingUsed = false

        val decor = object : MapStickyHeaderDecoration(inflateHeader) {
            // The distance hint is hidden when the count is null, "0" or the string "null".
            override fun showDisHint(): Boolean {
                return !(mPresenter.header().count == null || mPresenter.header().count == "0" ||
                        mPresenter.header().count == "null")
            }

            override fun headerHint(): String {
                // Count text appears only when the last total is at most 50 and the radius at most
                // 100000 m; otherwise the large-radius text is shown.
                return if (mPresenter.header().count == null)
                    getString(R.string.map_header_null)
                else if (param.total_count <= 50 && param.distance <= 100000)
                    String.format(getString(R.string.map_header_mct_num), mPresenter.header().count)
                else getString(R.string.large_search_radis)
            }

            override fun headerPlace(): String {
                return if (TextUtils.isEmpty(mPresenter.header().address)
                        || "null" == mPresenter.header().address) "" else mPresenter.header().address!!
            }
        }
        mctRV.addItemDecoration(decor)

        mctRV.adapter = BMapMerchantAdapter(this, nf, cardV, this, lists)

        // Touches within 82dp of the header count as header taps.
        val headerPos = AppConfig.dip2px(82f)
        mctRV.addOnItemTouchListener(RcycItemAndHeaderListener(headerPos, mctRV,
                object : RcycItemAndHeaderListener.OnIHClickListener {
                    override fun onItemClick(childView: View?, pos: Int) {}
                    override fun onHeaderClick(itemPosition: Int) {
                        Log.d("ggg", "pos(82dp): $itemPosition")
                        if (behavior.state == AnchorSheetBehavior.STATE_COLLAPSED)
                            behavior.setState(AnchorSheetBehavior.STATE_EXPANDED)
                        else
                            behavior.setState(AnchorSheetBehavior.STATE_COLLAPSED)
                    }
                }))
    }

    private fun setMapListener() {
        mMap.setOnMapLoadedCallback(this)
        mMap.setOnMapStatusChangeListener(object : BaiduMap.OnMapStatusChangeListener {
            override fun onMapStatusChangeStart(mapStatus: MapStatus?) {}
            // Any camera move hides the re-search button; only gestures mark the move as manual,
            // close the card and collapse the sheet.
            override fun onMapStatusChangeStart(mapStatus: MapStatus?, reason: Int) {
                infoV.visibility = View.INVISIBLE
                if (reason == BaiduMap.OnMapStatusChangeListener.REASON_GESTURE) {
                    isManual = true
                    if (cardV.visibility == View.VISIBLE) {
                        dismissCard(cardV)
                    }
                    behavior.setState(AnchorSheetBehavior.STATE_COLLAPSED)
                }
            }
            override fun onMapStatusChange(mapStatus: MapStatus?) {}
            override fun onMapStatusChangeFinish(mapStatus: MapStatus) {
                // Small zoom changes up to 0.5 levels keep the stored zoom.
                if (Math.abs(zoom.toDouble() - mMap.mapStatus.zoom) > 0.5f) {
                    zoom = mMap.mapStatus.zoom
                }
                LogPrinter.d("finish state.. zoom: $zoom")
                // After any move, the anchor position is set to the LatLng under the anchor point,
                // then the button and header are updated, and the first finished move also snaps
                // to the user.
                if (mMap.projection != null) {
                    val lng = mMap.projection.fromScreenLocation(getRoundCenterPoint())
                    ancMarker?.setPosition(lng)
                    showAnchor(lng)
                    correctMyLocation(true, lng)
                }
            }
        })
        mMap.setOnMarkerClickListener(object : BaiduMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                // Merchant markers carry their Int index, which opens the card. The anchor's
                // String tag is skipped. Returning false does not consume the click.
                val bundle = marker.extraInfo
                val ob = bundle.get("mk_tag")
                if (ob is Int) {
                    showCard(ob, cardV)
                }
                return false
            }
        })
    }

    /**
     * With verifyOnce it runs only until the first such call sets isCorrected; without it, it runs
     * on every call. It moves the map target to the user's latitude minus the gap between the
     * current target and cenLL. With a target at 31.2300, cenLL at 31.2280 and the user at
     * 31.2400, the new target is 31.2380. A null myLocationDot throws inside the try and skips the
     * move.
     */
    private fun correctMyLocation(verifyOnce: Boolean, cenLL: LatLng) {
        if (verifyOnce && !isCorrected || !verifyOnce) {
            // back current location
            LogPrinter.d("correctMyLocation..")
            try {
                if (!verifyOnce) backLocDot = true
                val latOffset = Math.abs(mMap.mapStatus.target.latitude - cenLL.latitude)
                val latW84 = myLocationDot?.latitude!! - latOffset
                val lngW84 = myLocationDot?.longitude!!
                val wMap = LatLng(latW84, lngW84)
                mMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(wMap))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The button press also refreshes the header address, after converting the gcj02 fix
            // with gcj02towgs84.
            if (!verifyOnce && myLocationDot != null) {
                val wgs84 = CoordinateTransformUtil.gcj02towgs84(myLocationDot?.latitude!!, myLocationDot?.longitude!!)
                updateAddress(wgs84)
            }
        }
        if (verifyOnce) isCorrected = true
    }

    /**
     * Only the first result zooms, centered on the user. 2000 m is measured in equator pixels (48
     * when there is no projection): 60 px gives a mode of 1.25 and level 18, while 48 px gives 1.0
     * and level 17. wd is only logged.
     */
    private fun setZoom() {
        LogPrinter.d("pre setZoom | zoom = $zoom")
        if (!checkReady()) return
        if (isFirReq) {
            isFirReq = false
            LogPrinter.d("setZoom | isFirReq = true")
            if (myLocationDot != null) {
                val cm = mMap.projection?.metersToEquatorPixels(2000f)
                val wd = mapView.width - resources.displayMetrics.density * 20
                LogPrinter.d("cm - " + (cm ?: 48f))
                LogPrinter.d("wd - $wd")
                val mode = (cm ?: 48f) / 48
                val newLevel = if (mode > 1.1) 18f else 17f
                mMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(myLocationDot, newLevel))
            }
        }
    }

    private fun checkReady(): Boolean {
        if (mMap.mapStatus == null) {
            Toast.makeText(this, "map not ready", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * Converts dp to pixels with the screen density: 13dp at density 3 is 39 px.
     */
    private fun px(dip: Float): Float {
        return dip * resources.displayMetrics.density
    }

    /**
     * @return  background rect of the marker text, starting at y */
    private fun getMarkerTextBg(y: Float, text: String, paint: TextPaint): RectF {
        // Height is the text line height (bottom − top, with top negative) plus one pad. Width is
        // the text width plus a pad on each side. The rect starts at x 0 and y.
        val pad = px(7f)
        val fontMetrics = paint.fontMetrics
        val wd = paint.measureText(text) + 2 * pad
        val ht = fontMetrics.bottom + y - fontMetrics.top + pad
        return RectF(0f, y, wd, ht)
    }

    /**
     * Draws the icon centered at the top and a rounded label below it, separated by 3.5dp. The
     * bitmap is as wide as the label, and the label's corner radius is half its height. The shared
     * canvas is pointed at each new bitmap in turn. A null name gets an empty label background.
     */
    private fun drawMarker(canvas: Canvas, oriBmp: Bitmap, mctName: String?): Bitmap {
        val pad = px(3.5f)
        val icy = oriBmp.height + pad
        val bg = getMarkerTextBg(icy, mctName ?: "", txtPaint)
        val bmpWd = bg.width()
        val bmpHt = bg.height() + icy
        val newBmp = Bitmap.createBitmap(bmpWd.toInt(), bmpHt.toInt(), oriBmp.config!!)
        val arc = bg.height() / 2
        canvas.setBitmap(newBmp)
        canvas.drawBitmap(oriBmp, (bmpWd - oriBmp.width) / 2.0f, 0f, null)
        canvas.drawRoundRect(bg, arc, arc, bgPaint)
        if (mctName != null) {
            canvas.drawText(mctName, pad * 2, bg.height() + icy - pad * 2, txtPaint)
        }
        return newBmp
    }

    private fun showMarkers(bean: MapBean) {
        // Decodes the icon and draws one labelled bitmap per merchant on an IO thread, then
        // switches to the main thread to add all options to the map at once.
        Observable.just(bean.objects).subscribeOn(Schedulers.io())
                .flatMap(object : Func1<List<Merchant>, rx.Observable<LinkedList<MarkerOptions>>> {
                    override fun call(list: List<Merchant>): rx.Observable<LinkedList<MarkerOptions>> {
                        val curBmp = BitmapFactory.decodeResource(resources, R.drawable.food_marker)
                        val mkCanvas = Canvas()
                        val mctOpts = LinkedList<MarkerOptions>()
                        for (i in list.indices) {
                            val lat = list[i].lat; val lng = list[i].lng
                            val ll = LatLng(lat, lng)
                            val option = MarkerOptions().position(ll).icon(
                                    BitmapDescriptorFactory.fromBitmap(
                                            drawMarker(mkCanvas, curBmp, list[i].name)))
                            mctOpts!!.add(option)
                        }
                        return rx.Observable.just(mctOpts)
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Action1<LinkedList<MarkerOptions>> {
                    override fun call(list: LinkedList<MarkerOptions>) {
                        // The sheet opens to the anchor state only when results came back.
                        mctRV.adapter!!.notifyDataSetChanged()
                        if (bean.objects.isEmpty())
                            behavior.setState(AnchorSheetBehavior.STATE_COLLAPSED)
                        else
                            behavior.setState(AnchorSheetBehavior.STATE_ANCHOR)
                        val overlays = mMap.addOverlays(list)
                        for (i in list.indices) {
                            val marker = overlays[i] as Marker
                            val tagBundle = Bundle()
                            // Tag i is the index showCard receives; markerList and optionList are
                            // appended in the same order, so index i maps to lists[i + 1] only
                            // while lists holds exactly these results after the header.
                            tagBundle.putInt("mk_tag", i)
                            marker.extraInfo = tagBundle
                            markerList.add(marker)
                            optionList.add(list[i].icon)
                        }
                        // With more than 20 markers, the last added one is explicitly made
                        // visible.
                        if (overlays.size > 20) overlays.last()?.isVisible = true
                        try {
                            setZoom()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
    }

    /**
     * Enables the my-location layer in normal mode. It uses GPS at high accuracy only with fine
     * location permission, requests gcj02 coordinates and scans every 10 s. The listener is
     * registered before start.
     */
    private fun openLoc() {
        mMap.isMyLocationEnabled = true
        val mode = MyLocationConfiguration.LocationMode.NORMAL
        mMap.setMyLocationConfiguration(MyLocationConfiguration(mode, true, null))
        mLocClient = LocationClient(applicationContext)
        mLocClient?.registerLocationListener(MyLocationListener())
        val option = LocationClientOption()
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            option.isOpenGps = true
            option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
        } else {
            option.isOpenGps = false
        }
        option.coorType = "gcj02"
        option.setScanSpan(10 * 1000)
        mLocClient?.locOption = option
        mLocClient?.start()
    }

    /** reverse-geocode the point to update the header address*/
    private fun updateAddress(latLng: LatLng) {
        // The listener is set again before each request on the shared geocoder.
        geoCoder.setOnGetGeoCodeResultListener(reGeoListener)
        val option = reGeoOption.newVersion(1).location(latLng)
        geoCoder.reverseGeoCode(option)
    }

    val appLatLng: LatLng
    get() {
        // Falls back when the city latitude prints as "0.0".
        return if ("0.0" == App.cityLatLong.latitude.toString()) {
            SH_China
        } else LatLng(App.cityLatLong.latitude, App.cityLatLong.longitude)
    }

    private fun getSdCardPermission() {
        // Asks for storage read permission when missing; a denial toasts and closes the screen.
        if (!PermissionUtil.hasPermissions(this@BMapActivity
                        , Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionUtil.r_sdCard(this@BMapActivity,
                    object : PermissionUtil.PermissionListener {
                        override fun granted(permission: Permission?) {
                            Toast.makeText(this@BMapActivity, "SD card r " + getString(R.string.app_grant_perm), Toast.LENGTH_SHORT).show()
                        }
                        override fun denied(permission: Permission?) {
                            Toast.makeText(this@BMapActivity, "SD card r " + getString(R.string.app_deny_perm), Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    })
        }
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        // Plays the forward transition only for intents with an explicit component.
        if (intent != null && intent.component != null)
            TransitionUtil.next(this)
    }

    override fun finish() {
        super.finish()
        TransitionUtil.back(this)
    }
}
