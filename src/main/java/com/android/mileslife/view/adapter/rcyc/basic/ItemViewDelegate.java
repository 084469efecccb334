package com.android.mileslife.view.adapter.rcyc.basic;

/**
 * One row type of a multi-type adapter: the layout it inflates, the items it takes and how it
 * binds them. The adapter asks its delegates in the order they were added and uses the first one
 * whose isForViewType accepts the item.
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void delegateDisplay(RcycViewHolder holder, T t, int position);
}
