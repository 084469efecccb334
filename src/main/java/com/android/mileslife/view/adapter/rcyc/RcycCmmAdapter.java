package com.android.mileslife.view.adapter.rcyc;

import android.content.Context;

import com.android.mileslife.view.adapter.rcyc.basic.ItemViewDelegate;
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder;

import java.util.List;

/**
 * Common adapter. With a layout id every row uses that one layout; without it, the subclass adds
 * its row types in addViewType. Every row is bound by its type's delegate first and then by
 * binderDisplay, and createView runs once for each new holder, the place to set click listeners.
 */
public abstract class RcycCmmAdapter<T> extends BaseRcycMulTypeAdapter<T> {

    /**
     * Single-layout adapter: one delegate that takes every item and leaves binding to
     * binderDisplay.
     */
    public RcycCmmAdapter(Context context, List<T> datas, final int layoutId) {
        super(context, datas);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void delegateDisplay(RcycViewHolder holder, T t, int position) {
            }
        });
    }

    /**
     * Multi-type adapter: addViewType is called here, so the subclass's delegates are in place
     * before the adapter is used. It runs inside this constructor, before the subclass's own
     * field initialisers.
     */
    public RcycCmmAdapter(Context context, List<T> datas) {
        super(context, datas);
        addViewType();
    }

    /**
     * Adds the row types of a multi-type adapter through addItemViewDelegate.
     */
    protected void addViewType() {
    }

    /**
     * Runs once for each new holder. holder.itemView is the whole row.
     */
    public void createView(RcycViewHolder holder) {
    }

    /**
     * Binds the item at position, after its row type's delegate.
     */
    protected abstract void binderDisplay(RcycViewHolder holder, T t, int position);

    @Override
    protected void onViewHolderCreated(RcycViewHolder holder) {
        createView(holder);
    }

    @Override
    protected void onItemBound(RcycViewHolder holder, T item, int position) {
        binderDisplay(holder, item, position);
    }
}
