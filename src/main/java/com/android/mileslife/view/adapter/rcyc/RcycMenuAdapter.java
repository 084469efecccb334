package com.android.mileslife.view.adapter.rcyc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder;
import com.lorvador.components.swiper.SwipeMenuLayout;
import com.lorvador.components.swiper.SwipeMenuRecyclerView;

import java.util.List;

/**
 * Multi-type common adapter for a SwipeMenuRecyclerView: each new row is wrapped in the list's
 * swipe menu, so holder.itemView is then a SwipeMenuLayout holding the row in R.id.swipe_content.
 * Every bind starts with the row swipeable, so binderDisplay may switch swiping off; a recycled
 * row is closed before it is reused.
 */
public abstract class RcycMenuAdapter<T> extends RcycCmmAdapter<T> {

    public RcycMenuAdapter(Context context, List<T> datas) {
        super(context, datas);
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType, int layoutId) {
        View contentView = super.onCreateItemView(parent, viewType, layoutId);
        if (parent instanceof SwipeMenuRecyclerView) {
            return ((SwipeMenuRecyclerView) parent).createSwipeItemView(contentView, viewType);
        }
        return contentView;
    }

    @Override
    public void onBindViewHolder(RcycViewHolder holder, int position) {
        if (holder.itemView instanceof SwipeMenuLayout) {
            ((SwipeMenuLayout) holder.itemView).setSwipeEnable(true);
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public void onViewRecycled(RcycViewHolder holder) {
        if (holder.itemView instanceof SwipeMenuLayout) {
            ((SwipeMenuLayout) holder.itemView).smoothCloseMenu();
        }
        super.onViewRecycled(holder);
    }
}
