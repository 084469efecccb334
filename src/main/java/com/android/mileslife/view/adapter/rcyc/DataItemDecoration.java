package com.android.mileslife.view.adapter.rcyc;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

/**
 * Section gaps for a flat list of sections, each opened by a title row: every row of the same
 * view type as row 0 (the first section's title) starts a new section and gets a gap above it,
 * except row 0 itself. The list is kept by reference, so rows added or removed later are seen;
 * positions past its end get no gap.
 */
public class DataItemDecoration<T> extends RecyclerView.ItemDecoration {

    private final List<T> mDatas;
    private final int mSectionGap;

    public DataItemDecoration(Context context, List<T> datas) {
        mDatas = datas;
        mSectionGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (position <= 0 || adapter == null || mDatas == null || position >= mDatas.size()) {
            return;
        }
        if (adapter.getItemViewType(position) == adapter.getItemViewType(0)) {
            outRect.top = mSectionGap;
        }
    }
}
