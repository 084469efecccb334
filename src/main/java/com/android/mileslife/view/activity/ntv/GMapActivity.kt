/*
 * Shows nearby merchants as map markers and lets the user browse them in a bottom-sheet list and a
 * detail card. onCreate builds the views and the sheet, asks for location permission, prepares a
 * location callback and requests the map fragment asynchronously. A position comes from the fused
 * provider's last location, from live updates or from the app city, and is written into param
 * before mPresenter.start() runs once. The presenter answers through showLocalFood, which draws
 * marker bitmaps on an io thread and adds the markers on the main thread. lists holds the header
 * at index 0 and the merchants after it. A marker tagged k pairs with markerList[k], optionList[k]
 * and lists[k + 1], and the flags isStarted, isFirReq, isManual and backLocDot pass state between
 * the asynchronous callbacks.
 */
package com.android.mileslife.view.activity.ntv

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextPaint
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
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
import com.android.mileslife.model.entity.MutableLatLng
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
import com.android.mileslife.xutil.DeliveryUrl
import com.android.mileslife.xutil.GeocodeAddress
import com.android.mileslife.xutil.LogPrinter
import com.android.mileslife.xutil.MapHelper
import com.android.mileslife.xutil.PullUtil
import com.android.mileslife.xutil.SharedPref
import com.android.mileslife.xutil.bindView
import com.android.mileslife.xutil.constant.S
import com.android.mileslife.xutil.constant.SieConstant
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.SphericalUtil
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback
import com.dortalin.lorvador.droid.base.core.util.AppConfig
import com.dortalin.lorvador.droid.base.core.util.TransitionUtil
import com.tbruyelle.rxpermissions.Permission

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.LinkedList
import java.util.regex.Pattern

import kotlin.math.abs

import okhttp3.Call

import org.json.JSONObject

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * Acts as the view of IMapContract and listens for marker clicks, location client connection
 * events and map readiness, so all of those callbacks share the fields below.
 */
