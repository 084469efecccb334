package com.android.mileslife.view.widget.cardstack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Data adapter of a CardStackView: keeps its own copy of the items, creates one holder per card
 * through onCreateView and binds it through bindView. updateData replaces the items and rebuilds
 * the stack.
 */
public abstract class RxAdapterStack<T> {

    private final LayoutInflater mInflater;
    private final List<T> mData = new ArrayList<>();
    private CardStackView mStackView;

    public RxAdapterStack(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public LayoutInflater getLayoutInflater() {
        return mInflater;
    }

    /**
     * Copies data, so the caller may keep refilling its own list; null clears the stack.
     */
    public void updateData(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        if (mStackView != null) {
            mStackView.onDataChanged();
        }
    }

    public int getItemCount() {
        return mData.size();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public int getItemViewType(int position) {
        return 0;
    }

    protected abstract CardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType);

    public abstract void bindView(T data, int position, CardStackView.ViewHolder holder);

    void attach(CardStackView stackView) {
        mStackView = stackView;
    }

    CardStackView.ViewHolder createAndBind(ViewGroup parent, int position) {
        CardStackView.ViewHolder holder = onCreateView(parent, getItemViewType(position));
        bindView(getItem(position), position, holder);
        return holder;
    }
}
