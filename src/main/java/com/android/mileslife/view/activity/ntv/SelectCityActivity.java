/*
 * Shows a three-column grid of cities grouped under full-width tab headers and returns the chosen
 * city to the caller as an activity result. initView builds the adapter over the shared cityTags
 * list. It then fills that list from the JSON cached under "devCityList", or from a network
 * request when the cache is empty. Each path appends the parsed tags, calls notifyDataSetChanged
 * and hides the loading view. Tapping a city sets the result, may store a currency code, and
 * finishes the page.
 */
package com.android.mileslife.view.activity.ntv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.model.entity.CityTag;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.adapter.CityGroupAdapter;
import com.android.mileslife.view.adapter.rcyc.GridSpacingItemDecoration;
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.cache.ACache;
import com.android.mileslife.xutil.constant.SieConstant;
import com.lorvador.sie.base.core.okhttp.OkHttpTool;
import com.lorvador.sie.base.core.okhttp.callback.MapCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;

import okhttp3.Call;

import org.json.JSONException;

/**
 * 简短描述:自选城市列表页
 */

public class SelectCityActivity extends H5Activity {


    /**
     * Frame animation taken from the loading view's background; it is started in onResume and
     * stopped once the city data has been parsed.
     */
    private AnimationDrawable mAnim;
    /**
     * Guards onResume so that the loading animation is started only on the first resume.
     */
    private boolean onceAnim = true;
    /**
     * 城市数据
     */
    private LinkedList<CityTag> cityTags;

    /**
     * 实际内容
     */
    private RecyclerView recyclerView;
    /**
     * 加载圈
     */
    private View smView;

    private CityGroupAdapter adapter;

    /**
     * Display name passed in as the "selectedCity" extra; the city cell whose show name equals it
     * is drawn as selected.
     */
    private String nowCity;


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean interceptURL(WebView webView, String url) {
        // Returns false for every URL, so no navigation on this page is diverted to native code.
        return false;
    }

    @Override
    protected int getContentViewResId() {
        // settleNotH5 runs when the layout id is requested, before the layout for this page is
        // returned.
        settleNotH5();
        return R.layout.select_city_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        cityTags = new LinkedList<>();
        nowCity = getIntent().getStringExtra("selectedCity");
        setTitleBarBack(BackIcon.DEF_ICON, 0);
        setTitleBarTxt(getString(R.string.city_loc));
        recyclerView = (RecyclerView) findViewById(R.id.select_city_rv);
        smView = findViewById(R.id.loading_sm_iv);
        mAnim = (AnimationDrawable) smView.getBackground();
        initAdapter();
        // A non-empty cached string skips the network request entirely. When parsing fails, the
        // exception is only printed, and the loading view stays visible with an empty list.
        String cities = ACache.init(this).getAsString("devCityList");
        if (!TextUtils.isEmpty(cities)) {
            LogPrinter.d("cache city");
            try {
                cityTags.addAll(CityTag.parseJSON(cities, null));
                adapter.notifyDataSetChanged();
                smView.setVisibility(View.INVISIBLE);
                if (mAnim.isRunning()) {
                    mAnim.stop();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            downCities();
        }
    }


    /**
     * Converts dp to pixels with rounding to the nearest integer. For example, 17 dp at density
     * 1.5 gives 25.5 + 0.5 = 26.0, which becomes 26 px.
     */
    private int dip2px(float dipValue) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    @SuppressWarnings("unused")
    private int px2dip(float pxValue) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * 城市列表绘制
     */
    private void initAdapter() {
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Tab entries span all 3 columns so that a header fills its own row, while city
                // entries take one column each.
                return (cityTags.get(position).isTab()) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // The column count passed here matches the 3 spans of the layout manager; the 17 dp and 20
        // dp spacings are converted to pixels first.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3
                , dip2px(17f), dip2px(20f), 0, true));
        adapter = new CityGroupAdapter<CityTag>(this, cityTags) {
            @Override
            public void setListener(RcycViewHolder viewHolder) {
                if (viewHolder.itemView != null) {
                    viewHolder.setSubViewClickListener(viewHolder.itemView, new RcycViewHolder.OnViewClickListener() {
                        @Override
                        public void onViewClick(View view, int position) {
                            Intent data = new Intent();
                            // The position is used to index cityTags directly, so the adapter
                            // positions and the list order must stay in step.
                            String cityVal = cityTags.get(position).getVal();
                            // The caller receives the city's value under "cityNameSelect" and its
                            // show name under "curCityDisplay".
                            data.putExtra("cityNameSelect", cityVal);
                            data.putExtra("curCityDisplay", cityTags.get(position).getShowName());
                            setResult(Activity.RESULT_OK, data);
                            // A currency code is stored only when the app language is "en" and the
                            // city value is non-empty; three specific city values get their own
                            // code, and every other value gets CNY.
                            if (SieConstant.appLang.equals("en") && !TextUtils.isEmpty(cityVal)) {
                                String cVal;
                                switch (cityVal) {
                                    case "香港":
                                        cVal = "HKD";
                                        break;
                                    case "新加坡":
                                        cVal = "SGD";
                                        break;
                                    case "曼谷":
                                        cVal = "THB";
                                        break;
                                    case "其他":
                                        cVal = "CNY";
                                        break;
                                    default:
                                        cVal = "CNY";
                                        break;
                                }
                                SharedPref.store("ccyVal", cVal);
                            }
                            finish();
                        }
                    });
                }
            }

            @Override
            protected void convert(RcycViewHolder holder, CityTag cityTag, int position) {
                if (cityTag.isTab()) {
                    holder.setText(R.id.htt_title_tv, cityTag.getTab());
                } else {
                    holder.setText(R.id.tag_view_tv, cityTag.getShowName());
                    View view = holder.getView(R.id.tag_view_tv);
                    if (view != null) {
                        // The selected state is set on every bind, both true and false, so a
                        // recycled cell does not keep a highlight from another city.
                        view.setSelected(nowCity != null && nowCity.equals(cityTag.getShowName()));
                    }
                }
            }
        };
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (onceAnim) {
            onceAnim = false;

            mAnim.start();
        }
        MobclickAgent.onResume(this);
    }

    /**
     * 下载城市列表
     */
    private void downCities() {
        OkHttpTool.get().url(UrlVerifyUtil.addVerify("https://www.travelclub.example/api/v1/products/city/list/?format=json")).build()
                .asyncExecute(new MapCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // On a request failure, the error message is appended to the request-error
                        // text and shown as a toast, and the loading view is hidden.
                        toast(getString(R.string.req_error) + e.getMessage());
                        smView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onResponse(HashMap<String, Object> map) {
                        // The response body is read from the map under "body" and parsed the same
                        // way as the cached string.
                        String cities = (String) map.get("body");
                        LogPrinter.d("cities = " + cities);
                        try {
                            cityTags.addAll(CityTag.parseJSON(cities, null));
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The loading view is hidden whether or not parsing succeeded, so a parse
                        // failure leaves an empty grid rather than a spinner.
                        smView.setVisibility(View.INVISIBLE);
                        if (mAnim.isRunning()) {
                            mAnim.stop();
                        }
                    }
                });
    }


    @Override
    public void viewOnClick(View v) {

    }
}
