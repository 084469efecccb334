// Stand-in for the unpublished drop-down filter library (com.baiiu.filter.adapter.SimpleTextAdapter): one checkable
// line of text per item; not the original code.
package com.baiiu.filter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baiiu.filter.R;
import com.baiiu.filter.view.FilterCheckedTextView;

import java.util.List;

public abstract class SimpleTextAdapter<T> extends BaseBaseAdapter<T> {
    private final LayoutInflater inflater;

    public SimpleTextAdapter(List<T> list, Context context) {
        super(list, context);
        inflater = LayoutInflater.from(context);
    }

    public abstract String provideText(T item);

    /** Called once for each new row view, to style it. */
    protected void initCheckedTextView(FilterCheckedTextView checkedTextView) {
    }

    int itemLayout() {
        return R.layout.filter_list_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterCheckedTextView textView;
        if (convertView instanceof FilterCheckedTextView) {
            textView = (FilterCheckedTextView) convertView;
        } else {
            textView = (FilterCheckedTextView) inflater.inflate(itemLayout(), parent, false);
            initCheckedTextView(textView);
        }
        textView.setText(provideText(getItem(position)));
        return textView;
    }
}
