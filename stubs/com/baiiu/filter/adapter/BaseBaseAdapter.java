// Stand-in for the unpublished drop-down filter library (com.baiiu.filter.adapter.BaseBaseAdapter): a list
// adapter over a replaceable List; not the original code.
package com.baiiu.filter.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseBaseAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected List<T> list;

    public BaseBaseAdapter(List<T> list, Context context) {
        this.context = context;
        this.list = list;
    }

    /** Shows this list (null shows nothing). The list is used as given, not copied. */
    public void setList(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
