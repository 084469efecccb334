package com.android.mileslife.view.adapter.rcyc;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.mileslife.view.adapter.rcyc.basic.ItemViewDelegate;
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-type RecyclerView adapter. Each row type is an ItemViewDelegate; the view type of a row
 * is the index of the first delegate, in adding order, that accepts its item. The data list is
 * kept by reference, so callers may change it in place and then notify.
 */
public class BaseRcycMulTypeAdapter<T> extends RecyclerView.Adapter<RcycViewHolder> {

    /**
     * Public because row delegates living outside the adapter read it through the adapter.
     */
    public Context mContext;
    protected List<T> mDatas;
    private final List<ItemViewDelegate<T>> mDelegates = new ArrayList<>();

    public BaseRcycMulTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    public BaseRcycMulTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> delegate) {
        mDelegates.add(delegate);
        return this;
    }

    /**
     * A row that no delegate accepts is an error in the caller's delegate set, so it fails loudly
     * with its position.
     */
    @Override
    public int getItemViewType(int position) {
        T item = mDatas.get(position);
        for (int i = 0, size = mDelegates.size(); i < size; i++) {
            if (mDelegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate matches position " + position);
    }

    @Override
    public RcycViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = mDelegates.get(viewType).getItemViewLayoutId();
        View itemView = onCreateItemView(parent, viewType, layoutId);
        RcycViewHolder holder = new RcycViewHolder(itemView);
        onViewHolderCreated(holder);
        return holder;
    }

    /**
     * Builds the row view of a new holder. Subclasses may wrap the inflated layout.
     */
    protected View onCreateItemView(ViewGroup parent, int viewType, int layoutId) {
        return LayoutInflater.from(mContext).inflate(layoutId, parent, false);
    }

    /**
     * Called once per new holder, before it is first bound.
     */
    protected void onViewHolderCreated(RcycViewHolder holder) {
    }

    @Override
    public void onBindViewHolder(RcycViewHolder holder, int position) {
        T item = mDatas.get(position);
        mDelegates.get(holder.getItemViewType()).delegateDisplay(holder, item, position);
        onItemBound(holder, item, position);
    }

    /**
     * Called after the row's delegate has bound it.
     */
    protected void onItemBound(RcycViewHolder holder, T item, int position) {
    }

    /**
     * A null list counts as empty.
     */
    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public List<T> getDataList() {
        return mDatas;
    }

    /**
     * Replaces the list reference; the caller notifies afterwards. null empties the adapter.
     */
    public void setData(List<T> datas) {
        mDatas = datas;
    }
}
