/*
 * Shows a map of nearby products, fetched page by page from a search API, as numbered markers that
 * stay in step with a horizontal card pager below the map. Each response is appended to datas, and
 * addMarkers then draws one window of at most ten of those items onto the Baidu map. overlayList
 * and latLngList hold the drawn window, so marker slot and item position are tied by position %
 * 10. Marker taps, pager page changes and scrolling to the last card each move the highlight or
 * request the next page. Tab clicks, "search this area" and panning until no marker is on screen
 * all reset pageIndex, the lists and the map before the next request. The location client and the
 * orientation sensors are started in onResume and stopped in onPause, and they feed the user's own
 * location dot.
 */
package com.android.mileslife.view.activity.ntv;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import cn.udesk.PermissionUtil;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.model.entity.MarkerBeanV4;
import com.android.mileslife.model.entity.Test;
import com.android.mileslife.view.activity.MilesPackageDetailActivity;
import com.android.mileslife.view.activity.MilesPayDetailActivity;
import com.android.mileslife.view.adapter.MapGalleryAdapter;
import com.android.mileslife.view.adapter.rcyc.basic.RcycItemClickListener;
import com.android.mileslife.view.widget.recyclerpageview.RecyclerViewPager;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.MilesHandler;
import com.android.mileslife.xutil.UnifyApp;
import com.android.mileslife.xutil.constant.SieConstant;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lorvador.sie.base.core.okhttp.OkHttpTool;
import com.lorvador.sie.base.core.okhttp.callback.StringCallback;
import com.tbruyelle.rxpermissions.Permission;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图视图 Activity 界面
 */
public class MapActivity extends FragmentActivity implements BaiduMap.OnMapLoadedCallback, View.OnClickListener {

    /**
     * Starts from App.isChina and is only ever set to true, by the location listener; when true,
     * product coordinates are converted into the map's system and the map center is converted back
     * before it goes into a search URL.
     */
    private boolean isChina;
    /**
     * Scale factor shared by gcj2bd and bd2gcj; it is used as the argument multiplier inside the
     * sin and cos correction terms.
     */
    private final double X_PI = Math.PI * 3000.0 / 180.0;//[52.35987755982988]
    private MapView mapView;
    private BaiduMap baiduMap;
    private MapStatus ms;
    private LocationClient mLocClient;
    private View lsIv;
    private TextView coTv;
    private RecyclerViewPager recyclerView;
    private TextView tabAllTv, tabFodTv, tabPlyTv, tabSpaTv;
    /**
     * Last map level read from mapView; updated when the map finishes loading, after each camera
     * move and whenever a window of markers is drawn.
     */
    private int zoom;

    /**
     * Raw "mapShowUrl" extra; every tab click rebuilds showLocUrl from it.
     */
    private String originLocUrl;
    /**
     * Search URL used while isLocChange is false: originLocUrl plus the tab's sub_category, if
     * any, and the format; sendReqProducers appends position, distance and page to it.
     */
    private String showLocUrl;
    /**
     * Used only while isLocChange is true, with the map center's lat/lng, distance and page
     * appended.
     */
    private String initUrl;//纯路由url,不包含key words
    /**
     * 1-based number of the card the pager shows; the scroll listener compares it with
     * datas.size() to detect the last card.
     */
    private int curPage;
    /**
     * When the server reports 0, the counter text falls back to datas.size().
     */
    private int rttCount;//搜索结果列表的总记录数
    /**
     * Server page number of the next request; reset to 0 on every reset and incremented after each
     * response that brings items.
     */
    private int pageIndex = 0;
    /**
     * Every item loaded since the last reset, in server order; a pager position is an index into
     * this list.
     */
    private LinkedList<MarkerBeanV4> datas = new LinkedList<>();
    private MapGalleryAdapter mAdapter;
    /**
     * Markers of the currently drawn window, where index i holds item (window start + i); window
     * starts are multiples of 10 in every call shown, so position % 10 finds an item's marker.
     */
    private List<Overlay> overlayList = new LinkedList<>();
    /**
     * Map coordinates of the drawn window, parallel to overlayList.
     */
    private LinkedList<LatLng> latLngList = new LinkedList<>();
    /**
     * Chooses which URL sendReqProducers builds: true after a pan that hid all markers or "search
     * this area", false after a tab click.
     */
    private boolean isLocChange;//是否移动、或点击"搜索此区域"按钮
    private int hasNearBy;//主页是否传来"附近"的请求
    /**
     * Set when a next-page request starts and cleared in both network callbacks, so a second page
     * request cannot start while one is in flight.
     */
    private boolean isPageReqing;//下一页请求进行中

    //原始图片
    private Bitmap foodDot;//美食
    /**
     * The three *Dot bitmaps are plain category markers and the *Bgd bitmaps are the highlighted
     * ones; all are decoded once in onCreate and every use copies them to a mutable ARGB_8888
     * bitmap, so drawing a number never marks the originals.
     */
    private Bitmap playDot;//玩乐
    private Bitmap spaDot;//SPA

    private Bitmap foodBgd;
    private Bitmap playBgd;
    private Bitmap spaBgd;

    //设备方向判断
    private SensorManager mSensorManager;
    private Sensor accelerometer;// 加速度传感器
    private Sensor magnetic;     // 地磁场传感器
    /**
     * Azimuth in whole degrees, 0 to 359, written by the sensor listener and read by the location
     * listener for the direction of the location dot.
     */
    private int curDerection;    // 当前设备方向角度
    /**
     * Latest accelerometer and magnetometer readings; each sensor event replaces one of the two,
     * and both together give the rotation matrix.
     */
    private float[] accelerometerValues = new float[3];
    private float[] magneticFieldValues = new float[3];
    private MySensorEventListener listener = new MySensorEventListener();

