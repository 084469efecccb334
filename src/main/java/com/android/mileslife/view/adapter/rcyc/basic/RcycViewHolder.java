package com.android.mileslife.view.adapter.rcyc.basic;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder of the rcyc adapters. Child views are looked up once by id and kept, so binding a
 * recycled row does not search the view tree again.
 */
public class RcycViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public RcycViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Returns null when the row has no view with this id, so callers can share code between row
     * types that hold different views.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                mViews.put(viewId, view);
            }
        }
        return (T) view;
    }

    /**
     * Does nothing when the row has no TextView with this id.
     */
    public RcycViewHolder setText(int viewId, CharSequence text) {
        View view = getView(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public RcycViewHolder setImageResource(int viewId, int resId) {
        View view = getView(viewId);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
        return this;
    }

    /**
     * false makes the view INVISIBLE, so it keeps its space in the row. Use setGone to free the
     * space.
     */
    public RcycViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        return this;
    }

    /**
     * false makes the view GONE, true makes it VISIBLE.
     */
    public RcycViewHolder setGone(int viewId, boolean visible) {
        View view = getView(viewId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * Clicks on view are reported with the holder's adapter position at the time of the click,
     * so rows moved or removed since binding report their current place. Clicks that arrive while
     * the row has no position (NO_POSITION) are dropped.
     */
    public void setSubViewClickListener(View view, final OnViewClickListener listener) {
        if (view == null) {
            return;
        }
        if (listener == null) {
            view.setOnClickListener(null);
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onViewClick(v, position);
                }
            }
        });
    }

    /**
     * Receives a click on a view of the row and the row's adapter position.
     */
    public interface OnViewClickListener {
        void onViewClick(View view, int position);
    }
}
