/*
 * Groups city tags for a multi-type recycler adapter by registering two item delegates. A CityTag
 * marked as a tab uses the header layout, and any other CityTag uses the flow tag layout. Both
 * delegates pass binding to the abstract convert, so subclasses fill in both kinds of row.
 */
package com.android.mileslife.view.adapter;

import android.content.Context;

import com.android.mileslife.R;
import com.android.mileslife.model.entity.CityTag;
import com.android.mileslife.view.adapter.rcyc.BaseRcycMulTypeAdapter;
import com.android.mileslife.view.adapter.rcyc.basic.ItemViewDelegate;
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder;

import java.util.List;

public abstract class CityGroupAdapter<T> extends BaseRcycMulTypeAdapter<T> {


    protected CityGroupAdapter(Context context, List<T> datas) {
        super(context, datas);
        // Header delegate: matches only CityTag items whose isTab is true.
        addItemViewDelegate(new ItemViewDelegate<T>() {

            @Override
            public int getItemViewLayoutId() {
                return  R.layout.htt_head_view;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // Items that are not CityTag match neither delegate, so lists should hold only
                // CityTag items.
                if (item instanceof CityTag)
                    return ((CityTag) item).isTab();
                else
                    return false;
            }

            @Override
            public void delegateDisplay(RcycViewHolder holder, T t, int position) {
              CityGroupAdapter.this.convert(holder, t, position);
            }
        });

        // Tag delegate: the opposite test, so each CityTag matches exactly one of the two
        // delegates.
        addItemViewDelegate(new ItemViewDelegate<T>() {

            @Override
            public int getItemViewLayoutId() {
                return  R.layout.flow_tag_item;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                if (item instanceof CityTag)
                    return !((CityTag) item).isTab();
                else
                    return false;
            }

            @Override
            public void delegateDisplay(RcycViewHolder holder, T t, int position) {
                CityGroupAdapter.this.convert(holder, t, position);
            }
        });
    }

    /**
     * Called for headers and tags alike; the implementation tells them apart by the item, for
     * example through isTab, or by the views in the holder.
     */
    protected abstract void convert(RcycViewHolder holder, T t, int position);

}
