/*
 * Lets the user pick a city and returns it to the calling activity as a RESULT_OK intent with the
 * extras cityValSlt, cityEnSlt, cityZhSlt and cityDisplaySlt. A RecyclerView shows three fixed
 * headers above an A–Z city list: the current location, a two-tab switch and a grid of group
 * cities. The list is driven by an IndexBar and sticky section titles. Two city groups are parsed
 * from cached or downloaded JSON into groupStart and groupEnd, and only then is the full list read
 * from a local JSON asset; the tab header swaps the grid and list between the two groups. A Baidu
 * LocationClient fills locationCity once and then stops, and the location header is re-bound to
 * show the result.
 */
package com.android.mileslife.view.activity.ntv;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.dor.AppActivity;
import com.android.mileslife.view.adapter.rcyc.RcycCmmAdapter;
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder;
import com.android.mileslife.xutil.GpsUtil;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.cache.ACache;
import com.android.mileslife.xutil.cache.DBManager;
import com.android.mileslife.xutil.constant.S;
import com.android.mileslife.xutil.constant.SieConstant;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lorvador.components.IndexBar;
import com.lorvador.components.indexbar.bean.BaseIndexPinyinBean;
import com.lorvador.components.indexbar.bean.CityHeader;
import com.lorvador.components.indexbar.bean.CityItem;
import com.lorvador.components.indexbar.bean.CurrentCity;
import com.lorvador.components.indexbar.helper.ViewHolder;
import com.lorvador.components.indexbar.helper.WrapperRecyclerAdapter;
import com.lorvador.components.indexbar.suspension.SuspensionDecoration;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.MapCallback;
import com.dortalin.lorvador.droid.base.core.util.AppConfig;
import com.dortalin.lorvador.droid.base.core.util.ToastTip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks only for the cancel icon; every list, grid and header tap is wired inside
 * onCreate.
 */
public class SelectCityActivityZh extends AppActivity implements View.OnClickListener {
    private RecyclerView mRv;
    private GroupStart groupStart;
    private GroupEnd groupEnd;
    /**
     * Sorted full city list from the local asset. It stays null until loadLocDatas succeeds, and
     * both the list click handler and the location header index into it.
     */
    private List<CityItem> cityItems;
    /**
     * A second list holding the same sorted cities, handed back to listAdapter when the first tab
     * is chosen after the second tab set the adapter data to null.
     */
    private List<CityItem> citiesCopy;
    private RcycCmmAdapter listAdapter;
    private WrapperRecyclerAdapter wrapperAdapter;
    private TextView alphabetDialog;
    private IndexBar mIndexBar;
    private SuspensionDecoration mDecoration;
    private LinearLayoutManager mManager;
    /**
     * Entries for the sticky-title decoration and the IndexBar: hotHeader first, then every city
     * that loadLocDatas appends after it.
     */
    private List<BaseIndexPinyinBean> mSourceDatas;
    /**
     * Model behind the grid header. Its city list and sticky tag are replaced when groups load and
     * when tabs switch, and the grid picks them up on the next header bind.
     */
    CityHeader hotHeader;
    private Context mContext;
    private LocationClient mLocClient;
    /**
     * Last resolved city name shown in the location header; null until the first fix arrives.
     */
    private String locationCity;
    private BaiduLocationListenner bdLocationListener = new BaiduLocationListenner();
    /**
     * Set only when onCreate starts locating, so that the first fix refreshes header 0 once.
     */
    private boolean initSetLoc;
    /**
     * One instance, reused for every fade-in of the location text after a refresh.
     */
    private AlphaAnimation fadeAnimation = new AlphaAnimation(0.1f, 1.0f);

