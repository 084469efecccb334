/*
 * Drop-down overlay listing AirLine names in a vertical RecyclerView. The list starts invisible,
 * and toggle, show and hide switch it with animations while dimming the overlay and making it
 * catch taps. Tapping the dimmed overlay outside the list hides it. Tapping an item hides the
 * list, leaves only that item selected and reports it to the OnTapListener. initState names an
 * item to preselect; the adapter marks that item the first time it binds it.
 */
package com.android.mileslife.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.android.mileslife.R;
import com.android.mileslife.model.entity.AirLine;
import com.android.mileslife.view.adapter.rcyc.RcycCmmAdapter;
import com.android.mileslife.view.adapter.rcyc.basic.RcycItemClickListener;
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder;

import java.util.LinkedList;
import java.util.List;

public class DropTitleView extends LinearLayout implements View.OnClickListener {

    private RecyclerView recyclerView;
    private OnTapListener tapListener;

    private List<AirLine> airsType = new LinkedList<>();
    /**
     * Starts as "" so initState can set it once. After a match during binding it becomes null, and
     * initState then never changes it again.
     */
    private String pendingSelection = "";

    public DropTitleView(Context context) {
        this(context, null);
    }

    public DropTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.setOrientation(LinearLayout.VERTICAL);
        // layCellView must run first, because setAdapter attaches the adapter to the RecyclerView
        // it creates.
        layCellView();
        setAdapter();
    }

    private void setAdapter() {
        // The adapter is given airsType, the same list setList refills. setList does not notify
        // the adapter, so callers call updateListUI afterwards.
        RcycCmmAdapter adapter = new RcycCmmAdapter<AirLine>(getContext(), airsType, R.layout.orders_list_tag_view) {

            @Override
            public void createView(RcycViewHolder holder) {
            }

            @Override
            protected void binderDisplay(RcycViewHolder holder, AirLine item, int position) {
                holder.setText(R.id.orders_list_tag_tv, item.getAlName());
                // Each row is tagged with its airline name.
                holder.itemView.setTag(item.getAlName());
                Log.d("iii", "temp: " + pendingSelection);
                Log.d("iii", "al: " + item.getAlName());
                // Only the first bound item whose name equals pendingSelection is marked.
                // Other items keep their own selected flag.
                if (!TextUtils.isEmpty(pendingSelection) && pendingSelection.equals(item.getAlName())) {
                    item.setSelected(true);
                    pendingSelection = null;
                }
                // Both branches set the text selection and the check icon, so a recycled row never
                // keeps the state of the item it showed before.
                if (item.isSelected()) {
                    holder.getView(R.id.orders_list_tag_tv).setSelected(true);
                    holder.setVisible(R.id.orders_list_gou_iv, true);
                } else {
                    holder.getView(R.id.orders_list_tag_tv).setSelected(false);
                    holder.setVisible(R.id.orders_list_gou_iv, false);
                }
            }
        };
        this.recyclerView.setAdapter(adapter);
    }

    private void layCellView() {
        this.recyclerView = new RecyclerView(this.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // 40 dp bottom margin in pixels; for example, density 2.0 gives 80 px.
        lp.bottomMargin = (int) (40 * (this.getResources().getDisplayMetrics().density));
        this.recyclerView.setLayoutParams(lp);
        this.recyclerView.setVisibility(View.INVISIBLE);
        this.addView(this.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(this.getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(manager);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addOnItemTouchListener(new RcycItemClickListener(false, this.recyclerView, new RcycItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                hide();
                updateListUI();
                // Clears every item's flag before marking the tapped one, so at most one stays
                // selected after a tap.
                for (int i = 0; i < airsType.size(); i++) {
                    airsType.get(i).setSelected(false);
                }
                airsType.get(position).setSelected(true);
                if (tapListener != null && airsType.get(position) != null) {
                    tapListener.tapedItem(airsType.get(position));
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        this.setOnClickListener(this);
        // setOnClickListener makes the view clickable, so this resets it. The hidden overlay then
        // lets touches pass through until show makes it clickable again.
        this.setClickable(false);
    }

    @Override
    public void onClick(View view) {
        hide();
    }

    /**
     * Replaces the contents in place rather than swapping the list, so the adapter keeps the same
     * list reference.
     */
    public void setList(List<AirLine> list) {
        if (this.airsType.size() > 0) {
            this.airsType.clear();
        }
        this.airsType.addAll(list);
    }

    public void updateListUI() {
        if (this.recyclerView.getAdapter() != null) {
            this.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void initState(String msg) {
        // Takes effect only while pendingSelection is still "". An empty msg changes nothing. A
        // null msg passes the check and sets pendingSelection to null, which blocks later calls.
        if ("".equals(pendingSelection) && !"".equals(msg)) pendingSelection = msg;
    }

    public void toggle() {
        if (this.recyclerView.getVisibility() != View.VISIBLE) {
            this.show();
        } else {
            this.hide();
        }
    }

    public void show() {
        if (this.recyclerView.getVisibility() != View.VISIBLE) {
            // The animation is attached before the visibility change, so it plays as the list
            // appears.
            this.recyclerView.setAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.dd_menu_in));
            this.recyclerView.setVisibility(View.VISIBLE);
            this.setVisibility(View.VISIBLE);
            this.setBackgroundColor(Color.parseColor("#7f000000"));
            this.setClickable(true);
        }
    }

    /**
     * Only the list becomes invisible. The overlay stays visible but becomes transparent and stops
     * taking clicks.
     */
    public void hide() {
        if (this.recyclerView.getVisibility() != View.INVISIBLE) {
            this.recyclerView.setAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.dd_menu_out));
            this.recyclerView.setVisibility(View.INVISIBLE);
            this.setBackgroundColor(Color.parseColor("#00000000"));
            this.setClickable(false);
        }
    }

    public void setOnTapListener(OnTapListener listener) {
        this.tapListener = listener;
    }

    public interface OnTapListener {
        void tapedItem(AirLine airLine);
    }
}
