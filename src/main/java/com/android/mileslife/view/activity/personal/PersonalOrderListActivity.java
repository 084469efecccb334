/*
 * Shows the user's order list as a web page, with a native drop-down of order categories above it.
 * initView builds four category entries, loads the list page and wires up the RecyclerView menu.
 * Picking an entry marks it selected, retitles the bar and asks the page, through JavaScript, to
 * switch category; the title text and the shade view show or hide the menu. interceptURL turns
 * page navigations into native actions or screens, and an EventBus "refreshWeb" string reloads the
 * page. EventBus registration happens in initView and is undone in onDestroy, so events only
 * arrive between the two.
 */
package com.android.mileslife.view.activity.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.model.entity.AirLine;
import com.android.mileslife.view.activity.CheckOrderDetailActivity;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.ntv.CommonActivity;
import com.android.mileslife.view.activity.other.NoExpectedWebActivity;
import com.android.mileslife.view.adapter.rcyc.RcycCmmAdapter;
import com.android.mileslife.view.adapter.rcyc.basic.RcycItemClickListener;
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder;
import com.android.mileslife.view.fragment.fms.SearchOrderFragment;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UMengShare;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.constant.TrackName;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * FUNCTION:  订单列表
 */

public class PersonalOrderListActivity extends H5Activity {

    /**
     * Base page address. It is loaded after UrlVerifyUtil.addVerify, and passed unchanged to
     * DeliveryUrl.startOptUrl for URLs that no branch in interceptURL takes.
     */
    private String oUrl;
    private UMengShare uMengShare;

    private RecyclerView recyclerView;
    /**
     * Menu entries in display order. An entry's list index equals its RecyclerView position, so
     * item clicks index straight into it. Exactly one entry is selected after initView and after
     * each click.
     */
    private LinkedList<AirLine> ordersType;
    /**
     * Title text that opens the menu. It also holds the current category name, which the item
     * click compares against so that picking the same category does not reload.
     */
    private TextView otTv;
    /**
     * Overlay behind the menu. It is clickable only while the menu is open, so a tap outside the
     * menu closes it.
     */
    private View shadeView;

