/*
 * Every wrapper position falls into one of three zones, counted fresh on each call from the two
 * SparseArrays and the inner adapter's getItemCount. With h headers and n inner rows, headers are
 * at 0..h-1, inner rows at h..h+n-1, and footers follow. View types for headers and footers are
 * their SparseArray keys, so onCreateViewHolder can tell them from inner types by lookup. Binding,
 * span size and window attach for the middle zone go to the inner adapter with h subtracted. The
 * observer set up in the constructor keeps the RecyclerView in step with the inner adapter.
 */
package com.android.mileslife.view.adapter.rcyc;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Puts header views before and footer views after the rows of an inner adapter. Positions given
 * to the inner adapter are its own (header count subtracted); positions seen by the RecyclerView,
 * its item listeners and the holders' getAdapterPosition count the headers. Changes the inner
 * adapter notifies are passed on with the header offset. In a grid, headers and footers take a
 * whole row.
 */
public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header keys start at 100000 and footer keys at 200000. The inner adapter must not use view
     * types equal to these keys, or onCreateViewHolder would hand it a header or footer holder.
     */
    private static final int BASE_ITEM_TYPE_HEADER = 100000;
    private static final int BASE_ITEM_TYPE_FOOTER = 200000;

    /**
     * Keys are the base plus the index in the order of adding. SparseArray keeps keys sorted, so
     * keyAt(i) is the i-th view added.
     */
    private final SparseArray<View> mHeaderViews = new SparseArray<>();
    private final SparseArray<View> mFootViews = new SparseArray<>();
    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter mInnerAdapter;

    @SuppressWarnings("rawtypes")
    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
        // The observer is registered once, so every later notify on the inner adapter reaches this
        // wrapper.
        mInnerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // With 2 headers, an inner change at 3 for 2 items is reported at wrapper
                // positions 5 and 6.
                notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // The move is reported one item at a time. With 2 headers, moving inner item 1 to
                // 4 becomes notifyItemMoved(3, 6).
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + getHeadersCount() + i, toPosition + getHeadersCount() + i);
                }
            }
        });
    }

    @SuppressWarnings("rawtypes")
    public RecyclerView.Adapter getInnerAdapter() {
        return mInnerAdapter;
    }

    public void addHeaderView(View view) {
        // The first header gets key 100000 and the second 100001. Adding sends no notification, so
        // views added while the list is shown appear only after a notify.
        mHeaderViews.put(mHeaderViews.size() + BASE_ITEM_TYPE_HEADER, view);
    }

    public void addFootView(View view) {
        mFootViews.put(mFootViews.size() + BASE_ITEM_TYPE_FOOTER, view);
    }

    /**
     * The footer added last, or null when there is none.
     */
    public View getLastFooterView() {
        // The last index holds the largest key, which is the footer added last.
        return mFootViews.size() == 0 ? null : mFootViews.valueAt(mFootViews.size() - 1);
    }

    private int getHeadersCount() {
        return mHeaderViews.size();
    }

    private int getFootersCount() {
        return mFootViews.size();
    }

    private int getRealItemCount() {
        return mInnerAdapter.getItemCount();
    }

    private boolean isHeaderViewPos(int position) {
        return position < getHeadersCount();
    }

    private boolean isFooterViewPos(int position) {
        // Callers test for headers first, so this check only needs the lower bound of the footer
        // zone.
        return position >= getHeadersCount() + getRealItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderViewPos(position)) {
            // A header's index equals its position, so keyAt(position) gives its type.
            return mHeaderViews.keyAt(position);
        } else if (isFooterViewPos(position)) {
            // With 1 header and 3 inner rows, position 5 is footer index 1, whose key is 200001.
            return mFootViews.keyAt(position - getHeadersCount() - getRealItemCount());
        }
        return mInnerAdapter.getItemViewType(position - getHeadersCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer types are found by key; any other type falls through to the inner
        // adapter.
        View header = mHeaderViews.get(viewType);
        if (header != null) {
            // The same View object is reused whenever its type gets a new holder, and a View can
            // have only one parent.
            return new FixedViewHolder(detach(header));
        }
        View footer = mFootViews.get(viewType);
        if (footer != null) {
            return new FixedViewHolder(detach(footer));
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    /**
     * A header or footer view is one view; if an earlier holder still holds it, it is taken out of
     * that parent first.
     */
    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views are fixed, so there is nothing to bind.
        if (isHeaderViewPos(position) || isFooterViewPos(position)) {
            return;
        }
        mInnerAdapter.onBindViewHolder(holder, position - getHeadersCount());
    }

    @Override
    public int getItemCount() {
        return getHeadersCount() + getFootersCount() + getRealItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mInnerAdapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The grid's current lookup is kept so the new lookup can defer to it for inner rows.
            final GridLayoutManager.SpanSizeLookup innerLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeaderViewPos(position) || isFooterViewPos(position)) {
                        // With spanCount 3, a header or footer gets span 3 and fills the row.
                        return gridLayoutManager.getSpanCount();
                    }
                    // With no earlier lookup, every inner row takes one span.
                    return innerLookup == null ? 1 : innerLookup.getSpanSize(position - getHeadersCount());
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // The layout position is used here. For StaggeredGridLayoutManager, full span is set on
        // attach, when the holder's layout params exist.
        int position = holder.getLayoutPosition();
        if (isHeaderViewPos(position) || isFooterViewPos(position)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        } else {
            // The inner adapter is told about attaches only for its own rows.
            mInnerAdapter.onViewAttachedToWindow(holder);
        }
    }

    /**
     * This is a plain holder for header and footer views. The inner adapter never receives it,
     * because onBindViewHolder returns early for those positions.
     */
    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