    /**
     * Turns each non-null fix into locationCity and then stops the client, so locating ends after
     * the first result even though the scan span repeats.
     */
    private class BaiduLocationListenner extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Clears the GPS flag on the client's current option object after a fix arrives.
            if (mLocClient != null && mLocClient.getLocOption() != null) {
                mLocClient.getLocOption().setOpenGps(false);
            }
            if (bdLocation != null) {
                // When the country code is "0", the city name from the fix is used; otherwise only
                // the country decides the value.
                if ("0".equals(bdLocation.getCountryCode())) {
                    String city = bdLocation.getCity();
                    // Drops the last character when the name has at least two characters and
                    // contains 市, e.g. "上海市" becomes "上海"; a null or shorter name is stored as is.
                    if (city != null && city.length() >= 2 && city.contains("市")) {
                        locationCity = city.substring(0, city.length() - 1);
                    } else {
                        locationCity = city;
                    }
                } else {
                    // Only a country containing 新加坡 or Singapore maps to 新加坡; anything else,
                    // including a null country, becomes 其他. These two values match the fixed cases
                    // in the location header's click handler.
                    if (bdLocation.getCountry() != null && (bdLocation.getCountry().contains("新加坡") || bdLocation.getCountry().contains("Singapore"))) {
                        locationCity = "新加坡";
                    } else {
                        locationCity = "其他";
                    }
                }
                // Header 0 is the location header. It is notified only when the adapter has items,
                // and the flag stays set otherwise so that a later fix can retry.
                if (initSetLoc) {
                    if (wrapperAdapter.getItemCount() > 0) {
                        wrapperAdapter.notifyItemChanged(0);
                        initSetLoc = false;
                    }
                }
                // A null result skips all of this, so the client keeps running and locationCity is
                // left unchanged.
                stopLoc();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_from_top, R.anim.slide_to_bottom);
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        // Only the cancel icon registers this activity as its click listener.
        if (vId == R.id.cancel_back_iv) {
            view.playSoundEffect(SoundEffectConstants.NAVIGATION_DOWN);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_city_activity_zh);
        mContext = this;
        mRv = (RecyclerView) findViewById(R.id.city_list_rv);
        View cancelBack = findViewById(R.id.cancel_back_iv);
        cancelBack.setOnClickListener(this);
        // Kept in mManager because the IndexBar scrolls the list through this same layout manager.
        mRv.setLayoutManager(mManager = new LinearLayoutManager(this));
        mSourceDatas = new ArrayList<>();
        // Starts with an empty grid; loadDatas or downCities fills it from groupStart once the
        // groups are parsed.
        hotHeader = new CityHeader(new ArrayList<CityItem>(), "热门城市", "Hot");
        mSourceDatas.add(hotHeader);
        // Built while cityItems is still null; loadLocDatas later supplies the sorted list through
        // setData.
        listAdapter = new RcycCmmAdapter<CityItem>(this, cityItems, R.layout.city_item) {
            @Override
            public void createView(RcycViewHolder viewHolder) {
                if(viewHolder.itemView != null) {
                    viewHolder.setSubViewClickListener(viewHolder.itemView, new RcycViewHolder.OnViewClickListener() {
                        @Override
                        public void onViewClick(View view, int position) {
                            // skip the three header views
                            position -= 3;
                            LogPrinter.d("list - " + position);
                            // Positions before the first city become negative and are dropped. For
                            // example, a tap on wrapper position 5 reads cityItems[2].
                            if(position < 0 || position > cityItems.size()) {
                                return;
                            }
                            CityItem item = cityItems.get(position);
                            Intent intent = new Intent();
                            String showName = item.getShowName();
                            // display stays 其他 unless showName equals the city of an entry in
                            // groupStart (checked first) or else groupEnd. For example, showName
                            // 香港 found in the end group gives display 香港. A city in neither group
                            // goes back as 其他 in cityValSlt while keeping its own names in the
                            // other extras.
                            String display = "其他";
                            if(!TextUtils.isEmpty(showName)) {
                                boolean in = false;
                                if(groupStart != null) {
                                    List<CityItem> starts = groupStart.getStarts();
                                    int size = starts.size();
                                    for(int i = 0;i < size;i ++) {
                                        String ct = starts.get(i).getCity();
                                        if(showName.equals(ct)) {
                                            in = true;
                                            display = showName;
                                            break;
                                        }
                                    }
                                }

                                if(!in) {
                                    if(groupEnd != null) {
                                        List<CityItem> eds = groupEnd.getEnds();
                                        int size = eds.size();
                                        for(int i = 0;i < size;i ++) {
                                            String ct = eds.get(i).getCity();
                                            if(showName.equals(ct)) {
                                                display = showName;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            // The currency is stored from display, not from the item's own name,
                            // so a city outside both groups gets the 其他 value.
                            setCcyVal(display);
                            intent.putExtra("cityValSlt", display);
                            intent.putExtra("cityEnSlt", item.getCityEn());
                            intent.putExtra("cityZhSlt", item.getCity());
                            intent.putExtra("cityDisplaySlt", showName);
                            setResult(Activity.RESULT_OK, intent);
                            SelectCityActivityZh.this.finish();
                        }
                    });
                }
            }

            @Override
            protected void binderDisplay(RcycViewHolder holder, CityItem item, int position) {
                // Rows show the display name; the result carries the Chinese and English names
                // separately.
                holder.setText(R.id.city_name_tv, item.getShowName());
            }
        };
        // Wraps listAdapter with the three header slots. onBindHeaderHolder runs on every header
        // bind, so each notify rebuilds that header's texts and click listeners.
        wrapperAdapter = new WrapperRecyclerAdapter(listAdapter) {
            @Override
            protected void onBindHeaderHolder(final ViewHolder holder, int pos, int layoutResId, Object o) {
                switch (layoutResId) {
                    // Location header, slot 0.
                    case R.layout.cur_location_header:
                        TextView locTextView = holder.getView(R.id.cur_loc_tv);
                        holder.setOnClickListener(R.id.cur_loc_tv, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // With GPS off, a tap opens the location settings;
                                // onWindowFocusChanged rebinds this header when the user comes
                                // back.
                                if(!GpsUtil.isGPSEnabled(SelectCityActivityZh.this, true)) {
                                    GpsUtil.openSettings(SelectCityActivityZh.this);
                                    return;
                                }
                                TextView vw = holder.getView(R.id.cur_loc_tv);
                                if(vw != null) {
                                    String city = vw.getText().toString();
                                    // Empty text or the "请开启…" prompt means no city is known yet,
                                    // so the tap is ignored.
                                    if(TextUtils.isEmpty(city) || city.startsWith("请开启")) {
                                        return;
                                    }
                                    // 其他 and 新加坡 are the two values the location listener can set
                                    // without a city name, so they return fixed names.
                                    if(city.equals("其他")) {
                                        hadSelected("其他", "Other", "其他", "其他");
                                        return;
                                    }
                                    if(city.equals("新加坡")) {
                                        hadSelected("新加坡", "Singapore", "新加坡", "新加坡");
                                        return;
                                    }
                                    // Picks the first list city whose Chinese name is contained in
                                    // the shown text, e.g. text 上海 matches city 上海. With no match,
                                    // or before the list has loaded, the tap does nothing.
                                    if(cityItems != null) {
                                        int size = cityItems.size();
                                        for(int i = 0;i < size;i ++) {
                                            String cc = cityItems.get(i).getCity();
                                            if(city.contains(cc)) {
                                                String selected = cityItems.get(i).getCity();
                                                hadSelected(selected, cityItems.get(i).getCityEn(), selected, selected);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        });
                        // The text is chosen again on each bind from the GPS state. With GPS on it
                        // shows the city, or empty text before the first fix. With GPS off it
                        // shows the prompt with the no-GPS icon and 5dp padding.
                        if(GpsUtil.isGPSEnabled(SelectCityActivityZh.this, true)) {
                            LogPrinter.d("loc bd 1 - " + locationCity);
                            holder.setText(R.id.cur_loc_tv, locationCity != null ? locationCity : "");
                            if(locTextView != null) {
                                locTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            }
                        } else {
                            holder.setText(R.id.cur_loc_tv, "请开启定位服务功能");
                            if(locTextView != null) {
                                locTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(SelectCityActivityZh.this, R.drawable.ico_no_gps_server), null, null, null);
                                locTextView.setCompoundDrawablePadding(AppConfig.dip2px(5));
                            }
                        }
                        holder.setOnClickListener(R.id.refresh_cur_loc_iv, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                if(GpsUtil.isGPSEnabled(SelectCityActivityZh.this, true)) {
                                    // Restarts locating, then spins the icon. Each turn lasts 600
                                    // ms, and a repeat count of 1 plays it twice, about 1200 ms in
                                    // all, before the end callback runs.
                                    callLocation();
                                    ImageView refresh = holder.getView(R.id.refresh_cur_loc_iv);
                                    RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    animation.setInterpolator(new LinearInterpolator());
                                    animation.setDuration(600);
                                    animation.setRepeatCount(1);
                                    animation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // Once the spin ends, the text fades from 0.1 to full
                                            // alpha over 1200 ms and shows locationCity. If no fix
                                            // has arrived yet, the text is left as it was.
                                            TextView locText = holder.getView(R.id.cur_loc_tv);
                                            if (locText != null && !TextUtils.isEmpty(locationCity)) {
                                                fadeAnimation.setDuration(1200);
                                                locText.startAnimation(fadeAnimation);
                                                locText.setText(locationCity);
                                            }
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                    refresh.startAnimation(animation);
                                }
                            }
                        });
                        break;
                    case R.layout.hot_grid_header:
                        // Slot 2's data is hotHeader. A new grid adapter over its current list is
                        // built on every bind, which is how tab switches reach the grid.
                        final CityHeader cityHeader = (CityHeader) o;
                        RecyclerView hotGridRc = (RecyclerView) holder.getView(R.id.hot_city_rv);
                        RcycCmmAdapter gridAdapter = new RcycCmmAdapter<CityItem>(mContext, cityHeader.getCityList(), R.layout.hot_city_grid_item) {
                            @Override
                            public void createView(RcycViewHolder holder) {
                                if(holder.itemView != null) {
                                    holder.setSubViewClickListener(holder.itemView, new RcycViewHolder.OnViewClickListener() {
                                        @Override
                                        public void onViewClick(View view, int position) {
                                            LogPrinter.d("grid - " + position);
                                            List<CityItem> cityList = cityHeader.getCityList();
                                            // Grid positions need no header offset; taps on an
                                            // empty list or outside its range are ignored.
                                            if(position < 0 || cityList.size() <= 0 || position >= cityList.size()) {
                                                return;
                                            }
                                            CityItem item = cityList.get(position);
                                            Intent intent = new Intent();
                                            String city = item.getCity();
                                            // Unlike list rows, grid picks use the item's own city
                                            // for both the currency and cityValSlt.
                                            setCcyVal(city);
                                            intent.putExtra("cityValSlt", city);
                                            intent.putExtra("cityEnSlt", item.getCityEn());
                                            intent.putExtra("cityZhSlt", city);
                                            intent.putExtra("cityDisplaySlt", item.getShowName());
                                            setResult(Activity.RESULT_OK, intent);
                                            SelectCityActivityZh.this.finish();
                                        }
                                    });
                                }
                            }

                            @Override
                            protected void binderDisplay(RcycViewHolder holder, CityItem item, int position) {
                                holder.setText(R.id.hot_city, item.getShowName());
                            }
                        };
                        hotGridRc.setAdapter(gridAdapter);
                        // Three columns.
                        hotGridRc.setLayoutManager(new GridLayoutManager(mContext, 3));
                        break;
                    case R.layout.filter_area_tab_header:
                        // Tab labels come from the parsed groups; if a group is missing, the
                        // layout's own text stays.
                        if(groupStart != null) {
                            holder.setText(R.id.ml_tv, groupStart.getTabName());
                        }
                        if(groupEnd != null) {
                            holder.setText(R.id.in18_tv, groupEnd.getTabName());
                        }
                        // First tab: highlights it in orange, puts groupStart in the grid,
                        // restores the full A–Z list from citiesCopy and shows the index bar.
                        holder.setOnClickListener(R.id.ml_g1, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                holder.setTextColor(R.id.in18_tv, Color.parseColor("#ff333333"));
                                holder.setVisible(R.id.in18_line, false);
                                holder.setTextColor(R.id.ml_tv, Color.parseColor("#ffff6827"));
                                holder.setVisible(R.id.ml_line, true);
                                if(groupStart != null) {
                                    if(!TextUtils.isEmpty(groupStart.getTitle())) {
                                        // An empty title leaves the previous sticky tag in place.
                                        hotHeader.setSuspensionTag(groupStart.getTitle());
                                    }
                                    hotHeader.setCityList(groupStart.getStarts());
                                }
                                listAdapter.setData(citiesCopy);
                                mIndexBar.setVisibility(View.VISIBLE);
                                wrapperAdapter.notifyDataSetChanged();
                            }
                        });
                        // Second tab: puts groupEnd in the grid, empties the list through null
                        // data and hides the index bar, so only the headers remain.
                        holder.setOnClickListener(R.id.ml_g2, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                holder.setTextColor(R.id.in18_tv, Color.parseColor("#ffff6827"));
                                holder.setVisible(R.id.in18_line, true);
                                holder.setTextColor(R.id.ml_tv, Color.parseColor("#ff333333"));
                                holder.setVisible(R.id.ml_line, false);
                                if(groupEnd != null) {
                                    if(!TextUtils.isEmpty(groupEnd.getTitle())) {
                                        hotHeader.setSuspensionTag(groupEnd.getTitle());
                                    }
                                    hotHeader.setCityList(groupEnd.getEnds());
                                }
                                listAdapter.setData(null);
                                mIndexBar.setVisibility(View.INVISIBLE);
                                wrapperAdapter.notifyDataSetChanged();
                            }
                        });
                        break;
                }
            }
        };
        // Slot order is fixed at location 0, tabs 1, grid 2. The list click offset of 3 and every
        // notifyItemChanged(0) depend on it.
        wrapperAdapter.setHeaderView(0, R.layout.cur_location_header, new CurrentCity(""));
        wrapperAdapter.setHeaderView(1, R.layout.filter_area_tab_header, "");
        wrapperAdapter.setHeaderView(2, R.layout.hot_grid_header, hotHeader);
        mRv.setAdapter(wrapperAdapter);
        // The sticky offset is the header count minus one, which is 2 with three headers.
        // hotHeader, the third header, is also the first entry of mSourceDatas.
        mRv.addItemDecoration(mDecoration = new SuspensionDecoration(this, mSourceDatas)
                .setTitleHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()))
                .setColorTitleBg(0xfff4f4f4)
                .setTitleFontSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()))
                .setColorTitleFont(mContext.getResources().getColor(android.R.color.black))
                .setStickyOffset(wrapperAdapter.getHeaderViewCount() - 1));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.line_divider_df));
        mRv.addItemDecoration(dividerItemDecoration);
        alphabetDialog = (TextView) findViewById(R.id.az_index_hint_alphabet_tv);
        mIndexBar = (IndexBar) findViewById(R.id.indexBar);
        // The IndexBar gets the same reduced header count and the same layout manager, so letter
        // taps scroll to the matching list position.
        mIndexBar.setPressedShowTextView(alphabetDialog)
                .setNeedRealIndex(true)
                .setLayoutManager(mManager)
                .setHeaderViewCount(wrapperAdapter.getHeaderViewCount() - 1);
        // Data loads before locating starts. With GPS off, no location is requested here and the
        // header shows the prompt instead.
        loadDatas();
        if(GpsUtil.isGPSEnabled(this, true)) {
            initSetLoc = true;
            callLocation();
        }
    }

    /**
     * Used by the location header for fixed and matched picks; unlike list and grid taps, it does
     * not call setCcyVal.
     */
    protected void hadSelected(String cityVal, String cityEn, String cityZh, String cityDisplay) {
        Intent intent = new Intent();
        intent.putExtra("cityValSlt", cityVal);
        intent.putExtra("cityEnSlt", cityEn);
        intent.putExtra("cityZhSlt", cityZh);
        intent.putExtra("cityDisplaySlt", cityDisplay);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Acts only when the app language is "en": 新加坡 maps to SGD, 香港 to HKD, 曼谷 to THB, and any
     * other name, including 其他, to CNY, stored under ccyVal. A null city or any other language
     * leaves the stored value untouched.
     */
    private void setCcyVal(String city) {
        if(city == null) {
            return;
        }
        if (S.appLang.equals("en")) {
            String ccy = "CNY";
            switch (city) {
                case "新加坡":
                    ccy = "SGD";
                    break;
                case "其他":
                    ccy = "CNY";
                    break;
                case "香港":
                    ccy = "HKD";
                    break;
                case "曼谷":
                    ccy = "THB";
                    break;
            }
            SharedPref.store("ccyVal", ccy);
        }
    }

    /**
     * Unregisters and stops any previous client before creating a new one, so repeated refreshes
     * do not leave several clients feeding the same listener.
     */
    public void callLocation() {
        if (mLocClient != null) {
            if (bdLocationListener != null) {
                mLocClient.unRegisterLocationListener(bdLocationListener);
            }
            mLocClient.stop();
        }
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(bdLocationListener);
        LocationClientOption option = new LocationClientOption();
        // GPS and high-accuracy mode are requested only when fine-location permission is granted;
        // otherwise the option keeps its defaults.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            option.setOpenGps(true);
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        }
        // Address data is requested so the listener can read the city and country from each fix.
        option.setIsNeedAddress(true);
        option.setCoorType("gcj02");
        // A 1500 ms scan span would keep requesting fixes; the listener's stopLoc call ends this
        // after the first result.
        option.setScanSpan(1500);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    private void parseJSON(String json) {
        try {
            JSONArray cityArray = new JSONArray(json);
            int length = cityArray.length();
            // With fewer than two groups the method returns early, leaving groupStart and groupEnd
            // as they were.
            if(length < 2) {
                return;
            }
            List<CityItem> q = new LinkedList<>();
            List<CityItem> h = new LinkedList<>();

            boolean hasShanghai = false;
            String aTabStr = "", aTitleStr = "";
            String bTabStr = "", bTitleStr = "";

            // Tab names and titles come from the first two groups only. Cities of later groups are
            // read and discarded, and a group without a data array throws, which aborts the whole
            // parse.
            for(int i = 0;i < length;i ++) {
                JSONObject group = cityArray.getJSONObject(i);
                if(i ==  0) {
                    aTabStr = group.optString("tab");
                    aTitleStr = group.optString("title");
                } else if(i == 1) {
                    bTabStr = group.optString("tab");
                    bTitleStr = group.optString("title");
                }
                JSONArray cities = group.getJSONArray("data");
                int len = cities.length();
                for(int idx = 0;idx < len;idx ++) {
                    JSONObject city = cities.getJSONObject(idx);
                    if(i == 0) {
                        CityItem item2 = new CityItem(city.optString("name"), city.optString("display_name"), city.optString("name_en"));
                        JSONArray lang = city.optJSONArray("language");
                        if(lang != null) {
                            for(int j = 0;j < lang.length();j ++) {
                                item2.addLang(lang.getString(j));
                            }
                        }
                        q.add(item2);
                        if("上海".equals(city.optString("name"))) {
                            hasShanghai = true;
                        }
                    } else if(i == 1) {
                        CityItem item2 = new CityItem(city.optString("name"), city.optString("display_name"), city.optString("name_en"));
                        JSONArray lang = city.optJSONArray("language");
                        if(lang != null) {
                            for(int j = 0;j < lang.length();j ++) {
                                item2.addLang(lang.getString(j));
                            }
                        }
                        h.add(item2);
                    }
                }
            }
            // The group that contains a city named 上海 becomes groupStart. For example, if group 0
            // lists 上海, it becomes the start group; otherwise group 1 is the start and group 0 the
            // end.
            if(hasShanghai) {
                groupStart = new GroupStart(aTabStr, aTitleStr);
                groupEnd = new GroupEnd(bTabStr, bTitleStr);
                groupStart.addAll(q);
                groupEnd.addAll(h);
            } else {
                groupStart = new GroupStart(bTabStr, bTitleStr);
                groupEnd = new GroupEnd(aTabStr, aTitleStr);
                groupStart.addAll(h);
                groupEnd.addAll(q);

            }
        } catch (JSONException e) {
            // On a JSON error the groups keep their earlier values, since they are assigned only
            // after the loop completes.
            e.printStackTrace();
        }
    }

    /**
     * The two groups come from the cached "devCityList" string or, when that is empty, from the
     * network. The full A–Z list always comes from the local citylists.json, and only after the
     * groups are parsed or their request fails.
     */
    private void loadDatas() {
        String cache = ACache.init(this).getAsString("devCityList");
        if(!TextUtils.isEmpty(cache)) {
            LogPrinter.d("cache city");
            parseJSON(cache);
            // The grid is filled only if parsing produced a start group; the A–Z list loads either
            // way.
            if(groupStart != null) {
                hotHeader.setCityList(groupStart.getStarts());
            }

            loadLocDatas();
        } else {
            downCities();
        }
    }

    /**
     * Reads citylists.json and builds one item per entry, each tagged en and zh-hans, then sorts
     * them and feeds the list, index bar and decoration. A missing or empty file leaves the list
     * empty.
     */
    private void loadLocDatas() {
        String citiesJson = DBManager.getJson(this, "citylists.json");
        if(!TextUtils.isEmpty(citiesJson)) {
            try {
                JSONArray cityArray = new JSONArray(citiesJson);
                List<CityItem> cities = new ArrayList<>();
                int length = cityArray.length();
                for(int i = 0;i < length;i ++) {
                    JSONObject json = cityArray.getJSONObject(i);
                    CityItem cityItem = new CityItem();
                    cityItem.addLang("en");
                    cityItem.addLang("zh-hans");
                    cityItem.setCity(json.optString("name_cn"));
                    cityItem.setShowName(json.optString("display_name"));
                    cityItem.setCityEn(json.optString("name_en"));
                    cities.add(cityItem);
                }
                // Sorting happens before the lists are shared, so list order, index letters and
                // section titles all follow the same sequence.
                mIndexBar.getDataHelper().sortSourceDatas(cities);
                cityItems = cities;
                // citiesCopy is a separate list, so the first tab can hand it back after the
                // second tab cleared the adapter.
                citiesCopy = new LinkedList<>(cities);
                listAdapter.setData(cityItems);
                wrapperAdapter.notifyDataSetChanged();
                // Appended after hotHeader, so mSourceDatas holds the hot header followed by the
                // cities in list order.
                mSourceDatas.addAll(cityItems);
                mIndexBar.setmSourceDatas(mSourceDatas).invalidate();
                mDecoration.setData(mSourceDatas);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Rebinds the location header whenever the window regains focus, e.g. after returning from
        // the settings screen, so it picks up the current GPS state and locationCity.
        if (hasFocus) {
            if(wrapperAdapter.getItemCount() > 0) {
                wrapperAdapter.notifyItemChanged(0);
            }
        }
    }

    private void downCities() {
        // The group list URL gets its verification parameters added before the request.
        String url = UrlVerifyUtil.addVerify(SieConstant.CITY_LIST);
        OkHttpTool.get().url(url).build().asyncExecute(new MapCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // On failure the app shows a toast and still loads the local list, so the A–Z list
                // appears without any groups.
                ToastTip.show(getString(R.string.req_error) + e.getMessage());
                loadLocDatas();
            }

            @Override
            public void onResponse(HashMap<String, Object> response) {
                // Expects the body as a string under "body". It is parsed before the local list
                // loads, so the grid's list is set before the first full notify.
                String citiesJson = (String) response.get("body");
                parseJSON(citiesJson);
                LogPrinter.d("cities = " + citiesJson);

                if(groupStart != null) {
                    hotHeader.setCityList(groupStart.getStarts());
                }
                loadLocDatas();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters and drops the listener and stops the client, so no further fixes reach this
        // activity.
        super.onDestroy();
        if (mLocClient != null) {
            if (bdLocationListener != null) {
                mLocClient.unRegisterLocationListener(bdLocationListener);
                bdLocationListener = null;
            }
            mLocClient.stop();

        }
    }

    public void stopLoc() {
        // Stops the client only if it is running.
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
        }
    }

    /**
     * Tab name, title and cities of the group shown by the first tab. getStarts returns the live
     * list, which hotHeader then shares through setCityList.
     */
    public class GroupStart {
        List<CityItem> start = new LinkedList<>();
        private String tabName, title;

        public GroupStart(String tabName, String title) {
            this.tabName = tabName;
            this.title = title;
        }

        public String getTabName() {
            return tabName;
        }

        public String getTitle() {
            return title;
        }

        public List<CityItem> getStarts() {
            return start;
        }

        public void addAll(List<CityItem> starts) {
            start.addAll(starts);
        }
    }

    /**
     * Same shape as GroupStart, holding the group shown by the second tab; getEnds returns its
     * live list.
     */
    public class GroupEnd {
        List<CityItem> end = new LinkedList<>();
        private String tabName, title;

        public GroupEnd(String tabName, String title) {
            this.tabName = tabName;
            this.title = title;
        }

        public String getTabName() {
            return tabName;
        }

        public String getTitle() {
            return title;
        }

        public List<CityItem> getEnds() {
            return end;
        }

        public void addAll(List<CityItem> ends) {
            end.addAll(ends);
        }
    }
}