    @Subscribe
    public void onEvent(String str){
        // Only the exact string "refreshWeb" reloads; any other String event posted on the bus is
        // ignored.
        if(str != null && str.equals("refreshWeb")){
            refreshWeb();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        settleUmSKey(TrackName.MyOrder.name());
        super.onResume();
    }

    public PersonalOrderListActivity(){
        this.oUrl = "https://www.orderhub.example/staticpage/order/myorders.html";
        ordersType = new LinkedList<>();
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.user_order_list_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        EventBus.getDefault().register(this);

        setTitleBarBack(BackIcon.DEF_ICON, 0);

        otTv = (TextView) findViewById(R.id.select_ot_tv);
        otTv.setText(getString(R.string.my_order));
        otTv.setOnClickListener(this);

        setTitleBarTxtOpt(getString(R.string.search));
        setSecBarTxtOpt(getString(R.string.inv_man));
        // English builds hide the invoice option. INVISIBLE keeps its space in the title bar, so
        // the layout does not shift.
        if(SieConstant.appLang.startsWith("en")) {
            ((TextView) findViewById(R.id.cmm_item_sec_opt_tv)).setVisibility(View.INVISIBLE);
        }

        recyclerView = (RecyclerView) findViewById(R.id.uol_order_type_rv);
        shadeView = findViewById(R.id.nb_select_orders_shade);
        shadeView.setOnClickListener(this);
        // The string array must hold at least four items, or the indexing below throws. The third
        // constructor argument is the category sent to the page: entry 0 sends an empty category,
        // and the others send their fixed text.
        String[] types = getResources().getStringArray(R.array.orders_type);
        AirLine object = new AirLine(0, types[0], "");
        object.setSelected(true);
        ordersType.add(object);
        ordersType.add(new AirLine(1, types[1], "美食"));
        ordersType.add(new AirLine(2, types[2], "酒店"));
        ordersType.add(new AirLine(3, types[3], "其他"));

        LogPrinter.d("我的订单列表 = " + oUrl);
        loadWebUrl(UrlVerifyUtil.addVerify(oUrl));

        uMengShare = new UMengShare(this);
        uMengShare.initShareContent();

        // initAdapter needs recyclerView and the filled ordersType, so it runs after both are set.
        initAdapter();
    }

    private void initAdapter() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        // Each row shows the entry name. The selected flag drives both the text view's selected
        // state and the visibility of orders_list_gou_iv. Both branches set both values because a
        // recycled holder keeps the previous row's state.
        RcycCmmAdapter adapter = new RcycCmmAdapter<AirLine>(this, ordersType, R.layout.orders_list_tag_view) {
            @Override
            public void setListener(RcycViewHolder viewHolder) {
            }

            @Override
            protected void convert(RcycViewHolder holder, AirLine ticket, int position) {
                holder.setText(R.id.orders_list_tag_tv, ticket.getAlName());
                holder.itemView.setTag(ticket.getAlName());

                if(ticket.isSelected()){
                    holder.getView(R.id.orders_list_tag_tv).setSelected(true);
                    holder.setVisible(R.id.orders_list_gou_iv, true);
                }
                else {
                    holder.getView(R.id.orders_list_tag_tv).setSelected(false);
                    holder.setVisible(R.id.orders_list_gou_iv, false);
                }
            }
        };

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        //添加item的点击事件监听器
        recyclerView.addOnItemTouchListener(new RcycItemClickListener(false, recyclerView, new RcycItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, final int position) {
                //切换item类型，通知界面更新
                for(int s=0; s<ordersType.size(); s++){
                    ordersType.get(s).setSelected(false);
                }
                ordersType.get(position).setSelected(true);
                adapter.notifyDataSetChanged();
                //切换http请求的订单类型

                if(otTv.getText() != null && !otTv.getText().toString().equals(ordersType.get(position).getAlName())) {
                    otTv.setText(ordersType.get(position).getAlName());

                    startLoading();
                    // Built by concatenation: entry 0 gives {"category":""}. The value is inserted
                    // without escaping, so it must not contain a double quote.
                    String json = "{\"category\":\"" + ordersType.get(position).getValue() + "\"}";

                    // The page function switches the list. The startLoading call above is ended by
                    // the "android:loadingEnd" URL handled in interceptURL; the returned value is
                    // only logged.
                    webView.evaluateJavascript("javascript:changeUrlWithParameters(" + json + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            LogPrinter.d("changeUrl ret = " + value);
                        }
                    });
                }

                // Every click closes the menu, even one that picks the current category.
                recyclerView.setAnimation(AnimationUtils.loadAnimation(PersonalOrderListActivity.this,
                        R.anim.dd_menu_out));
                recyclerView.setVisibility(View.INVISIBLE);
                shadeView.setBackgroundColor(Color.parseColor("#00000000"));
                shadeView.setClickable(false);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    @Override
    public void viewOnClick(View v) {
        switch (v.getId()) {
            // Search opens the generic CommonActivity host, which receives the fragment class to
            // show under the "fmClazz" extra.
            case R.id.cmm_item_opt_tv:  //查询订单
                Intent itt = new Intent(this, CommonActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("fmClazz", SearchOrderFragment.class);
                itt.putExtras(bundle);
                startActivity(itt);
                break;
            case R.id.cmm_item_sec_opt_tv:  //发票
                Intent intent = new Intent(this, NoExpectedWebActivity.class);
                intent.putExtra("otherWebUrl", "https://www.orderhub.example/order/myinvoice/");
                startActivity(intent);
                break;
            // Toggles the menu. Opening dims the shade to half-opaque black (alpha 0x7f) and makes
            // it clickable; closing makes it fully transparent and unclickable but leaves it
            // VISIBLE.
            case R.id.select_ot_tv:
                if (recyclerView.getVisibility() != View.VISIBLE) {
                    recyclerView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dd_menu_in));
                    recyclerView.setVisibility(View.VISIBLE);
                    shadeView.setVisibility(View.VISIBLE);
                    shadeView.setBackgroundColor(Color.parseColor("#7f000000"));
                    shadeView.setClickable(true);
                } else {
                    recyclerView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dd_menu_out));
                    recyclerView.setVisibility(View.INVISIBLE);
                    shadeView.setBackgroundColor(Color.parseColor("#00000000"));
                    shadeView.setClickable(false);
                }
                break;
            case R.id.nb_select_orders_shade:
                recyclerView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dd_menu_out));
                recyclerView.setVisibility(View.INVISIBLE);
                shadeView.setBackgroundColor(Color.parseColor("#00000000"));
                shadeView.setClickable(false);
                break;
        }
    }

    @Override
    protected void webStart(WebView view, String url) {
        super.webStart(view, url);
        // 读取cookie信息，只记录是否存在
        CookieManager cookieManager = CookieManager.getInstance();
        // Only whether a cookie exists is logged, never its value.
        String Cookie = cookieManager.getCookie(url);
        LogPrinter.d("OrderList start-Cookie present = " + (Cookie != null));
    }

    @Override
    public void loaded(WebView view, String url) {
        // Clearing history after each finished page leaves the WebView with no earlier page to go
        // back to.
        view.clearHistory();
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        LogPrinter.d("订单列表 web = " + url);
        boolean ret = false;
        // Branch order matters. The android: schemes are checked before the host patterns, and
        // anything unmatched falls to DeliveryUrl.startOptUrl, whose result is returned. True
        // means one of these branches took the URL.
        if(url.startsWith("android:reloadPreviousPage")) {
            ret = true;
            pressBackRefreshA();
            finish();
        }
        else if(url.startsWith("android:loadingEnd")) {
            ret = true;
            stopLoading();
        }else if (url.contains("www.orderhub.example/order/detail_order/order/") ||
                url.contains("www.orderhub.example/order/detail_order/payorder/")) {
            // Both the order and pay-order detail pages open natively in CheckOrderDetailActivity,
            // which receives the full URL.
            ret = true;
            Intent intent = new Intent(this, CheckOrderDetailActivity.class);
            intent.putExtra("orderDetailUrl", url);
            startActivity(intent);
        } else if(url.contains("/order/review/")) {
            ret = true;
            Intent intent = new Intent(this, NoExpectedWebActivity.class);
            // Review pages get the OS release appended as a query parameter before opening in
            // NoExpectedWebActivity; for example, Android 13 adds os_name=13.
            intent.putExtra("otherWebUrl", UrlVerifyUtil.insertParams(url, "os_name=" + Build.VERSION.RELEASE));
            startActivity(intent);
        }

        else {
            ret = DeliveryUrl.startOptUrl(this, view, uMengShare, oUrl, url);
        }
        return ret;
    }
}
