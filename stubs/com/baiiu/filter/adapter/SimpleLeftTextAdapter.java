// Stand-in for the unpublished drop-down filter library (com.baiiu.filter.adapter.SimpleLeftTextAdapter): the left
// column of a two-column filter, whose checked row takes the right column's background; not the original code.
package com.baiiu.filter.adapter;

import android.content.Context;

import com.baiiu.filter.R;

import java.util.List;

public abstract class SimpleLeftTextAdapter<T> extends SimpleTextAdapter<T> {
    public SimpleLeftTextAdapter(List<T> list, Context context) {
        super(list, context);
    }

    @Override
    int itemLayout() {
        return R.layout.filter_list_item_left;
    }
}
