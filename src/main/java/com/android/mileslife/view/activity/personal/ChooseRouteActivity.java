/*
 * Lists milestone routes in a WebView under an airline filter dropdown. The dropdown is a
 * RecyclerView over lines, which starts with a local "全部" entry and grows with the companies
 * fetched by supportLines. Picking an entry marks only it as selected, puts its name in the
 * header, and reloads the list filtered by that company's id, or unfiltered for the first entry.
 * viewOnClick opens and closes the dropdown and its shade, and detail links open
 * DetailRouteActivity. A "craClose" EventBus event closes this screen; the subscription is
 * registered in initView and dropped in onDestroy.
 */
package com.android.mileslife.view.activity.personal;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.model.entity.AirLine;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.adapter.rcyc.RcycCmmAdapter;
import com.android.mileslife.view.adapter.rcyc.basic.RcycItemClickListener;
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.lorvador.sie.base.core.okhttp.OkHttpTool;
import com.lorvador.sie.base.core.okhttp.callback.StringCallback;

import java.util.LinkedList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简述: 选择一条合适的航路
 */
public class ChooseRouteActivity extends H5Activity {


    /**
     * Checkmark drawn to the right of the selected row; its bounds are set once in initAdapter.
     */
    private Drawable gouIcon; //选中图标
    private TextView lineTv;
    private RecyclerView recyclerView;
    private View shadeView;
    private RcycCmmAdapter adapter;
    /**
     * Index 0 is always the local "all" entry added in initView, and server airlines follow in
     * response order, so a tapped row's position is its index here.
     */
    private LinkedList<AirLine> lines = new LinkedList<>(); //航空公司集合

    private String routeUrl;

    /**
     * Receives string events posted on the default EventBus. DetailRouteActivity posts "craClose"
     * on its back marker, so both screens close together; other strings are ignored.
     */
    @Subscribe
    public void onEvent(String event) {
        switch (event) {
            case "craClose":
                finish();
                break;
        }
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.choose_route_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // This registration pairs with the unregister in onDestroy; without it, "craClose" would
        // not reach this screen.
        EventBus.getDefault().register(this);
        lineTv = (TextView) findViewById(R.id.select_aline_tv);
        lineTv.setOnClickListener(this);
        ImageView backIv = (ImageView) findViewById(R.id.cmm_item_back_iv);
        backIv.setOnClickListener(this);
        // The header starts with the dropdown prompt rather than an airline name, so the first
        // pick, even of "全部", differs from it and reloads the list.
        lineTv.setText(getString(R.string.airlines_drop));
        recyclerView = (RecyclerView) findViewById(R.id.cra_select_city_rv);
        shadeView = findViewById(R.id.cra_select_city_shade);
        shadeView.setOnClickListener(this);

        routeUrl = getIntent().getStringExtra("routeUrl");
        loadWebUrl(UrlVerifyUtil.addVerify(routeUrl));//路线页

        // The "all" entry is added before the adapter and the fetch, so it stays at index 0. Its
        // id -22 is never sent, because position 0 loads the list without a company parameter.
        AirLine tag = new AirLine();
        tag.setAlName("全部");
        tag.setId(-22);
        tag.setSelected(true);
        lines.add(tag);
        initAdapter();
        supportLines();

    }

