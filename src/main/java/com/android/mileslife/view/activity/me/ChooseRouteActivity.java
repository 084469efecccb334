/*
 * Shows the milestone promotion list in a web view, with an airline filter drawn as a drop-down
 * RecyclerView over a shade view. The airline list starts with a local "全部" entry, and
 * supportLines appends the airlines returned by the server. Tapping an entry marks it selected and
 * reloads the web view for that airline. Tapping the label toggles the drop-down and tapping the
 * shade closes it. Detail links open DetailRouteActivity, and a "craClose" EventBus message, which
 * DetailRouteActivity posts from its back callback, finishes this screen; the bus registration
 * made in initView is dropped in onDestroy.
 */
package com.android.mileslife.view.activity.me;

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
import com.android.mileslife.xutil.constant.SieConstant;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;

import java.util.LinkedList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseRouteActivity extends H5Activity {

    private View shadeView;
    private RecyclerView recyclerView;
    private RcycCmmAdapter adapter;
    private Drawable gouIcon;
    private TextView lineTv;

    /**
     * Shared by the adapter, the item click handler and the network callback. Index 0 always holds
     * the "all" entry, because server airlines are only appended after it.
     */
    private LinkedList<AirLine> lines = new LinkedList<>();


    /**
     * Receives every String posted on the default bus while registered; only "craClose" has an
     * effect and other strings are ignored.
     */
    @Subscribe
    public void onEvent(String msg) {
        switch (msg) {
            case "craClose":
                finish();
                break;
        }
    }

    /**
     * Filled by url() from the "routeUrl" extra.
     */
    private String routeUrl;

    @Override
    public String url() {
        routeUrl = getIntent().getStringExtra("routeUrl");
        return routeUrl;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        EventBus.getDefault().register(this);

        lineTv = (TextView) findViewById(R.id.select_aline_tv);
        // The label, back icon and shade use this activity as their click listener, and
        // viewOnClick has a case for each of these three ids.
        lineTv.setOnClickListener(this);

        ImageView backIv = (ImageView) findViewById(R.id.cmm_item_back_iv);
        backIv.setOnClickListener(this);

        lineTv.setText(getString(R.string.airlines_drop));

        recyclerView = (RecyclerView) findViewById(R.id.cra_select_city_rv);
        shadeView = findViewById(R.id.cra_select_city_shade);
        shadeView.setOnClickListener(this);

        AirLine defAl = new AirLine();
        defAl.setAlName("全部");
        // The id -22 is never sent to the server, because selecting position 0 loads the list
        // without a company parameter.
        defAl.setId(-22);
        // Starts selected so the check mark first shows on this entry.
        defAl.setSelected(true);
        lines.add(defAl);

        // The adapter must exist before supportLines runs, because its callback calls
        // notifyDataSetChanged on it.
        initAdapter();
        supportLines();
    }

    private void initAdapter() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        gouIcon = ContextCompat.getDrawable(this, R.drawable.gou_icon);
        // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set
        // once here to its minimum size.
        gouIcon.setBounds(0, 0, gouIcon.getMinimumWidth(), gouIcon.getMinimumHeight());

        adapter = new RcycCmmAdapter<AirLine>(this, lines, R.layout.airs_list_tag_view) {
            @Override
            protected void binderDisplay(RcycViewHolder holder, AirLine tagStr, int pos) {
                holder.setText(R.id.airs_list_tag_tv, tagStr.getAlName());
                holder.itemView.setTag(tagStr.getAlName());
                // Both branches set the drawable and the selected state, because a recycled holder
                // keeps whatever an earlier item bound to it.
                if (tagStr.isSelected()) {
                    ((TextView) holder.getView(R.id.airs_list_tag_tv)).setCompoundDrawables(null, null, gouIcon, null);
                    holder.getView(R.id.airs_list_tag_tv).setSelected(true);
                } else {
                    holder.getView(R.id.airs_list_tag_tv).setSelected(false);
                    ((TextView) holder.getView(R.id.airs_list_tag_tv)).setCompoundDrawables(null, null, null, null);
                }
            }

            @Override
            public void createView(RcycViewHolder holder) {

            }
        };
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RcycItemClickListener(false, recyclerView,
                new RcycItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Exactly one entry stays selected: all flags are cleared before the
                        // tapped one is set, and then the whole list is redrawn.
                        for (int i = 0; i < lines.size(); i++)
                            lines.get(i).setSelected(false);
                        lines.get(position).setSelected(true);
                        adapter.notifyDataSetChanged();
                        // The reload is skipped when the label already shows exactly the chosen name.
                        // Picking the current airline again therefore only closes the list.
                        if (!lineTv.getText().toString().equals(lines.get(position).getAlName())) {
                            lineTv.setText(lines.get(position).getAlName());
                            startLoading();
                            // For example, tapping position 2 whose airline id is 5 loads the list
                            // URL with "?company=5", while position 0 loads the unfiltered list;
                            // both go through UrlVerifyUtil.addVerify.
                            if (position != 0)
                                webView.loadUrl(UrlVerifyUtil.addVerify(SieConstant.MILES_DOMAIN_URL +
                                        "/promotion/milestone/list/?company=" + lines.get(position).getId()));
                            else
                                webView.loadUrl(UrlVerifyUtil.addVerify(SieConstant.MILES_DOMAIN_URL +
                                        "/promotion/milestone/list/"));
                        }
                        // Closing the list here follows the same steps as a shade tap: the
                        // slide-out animation plays, the list is hidden, and the shade stays in
                        // place but turns transparent and unclickable.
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
     * 支持的航司
     */
    private void supportLines() {
        // Fetches the supported airlines once, from initView; calling it again would append
        // duplicates after the entries already added.
        OkHttpTool.get().url(UrlVerifyUtil.addVerify(SieConstant.MILES_DOMAIN_URL + "/promotion/milestone/company/")).build().asyncExecute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                LogPrinter.d("支持航司 lines = " + response);

                try {
                    JSONArray jsonArr = new JSONArray(response);
                    // Each array element needs an integer "id" and a string "name". A
                    // JSONException stops the loop, but airlines added before it stay in the list
                    // with no redraw.
                    for (int i = 0; i < jsonArr.length(); i++) {
                        AirLine line = new AirLine();
                        JSONObject jo = jsonArr.getJSONObject(i);
                        int id = jo.getInt("id");
                        String airLineName = jo.getString("name");
                        line.setId(id);
                        line.setAlName(airLineName);
                        lines.add(line);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On a failed request the list keeps only the "全部" entry.
            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        // 获取详情URL
        boolean interceptUrl = false;
        // Only detail links are claimed; every other URL returns false.
        if (url.contains(SieConstant.MATCH_URL + "/promotion/milestone/detail/")) {
            interceptUrl = true;
            // 传递详情界面

            Intent dIntent = new Intent(this, DetailRouteActivity.class);
            dIntent.putExtra("dRouteUrl", url);
            startActivity(dIntent);
        }
        return interceptUrl;
    }

    @Override
    public void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.cmm_item_back_iv:
                finish();
                break;
            // Tapping the dimmed shade closes the drop-down; the shade stays visible but turns
            // transparent and stops taking taps.
            case R.id.cra_select_city_shade:
                recyclerView.setAnimation(AnimationUtils.loadAnimation(ChooseRouteActivity.this, R.anim.dd_menu_out));
                recyclerView.setVisibility(View.INVISIBLE);
                shadeView.setBackgroundColor(Color.parseColor("#00000000"));
                shadeView.setClickable(false);
                break;
            case R.id.select_aline_tv:
                // 展示航司选择框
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
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView, so the bus no longer delivers events to a
        // finished activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.choose_route_activity;
    }
}
