/*
 * Shows the user's order list page in a web view, with a native drop-down that filters it by
 * category and title-bar buttons for order search and invoice management. Choosing a category
 * updates the selection flags in ordersType, redraws the list and calls the page's
 * changeUrlWithParameters() with the category value. The page signals the end of loading by
 * navigating to "android:loadingEnd", which hides the loading indicator started for the change. A
 * "refreshWeb" EventBus event reloads the page, so the activity registers in initView and
 * unregisters in onDestroy. Order-detail and review links open native or helper screens, and other
 * links go to DeliveryUrl.startOptUrl.
 */
package com.android.mileslife.view.activity.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.model.entity.AirLine;
import com.android.mileslife.view.activity.CheckOrderDetailActivity;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.HelperActivity;
import com.android.mileslife.view.activity.ntv.CommonActivity;
import com.android.mileslife.view.adapter.rcyc.RcycCmmAdapter;
import com.android.mileslife.view.adapter.rcyc.basic.RcycItemClickListener;
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder;
import com.android.mileslife.view.fragment.fms.SearchOrderFragment;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UMengShare;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.S;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.constant.TrackName;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Function: 处理订单列表
 */

public class PersonalOrderListActivity extends H5Activity {

    /**
     * Base URL for the web view, also passed as the base to DeliveryUrl.startOptUrl.
     */
    private String oUrl = SieConstant.USER_ORDER_LIST_WEB_URL;

    private RecyclerView recyclerView;
    private View shadeView;

    private TextView otTv;

    /**
     * Drop-down entries; each AirLine holds an index, the label shown, and the category value sent
     * to the page, and the click handler keeps exactly one of them selected.
     */
    private LinkedList<AirLine> ordersType = new LinkedList<>();

    private UMengShare uMengShare;