class GMapActivity : AppActivity(), IMapContract.View, GoogleMap.OnMarkerClickListener,
        GoogleApiClient.ConnectionCallbacks,
        OnMapReadyCallback {

    /**
     * These views are bound through the bindView delegate by layout id and are only used after
     * setContentView in onCreate, because the layout must be inflated before they resolve.
     */
    val titleTv: TextView by bindView(R.id.cmm_item_title_tv)
    val cardV: View by bindView(R.id.mct_card_detail)
    val locV: View by bindView(R.id.map_loc_iv)
    val mctRV: RecyclerView by bindView(R.id.map_list_rv)
    val picsRV: RecyclerView by bindView(R.id.hori_pics_rcyc)
    val name1V: TextView by bindView(R.id.mct_name_p1_tv)
    val msV: TextView by bindView(R.id.multiple_sign)
    val vsV: TextView by bindView(R.id.voucher_sign)
    val fgpV: TextView by bindView(R.id.mct_few_gp_tv)
    val milesV: TextView by bindView(R.id.mct_send_miles_tv)
    val addrV: TextView by bindView(R.id.mct_addr_tv)
    val telV: TextView by bindView(R.id.mct_tel_tv)
    val moreV: TextView by bindView(R.id.mct_view_more_tv)
    val buyV: TextView by bindView(R.id.mct_buy_tv)
    val guideV: LinearLayout by bindView(R.id.mct_guide_ll)

    /**
     * Assigned only in setPresenter. layMerchantItems reads it in onCreate right after
     * MapPresenter.create, so it must be set by then or the lateinit read throws.
     */
    private lateinit var mPresenter: IMapContract.Presenter
    private lateinit var behavior: AnchorSheetBehavior<View>
    /**
     * Null until onMapReady runs, so every map call goes through a safe call or checkReady.
     */
    private var mMap: GoogleMap? = null
    private lateinit var mapCtn: View
    /**
     * Bitmap of the highlighted marker icon; onMapReady turns it into biggerBmp, which showCard
     * puts on the selected marker.
     */
    private lateinit var curIc: Bitmap
    private lateinit var biggerBmp: BitmapDescriptor
    /**
     * Original icon of the marker that is currently enlarged; showCard and dismissCard put it back
     * on markerList[curPos].
     */
    private var pastBmp: BitmapDescriptor? = null
    /**
     * Index of the selected marker in markerList and optionList. The matching merchant is
     * lists[curPos + 1] because lists[0] is the header.
     */
    private var curPos: Int = 0
    /**
     * Centre anchor marker tagged "anchorFlag". MyInfoWindow styles its window from that tag, and
     * onMarkerClick ignores it because the tag is not an Int.
     */
    private var ancMarker: Marker? = null
    /**
     * Set by the location button and consumed by the next camera idle event, which then shows the
     * anchor's info window.
     */
    private var backLocDot: Boolean = false
    private lateinit var locationCallback: LocationCallback
    /**
     * Last position taken as the user's own; the location button recenters the camera on it.
     */
    private var myLocationDot: LatLng? = null
    /**
     * Makes sure mPresenter.start() runs once, whether the first position comes from the
     * last-location task or from locationCallback.
     */
    private var isStarted: Boolean = false
    /**
     * Limits the one-time setup in onMapReady, such as the padding and the anchor marker, to the
     * first call.
     */
    private var isReady: Boolean = false
    private lateinit var inflateHeader: View
    /**
     * The same LinkedList the presenter returns from items(), with the header at index 0. The list
     * adapter and the card buttons both read from it.
     */
    private lateinit var lists: LinkedList<Merchant>
    /**
     * Makes sure only the first successful last-location result writes param and myLocationDot.
     */
    private var isLocated: Boolean = false
    private lateinit var foodIc: Bitmap

    private var googleApiClient: GoogleApiClient? = null

    private var mLastKnownLocation: Location? = null
    /**
     * Set when a user gesture starts a camera move; the idle listener then reverse-geocodes the
     * new centre and clears it.
     */
    private var isManual: Boolean = false
    // 是否是第一次请求
    private var isFirReq: Boolean = false
    /**
     * Set after a denial, so onResumeFragments stops asking for permission again on every resume.
     */
    private var onceReqPms: Boolean = false
    internal var RESIZE = "?x-oss-process=image/resize,m_lfit,w_280,h_200,limit_1/auto-orient,0/quality,q_90"
    /**
     * Fallback position used as the initial camera target, and by getAppLatLng when the app city
     * latitude is 0.0.
     */
    private val HK_China = LatLng(22.277117, 114.161520)
    internal var albumUrls = ArrayList<String>()
    internal var df = DecimalFormat("0.#")
    private val picLists = LinkedList<String>()
    /**
     * markerList and optionList run in parallel: entry k is the marker tagged k and the icon it
     * was created with.
     */
    private val markerList = LinkedList<Marker>()
    private val optionList = LinkedList<BitmapDescriptor>()
    /**
     * Updated on camera idle only when the zoom changes by more than 0.5; for example 12.0 to 12.4
     * leaves it at 12.0.
     */
    private var lastZoom: Float = 10F

    /**
     * Query shared with the presenter. lat and lng are the search centre, distance is the radius
     * in meters, and total_count is the last result count.
     */
    internal var param = MapParam()

    /**
     * canvas and txtPaint are used by drawMarker on an io thread; showMarkers wraps each draw in
     * synchronized(canvas).
     */
    val canvas = Canvas()
    val txtPaint = TextPaint()
    val bgPaint = Paint()
    /**
     * Reference line width for getSubString: the device width less 20dp.
     */
    private val n0Width = AppConfig.deviceWidth() - AppConfig.dip2px(20F)
    /**
     * Maps the app language suffix to the geocoder language; for example a value ending in "-hant"
     * gives "zh-TW", and anything without a Chinese suffix gives "en".
     */
    private val lang = when {
        S.appLang.endsWith("-hans") -> "zh-CN"
        S.appLang.endsWith("-hant") -> "zh-TW"
        else -> "en"
    }

    /**
     * Runs once googleApiClient connects from connectGoogleApiClient, and starts the location
     * lookup.
     */
    @SuppressLint("MissingPermission")
    override fun onConnected(bundle: Bundle?) {
        Log.i("nvn", "Location services connected.")
        getDeviceLocation()
    }

    /**
     * Only logs; nothing is retried when the connection is suspended.
     */
    override fun onConnectionSuspended(reason: Int) {
        Log.i("nvn", "Suspended reason :" + reason)
    }

    /**
     * Only merchant markers carry Int tags, so clicks on the anchor are ignored. Returning true
     * consumes the click, which keeps the map from centering on the marker or opening its info
     * window.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        LogPrinter.d("marker tag: " + marker.tag)
        if (marker.tag is Int) {
            val position = marker.tag as Int
            showCard(position, cardV)
        }
        return true
    }

    /**
     * Stops any pending location updates while paused. They are not requested again on resume;
     * only getDeviceLocation starts a new request.
     */
    override fun onPause() {
        super.onPause()
        LocationServices.getFusedLocationProviderClient(applicationContext)
                .removeLocationUpdates(locationCallback)
    }

    /**
     * Asks for location permission on every resume until the user has denied it once or both
     * permissions are held.
     */
    override fun onResumeFragments() {
        super.onResumeFragments()
        if (onceReqPms) return
        if (!PermissionUtil.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
            getLocPermission()
        }
    }

    /**
     * Requires either permission. It reads the last cached fix, and when there is none it requests
     * balanced-power updates every 4 s, which locationCallback receives.
     */
    private fun getDeviceLocation() {
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            val lastLocation = LocationServices.getFusedLocationProviderClient(applicationContext).lastLocation
            if (lastLocation != null) {
                // The listener is bound to this activity, so it is dropped if the activity stops
                // before the task completes.
                lastLocation.addOnCompleteListener(this@GMapActivity) { task ->
                            if (task.isSuccessful) {
                                LogPrinter.d("getDeviceLocation() is successful")
                                // A successful task can still carry no location; updates are then
                                // requested, and the early return leaves the start to
                                // locationCallback.
                                if (task.result == null) {
                                    // no cached location yet, ask for updates instead
                                    Log.d("nnn", "addOnCompleteListener")
                                    val locationRequest = LocationRequest.create()
                                            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                                            .setInterval(4 * 1000L)
                                            .setFastestInterval(1000L)
                                    val flpc = LocationServices.getFusedLocationProviderClient(applicationContext)
                                    flpc.requestLocationUpdates(locationRequest,
                                            locationCallback, null)
                                    return@addOnCompleteListener
                                }
                                mLastKnownLocation = task.result
                                // Only the first fix sets the search centre; later completions
                                // just refresh mLastKnownLocation.
                                if (!isLocated) {
                                    isLocated = true

                                    val lng = LatLng(task.result!!.latitude, task.result!!.longitude)
                                    LogPrinter.d("getDeviceLocation() result latLng: " + lng.toString())
                                    // 可根据经纬度来反向获取单签地址位置
                                    updateAddress(lng)
                                    task.result!!.provider
                                    param.lat = lng.latitude
                                    param.lng = lng.longitude
                                    myLocationDot = LatLng(lng.latitude, lng.longitude)
                                }
                            } else {
                                // fall back to the app's city location
                                LogPrinter.d("getDeviceLocation() is failed, Exception: %s" + task.exception)
                                // On failure the app city position is used, or the fallback point
                                // when the city latitude is 0.0.
                                val lng = getAppLatLng()
                                updateAddress(lng)
                                param.lat = lng.latitude
                                param.lng = lng.longitude
                                myLocationDot = LatLng(lng.latitude, lng.longitude)
                            }
                            // Each successful or failed completion reaches this step, but
                            // isStarted lets the first search start only once, with a 2000 m
                            // radius.
                            if (!isStarted) {
                                isStarted = true
                                param.distance = 2000
                                Log.d("nnn", "start() param: " + param.toString())
                                mPresenter.start()
                            }
                        }
            }
            // Covers a null task object by requesting live updates directly.
            if (lastLocation == null) {
                val locationReq = LocationRequest.create()
                        .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                        .setInterval(4 * 1000L)
                        .setFastestInterval(1000L)
                val flpc = LocationServices.getFusedLocationProviderClient(applicationContext)
                flpc.requestLocationUpdates(locationReq,
                        locationCallback, null)
            }
        }
    }

    /**
     * Compares the latitude as text, so only a value that prints as "0.0" picks the fallback. For
     * example latitude 0.0 gives HK_China, and 31.2 gives the city point.
     */
    fun getAppLatLng(): LatLng {
        return when (App.cityLatLong.latitude.toString()) {
            "0.0" -> HK_China
            else -> LatLng(App.cityLatLong.latitude, App.cityLatLong.longitude)
        }
    }

    /**
     * On grant, mapOpenLocation turns on the location layer and connectGoogleApiClient starts the
     * lookup through onConnected. On denial, no more requests are made from onResumeFragments.
     */
    private fun getLocPermission() {
        PermissionUtil.location(this, object : PermissionUtil.PermissionListener {
            override fun granted(permission: Permission?) {
                Toast.makeText(this@GMapActivity, "Location " + getString(R.string.app_grant_perm),
                        Toast.LENGTH_SHORT).show()
                mapOpenLocation()
                connectGoogleApiClient()
            }

            override fun denied(permission: Permission?) {
                onceReqPms = true
                Toast.makeText(this@GMapActivity, "Location " + getString(R.string.app_deny_perm),
                        Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Needs both permissions to skip the prompt, while getDeviceLocation and mapOpenLocation
     * accept either one.
     */
    private fun enableMyLocation() {
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            getLocPermission()
        } else {
            connectGoogleApiClient()
        }
    }

    /**
     * Centre of a square as wide as the map container at its top, moved down 2dp. For example a
     * width of 1080 at density 3 gives (540, 546). This matches the bottom padding set in
     * onMapReady.
     */
    private fun getRoundCenterPoint() = Point(mapCtn.width / 2,
            (mapCtn.width / 2 + resources.displayMetrics.density * 2).toInt())

    /**
     * Visible search radius in meters, measured from a point 10dp in from the left edge at centre
     * height to the round centre. It stays 2000 when the map or camera is not available. For
     * example at density 3 the edge point is (30, 546).
     */
    private fun getRealDistance(): Int {
        val center = getRoundCenterPoint()
        var distance = 2000
        mMap?.cameraPosition?.let {
            val ne = mMap?.projection?.fromScreenLocation(
                    Point((10 * resources.displayMetrics.density).toInt(), center.y))
            val centerLatLng = mMap?.projection?.fromScreenLocation(center)
            distance = SphericalUtil.computeDistanceBetween(ne, centerLatLng).toInt()
        }
        LogPrinter.d("distance | real R.r(def 2km) - " + distance)
        return distance
    }

    /**
     * Map callback. The first call enables the location layer, builds the enlarged icon, pads the
     * map and adds the anchor. Every call registers the click, camera and info-window listeners
     * again.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        if (!isReady) {
            isReady = true
            mapOpenLocation()
            biggerBmp = BitmapDescriptorFactory.fromBitmap(curIc)
            // Bottom padding equals the container height less the screen width less 4dp, so the
            // camera target sits in the top square. For example 1800 - 1080 - 12 = 708 px at
            // density 3.
            val padding = mapCtn.height - resources.displayMetrics.widthPixels -
                    (resources.displayMetrics.density * 4).toInt()
            googleMap.setPadding(0, 0, 0, padding)

            // The anchor starts at the camera target. zIndex 9 keeps it above the merchant
            // markers, and its info window is anchored at the top centre.
            val mo = MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_anchor))
                    .title(getString(R.string.show_cur_food))
                    .position(googleMap.cameraPosition.target)
                    .anchor(0.5f, 0.5f)
                    .zIndex(9f)
                    .infoWindowAnchor(0.5f, 0f)
            ancMarker = mMap?.addMarker(mo)
            ancMarker?.tag = "anchorFlag"
            googleMap.setInfoWindowAdapter(MyInfoWindow(this))

            // Initial search radius in meters, also used by headerHint before any map-based
            // search.
            param.distance = 2000
            // 默认不显示缩放按钮
            val us = googleMap.uiSettings
            us.isZoomControlsEnabled = false
            // 自定义地图定位Button
            mMap?.uiSettings?.isMyLocationButtonEnabled = false
        }
        // Marker clicks go to onMarkerClick, which opens the card for Int-tagged markers.
        googleMap.setOnMarkerClickListener(this)

        // hide the anchor while the camera moves; a user gesture also closes the card and collapses the sheet
        googleMap.setOnCameraMoveStartedListener { reason ->
            ancMarker?.isVisible = false
            // Only user gestures mark the move as manual. Programmatic moves such as the location
            // button or setZoom keep the card and the sheet as they are.
            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                isManual = true
                if (cardV.visibility == View.VISIBLE) dismissCard(cardV)
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
        // clicking the anchor's info window searches around the anchor position
        googleMap.setOnInfoWindowClickListener { marker ->
            if (marker == ancMarker) {
                // A click on the anchor's window starts a new search at the anchor position with
                // the visible radius, after wiping the old results.
                marker.hideInfoWindow()
                param.lat = marker.position.latitude
                param.lng = marker.position.longitude
                // search radius taken from the visible map
                param.distance = getRealDistance()
                Log.d("nnn", "marker lat lng: " + marker.position.toString())
                // The header count is reset to "0" so the sticky header hides its distance hint
                // until new results arrive.
                mPresenter.header().count = "0"
                // lists is rebuilt with only the header at index 0, so marker tags and lists[k +
                // 1] stay in step for the next result.
                lists.clear()
                lists.addFirst(mPresenter.header())
                markerList.clear()
                optionList.clear()

                val mo = MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_anchor))
                        .title(getString(R.string.show_cur_food))
                        .position(marker.position)
                        .anchor(0.5f, 0.5f)
                        .zIndex(9f)
                // clear() removes every marker, the anchor included, so the anchor is added again
                // and tagged again. Without the tag MyInfoWindow would not style it.
                mMap?.clear()
                mctRV.adapter!!.notifyDataSetChanged()
                ancMarker = mMap?.addMarker(mo)
                ancMarker?.tag = "anchorFlag" // need reset!!
                // Searches only below 100 km. For example a radius of 150000 m loads nothing, and
                // headerHint shows the large-radius text because the distance is over 100000.
                if (param.distance < 100000) {
                    mPresenter.loadLocalFood(param)
                }
            }
        }

        // move the anchor to the map center once the camera stops
        googleMap.setOnCameraIdleListener {
            // The anchor follows the round centre after every camera stop and becomes visible
            // again.
            val ll = googleMap.projection.fromScreenLocation(getRoundCenterPoint())
            ancMarker?.position = ll
            ancMarker?.isVisible = true
            if (backLocDot) {
                backLocDot = false
                // click nav Location back to center and show anchor_txt
                ancMarker?.showInfoWindow()
            }
            // After a gesture the new centre is reverse-geocoded into the header address and the
            // anchor window opens.
            if (isManual) {
                isManual = false
                updateAddress(ll)
                ancMarker?.showInfoWindow()
            }
            if (abs(lastZoom - googleMap.cameraPosition.zoom) > 0.5) {
                lastZoom = googleMap.cameraPosition.zoom
            }
            LogPrinter.d("Idle | new zoom = " + lastZoom)
        }
    }

    /**
     * Turns on the map's location layer when either permission is held. It does nothing before
     * onMapReady because mMap is still null.
     */
    private fun mapOpenLocation() {
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap?.isMyLocationEnabled = true
        }
    }

    /**
     * Back closes the card first, then collapses an open sheet, and leaves only when the sheet is
     * collapsed or hidden.
     */
    override fun onBackPressed() {
        if (cardV.visibility == View.VISIBLE) {
            dismissCard(cardV)
            return
        }
        val state = behavior.state
        if (state == BottomSheetBehavior.STATE_COLLAPSED || state == BottomSheetBehavior.STATE_HIDDEN) {
            super.onBackPressed()
        } else
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    private fun updateAddress(latLng: LatLng) {
        getAddress(latLng.latitude, latLng.longitude)
    }

    /**
     * Order matters here: the presenter must exist before layMerchantItems reads it, and the card
     * views must be wired before any marker click.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gmap_activity)
        MapPresenter.create(MapModelImpl(), this)
        curIc = BitmapFactory.decodeResource(resources, R.drawable.cur_food_maker)
        foodIc = BitmapFactory.decodeResource(resources, R.drawable.food_marker)
        mapCtn = findViewById<View>(R.id.g_map_container)!!
        findViewById<View>(R.id.cmm_item_back_iv)!!.setOnClickListener { finish() }
        // Recenters on the user's position without a gesture, so backLocDot rather than isManual
        // makes the idle listener open the anchor window.
        locV.setOnClickListener {
            if (myLocationDot != null) {
                backLocDot = true
                mMap?.moveCamera(CameraUpdateFactory.newLatLng(myLocationDot!!))
                updateAddress(myLocationDot!!)
            }
        }
        // Marker label text is 13dp, drawn by drawMarker on the white pill from bgPaint.
        txtPaint.textSize = px(13f)
        txtPaint.bgColor = 0xFF0D0D0D.toInt()
        bgPaint.color = Color.WHITE
        titleTv.text = getString(R.string.map_view)
        val bSheet = findViewById<View>(R.id.bottom_sheet)!!
        // Posted so that mapCtn has been measured. The sheet height is set to the container height
        // less 30dp.
        mctRV.post(object : Runnable {
            override fun run() {
                val lp = bSheet.layoutParams
                lp.height = mapCtn.height - (resources.displayMetrics.density * 30).toInt()
            }
        })
        behavior = AnchorSheetBehavior.from(bSheet)
        // The sheet opens at its anchor height. showMarkers later switches it between anchor and
        // collapsed depending on results.
        behavior.state = AnchorSheetBehavior.STATE_ANCHOR
        behavior.setAnchorSheetCallback(object : AnchorSheetBehavior.AnchorSheetCallback() {
            private var lastOffset = 0f

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Hides the location button while sliding up past the halfway point and shows it
                // while sliding down below it. The direction check keeps it from flickering near
                // 0.5.
                if (slideOffset > lastOffset && slideOffset >= 0.5) {
                    locV.visibility = View.INVISIBLE
                } else if (slideOffset < lastOffset && slideOffset < 0.5) {
                    locV.visibility = View.VISIBLE
                }
                lastOffset = slideOffset
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }
        })

        layMerchantItems(cardV)
        layCardView()
        enableMyLocation()
        // Receives the updates requested by getDeviceLocation. The first usable fix sets the
        // address, myLocationDot and param, and starts the search; updates are removed once the
        // search has started.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                if (locationResult == null) return
                var firLatLng: LatLng? = null
                // When lastLocation is missing, the first non-null entry of the batch is used.
                if (locationResult.lastLocation == null) {
                    for (location in locationResult.locations) {
                        if (location != null) {
                            firLatLng = LatLng(location.latitude, location.longitude)
                            break
                        }
                    }
                } else {
                    firLatLng = LatLng(locationResult.lastLocation.latitude, locationResult.lastLocation.longitude)
                }
                // Skipped when the last-location task already started the search, so the presenter
                // is started at most once.
                if (!isStarted && firLatLng != null) {
                    isStarted = true
                    updateAddress(firLatLng!!)
                    myLocationDot = firLatLng
                    param.lat = firLatLng!!.latitude
                    param.lng = firLatLng!!.longitude
                    param.distance = 2000
                    Log.d("nnn", "onLocationResult / start() param: " + param.toString())
                    mPresenter.start()
                }
                if (isStarted) LocationServices.getFusedLocationProviderClient(applicationContext)
                        .removeLocationUpdates(this)
            }

            // An availability report stops the updates only once the search has started.
            override fun onLocationAvailability(locationAvailability: LocationAvailability?) {
                if (isStarted) LocationServices.getFusedLocationProviderClient(applicationContext)
                        .removeLocationUpdates(this)
            }

        }

        // creates the map fragment centered on the default position
        val cameraPosition = CameraPosition.Builder()
                .target(HK_China).zoom(8f).build()
        // The fragment starts at zoom 8 on the fallback point until a real position moves the
        // camera.
        val options = GoogleMapOptions().camera(cameraPosition)
        // Initializes the maps library before the fragment and BitmapDescriptorFactory are used.
        MapsInitializer.initialize(getApplicationContext())
        val mapFragment = SupportMapFragment.newInstance(options)
        supportFragmentManager.beginTransaction()
                .replace(R.id.g_map_container, mapFragment).commit()
        // Map readiness arrives later through onMapReady, so code that runs before it sees mMap as
        // null.
        mapFragment.getMapAsync(this)
    }

    /**
     * Disconnects the location client when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        disconnectGoogleApiClient()
    }

    /**
     * Builds a GoogleApiClient for the Fused Location Provider if needed and connects it.
     */
    private fun connectGoogleApiClient() {
        // Builds the client only once and reuses it on later calls. Its onConnected callback leads
        // to getDeviceLocation.
        if (googleApiClient == null) {
            googleApiClient = GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .build()
        }
        googleApiClient?.connect()
    }

    /**
     * Makes sure a client exists before calling disconnect.
     */
    private fun disconnectGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .build()
        }
        googleApiClient?.disconnect()
    }


    /**
     * Returns true when the whole string, with optional leading and trailing space or control
     * characters, has the form of a floating-point literal. For example "1.5e3", "-.5", "NaN",
     * "0x1p3" and "2f" match, while "1,5" does not.
     */
    private fun isDouble(myString: String): Boolean {
        val Digits = "(\\p{Digit}+)"
        val HexDigits = "(\\p{XDigit}+)"  // an exponent is 'e' or 'E' followed by an optionally  signed decimal integer.
        val Exp = "[eE][+-]?$Digits"
        val fpRegex = "[\\x00-\\x20]*[+-]?(" +  "NaN|" +  "Infinity|" + "((($Digits(\\.)?($Digits?)($Exp)?)|" +
                "(\\.($Digits)($Exp)?)|" + "((" +  "(0[xX]$HexDigits(\\.)?)|" +  "(0[xX]$HexDigits?(\\.)$HexDigits)" + ")" +  "[pP][+-]?$Digits" + "))[fFdD]?))" + "[\\x00-\\x20]*"
        return Pattern.matches(fpRegex, myString)
    }

    /**
     * Shows a toast and returns false while the map is not ready. setZoom uses it as a guard.
     */
    private fun checkReady(): Boolean {
        if (mMap == null) {
            Toast.makeText(this, "map not ready", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * Sets up the merchant list with the presenter's shared list and a sticky header decoration. A
     * click on the header toggles the sheet between collapsed and expanded.
     */
    private fun layMerchantItems(cardView: View) {
        mctRV.layoutManager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.VERTICAL }
        mctRV.setHasFixedSize(true)
        mctRV.itemAnimator!!.changeDuration = 0
        inflateHeader = layoutInflater.inflate(R.layout.stretch_header_item, mctRV, false)
        // Casts the presenter's list, so items the presenter adds show up in this adapter without
        // copying.
        lists = mPresenter.items() as LinkedList<Merchant>
        lists.addFirst(mPresenter.header())
        findViewById<View>(R.id.exit_card_iv)!!
                .setOnClickListener { v -> dismissCard(cardView) }
        // at most one fraction digit, no grouping
        var instance: NumberFormat = NumberFormat.getInstance()
        instance.maximumFractionDigits = 1
        instance.isGroupingUsed = false
        val decoration = object : MapStickyHeaderDecoration(inflateHeader) {
            // The distance hint appears only for a real count: null, "0" and the text "null" hide
            // it.
            override fun showDisHint(): Boolean = mPresenter.header().count != null
                    && "0" != mPresenter.header().count && "null" != mPresenter.header().count

            // For example total_count 30 within 2000 m gives the formatted count, while
            // total_count 80 or a radius over 100000 m gives the large-radius text.
            override fun headerHint(): String {
                return if (mPresenter.header().count == null) getString(R.string.map_header_null) else {
                    if (param.total_count <= 50 && param.distance <= 100000)
                        String.format(getString(R.string.map_header_mct_num),
                                mPresenter.header().count) else
                        getString(R.string.large_search_radis)}
            }

            // An empty address or the text "null" shows nothing.
            override fun headerPlace(): String = if (TextUtils.isEmpty(mPresenter.header().address) || "null" == mPresenter.header().address)
                "" else mPresenter.header().address!!
        }
        mctRV.addItemDecoration(decoration)
        mctRV.adapter = GMapMerchantAdapter(this, instance, cardView, this, lists)
        // 82dp is passed as the header height, so touches on the header go to onHeaderClick.
        mctRV.addOnItemTouchListener(RcycItemAndHeaderListener(
                AppConfig.dip2px(82f), mctRV,
                object : RcycItemAndHeaderListener.OnIHClickListener {
                    override fun onItemClick(view: View?, position: Int) {
                    }

                    override fun onHeaderClick(position: Int) {
                        if (behavior.state == BottomSheetBehavior.STATE_COLLAPSED)
                            behavior.state = BottomSheetBehavior.STATE_EXPANDED
                        else behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                }))
    }

    /**
     * Cuts text that would take more than 2.6 lines of n0Width. For example a width of 3000 px
     * over 1020 px is a ratio of 2.94; 60 chars / 2.94 gives about 20.4 chars per line, and 20.4 ×
     * 2.6 keeps 53 chars plus "...".
     */
    fun getSubString(tv: TextView, content: String): String {
        val mWidth = tv.paint.measureText(content)
        if (mWidth / n0Width > 2.6) {
            val k = content.length / (mWidth / n0Width)
            val m = (k * 2.6).toInt()
            val sb = StringBuilder(content.substring(0, m))
            sb.append("...")
            return sb.toString()
        }
        return content
    }

    /**
     * position is the marker tag, so the merchant is lists[position + 1]. The guard keeps a marker
     * without a list entry from opening a card.
     */
    internal fun showCard(position: Int, cardView: View) {
        if (position + 1 >= lists.size) return
        // Gives the previously selected marker its original icon back before the new one is
        // enlarged.
        if (pastBmp != null && curPos < markerList.size)
            markerList[curPos].setIcon(pastBmp!!)
        // Saves the new marker's original icon so dismissCard and the next showCard can restore
        // it.
        pastBmp = optionList[position]
        // update flag
        curPos = position
        val item = lists[position + 1]
        LogPrinter.d("lists: size = " + lists.size + ", item = " + item.toString())
        val name1 = item.name
        name1V.text = name1
        // A name that wraps to two lines is shortened by getSubString.
        if (name1V.lineCount == 2 && name1 != null) {
            name1V.text = getSubString(name1V, name1)
        }

        if (item.has_multiple) msV.visibility = View.VISIBLE else msV.visibility = View.GONE
        vsV.visibility = View.GONE
        fgpV.text = item.distance + " | " + item.flavor + " | " +
                getString(R.string.map_pdt_avg) + " " + item.symbol + item.avg_price

        // For example pay_ratio 2 gives "2" + unit per 1 mile. pay_ratio 0.25 gives t = 4, which
        // means 1 unit per 4 miles. pay_ratio 0.8 gives t = 1, so it shows "0.8" + unit per 1
        // mile. With no pay_ratio the text is empty.
        var rate = ""
        item.pay_ratio?.let {
            if (it > 1f) {
                rate += df.format(it) + item.unit + getString(R.string.send_ch) + "1" + getString(R.string.map_pdt_mile)
            } else {
                val t = (1 / it).toInt()
                rate += if (t != 1) "1" + item.unit + getString(R.string.send_ch) + t + getString(R.string.map_pdt_miles)
                else df.format(it) + item.unit + getString(R.string.send_ch) + "1" + getString(R.string.map_pdt_mile)
            }
        }
        milesV.text = rate
        addrV.text = String.format(getString(R.string.map_addr), item.address)
        telV.text = String.format(getString(R.string.map_tel), item.tel)
        var product_path = "deal/" + item.pk
        var bonus_path = "deal/other/" + item.pk
        // Categories 0 and 1 use the producer API paths; every other category uses deal paths.
        if (item.category == 1 || item.category == 0) {
            product_path = "producer/" + item.pk
            bonus_path = "producer/other/" + item.pk
        }
        val marker = markerList[position]
        marker.setIcon(biggerBmp)
        // fetch the product's pictures and voucher state
        getCardPics(product_path)
        getCardBonus(bonus_path)
        // The card is shown with the list's animation, while the pictures and voucher state load
        // in the background.
        PullUtil.showAnim(mctRV, cardView)
    }

    /**
     * Shows the voucher sign only when the product JSON has a "voucher" object containing
     * "status". HTML responses and parse errors leave the sign as showCard set it, which is
     * hidden.
     */
    private fun getCardBonus(idPath: String) {
        val url = SieConstant.MILES_DOMAIN_URL + "/api/v1/products/" + idPath +
                "/?language=" + S.appLang
        OkHttpTool.get().url(url).build().asyncExecute(object: StringCallback() {
            override fun onError(call: Call, e: Exception) {
                e.printStackTrace()
            }

            override fun onResponse(response: String) {
                Log.d("nnnb", "rep: $response")
                if (Check.isHtml(response)) return
                try {
                    val jb = JSONObject(response)
                    val v = jb.optJSONObject("voucher")
                    if (v != null && v.has("status")) {
                        vsV.visibility = View.VISIBLE
                    } else vsV.visibility = View.GONE
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * The album screen returns the last viewed index in "sIndex", and the strip scrolls there if
     * the index is inside picLists.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == SceneHelper.REQ_ALBUM_CODE) {
            val index: Int? = data?.getIntExtra("sIndex", 0)
            if (index != null && index > -1 && index < picLists.size) {
                picsRV.scrollToPosition(index)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Counts picture requests so that only the latest one fills the strip. For example two quick
     * showCard calls give requests 1 and 2, and the reply to 1 arrives with picsReq at 2 and is
     * dropped.
     */
    private var picsReq = 0

    private fun getCardPics(idPath: String) {
        val req = ++picsReq
        // The old pictures are cleared before the request so the previous merchant's images
        // disappear at once.
        albumUrls.clear()
        picLists.clear()
        picsRV.adapter!!.notifyDataSetChanged()
        OkHttpTool.get().url(SieConstant.MILES_DOMAIN_URL + "/api/v1/products/" + idPath +
                "/?language=" + S.appLang).build().asyncExecute(object: StringCallback() {
            override fun onError(call: Call, e: Exception) {
                e.printStackTrace()
            }

            override fun onResponse(response: String) {
                Log.d("nnnp", "rep: $response")
                if (req != picsReq) return
                if (Check.isHtml(response)) return
                try {
                    // A reply without an "images" array leaves the strip empty. albumUrls gets the
                    // same URLs for the album screen.
                    val all = JSONObject(response).optJSONArray("images")
                    if (all != null) {
                        for (k in 0..all.length() -1) {
                            picLists.add(all.getString(k))
                        }
                        albumUrls.addAll(picLists)
                        picsRV.adapter!!.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Restores the selected marker's icon and hides the card. curPos and pastBmp are kept, and
     * showCard restores the icon again on the next selection.
     */
    internal fun dismissCard(cardView: View) {
        // show original icon
        if (pastBmp != null && curPos < markerList.size)
            markerList[curPos].setIcon(pastBmp!!)
        PullUtil.hideAnim(mctRV, cardView)
    }

    /**
     * Wires the card's buy, guide and detail buttons, each acting on lists[curPos + 1], and sets
     * up the horizontal picture strip.
     */
    private fun layCardView() {
        buyV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Guards against a selection that no longer exists after lists was rebuilt; a pk
                // of -1 is skipped.
                if (curPos + 1 >= lists.size) return
                val id: Int = lists[curPos + 1].pk

                if (id != -1) {
                    // Categories 0 and 1 buy by producer and other categories by id. For example
                    // pk 42 becomes "...?producer=42".
                    var buyUrl = SieConstant.MILES_DOMAIN_URL + "/order/buy/?producer=%d"
                    if (lists[curPos + 1].category != 1 && lists[curPos + 1].category != 0) buyUrl =
                            SieConstant.MILES_DOMAIN_URL + "/order/buy/?id=%d"
                    buyUrl = String.format(buyUrl, id)
                    // Signed-in users go to the order screen; others are routed to login with an
                    // empty intent.
                    if (SharedPref.getLoginState()) {
                        val intent = Intent(this@GMapActivity, UserCommitOrderActivity::class.java)
                        intent.putExtra("orderUrl", buyUrl)
                        startActivity(intent)
                    } else DeliveryUrl.routeLogin(this@GMapActivity, Intent())
                }
            }
        })
        guideV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (curPos + 1 >= lists.size) return
                val id: Int = lists[curPos + 1].pk
                if (id != -1) {
                    val merchant = lists[curPos + 1]
                    // Offers the available map apps with the merchant's coordinates and its
                    // URL-encoded address and name.
                    MapHelper.dialogMapApps(this@GMapActivity,
                            merchant.lat, merchant.lng,
                            Uri.encode(merchant.address),
                            Uri.encode(merchant.name))
                }
            }
        })
        moreV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (curPos + 1 >= lists.size) return
                val id: Int = lists[curPos + 1].pk
                if (id != -1) {
                    // Categories other than 0 and 1 open the package detail screen; 0 and 1 open
                    // the pay detail screen.
                    if (lists[curPos + 1].category != 1 && lists[curPos + 1].category != 0) {
                        val milesPackageDUrl = SieConstant.MILES_DOMAIN_URL + "/products/detail_product/" + id + "/"
                        intent = Intent(this@GMapActivity, MilesPackageDetailActivity::class.java)
                        intent.putExtra("milesPackageDUrl", milesPackageDUrl)
                        startActivity(intent)
                    } else {
                        val milePayDUrl = SieConstant.MILES_DOMAIN_URL + "/products/detail_pay_product/" + id + "/"
                        intent = Intent(this@GMapActivity, MilesPayDetailActivity::class.java)
                        intent.putExtra("milePayDUrl", milePayDUrl)
                        startActivity(intent)
                    }
                }
            }
        })
        picsRV.layoutManager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
        picsRV.setHasFixedSize(true)
        // The album adapter shares picLists, which getCardPics fills.
        picsRV.adapter = GMapAlbumAdapter(this, this, picLists, R.layout.map_gpic_item)
    }

    /**
     * Contract callback that marks the next reply as the first, so setZoom and showNetError
     * recenter the camera, and then loads merchants for param.
     */
    override fun start() {
        isFirReq = true
        mPresenter.loadLocalFood(param)
    }

    /**
     * Recenters at zoom 12.5 only when the first request failed. The sheet is collapsed in every
     * case.
     */
    override fun showNetError() {
        if (isFirReq) mMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(
                LatLng(param.lat, param.lng), 12.5f))
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Draws the whole info window. Only the anchor, recognized by its "anchorFlag" tag, gets a
     * single ellipsized line limited to screen width minus 100dp and a shaped background.
     */
    class MyInfoWindow(ctx: Context) : GoogleMap.InfoWindowAdapter {
        private val context: Context = ctx
        private val dp7 = (7 * context.resources.displayMetrics.density).toInt()
        private val dp10 = (10 * context.resources.displayMetrics.density).toInt()

        /**
         * Returning null here lets getInfoWindow supply the whole window.
         */
        override fun getInfoContents(marker: Marker): View? {
            return null
        }

        override fun getInfoWindow(marker: Marker): View? {
            val anchorVo = TextView(context)
            anchorVo.gravity = Gravity.CENTER
            anchorVo.text = marker.title
            anchorVo.textSize = 13f
            anchorVo.setTextColor(0xFF0D0D0D.toInt())
            val mTag = marker.tag
            if (mTag is String && "anchorFlag" == mTag) {
                anchorVo.maxLines = 1
                anchorVo.setTextColor(0xFF333333.toInt())
                anchorVo.ellipsize = TextUtils.TruncateAt.END
                anchorVo.maxWidth = (context.resources.displayMetrics.widthPixels -
                        dp10 * 10)
                anchorVo.setPadding(dp10, 0, dp10, 9)
                anchorVo.setBackgroundResource(R.drawable.marker_anchor_shape)
            }
            return anchorVo
        }
    }

    // converts dp to px
    private fun px(dip: Float): Float {
        // For example 7dp at density 3 gives 21 px.
        return dip * resources.displayMetrics.density
    }

    // rounded background below the marker icon that holds the merchant name
    private fun getMarkerTextBg(defTop: Float, text: String, paint: TextPaint): RectF {
        val padding = px(7f)
        val fm = paint.fontMetrics
        val w = paint.measureText(text)
        val targetW = w + 4 * padding / 2
        return RectF(0f, defTop, targetW, defTop + fm.bottom - fm.top + padding)
    }

    /**
     * Builds a bitmap with the icon centred on top and, 3.5dp below it, a white pill with the
     * name. Callers must hold the canvas lock because canvas and txtPaint are shared.
     */
    private fun drawMarker(canvas: Canvas, oriBmp: Bitmap, mctName: String?): Bitmap {
        val mul = px(3.5f)
        val defTop = oriBmp.getHeight() + mul
        val bgRF = getMarkerTextBg(defTop, mctName ?: "", txtPaint)
        // The bitmap is as wide as the pill and as tall as the pill's bottom edge, and uses the
        // icon's pixel config.
        val c: Bitmap = Bitmap.createBitmap(
                bgRF.width().toInt(), (bgRF.height() + defTop).toInt(), oriBmp.config!!)
        canvas.setBitmap(c)
        canvas.drawBitmap(oriBmp, (bgRF.width() - oriBmp.width) / 2f, 0f, null)
        canvas.drawRoundRect(bgRF, bgRF.height() / 2f, bgRF.height() / 2f, bgPaint)
        // The text starts 7dp in from the left, with its baseline 7dp above the bottom of the
        // bitmap.
        canvas.drawText(mctName ?: "", mul * 2, bgRF.height() + defTop - mul * 2, txtPaint)
        return c
    }

    /**
     * Marker bitmaps are drawn on an io thread, and the markers are added on the main thread in
     * list order. Each marker is tagged with its index and its icon is stored in optionList.
     */
    private fun showMarkers(bean: MapBean) {
        Observable.just(bean.objects)
                .subscribeOn(Schedulers.io())
                .flatMap(object : Func1<List<Merchant>, Observable<LinkedList<MarkerOptions>>> {
                    override fun call(list: List<Merchant>?): Observable<LinkedList<MarkerOptions>> {
                        Log.d("fff", "flatMap thread name: " + Thread.currentThread().name)
                        // The icon is decoded again for each batch on the worker thread instead of
                        // reusing foodIc.
                        val oriBmp = BitmapFactory.decodeResource(resources, R.drawable.food_marker)
                        val oList = LinkedList<MarkerOptions>()
                        for (k in 0..list!!.size - 1) {
                            val ll = LatLng(list!![k].lat, list!![k].lng)
                            val mo = MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromBitmap(
                                    synchronized(canvas) { drawMarker(canvas, oriBmp, list[k].name) }))
                            oList.add(mo)
                        }
                        return Observable.just(oList)
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action1<LinkedList<MarkerOptions>> {
                    override fun call(oList: LinkedList<MarkerOptions>) {
                        Log.d("fff", "subscribe thread name: " + Thread.currentThread().name)
                        mctRV.adapter!!.notifyDataSetChanged()
                        // With no results the sheet collapses; otherwise it returns to the anchor
                        // height.
                        if (bean.objects.isEmpty()) {
                            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                        } else {
                            behavior.state = AnchorSheetBehavior.STATE_ANCHOR
                        }
                        for (k in 0..oList.size - 1) {
                            val marker = mMap?.addMarker(oList[k])
                            marker?.let {
                                // Tag k is what onMarkerClick passes to showCard, which uses it
                                // for markerList, optionList and lists[k + 1].
                                it.tag = k
                                markerList.add(it)
                                optionList.add(oList[k].icon)
                            }
                        }
                        try {
                            // Bounds-based camera updates can throw before the map is laid out, so
                            // the failure is only logged.
                            setZoom()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
    }

    /**
     * Stores the total, then draws markers for up to 50 results. Above 50, only the first reply is
     * shown, with a toast, and only that branch appends bean.objects to lists here. Later replies
     * of that size just collapse the sheet. For example a first reply with 120 results warns and
     * draws every returned merchant.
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
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                try {
                    setZoom()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Reverse-geocodes in the screen's language and writes the result into the header address,
     * refreshing only row 0. Empty results and failures leave the header unchanged.
     */
    private fun getAddress(latitude: Double, longitude: Double) {
        GeocodeAddress.getDefaultInstance(this, lang)
                .addressName(MutableLatLng(latitude, longitude),
                        object : GeocodeAddress.Callback {
                            override fun success(address: String?) {
                                if (TextUtils.isEmpty(address)) return
                                mPresenter.header().address = address
                                mctRV.adapter!!.notifyItemChanged(0)
                                Log.d("nnn", "updateAddress() address: " + address)
                            }

                            override fun failure(e: Throwable) {

                            }
                        })
    }

    /**
     * The offset at heading 135 lies to the southeast and the one at -45 to the northwest, so the
     * bounds span them as the southwest and northeast corners. With distance 2000 the corners are
     * 2000 m away along the diagonals, about 1414 m each way.
     */
    private fun zoomWithDis(originalPosition: LatLng, distance: Double): CameraUpdate {
        val west = SphericalUtil.computeOffset(originalPosition, distance, 135.0)
        val east = SphericalUtil.computeOffset(originalPosition, distance, -45.0)
        val latlngbounds = LatLngBounds(
                LatLng(west.latitude, east.longitude),
                LatLng(east.latitude, west.longitude)
        )
        return CameraUpdateFactory.newLatLngBounds(latlngbounds, 0)
    }

    /**
     * Moves the camera to the 2 km box only for the first reply after start(), then clears
     * isFirReq so later searches keep the user's view.
     */
    private fun setZoom() {
        LogPrinter.d("pre setZoom | zoom = " + lastZoom)
        if (checkReady() && isFirReq) {
            isFirReq = false
            LogPrinter.d("setZoom | isFirReq = true")
            mMap?.animateCamera(zoomWithDis(LatLng(param.lat, param.lng), 2000.0))
        }
    }

    /**
     * Contract callback with no action on this screen.
     */
    override fun showItemDetail() {
    }

    override fun setPresenter(presenter: IMapContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * Adds the forward transition only for intents that name a component.
     */
    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        if (intent != null && intent.component != null)
            TransitionUtil.next(this)
    }

    /**
     * Plays the back transition after finishing.
     */
    override fun finish() {
        super.finish()
        TransitionUtil.back(this)
    }

    /**
     * The category switch callbacks of the contract do nothing on this screen.
     */
    override fun switchAll() {
    }

    override fun switchFood() {
    }

    override fun switchPlay() {
    }

    override fun switchHotel() {
    }

    override fun switchSpa() {
    }
}
