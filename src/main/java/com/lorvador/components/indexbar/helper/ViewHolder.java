/*
 * Wraps an inflated header row. getView finds each child by id once and keeps it in a sparse
 * array, and the chaining setters go through getView, ignoring views that are absent or of the
 * wrong kind.
 */
package com.lorvador.components.indexbar.helper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holder of a header row of WrapperRecyclerAdapter; child views are looked up once by id and
 * kept. Setters do nothing for ids the row lacks.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * Ids with no matching child are not stored, so their lookup runs again each time.
     */
    private final SparseArray<View> mViews = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // With attachToRoot false, parent only supplies layout params; RecyclerView attaches the
        // row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                mViews.put(viewId, view);
            }
        }
        // The unchecked cast can return null. A wrong T fails with ClassCastException where the
        // caller assigns the result, not here.
        return (T) view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        View view = getView(viewId);
        // A missing view or one that is not a TextView leaves the call with no effect.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        View view = getView(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
        return this;
    }

    /**
     * false makes the view GONE.
     */
    public ViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }
}
