package com.android.mileslife.view.adapter.rcyc.fixs;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * LinearLayoutManager for lists whose data changes while a layout pass is pending (the cart's
 * list is changed in place by several handlers). A layout pass that finds positions out of bounds
 * is dropped instead of crashing the screen; the next notify lays the list out again.
 */
public class BoundsLLManager extends LinearLayoutManager {

    public BoundsLLManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("BoundsLLManager", "layout skipped: " + e.getMessage());
        }
    }

    /**
     * Predictive animations need the old and new positions to agree, which in-place changes break.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
