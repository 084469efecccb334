package com.lorvador.components.indexbar.helper;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Puts header rows, each inflated from its own layout and bound with its own data object, before
 * the rows of an inner adapter. Headers are set by their position (0, 1, ...) and rebound through
 * onBindHeaderHolder every time they are shown. The inner adapter gets its own positions; changes
 * it notifies are passed on with the header offset.
 */
public abstract class WrapperRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter mInnerAdapter;
    /**
     * Header position to {layout id, data}, in position order.
     */
    private final SparseArray<Object[]> mHeaders = new SparseArray<>();

    @SuppressWarnings("rawtypes")
    public WrapperRecyclerAdapter(RecyclerView.Adapter innerAdapter) {
        mInnerAdapter = innerAdapter;
        mInnerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + getHeaderViewCount(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeaderViewCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeaderViewCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets or replaces the header at headerPos. Every header needs a distinct layout, since the
     * layout id is the header's view type.
     */
    public void setHeaderView(int headerPos, int layoutId, Object data) {
        mHeaders.put(headerPos, new Object[]{layoutId, data});
    }

    public int getHeaderViewCount() {
        return mHeaders.size();
    }

    /**
     * Binds the header at headerPos, inflated from layoutId, with the data it was set with.
     */
    protected abstract void onBindHeaderHolder(ViewHolder holder, int headerPos, int layoutId, Object o);

    private boolean isHeader(int position) {
        return position < getHeaderViewCount();
    }

    private int headerLayout(int position) {
        return (Integer) mHeaders.valueAt(position)[0];
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return headerLayout(position);
        }
        return mInnerAdapter.getItemViewType(position - getHeaderViewCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (int i = 0; i < mHeaders.size(); i++) {
            if (headerLayout(i) == viewType) {
                return ViewHolder.createViewHolder(parent.getContext(), parent, viewType);
            }
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position)) {
            Object[] header = mHeaders.valueAt(position);
            onBindHeaderHolder((ViewHolder) holder, mHeaders.keyAt(position), (Integer) header[0], header[1]);
            return;
        }
        mInnerAdapter.onBindViewHolder(holder, position - getHeaderViewCount());
    }

    @Override
    public int getItemCount() {
        return getHeaderViewCount() + mInnerAdapter.getItemCount();
    }
}
