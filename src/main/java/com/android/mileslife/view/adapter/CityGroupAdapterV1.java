/*
 * Groups city tags for a multi-type recycler adapter, the same way as CityGroupAdapter but with
 * the v1 header layout and the city_item row layout. A CityTag with isTab true becomes a header
 * row, and any other CityTag becomes a city row. Both delegates pass binding to the abstract
 * convert for the subclass to fill.
 */
package com.android.mileslife.view.adapter;

import android.content.Context;

import com.android.mileslife.R;
import com.android.mileslife.model.entity.CityTag;
import com.android.mileslife.view.adapter.rcyc.BaseRcycMulTypeAdapter;
import com.android.mileslife.view.adapter.rcyc.basic.ItemViewDelegate;
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder;

import java.util.List;

public abstract class CityGroupAdapterV1<T> extends BaseRcycMulTypeAdapter<T> {


    protected CityGroupAdapterV1(Context context, List<T> datas) {
        super(context, datas);
        // Header delegate, chosen when the item is a CityTag whose isTab returns true.
        addItemViewDelegate(new ItemViewDelegate<T>() {

            @Override
            public int getItemViewLayoutId() {
                return  R.layout.htt_head_view_v1;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                if (item instanceof CityTag)
                    return ((CityTag) item).isTab();
                else
                    return false;
            }

            @Override
            public void delegateDisplay(RcycViewHolder holder, T t, int position) {
              CityGroupAdapterV1.this.convert(holder, t, position);
            }
        });

        // City row delegate, chosen for a CityTag whose isTab is false, so the two delegates never
        // both match one tag.
        addItemViewDelegate(new ItemViewDelegate<T>() {

            @Override
            public int getItemViewLayoutId() {
                return  R.layout.city_item;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // Anything other than a CityTag matches no delegate here, so the data list should
                // hold only CityTag items.
                if (item instanceof CityTag)
                    return !((CityTag) item).isTab();
                else
                    return false;
            }

            @Override
            public void delegateDisplay(RcycViewHolder holder, T t, int position) {
                CityGroupAdapterV1.this.convert(holder, t, position);
            }
        });
    }

    /**
     * Binds both row kinds, so implementations must check which kind of item they were given
     * before filling views.
     */
    protected abstract void convert(RcycViewHolder holder, T t, int position);

}