    /**
     * Receives any String posted on the default EventBus while registered; only "refreshWeb" acts.
     */
    @Subscribe
    public void onEvent(String event) {
        if (event != null && event.equals("refreshWeb")) {
            refreshWeb();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected String settleUmSKey() {
        return TrackName.MyOrder.name();
    }

    @Override
    public String url() {
        return oUrl;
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
        if (S.appLang.startsWith("en"))
            ((TextView)findViewById(R.id.cmm_item_sec_opt_tv)).setVisibility(View.INVISIBLE);
        recyclerView = (RecyclerView) findViewById(R.id.uol_order_type_rv);
        shadeView = findViewById(R.id.nb_select_orders_shade);
        shadeView.setOnClickListener(this);
        String[] oTypeString = getResources().getStringArray(R.array.orders_type);
        //美食, 酒店, 商城
        AirLine airLine = new AirLine(0, oTypeString[0], "");
        airLine.setSelected(true);
        ordersType.add(airLine);
        ordersType.add(new AirLine(1, oTypeString[1], "美食"));
        ordersType.add(new AirLine(2, oTypeString[2], "酒店"));
        // Chinese-language apps get five entries (ids 0–4), including the mall type. Otherwise
        // oTypeString[3] is skipped, and id 3 takes the label oTypeString[4] with the value 其他, so
        // ids stay consecutive with list positions.
        if (S.appLang.endsWith("-hans") || //多语言.
                S.appLang.endsWith("zh")) {
            ordersType.add(new AirLine(3, oTypeString[3], "商城"));
            ordersType.add(new AirLine(4, oTypeString[4], "其他"));
        }
        else ordersType.add(new AirLine(3, oTypeString[4], "其他"));
        uMengShare = new UMengShare(this);
        initAdapter();
    }

    private void initAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        RcycCmmAdapter<AirLine> adapter = new RcycCmmAdapter<AirLine>(this, ordersType, R.layout.orders_list_tag_view) {
            @Override
            public void createView(RcycViewHolder holder) {
            }

            @Override
            protected void binderDisplay(RcycViewHolder holder, AirLine airLine, int position) {
                holder.setText(R.id.orders_list_tag_tv, airLine.getAlName());
                // The label is also stored as the row view's tag.
                holder.itemView.setTag(airLine.getAlName());
                if (airLine.isSelected()) {
                    holder.getView(R.id.orders_list_tag_tv).setSelected(true);
                    holder.setVisible(R.id.orders_list_gou_iv, true);
                } else {
                    holder.getView(R.id.orders_list_tag_tv).setSelected(false);
                    holder.setVisible(R.id.orders_list_gou_iv, false);
                }
            }
        };
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RcycItemClickListener(false,
                recyclerView, new RcycItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clears every flag before setting the tapped one, keeping a single selection.
                for (int i = 0; i < ordersType.size(); i++)
                    ordersType.get(i).setSelected(false);
                ordersType.get(position).setSelected(true);
                adapter.notifyDataSetChanged();
                // Reloads only when the tapped label differs from the title text, so picking the
                // current category just closes the menu. Example: tapping position 2 sends
                // changeUrlWithParameters({"category":"酒店"}), and position 0 sends
                // {"category":""}.
                if (otTv.getText() != null && !otTv.getText().toString()
                        .equals(ordersType.get(position).getAlName())) { //点击了新的项
                    otTv.setText(ordersType.get(position).getAlName());
                    startLoading();
                    String forAirtime = "{\"category\":\"" +
                            ordersType.get(position).getValue() + "\"}";
                    webView.evaluateJavascript("javascript:changeUrlWithParameters(" + forAirtime + ")",
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String refor) {
                                    LogPrinter.d("changeUrl ret = " + refor);
                                }
                            });
                }
                // Closes the menu the same way a tap on the shade does: slide-out animation, list
                // hidden, and the shade left visible but transparent and not clickable, so it no
                // longer takes touches.
                recyclerView.setAnimation(AnimationUtils.loadAnimation(PersonalOrderListActivity.this,
                        R.anim.dd_menu_out));
                recyclerView.setVisibility(View.INVISIBLE);
                shadeView.setBackgroundColor(Color.parseColor("#00000000"));
                shadeView.setClickable(false);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                /* nothing */
            }
        }));
    }

    @Override
    public void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.cmm_item_opt_tv: //搜索
                Intent intent = new Intent(this, CommonActivity.class);
                Bundle bundle = new Bundle();
                // CommonActivity gets the fragment class to host under "fmClazz"; here that is the
                // order search fragment.
                bundle.putSerializable("fmClazz", SearchOrderFragment.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.cmm_item_sec_opt_tv: //管理发票
                Intent it = new Intent(this, HelperActivity.class);
                it.putExtra("web_url", SieConstant.MILES_DOMAIN_URL + "/order/myinvoice/");
                startActivity(it);
                break;
            case R.id.select_ot_tv: //选择订单类型
                // Toggles the menu: opening slides the list in and shows a half-transparent black
                // shade (alpha 7f) that closes the menu when tapped, and closing reverses this.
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
    public void webStart(WebView view, String url) {
        super.webStart(view, url);
    }

    @Override
    public void loaded(WebView view, String url) {
        // Clears the web view's history after every page load, so back navigation does not walk
        // through earlier pages in this view.
        view.clearHistory();
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        LogPrinter.d("订单列表 web = " + url);
        // Also returns true: this is a signal URL and is never loaded.
        if (url.startsWith("android:loadingEnd"))
            stopLoading();
        else if (url.contains(SieConstant.MATCH_URL + "/order/detail_order/order/") ||
                url.contains(SieConstant.MATCH_URL + "/order/detail_order/payorder/")) { //点击项
            Intent intent = new Intent(this, CheckOrderDetailActivity.class);
            intent.putExtra("orderDetailUrl", url);
            startActivity(intent);
        } else if (url.contains("/order/review/")) { //评论，拦截后对url作处理。
            Intent intent = new Intent(this, HelperActivity.class);
            // The review page gets an os_name parameter holding the Android release string, added
            // by UrlVerifyUtil.insertParams.
            String reviewUrl = UrlVerifyUtil.insertParams(url, "os_name=" + Build.VERSION.RELEASE);
            intent.putExtra("web_url", reviewUrl);
            startActivity(intent);
        } else
            return DeliveryUrl.startOptUrl(this, view, uMengShare, oUrl, url);
        return true;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.user_order_list_activity;
    }
}