    /**
     * Marker number text size in px, computed once on first use as 14 dip.
     */
    private int txtSize = 0;
    /**
     * Position of the currently highlighted item, which becomes the old position for the next
     * switch; also stands in when the pager reports an old position of -1.
     */
    private int lastLigth = 0;//上一次高亮的marker position(全局)
    /**
     * Search radius in meters sent with requests; replaced by the "distance" extra and later by
     * the distance from screen top to map center.
     */
    private int flipDistance = 4 * 1000;//滑动距离(单页),默认4千米

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(UnifyApp.attachContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        // Read again from the static flag so a value found earlier in the app applies here before
        // any location fix arrives.
        isChina = App.isChina;//从 App 静态变量中首次获取国家信息

        //top
        TextView titleTv = (TextView) findViewById(R.id.cmm_item_title_tv);
        tabAllTv = (TextView) findViewById(R.id.map_tab_fir_tv);
        tabFodTv = (TextView) findViewById(R.id.map_tab_sec_tv);
        tabPlyTv = (TextView) findViewById(R.id.map_tab_thd_tv);
        tabSpaTv = (TextView) findViewById(R.id.map_tab_frh_tv);
        View tabAllLl = findViewById(R.id.map_tab_fir_ll);
        View tabFodLl = findViewById(R.id.map_tab_sec_ll);
        View tabPlyLl = findViewById(R.id.map_tab_thd_ll);
        View tabSpaLl = findViewById(R.id.map_tab_frh_ll);
        tabAllLl.setOnClickListener(this);
        tabFodLl.setOnClickListener(this);
        tabPlyLl.setOnClickListener(this);
        tabSpaLl.setOnClickListener(this);
        titleTv.setText(getString(R.string.map_view));

        lsIv = findViewById(R.id.map_loc_start_iv);
        coTv = (TextView) findViewById(R.id.map_card_ordinal_tv);
        lsIv.setOnClickListener(this);
        View backIv = findViewById(R.id.cmm_item_back_iv);
        backIv.setOnClickListener(this);

        switch(0) {
            case 0:
                break;
            case 1:
                String date = null;
                String second = null;
                try {
                    JSONObject jsoObj = new JSONObject();
                    date = jsoObj.getString("date");
                    second = jsoObj.getString("second");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    Test localTest = new Test();
                    localTest.setDate(date, second);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }

        //---------------------------------------------------------------------------------------------
        //接收主页请求参数
        originLocUrl = getIntent().getStringExtra("mapShowUrl");
        // With tabs, the start tab decides the selected tab, showLocUrl and initUrl together;
        // without tabs the tab bar is hidden and initUrl uses a different search path with the
        // city name.
        boolean hasTypeTabs = getIntent().getBooleanExtra("hasTypeTabs", false);
        if (hasTypeTabs){//包含分类选项卡
            int typeIndex = getIntent().getIntExtra("typeTabIndex", 0);
            LogPrinter.d("show url typeIndex = " + typeIndex);

            //originLocUrl -->进行历史替换
            originLocUrl = originLocUrl.replaceAll("sub_category","rmk");
            // typeTabIndex 0 to 3 maps to all, food, play and SPA; any other value selects no tab
            // and leaves showLocUrl and initUrl null.
            switch (typeIndex) {
                case 0://全部(美食、玩乐、SPA)
                    tabAllTv.setSelected(true);
                    showLocUrl = originLocUrl + "&format=json";

                    initUrl = "https://www.shop-host.example/api/v2/products/search/?category=本地&format=json";
                    break;
                case 1://美食
                    tabFodTv.setSelected(true);
                    showLocUrl = originLocUrl + "&sub_category=美食&format=json";

                    initUrl = "https://www.shop-host.example/api/v2/products/search/?category=本地&sub_category=美食&format=json";
                    break;
                case 2://玩乐
                    tabPlyTv.setSelected(true);
                    showLocUrl = originLocUrl + "&sub_category=玩乐&format=json";

                    initUrl = "https://www.shop-host.example/api/v2/products/search/?category=本地&sub_category=玩乐&format=json";
                    break;
                case 3://SPA
                    tabSpaTv.setSelected(true);
                    showLocUrl = originLocUrl + "&sub_category=SPA&format=json";

                    initUrl = "https://www.shop-host.example/api/v2/products/search/?category=本地&sub_category=SPA&format=json";
                    break;
            }
        }else {
            // This path does not contain "/api/v2/products/search/", so sendReqProducers leaves
            // its "&city=" parameter as it is.
            initUrl = "https://www.shop-host.example/products/v2/search/?category=美食&city=" + App.cityName;
            showLocUrl = originLocUrl + "&format=json";
            findViewById(R.id.map_tab_ll).setVisibility(View.GONE);
        }
        LogPrinter.d("show url = " + showLocUrl);
        //---------------------------------------------------------------------------------------------

        //设备方向识别
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // 获取加速度传感器
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // 获取地磁场传感器
        magnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Sensors are only looked up here; listeners are registered in onResume.
        mapView = (MapView) findViewById(R.id.bmap_view);

        //搜索此区域
        TextView mspTv = (TextView) findViewById(R.id.map_show_producer_tv);
        mspTv.setOnClickListener(this);

        //地图初始化
        baiduMap = mapView.getMap();
        // Only the end of a camera move is handled; the start and in-progress callbacks do
        // nothing.
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {}

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {}

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {}

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                //当前所有 marker 都看不见了(移动地图 或 点击“搜索此区域”后) -> 清空所有记录，重新开始
                if (markerIsInvisible()){
                    // When no drawn marker is left on screen, the results are dropped and
                    // isLocChange is set, so the next request searches around the new map center
                    // rather than the start URL; the locate and counter views are hidden until new
                    // data arrives.
                    pageIndex = 0;
                    isLocChange = true;
                    datas.clear();
                    latLngList.clear();
                    overlayList.clear();
                    baiduMap.clear();
                    mAdapter.notifyDataSetChanged();

                    lsIv.setVisibility(View.INVISIBLE);
                    coTv.setVisibility(View.INVISIBLE);
                }

                // Keeps zoom in step with gestures so it matches the current map level.
                if (zoom != mapView.getMapLevel()){
                     zoom= (int) mapView.getMapLevel();
                }
            }
        });
        //地图加载完毕回调
        baiduMap.setOnMapLoadedCallback(this);

		//获取存储空间读写权限
        getSdCardPermission();
        //用户已获得位置权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            // Location starts only when both fine and coarse permission are already granted; this
            // screen does not request them.
            openLoc();
        }

        //bottom
        hasNearBy = getIntent().getIntExtra("distance",4000);
        // -111 keeps the default 4000 m; any other value, including the default 4000 when the
        // extra is absent, becomes the radius.
        flipDistance = hasNearBy == -111 ? flipDistance : hasNearBy;

        // The adapter holds datas itself, so every clear or addAll on datas must be followed by a
        // notify or a load-status change for the pager to match.
        mAdapter = new MapGalleryAdapter(this, datas);
        // Initial request for the first page, built from showLocUrl because isLocChange is still
        // false; its markers start with item 0 highlighted.
        baiduMap.clear();
        //生产者信息拉取(初始位置)
        sendReqProducers(true, false);

        recyclerView = (RecyclerViewPager) findViewById(R.id.map_marker_bottom_rvp);
        //地图Marker点击监听
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Tapping a marker shows its product name, then highlights it and moves the pager
                // to the matching card.
                Toast toast = Toast.makeText(MapActivity.this, marker.getTitle(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, -100);
                toast.show();

                // mkNO is the item's index in datas and mkClr its category, both stored on the
                // marker by addMarkers.
                int curMarkerPos = marker.getExtraInfo().getInt("mkNO");
                int curMarkerClr = marker.getExtraInfo().getInt("mkClr");
                //高亮显示点击的 Marker
                recyclerView.smoothScrollToPosition(curMarkerPos);
                // Passing lastLigth as the old position lets switchMarker turn the previous
                // highlight back into a plain dot.
                switchMarker(lastLigth,curMarkerPos,curMarkerClr,false);
                return false;
            }
        });
        //隐藏百度地图logo 或 版本号等
        View child = mapView.getChildAt(1);
        // Hides child view 1 of the map view, but only if it is an ImageView or ZoomControls.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        //隐藏缩放标尺
        mapView.showScaleControl(false);
        //隐藏自带的缩放按钮
        mapView.showZoomControls(false);

        // Horizontal layout makes the pager show one product card per page, side by side.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Plain marker bitmaps per category: 3 is SPA, 2 is play, anything else is food.
        foodDot = BitmapFactory.decodeResource(getResources(), R.drawable.food_dot);
        playDot = BitmapFactory.decodeResource(getResources(), R.drawable.play_dot);
        spaDot = BitmapFactory.decodeResource(getResources(), R.drawable.spa_dot);

        foodBgd = BitmapFactory.decodeResource(getResources(), R.drawable.food_ptr);
        playBgd = BitmapFactory.decodeResource(getResources(), R.drawable.play_ptr);
        spaBgd = BitmapFactory.decodeResource(getResources(), R.drawable.spa_ptr);

        // The adapter is set before the touch, page and scroll listeners are added.
        recyclerView.setAdapter(mAdapter);
        //RCY item 监听
        recyclerView.addOnItemTouchListener(new RcycItemClickListener(false, recyclerView, new RcycItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions past the end of datas, such as an extra adapter row, open nothing.
                if (position < datas.size()) {
                    // Categories 0 and 1 open the pay detail screen and any other category the
                    // package detail screen, each with a URL built from the item's pk.
                    if (datas.get(position).getCategory() == 1 || datas.get(position).getCategory() == 0) {
                        String producerDetailUrl = "https://www.shop-host.example/products/detail_pay_product/" + datas.get(position).getPk() + "/";
                        Intent intent = new Intent(MapActivity.this, MilesPayDetailActivity.class);
                        intent.putExtra("milePayDUrl", producerDetailUrl);
                        startActivity(intent);
                    }else {
                        String dealDetailUrl = "https://www.shop-host.example/products/detail_product/" + datas.get(position).getPk() + "/";
                        Intent intent = new Intent(MapActivity.this, MilesPackageDetailActivity.class);
                        intent.putExtra("milesPackageDUrl", dealDetailUrl);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        //rcy page改变监听 -- highlight marker
        recyclerView.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                LogPrinter.d("oldPosition == -1 ? " + (oldPosition == -1));
                // Pages are 1-based; for example moving from position 9 to 10 gives oldPage 10 and
                // curPage 11.
                curPage = newPosition+1;//切换到的 page
                // An old position of -1 is replaced by the last highlighted position so the old
                // marker can still be restored.
                oldPosition = oldPosition == -1 ? lastLigth : oldPosition;
                int oldPage = oldPosition + 1;

                LogPrinter.d("page --- [" + oldPage + "," + curPage + "]");

                boolean isSwitch = true;//是否进行 Marker Switch 动画显示
                // The counter reads "current / total", using rttCount when the server sent one and
                // datas.size() otherwise.
                coTv.setText((newPosition + 1) + " / " + (rttCount == 0 ? datas.size() : rttCount));//序号变更

                //只在展示更多时才进行智能过渡
                if (oldPage >= 10) {
                    // Crossing a ten-item boundary needs a different window of markers: from page
                    // 10 to 11 (positions 9 to 10) the window for 10 to 19 is drawn; from page 11
                    // to 10 the window 0 to 9 is drawn, since newPosition - 9 = 0.
                    if (oldPage%10 == 0 && curPage%10 == 1) {//next 的过渡，定位到上批结束处
                        isSwitch = false;//需要清除地图上的 Marker height，不进行 switch
                        baiduMap.clear();
                        // Markers are redrawn without a highlight and crossMarker then handles the
                        // boundary item, so switchMarker is skipped for this change.
                        addMarkers(newPosition, false);
                        crossMarker(newPosition);
                    }else if (oldPage%10 == 1 && curPage%10 == 0) {//previous 的过渡，定位到上批开始处
                        isSwitch = false;
                        baiduMap.clear();
                        addMarkers(newPosition-9, false);
                        crossMarker(newPosition);
                    }
                }
                //Marker Switch 动画显示
                if (isSwitch && newPosition >= 0 && newPosition < datas.size()) {
                    // Within a window only the two affected markers change; the index check keeps
                    // datas.get in range.
                    switchMarker(oldPosition, newPosition, datas.get(newPosition).getCategory(),false);
                }
            }
        });
        //监听停止时机
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Stays set during the 800 ms delay so repeated idle events do not queue more
            // requests; isPageReqing covers the network call that follows.
            private boolean reqing = false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                /*** 每次只会响应一次 网络请求 ***/
                if (newState == RecyclerView.SCROLL_STATE_IDLE && curPage == datas.size() && !reqing && !isPageReqing)
                {
                    // A new page is asked for only when scrolling stops on the last loaded card
                    // and no request is pending or queued.
                    reqing = true;
                    mAdapter.changeLoadStatus(1);//load-bar visible
                    // The load bar shows at once, and the request starts after 800 ms with isFir
                    // false, so the response redraws the window holding the newest items.
                    new MilesHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isPageReqing = true;
                            sendReqProducers(false, false);
                            reqing = false;
                        }
                    }, 800);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * 切换 Marker(点击和滑动切换操作)
     * @param oldPos 上一次 Marker position
     * @param newPos 这一次 Marker position
     * @param newClr 新 Marker color
     * @param autoMove 定位屏幕移动到 Marker Pos处
     */
    private void switchMarker(int oldPos, int newPos, int newClr, boolean autoMove){
        // Does nothing unless both positions are non-negative, differ, and their % 10 slots exist
        // in overlayList; the slots are taken as the current window's markers.
        LogPrinter.d("Marker oldNO = " + oldPos + ",newNO = " + newPos);
        //rct移动到当前 -> overlayList.size()之前的10个图标
        if (overlayList.size() > 0 && newPos%10 < overlayList.size() && oldPos%10 < overlayList.size() && oldPos != newPos && oldPos >= 0 && newPos >= 0)
        {
            // The old marker gets the plain dot of its own category; setMarkerNum with isSwitch
            // false adds no number, so the copy is used unchanged.
            Bitmap drawIcon;
            if (datas.get(oldPos).getCategory() == 3){
                drawIcon = spaDot;
            }else if (datas.get(oldPos).getCategory() == 2){
                drawIcon = playDot;
            }else {
                drawIcon = foodDot;
            }
            Bitmap txBitmap;
            if (newClr == 3){
                txBitmap = spaBgd;
            }else if (newClr == 2){
                txBitmap = playBgd;
            }else {
                txBitmap = foodBgd;
            }
            //恢复前一个 Marker 的图标
            BitmapDescriptor oldBitmapDescriptor = BitmapDescriptorFactory.
                        fromBitmap(setMarkerNum(false, oldPos+1, drawIcon.copy(Bitmap.Config.ARGB_8888, true), false));
            //获取前一个Marker 对象，并更换掉
            ((Marker) overlayList.get(oldPos%10)).setIcon(oldBitmapDescriptor);

            //设置需要高亮 Marker 的序号
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.
                    fromBitmap(setMarkerNum(true, newPos+1, txBitmap.copy(Bitmap.Config.ARGB_8888, true), false));

            //获取当前Marker 对象，并更换掉
            Marker curMarker = (Marker) overlayList.get(newPos%10);
            // Brought to the top so the highlighted marker draws over nearby markers that overlap
            // it.
            curMarker.setToTop();
            curMarker.setIcon(bitmapDescriptor);

            // Recorded only when a switch happened, so the next switch restores this marker.
            lastLigth = newPos;//记录本次
            // Centering on the marker is optional; every call shown passes false.
            if (autoMove){
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLngList.get(newPos%10)));
            }
        }
    }

    /**
     * 地图 Marker 转化(十页滑动过渡时)
     * @param newPosition 新的 position
     */
    private void crossMarker(int newPosition){
        //rct移动到 -> overlayList.size()之前的10个图标
        if (overlayList.size() > 0 && newPosition%10 < overlayList.size() && newPosition >= 0) {
            // The boundary item gets its plain category dot, not the highlighted background,
            // because setMarkerNum is called with isSwitch and initLight both false.
            Bitmap drawIcon;
            if (datas.get(newPosition).getCategory() == 3){
                drawIcon = spaDot;
            }else if (datas.get(newPosition).getCategory() == 2){
                drawIcon = playDot;
            }else {
                drawIcon = foodDot;
            }
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.
                    fromBitmap(setMarkerNum(false, newPosition+1, drawIcon.copy(Bitmap.Config.ARGB_8888, true), false));
            //获取当前Marker 对象，并更换掉
            Marker curMarker = (Marker) overlayList.get(newPosition%10);
            curMarker.setIcon(bitmapDescriptor);
            curMarker.setToTop();
            // Stored so that the next page change or marker tap restores this marker.
            lastLigth = newPosition;//记录本次
            //定位到当前
            if (newPosition%10 < latLngList.size()){
                // The map is centered on the item first, then setZoom animates to a view that fits
                // every marker of the new window.
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLngList.get(newPosition%10)));
            }
            setZoom(latLngList);
        }
    }

    /*****
     *
     * 定位SDK监听函数
     */
    private class MyLocationListener extends BDAbstractLocationListener {
        /**
         * Reacts to each fix from the location client, about every 2 s while started.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //mapView 销毁后不在处理新接收的位置
            if (location == null || mapView == null) {
                // mapView is set to null in onDestroy, so fixes that arrive afterwards are dropped
                // here.
                return;
            }
            LogPrinter.d("BD Listener 1 - " + location.getCountryCode());
            LogPrinter.d("BD Listener 2 - " + location.getCountry());
            // A country code of "0" or a country name of China sets the flag for this screen and
            // the app; nothing here sets it back to false.
            if ("0".equals(location.getCountryCode()) || "中国".equals(location.getCountry()) || "China".equals(location.getCountry())){
                isChina = true;
                App.isChina = true;
            }

            // Fix accuracy and position come from the location SDK, the heading from the latest
            // sensor azimuth.
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(curDerection).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
        }
    }

    /**
     *
     * 开启定位
     */
    private void openLoc() {
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        // NORMAL mode with direction enabled: the map draws the location dot and its heading but
        // does not follow it.
        baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));

        // 定位初始化
        mLocClient = new LocationClient(getApplicationContext());
        // A new listener is registered on each openLoc call; openLoc runs once, from onCreate.
        mLocClient.registerLocationListener(new MyLocationListener());
        LocationClientOption option = new LocationClientOption();
        // GPS and high accuracy mode only with fine location; with coarse alone GPS stays off.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // 打开GPS定位
            option.setOpenGps(true);
            // 设置高精度定位
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        }else {
            option.setOpenGps(false);
        }
        // 设置坐标系(bd09ll)
        option.setCoorType("bd09ll");
        // 设置发起定位请求的间隔（单位：毫秒），设置2千毫秒定位一次
        option.setScanSpan(2000);

        // bd09ll matches the map's coordinate system, so fixes need no conversion before
        // setMyLocationData.
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * 当前地图展示范围内无任何的Marker
     *
     * @return true:当前Scream范围框内无marker  false:屏幕内有marker
     */
    private boolean markerIsInvisible(){
        // Starts false and becomes true only when some drawn marker falls in the visible box; the
        // method returns its negation.
        boolean ret = false;
        // Screen corners are projected to map coordinates: luLL is the top-left and runLL the
        // bottom-right of the map view.
        LatLng luLL = baiduMap.getProjection().fromScreenLocation(new Point(0, mapView.getTop()));
        LatLng runLL = baiduMap.getProjection().fromScreenLocation(new Point(mapView.getWidth(), mapView.getHeight() + mapView.getTop()));
        double y1 = luLL.latitude;
        double y2 = runLL.latitude;
        double x1 = luLL.longitude;
        double x2 = runLL.longitude;

        // The test is strict: a marker exactly on the edge counts as off screen, and an empty
        // latLngList counts as all markers hidden, returning true.
        for (int i = 0; i < latLngList.size(); i++) {
            if (latLngList.get(i).latitude > y2 && latLngList.get(i).latitude < y1
                    && latLngList.get(i).longitude > x1 && latLngList.get(i).longitude < x2) {
                ret = true;
                break;
            }
        }
        // For example, with the box spanning latitudes 31.20 to 31.28 and the only marker at
        // 31.30, no match is found and true is returned.
        return !ret;
    }


