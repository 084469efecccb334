/*
 * Shows a portrait list of cities grouped under header rows, loads it from a cached JSON string
 * or, when nothing is cached, from a network request, and hands the tapped city back to the
 * calling screen. onCreate sets up the views, builds the adapter through initAdapter and then
 * fills the shared cityTags list that the adapter wraps; both load paths hide the loading view
 * once data arrives. Tapping a city row marks it selected and sets the result intent. It may also
 * switch the app language over EventBus and store a currency before finishing with a slide
 * animation.
 */
package com.android.mileslife.view.activity.ntv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.model.entity.CityTag;
import com.android.mileslife.view.activity.dor.AppActivity;
import com.android.mileslife.view.adapter.rcyc.RcycCmmAdapter;
import com.android.mileslife.view.adapter.rcyc.basic.ItemViewDelegate;
import com.android.mileslife.view.adapter.rcyc.basic.RcycItemClickListener;
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder;
import com.android.mileslife.view.adapter.rcyc.decoration.divider.RcycDividerDecoration;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UnifyApp;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.cache.ACache;
import com.android.mileslife.xutil.constant.S;
import com.android.mileslife.xutil.constant.SieConstant;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.MapCallback;
import com.dortalin.lorvador.droid.base.core.util.ToastTip;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class SelectCityActivityV1 extends AppActivity {

    private RecyclerView recyclerView;
    private RcycCmmAdapter adapter;
    /**
     * Backing list shared with the adapter; it is filled in place and followed by
     * notifyDataSetChanged, so it must never be replaced with a new list.
     */
    private LinkedList<CityTag> cityTags;
    private AnimationDrawable mAnim;
    private View smView;
    /**
     * The caller's current city, read from the "selectedCity" extra and passed to
     * CityTag.parseJSON with the list data.
     */
    private String nowCity;
    /**
     * Set to false on the first onResume so the loading animation is started only once, not on
     * every return to the screen.
     */
    private boolean onceAnim = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_city_activity_v1);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        cityTags = new LinkedList<>();

        nowCity = getIntent().getStringExtra("selectedCity");

        ((ImageView) findViewById(R.id.cmm_item_back_iv)).setImageResource(R.drawable.cancel);
        ((TextView) findViewById(R.id.cmm_item_title_tv)).setText(getString(R.string.city_loc));

        findViewById(R.id.cmm_item_back_iv).setOnClickListener(v -> {
            v.playSoundEffect(SoundEffectConstants.NAVIGATION_DOWN);
            this.finish();
        });

        recyclerView = (RecyclerView) findViewById(R.id.select_city_rv);
        smView = findViewById(R.id.loading_sm_iv);
        // The cast requires the loading view's background to be an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        mAnim = (AnimationDrawable) smView.getBackground();

        // Must run before the cache branch below, which calls adapter.notifyDataSetChanged and
        // would fail on a null adapter.
        initAdapter();

        ACache aCache = ACache.init(SelectCityActivityV1.this);
        String mdCity = aCache.getAsString("devCityList");
        // A non-empty cached string skips the network completely; a null or empty one triggers
        // downCities. If the cached JSON fails to parse, the exception is only printed and no
        // download is tried.
        if (!TextUtils.isEmpty(mdCity)){
            LogPrinter.d("cache city");
            try {
                cityTags.addAll(CityTag.parseJSON(mdCity, nowCity));
                adapter.notifyDataSetChanged();
                smView.setVisibility(View.INVISIBLE);
                if (mAnim.isRunning()) {
                    mAnim.stop();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            downCities();
        }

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

    @Override
    public void finish() {
        // The exit animation is applied after super.finish, so every way of closing this screen,
        // including the back icon and a city tap, slides out the same way.
        super.finish();
        overridePendingTransition(R.anim.slide_from_top, R.anim.slide_to_bottom);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RcycDividerDecoration decoration = new RcycDividerDecoration(this) {
            @Override
            public boolean removeBounds(int itemPosition) {
                return false;
            }

            @Override
            public boolean[] theBoundHaveInItem(int itemPosition) {
                // Of the four flags, only the fourth is true, and the bounds configured below set
                // only a light gray bottom line.
                boolean[] wall = {false, false, false, true};
                return wall;
            }

        };
        // getFourBounds can return null, so the bottom line is only configured when bounds exist.
        if (decoration.getFourBounds() != null) {
            decoration.getFourBounds().bottom(0xffdfdfdf, 0, 0);
        }
        recyclerView.addItemDecoration(decoration);
        adapter = new RcycCmmAdapter<CityTag>(SelectCityActivityV1.this, cityTags) {
            @Override
            public void createView(RcycViewHolder holder) {

            }

            @Override
            protected void addViewType() {
                addItemViewDelegate(new ItemViewDelegate<CityTag>() {
                    @Override
                    public boolean isForViewType(CityTag item, int position) {
                        // Header rows are the items whose isTab is true and use the header layout;
                        // the second delegate takes every other non-null item, so a null item
                        // matches neither.
                        return item != null && item.isTab();
                    }

                    @Override
                    public void delegateDisplay(RcycViewHolder holder, CityTag itemData, int position) {
                   }

                    @Override
                    public int getItemViewLayoutId() {
                        return R.layout.htt_head_view_v1;
                    }
                });
                addItemViewDelegate(new ItemViewDelegate<CityTag>() {
                    @Override
                    public boolean isForViewType(CityTag item, int position) {
                        return item != null && !item.isTab();
                    }

                    @Override
                    public void delegateDisplay(RcycViewHolder holder, CityTag itemData, int position) {
                    }

                    @Override
                    public int getItemViewLayoutId() {
                        return R.layout.city_item;
                    }
                });
            }

            @Override
            protected void binderDisplay(RcycViewHolder holder, CityTag itemData, int position) {
                // All binding happens here, since both delegates leave delegateDisplay empty;
                // headers show their tab text, and city rows show a check mark only when selected.
                if (itemData.isTab()) {
                    holder.setText(R.id.htt_title_tv, itemData.getTab());
                }else {
                    holder.setText(R.id.city_name_tv, itemData.getShowName());
                    if (itemData.isSelected()) {
                        holder.setVisible(R.id.city_gou_iv, true);
                    }else {
                        holder.setVisible(R.id.city_gou_iv, false);
                    }
                }
            }
        };
        recyclerView.addOnItemTouchListener(new RcycItemClickListener(false, recyclerView
                , new RcycItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clears every entry first so only the tapped row ends up selected; a header tap
                // also clears the selection and marks the header, but produces no result and keeps
                // the screen open.
                for (int k=0; k<cityTags.size(); k++){
                    cityTags.get(k).setSelected(false);
                }
                cityTags.get(position).setSelected(true);
                adapter.notifyDataSetChanged();
                if (!cityTags.get(position).isTab()) {
                    CityTag ct = cityTags.get(position);
                    Intent intent = new Intent();
                    // The same val string is sent as both "cityValSlt" and "cityZhSlt", with the
                    // English and display names as separate extras.
                    String city = cityTags.get(position).getVal();
                    intent.putExtra("cityValSlt", city);
                    intent.putExtra("cityEnSlt", ct.getEnCity());
                    intent.putExtra("cityZhSlt", city);
                    intent.putExtra("cityDisplaySlt", ct.getShowName());
                    setResult(Activity.RESULT_OK, intent);

                    String langSld = S.appLang;
                    // Maps the app language code "zh" to "zh-hans" so it can be compared with the
                    // language tags stored on each city.
                    if (langSld.equals("zh")) {
                        langSld = "zh-hans";
                    }
                    String str = null;
                    // str is set only when the city lists at least one language and none of them
                    // equals the current app language; the city's first listed language is then
                    // used.
                    if (ct.getLangs().size() > 0 && !ct.getLangs().contains(langSld)) {
                        str = ct.getLangs().getFirst();
                    }
                    if (str!=null) {
                        String lang = "en", country="SG";
                        // Example: app language "en" and city languages ["zh-hant"] give str
                        // "zh-hant", so lang "zh" and country "HK"; a tag ending in "-hans" gives
                        // "zh"/"CN", and any other tag keeps "en"/"SG".
                        if (str.endsWith("-hans")) {
                            lang = "zh";
                            country="CN";
                        }else if (str.endsWith("-hant")) {
                            lang = "zh";
                            country = "HK";
                        }
                        String adaped = UnifyApp.adaptiveAppLanguage(SelectCityActivityV1.this
                                , lang, country);
                        // The global city is updated only on this language-switch path, right
                        // before the "SWL-" event carrying the adapted language is posted.
                        App.cityName.setCity(city, ct.getEnCity(), city, ct.getShowName());
                        EventBus.getDefault().post("SWL-" + adaped);
                    }
                    // 更新货币
                    if (S.appLang.equals("en") && !TextUtils.isEmpty(city)){
                        // Runs only while the app language is "en"; a val matching one of the
                        // three listed names selects its currency code, and any other non-empty
                        // val is stored as CNY.
                        String ccy = "CNY";
                        switch (city) {
                            case "新加坡":
                                ccy = "SGD";
                                break;
                            case "曼谷":
                                ccy = "THB";
                                break;
                            case "香港":
                                ccy = "HKD";
                                break;
                        }
                        SharedPref.store("ccyVal", ccy);
                    }
                    // Only city rows reach this point, so the result set above is delivered when
                    // the screen closes.
                    finish();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        // Declares that item changes do not alter the RecyclerView's own size, so it can skip
        // relayout when the data changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    private void downCities() {
        // Sends an asynchronous GET to the city list URL after UrlVerifyUtil adds its verification
        // parameters.
        OkHttpTool.get()
                .url(UrlVerifyUtil.addVerify(SieConstant.CITY_LIST))
                .build().asyncExecute(new MapCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // On failure the error message is shown and the loading view is hidden, leaving
                // the list empty.
                ToastTip.show(getString(R.string.req_error) + e.getMessage());
                smView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onResponse(HashMap<String, Object> map) {
                // The response text is read from the "body" entry of the callback's map and cast
                // to String.
                String cities = (String) map.get("body");
                LogPrinter.d("cities = " + cities);
                try {
                    cityTags.addAll(CityTag.parseJSON(cities, nowCity));
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs whether or not parsing succeeded, so the loading view is hidden even when
                // the list stays empty after a parse failure.
                smView.setVisibility(View.INVISIBLE);
                if (mAnim.isRunning()) {
                    mAnim.stop();
                }
            }
        });
    }
}