    /**
     * 初始化航空公司
     */
    private void initAdapter() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        gouIcon = ContextCompat.getDrawable(this, R.drawable.gou_icon);
        // setCompoundDrawables draws a drawable at its own bounds, so they are set to its minimum
        // size here; without this the checkmark would not show.
        gouIcon.setBounds(0, 0, gouIcon.getMinimumWidth(), gouIcon.getMinimumHeight());
        adapter = new RcycCmmAdapter<AirLine>(this, lines, R.layout.airs_list_tag_view) {
            @Override
            public void setListener(RcycViewHolder holder) {
            }

            @Override
            protected void convert(RcycViewHolder holder, AirLine airLine, int position) {
                holder.setText(R.id.airs_list_tag_tv, airLine.getAlName());
                holder.itemView.setTag(airLine.getAlName());
                // Both branches set the drawable and the selected state, because a recycled holder
                // keeps whatever a previous row set.
                if (airLine.isSelected()) {
                    ((TextView) holder.getView(R.id.airs_list_tag_tv)).setCompoundDrawables(null, null, gouIcon, null);
                    holder.getView(R.id.airs_list_tag_tv).setSelected(true);
                } else {
                    holder.getView(R.id.airs_list_tag_tv).setSelected(false);
                    ((TextView) holder.getView(R.id.airs_list_tag_tv)).setCompoundDrawables(null, null, null, null);
                }
            }
        };
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RcycItemClickListener(false, recyclerView, new RcycItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Selection is single: every entry is cleared and only the tapped one is set, then
                // the whole list is redrawn.
                for (int s = 0; s < lines.size(); s++) {
                    lines.get(s).setSelected(false);
                }
                lines.get(position).setSelected(true);
                adapter.notifyDataSetChanged();
                //刷新航空路线--

                if (!lineTv.getText().toString().equals(lines.get(position).getAlName())) {
                    lineTv.setText(lines.get(position).getAlName());
                    startLoading();
                    if (position != 0) {
                        // The company id goes in the query, so an airline with id 5 loads the list
                        // with company=5. This load goes straight to webView, not through
                        // loadWebUrl.
                        webView.loadUrl(UrlVerifyUtil.addVerify("https://www.travelapp.example/promotion/milestone/list/?company=" + lines.get(position).getId()));
                    } else {//全部展示
                        webView.loadUrl(UrlVerifyUtil.addVerify("https://www.travelapp.example/promotion/milestone/list/"));
                    }
                }
                // Closing animates the list out and makes the shade transparent and non-clickable,
                // but leaves the shade's visibility unchanged.
                recyclerView.setAnimation(AnimationUtils.loadAnimation(ChooseRouteActivity.this, R.anim.dd_menu_out));
                recyclerView.setVisibility(View.INVISIBLE);
                shadeView.setClickable(false);
                shadeView.setBackgroundColor(Color.parseColor("#00000000"));

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * 支持的航空公司
     */
    private void supportLines() {
        // Fetches the supported airlines once per screen start. onError does nothing, so after a
        // failed request the dropdown holds only "全部".
        OkHttpTool.get().url(UrlVerifyUtil.addVerify("https://www.travelapp.example/promotion/milestone/company/")).build()
                .asyncExecute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                LogPrinter.d("支持航司 lines = " + response);
                try {
                    // Expects a JSON array of objects, each with an int "id" and a string "name";
                    // for example, [{"id":5,"name":"A"}] adds one row after "全部".
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        AirLine tag = new AirLine();
                        JSONObject object = array.getJSONObject(i);
                        int id = object.getInt("id");
                        String name = object.getString("name");
                        tag.setId(id);
                        tag.setAlName(name);
                        lines.add(tag);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public boolean interceptURL(WebView view, String url) {
        // Only the three cases below consume the URL; every other address returns false.
        boolean ret = false;
        if (url.contains("android:timeOut")) {
            ret = true;
            webView.reload();
        } else if (url.startsWith("android:reloadPreviousPage")) {
            ret = true;
            pressBackRefreshA();
            finish();
        } else if (url.contains("www.travelapp.example/promotion/milestone/detail/")) {//详情
            ret = true;
            Intent itn = new Intent(this, DetailRouteActivity.class);
            itn.putExtra("dRouteUrl", url);
            startActivity(itn);
        }
        return ret;
    }

    @Override
    public void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.select_aline_tv:
                // The header toggles the dropdown by the list's visibility. Showing it also makes
                // the shade visible, dark and clickable, so a tap outside the list closes it.
                if (recyclerView.getVisibility() != View.VISIBLE) {
                    recyclerView.setAnimation(AnimationUtils.loadAnimation(ChooseRouteActivity.this, R.anim.dd_menu_in));
                    recyclerView.setVisibility(View.VISIBLE);
                    shadeView.setVisibility(View.VISIBLE);
                    shadeView.setBackgroundColor(Color.parseColor("#7f000000"));
                    shadeView.setClickable(true);
                } else {
                    recyclerView.setAnimation(AnimationUtils.loadAnimation(ChooseRouteActivity.this, R.anim.dd_menu_out));
                    recyclerView.setVisibility(View.INVISIBLE);
                    shadeView.setBackgroundColor(Color.parseColor("#00000000"));
                    shadeView.setClickable(false);
                }
                break;
            // Tapping the shade closes the dropdown the same way as the header toggle, without
            // changing the selection.
            case R.id.cra_select_city_shade:
                recyclerView.setAnimation(AnimationUtils.loadAnimation(ChooseRouteActivity.this, R.anim.dd_menu_out));
                recyclerView.setVisibility(View.INVISIBLE);
                shadeView.setBackgroundColor(Color.parseColor("#00000000"));
                shadeView.setClickable(false);
                break;
            case R.id.cmm_item_back_iv:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