///////////////////////////////////////////////////////////////////////////////////////
///////////////////////////////////从网络获取数据//////////////////////////////////////////////

    /**
     * 请求生产者数据
     *
     * @param isFir 是否第一页
     * @param isShow true:地图中心点变化时，展示第一个Marker的序号
     */
    private void sendReqProducers(final boolean isFir, final boolean isShow) {
        // The URL depends on isLocChange (map center with initUrl, or city position with
        // showLocUrl); pageIndex is always appended.
        String locUrl;//定位图标url
        if (isLocChange) {//主体页面已变化,移动了地图或点击了"搜索此区域"
            // The map's current target is the search center; if the map has no status yet, a fixed
            // default point is used.
            LatLng center = baiduMap.getMapStatus() == null ? null : baiduMap.getMapStatus().target;
            if (center == null) {
                //默认中心点(上海)
                center = new LatLng(31.240912, 121.497723);
            }
            double[] gcj;
            // When isChina is set, the map center is converted back out of the map's coordinate
            // system before it goes into the URL; otherwise it is sent unchanged.
            if (isChina) {
                gcj = bd2gcj(center.latitude, center.longitude);
                LogPrinter.d("center -> gcj02 = " + gcj[0] + "," + gcj[1]);
            } else {
                gcj = new double[]{center.latitude, center.longitude};
                LogPrinter.d("center -> wgs84 = " + gcj[0] + "," + gcj[1]);
            }
            // For example a center of (31.24, 121.49), radius 4200 and pageIndex 1 appends
            // "&lat=…&lng=…&distance=4200&page=1&format=json" to initUrl.
            locUrl = initUrl + "&lat=" + gcj[0] + "&lng=" + gcj[1] + "&distance=" + flipDistance + "&page=" + pageIndex + "&format=json";
        } else {
            // App.cityLatLong is "lat,lng"; with fewer than two parts, empty lat and lng values
            // are sent.
            String[] loc = App.cityLatLong.split(",");
            if (loc.length <= 1) loc = new String[]{"", ""};

            // Positive values add the radius to the request, while zero or negative values send
            // only lat, lng and page; hasNearBy is never updated after onCreate.
            if (hasNearBy > 0) {
                if (hasNearBy == -111){//各分类下"附近"主页点击过来的请求,挂载了特殊字符
                    locUrl = showLocUrl + "&page=" + pageIndex;
                }else {
                    locUrl = showLocUrl + "&distance=" + flipDistance + "&lat=" + loc[0] + "&lng=" + loc[1] + "&page=" + pageIndex;
                }
            }else {
                locUrl = showLocUrl + "&lat=" + loc[0] + "&lng=" + loc[1] + "&page=" + pageIndex;
            }
        }

        // Only the search API path gets "&city=" renamed to "&city_name="; other URLs are sent as
        // built.
        String mayCityUrl = locUrl;
        if (locUrl.contains("/api/v2/products/search/")){//非静态接口才进行变更
            mayCityUrl = locUrl.replace("&city=","&city_name=");
        }

        LogPrinter.d("请求1页商家(位置,价格等) url = " + mayCityUrl);
        // The app language is always appended last, after any renaming.
        OkHttpTool.get()
                .url(mayCityUrl + "&language=" + SieConstant.appLang)
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // The flag is cleared on failure as well, so a later scroll to the end can
                        // try again; the toast is skipped once the activity is destroyed.
                        isPageReqing = false;
                        if (!isDestroyed()){
                            Toast.makeText(MapActivity.this, getString(R.string.req_error) + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        // Cleared before parsing, so a JSON error does not keep later page
                        // requests blocked.
                        isPageReqing = false;
                        LogPrinter.d("商家信息 response = " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // total_count is the total hit count for the counter; count is the
                            // size of this page, and 0 switches the load bar off.
                            rttCount = jsonObject.optInt("total_count");//包含本页数据
                            int pageCount = jsonObject.optInt("count");

                            // Items are parsed from the same body by the entity class; a null or
                            // empty list adds nothing.
                            List<MarkerBeanV4> beanList = MarkerBeanV4.parseJSON(response);
                            // Views and the map are left alone after the activity is destroyed.
                            if (!isDestroyed()){
                                if (pageCount == 0){
                                    //加载完毕
                                    mAdapter.changeLoadStatus(2);
                                }

                                if (beanList != null && beanList.size() > 0) {
                                    datas.addAll(beanList);
                                    // A first page draws from item 0 with it highlighted and fits
                                    // the zoom; later pages redraw the window holding the newest
                                    // item, so with 23 items sIndex = 22 / 10 * 10 = 20 and items
                                    // 20 to 22 are drawn, highlighted only when pageIndex is still
                                    // 0.
                                    if (isFir) {
                                        addMarkers(0, true);
                                        setZoom(latLngList);
                                        coTv.setText("1" + " / " +
                                                (rttCount == 0 ? datas.size() : rttCount));//首个序号
                                    } else {
                                        //新展示页是从0开始的
                                        int sIndex = (datas.size() - 1) / 10 * 10;
                                        baiduMap.clear();
                                        addMarkers(sIndex, pageIndex == 0);
                                        if (isShow){
                                            coTv.setText("1" + " / " + (rttCount == 0 ? datas.size() : rttCount));//首个序号
                                        }
                                    }
                                    // The page number advances only when items arrived, so an
                                    // empty response is retried with the same page next time.
                                    pageIndex++;
                                    // The locate and counter views appear only once markers exist
                                    // for them to act on.
                                    lsIv.setVisibility(View.VISIBLE);//保证消息到界面后才能点击
                                    coTv.setVisibility(View.VISIBLE);

                                    //加载完毕
                                    mAdapter.changeLoadStatus(2);
                                }

                                //请求失败或数据为0
                                if (pageIndex == 0 && datas.size() == 0) {
                                    // Shown only when the very first page brought nothing, 70 dip
                                    // above the bottom.
                                    View view = LayoutInflater.from(MapActivity.this).inflate(R.layout.big_toast_layout, null);
                                    TextView txtTv = (TextView) view.findViewById(R.id.content_txt_tv);
                                    txtTv.setText(getString(R.string.no_producer));

                                    Toast toast = new Toast(MapActivity.this);
                                    toast.setGravity(Gravity.BOTTOM, 0, dip2px(70));
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.setView(view);
                                    toast.show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //高德转百度经纬度
    public LatLng gcj2bd(double preLat, double preLng) {
        // Converts from the coordinate system of the product data to the map's; used in addMarkers
        // when the SDK converter returns null, and returns (lat, lng).
        double x = preLng, y = preLat;
        // The radius and angle get small sin/cos corrections driven by X_PI before the fixed
        // offsets are added.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new LatLng(bd_lat,bd_lon);
    }

    //百度转高德经纬度
    public double[] bd2gcj(double bd_lat, double bd_lon) {
        // Inverse of gcj2bd: the fixed offsets are removed first, then the radius and angle
        // corrections are subtracted.
        double[] ret = new double[2];
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        // Index 0 holds latitude and index 1 longitude, the order sendReqProducers uses for lat
        // and lng.
        ret[0] = z * Math.sin(theta);
        ret[1] = z * Math.cos(theta);
        return ret;
    }

    /**
     * 添加Marker点
     */
    public void addMarkers(int start,boolean isFirLight) {
        // Both lists are rebuilt for the new window, but the map itself is not cleared here;
        // callers that redraw clear it beforehand.
        latLngList.clear();
        overlayList.clear();

        // The window is up to ten items long from start; for example 7 loaded items with start 0
        // give endInc 7.
        int endInc = 10;
        if (datas.size() < 10) {
            endInc = datas.size();
        }
        // Near the end of the data the window keeps its start and is shortened. With 23 items and
        // start 20, positions 20 to 22 are drawn.
        if (start+endInc > datas.size()) endInc = datas.size() - start;//update some datas

        // Any exception, for example from an item without coordinates, ends the loop, is reported,
        // and leaves only the markers added so far.
        try {
            // p walks data positions and m the window slot, so latLngList.get(m) is the coordinate
            // just added for item p.
            for (int p = start, m = 0; p < start + endInc; p++,m++) {
                LogPrinter.d("p = " + p + ",size = " + datas.size());
                LatLng scLatLng = new LatLng(datas.get(p).getFields().getLat(), datas.get(p).getFields().getLng());
                LatLng desLatLng = scLatLng;

                // With isChina the SDK converter is tried first (COMMON source type) and gcj2bd is
                // the fallback if it returns null; otherwise the raw lat/lng are used.
                if (isChina) {//高德->百度
                    CoordinateConverter converter = new CoordinateConverter();
                    converter.from(CoordinateConverter.CoordType.COMMON);
                    // sourceLatLng待转换坐标
                    converter.coord(scLatLng);
                    desLatLng = converter.convert();
                    if (desLatLng == null) {
                        desLatLng = gcj2bd(datas.get(p).getFields().getLat(), datas.get(p).getFields().getLng());
                        LogPrinter.d("gcj2bd() -> bd09 = " + desLatLng.toString());
                    }else {
                        LogPrinter.d("convert() -> bd09 = " + desLatLng.toString());
                    }
                }

                latLngList.add(desLatLng);
                //附加在 Marker 上的信息
                Bundle bundle = new Bundle();
                // Marker clicks read these extras to find the card and highlight color.
                bundle.putInt("mkNO", p);//当前 Marker position 序号
                bundle.putInt("mkClr",datas.get(p).getCategory());//Marker 颜色

                Bitmap drawIcon;
                if (datas.get(p).getCategory() == 3){
                    drawIcon = spaDot;
                }else if (datas.get(p).getCategory() == 2){
                    drawIcon = playDot;
                }else {
                    drawIcon = foodDot;
                }
                // setMarkerNum highlights the marker only when p + 1 is 1 and isFirLight is set;
                // every other marker keeps its plain dot with no number.
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.
                        fromBitmap(setMarkerNum(false, p+1, Bitmap.createBitmap(drawIcon.copy(Bitmap.Config.ARGB_8888, true)),isFirLight));
                //在地图上添加Marker,mOverlay 为对应的 Marker
                MarkerOptions markerOptions = new MarkerOptions()
                        .icon(bitmapDescriptor)
                        .title(datas.get(p).getFields().getName())
                        .position(latLngList.get(m))
                        .extraInfo(bundle);
                // The marker is added at slot m, keeping overlayList in the same order as
                // latLngList.
                overlayList.add(baiduMap.addOverlay(markerOptions));
            }
        } catch (Exception e) {
            e.printStackTrace();
            App.self.reportException(this, e);
        }

        try {
            // With markers drawn the current level is kept; with none, the map animates to a fixed
            // point at zoom 5.
            if (latLngList.size() > 0) {
                zoom = (int) mapView.getMapLevel();
                LogPrinter.d("zoom 2 = " + zoom);
            }else {
                // 用给定的经纬度构造一个LatLng，构造mapStatus，将经纬度移动到地图中心
                ms = new MapStatus.Builder().target(new LatLng(35.563611, 103.388611)).zoom(5).build();
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置Marker点图的显示序号
     * @param isSwitch 是否是点击 Marker switch 的情况
     * @param p 开始(商品)的position
     * @param bitmap Marker图片资源
     * @param initLight 是否第一次地图加载，并且高亮显示 Marker
     * @return 改变后的图片资源
     */
    private Bitmap setMarkerNum(boolean isSwitch,int p,Bitmap bitmap,boolean initLight) {
        // Returns either a new bitmap from the highlighted background, for the first item of an
        // initial load, or the passed bitmap, numbered only when isSwitch is set.
        Bitmap newBitmaps;
        // p is 1-based, so datas.get(p - 1) is the item being drawn; this branch ignores the
        // passed bitmap.
        if (p == 1 && initLight){//第一个点点亮显示，字号为白色
            Bitmap markBgd;
            if (datas.get(p - 1).getCategory() == 3){
                markBgd = spaBgd;
            }else if (datas.get(p - 1).getCategory() == 2){
                markBgd = playBgd;
            }else {
                markBgd = foodBgd;
            }
            // The background is copied to a mutable bitmap so the canvas can draw on it.
            newBitmaps = Bitmap.createBitmap(markBgd.copy(Bitmap.Config.ARGB_8888, true));
            Paint paint = new Paint();
            Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);

            // Computed once; for example at density 3, 14 dip gives 42 px.
            if (txtSize == 0){
                txtSize = dip2px(14);
            }
            paint.setTextSize(txtSize);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(font);
            Canvas canvas = new Canvas(newBitmaps);
            // The number is centered horizontally, with the baseline 7 px below the vertical
            // center.
            canvas.drawText("" + p, newBitmaps.getWidth() / 2f, newBitmaps.getHeight() / 2f + 7, paint);
        }else {
            // Callers pass a mutable copy, so drawing on it here leaves the shared dot bitmaps
            // unchanged.
            newBitmaps = bitmap;
            // Without isSwitch the bitmap comes back unchanged, which is how plain dots carry no
            // number.
            if (isSwitch){//点击切换时(切换页面时不加序号)
                Paint paint = new Paint();
                Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);

                if (txtSize == 0){
                    txtSize = dip2px(14);
                }
                paint.setTextSize(txtSize);
                paint.setColor(Color.WHITE);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(font);
                Canvas canvas = new Canvas(newBitmaps);
                canvas.drawText("" + p, newBitmaps.getWidth() / 2f, newBitmaps.getHeight() / 2f + 7, paint);
            }
        }
        return newBitmaps;
    }

    //缩放地图以显示所有给定的点
    private void setZoom(LinkedList<LatLng> points) {
        // The bounds grow to include every point and the camera animates to fit them.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        try {
            for (LatLng p : points) {
                builder = builder.include(p);
            }
            // An empty list or a failed build is ignored and the camera stays as it is.
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        } catch (Exception e) {
        }
    }

    /**
     * 地图加载完毕回调
     */
    @Override
    public void onMapLoaded() {
        try {
            // Only the zoom is set, so the map animates to level 16 around its current center.
            ms = new MapStatus.Builder().zoom(16).build();
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
            // Read right after the animation starts, then the search radius is taken from the new
            // view.
            zoom = (int) mapView.getMapLevel();
            LogPrinter.d("zoom 1 = " + zoom);
            LogPrinter.d("fanWei = " + baiduMap.getMaxZoomLevel() + "," + baiduMap.getMinZoomLevel());

            // The radius follows the loaded map, replacing the default or the "distance" extra.
            flipDistance = nowCircleHalfDistance();
            LogPrinter.d("onMapLoaded pdDistance = " + flipDistance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px
     */
    private int dip2px(float dipValue) {
        // Rounds to the nearest pixel; for example 70 dip at density 2.75 gives 192.5 + 0.5 = 193
        // px.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        // Every reset branch below clears the lists and the map, sets pageIndex to 0 and notifies
        // the adapter before a new request.
        switch (v.getId()) {
            case R.id.cmm_item_back_iv://退出
                finish();
                break;
            case R.id.map_loc_start_iv://全地图显示
                // Fits the camera to the drawn window only; does nothing when no marker is drawn.
                if (latLngList.size() > 0) {
                    try {
                        setZoom(latLngList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.map_show_producer_tv://搜索此区域
                // Searches around the current map center: isLocChange makes sendReqProducers use
                // initUrl with the center.
                pageIndex = 0;
                isLocChange = true;
                overlayList.clear();
                latLngList.clear();
                baiduMap.clear();
                datas.clear();
                coTv.setVisibility(View.INVISIBLE);
                mAdapter.notifyDataSetChanged();

                // The radius is taken from the visible map before the request so it matches the
                // area on screen.
                flipDistance = nowCircleHalfDistance();
                // initUrl is chosen to match the tab in showLocUrl; if showLocUrl is null, initUrl
                // keeps its previous value.
                if (showLocUrl != null) {
                    if (showLocUrl.contains("sub_category=美食")){
                        initUrl = "https://www.shop-host.example/api/v2/products/search/?category=本地&sub_category=美食&format=json";
                    }else if (showLocUrl.contains("sub_category=玩乐")){
                        initUrl = "https://www.shop-host.example/api/v2/products/search/?category=本地&sub_category=玩乐&format=json";
                    }else if (showLocUrl.contains("sub_category=SPA")){
                        initUrl = "https://www.shop-host.example/api/v2/products/search/?category=本地&sub_category=SPA&format=json";
                    }else {
                        initUrl = "https://www.shop-host.example/api/v2/products/search/?category=本地&format=json";
                    }
                }
                // isFir is false, so the first page is drawn through the sIndex branch: (10 - 1) /
                // 10 * 10 = 0 for ten items, with item 0 highlighted because pageIndex is still 0.
                sendReqProducers(false, true);
                break;
            case R.id.map_tab_fir_ll://所有分类
                tabAllTv.setSelected(true);
                tabFodTv.setSelected(false);
                tabPlyTv.setSelected(false);
                tabSpaTv.setSelected(false);

                // Each tab rebuilds showLocUrl from originLocUrl, so only one sub_category is ever
                // appended.
                showLocUrl = originLocUrl + "&format=json";

                // Tabs go back to the city-based URL, undoing a pan or "search this area"; the
                // three other tab branches repeat this reset with their own sub_category.
                isLocChange = false;
                pageIndex = 0;
                overlayList.clear();
                latLngList.clear();
                baiduMap.clear();
                datas.clear();
                coTv.setVisibility(View.INVISIBLE);
                mAdapter.notifyDataSetChanged();

                flipDistance = nowCircleHalfDistance();
                // isFir is true here, so the new results start at item 0 highlighted and the
                // camera fits them.
                sendReqProducers(true, true);
                break;
            case R.id.map_tab_sec_ll://美食
                tabAllTv.setSelected(false);
                tabFodTv.setSelected(true);
                tabPlyTv.setSelected(false);
                tabSpaTv.setSelected(false);

                showLocUrl = originLocUrl + "&sub_category=美食&format=json";

                isLocChange = false;
                pageIndex = 0;
                overlayList.clear();
                latLngList.clear();
                baiduMap.clear();
                datas.clear();
                coTv.setVisibility(View.INVISIBLE);
                mAdapter.notifyDataSetChanged();

                flipDistance = nowCircleHalfDistance();
                sendReqProducers(true, true);
                break;
            case R.id.map_tab_thd_ll://玩乐
                tabAllTv.setSelected(false);
                tabFodTv.setSelected(false);
                tabPlyTv.setSelected(true);
                tabSpaTv.setSelected(false);

                showLocUrl = originLocUrl + "&sub_category=玩乐&format=json";

                isLocChange = false;
                pageIndex = 0;
                overlayList.clear();
                latLngList.clear();
                baiduMap.clear();
                datas.clear();
                coTv.setVisibility(View.INVISIBLE);
                mAdapter.notifyDataSetChanged();

                flipDistance = nowCircleHalfDistance();
                sendReqProducers(true, true);
                break;
            case R.id.map_tab_frh_ll://SPA
                tabAllTv.setSelected(false);
                tabFodTv.setSelected(false);
                tabPlyTv.setSelected(false);
                tabSpaTv.setSelected(true);

                showLocUrl = originLocUrl + "&sub_category=SPA&format=json";

                isLocChange = false;
                pageIndex = 0;
                overlayList.clear();
                latLngList.clear();
                baiduMap.clear();
                datas.clear();
                coTv.setVisibility(View.INVISIBLE);
                mAdapter.notifyDataSetChanged();

                flipDistance = nowCircleHalfDistance();
                sendReqProducers(true, true);
                break;
        }
    }

    /**
     * 计算当前地图覆盖范围的半径(屏幕上方中点到地图中心点的距离，默认 4.2km)
     *
     * @return 距离，单位米
     */
    private int nowCircleHalfDistance() {
        // Returned when the map has no projection or the measured distance is not positive.
        int ret = 4 * 1000 + 200;//默认 4.2 千米
        Point pt = new Point();
        // The measured point is the horizontal middle of the screen, 82 dip from the top; for
        // example on a 1080 px wide screen at density 3 it is (540, 246).
        pt.x = (int) (getResources().getDisplayMetrics().widthPixels * 0.5f);
        pt.y = dip2px(82);
        // The distance from that point to the map center gives the radius of the visible area
        // around the center.
        if (baiduMap.getProjection() != null) {
            LatLng leftUp = baiduMap.getProjection().fromScreenLocation(pt);
            double disMi = DistanceUtil.getDistance(leftUp, baiduMap.getMapStatus() == null ? null : baiduMap.getMapStatus().target);
            if (disMi > 0) {
                ret = (int) disMi;
            }
        }
        return ret;
    }


    //要添加存储权限
    private void getSdCardPermission(){
        // Asks for external storage read permission when it is missing; if the user denies it, the
        // screen closes.
        if (!PermissionUtil.hasPermissions(MapActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionUtil.r_sdCard(MapActivity.this, new PermissionUtil.PermissionListener() {
                @Override public void granted(@Nullable Permission permission) {
                    Toast.makeText(MapActivity.this, "SD card r " + getString(R.string.app_grant_perm), Toast.LENGTH_SHORT).show();
                }
                @Override public void denied(@Nullable Permission permission) {
                    Toast.makeText(MapActivity.this, "SD card r " + getString(R.string.app_deny_perm), Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }

    /**
     * Turns the accelerometer and magnetometer readings into a compass heading for the location
     * dot.
     */
    private class MySensorEventListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Each event replaces the readings of its own sensor; the other keeps its last value.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
                accelerometerValues = event.values;// 获取加速度传感器的三个参数
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
                magneticFieldValues = event.values;// 获取地磁场传感器的三个参数
            // The rotation matrix comes from both readings, and values[0] of the orientation is
            // the azimuth in radians.
            float[] values = new float[3];
            float[] R = new float[9];
            // 使用加速度传感器和地磁场传感器的参数来计算R数组
            SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
            // 根据R数组计算出设备方向
            SensorManager.getOrientation(R, values);
            // 赋值给全局变量
            curDerection = (int) Math.toDegrees(values[0]);
            // Azimuth in degrees runs from -180 to 180; negatives are shifted up, for example -90
            // becomes 270.
            if (curDerection < 0){
                curDerection = curDerection + 360;
            }
        }
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page statistics start here and end in onPause.
        MobclickAgent.onPageStart(MapActivity.class.getSimpleName()); //统计页面
        MobclickAgent.onResume(this);
        // 注册加速度传感器监听
        mSensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        // 注册地磁场传感器监听
        mSensorManager.registerListener(listener, magnetic, SensorManager.SENSOR_DELAY_UI);
        //重新开启定位
        if (mLocClient != null && !mLocClient.isStarted()) {
            // The location client exists only if openLoc ran, so it is null-checked, and it is
            // restarted only if onPause stopped it.
            mLocClient.start();
        }
        // The map view's lifecycle must follow the activity's.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MapActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
        // One unregister call removes the listener from both sensors.
        mSensorManager.unregisterListener(listener);
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
        }
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is stopped before the location layer is turned off and the map view
        // destroyed.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        // Nulling mapView makes the location listener ignore fixes that arrive after destruction.
        mapView = null;
    }
}
