/*
 * Computes per-item offsets for a grid RecyclerView. The first headerNum adapter positions get no
 * offset. Every grid item gets rowSpacing below it. The horizontal spacing is split into halves,
 * so two neighbouring columns together make one full gap; outer edges stay flush unless allMargin
 * is set, in which case every item gets a half gap on both sides.
 */
package com.android.mileslife.view.adapter.rcyc;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int halfSpacing;
    private int rowSpacing;
    private int headerNum;
    //除顶部外所有间距都一致
    private boolean allMargin;


    public GridSpacingItemDecoration(int spanCount,int rowSpacing, int spacing, int headerNum) {
        this.spanCount = spanCount;
        this.rowSpacing = rowSpacing;
        // Integer division, so an odd spacing loses a pixel: 11 gives 5 per side and a 10-pixel
        // gap between columns.
        this.halfSpacing = spacing / 2;
        this.headerNum = headerNum;
    }

    public GridSpacingItemDecoration(int spanCount,int rowSpacing, int spacing, int headerNum, boolean allMargin){
        this.spanCount = spanCount;
        this.rowSpacing = rowSpacing;
        this.halfSpacing = spacing / 2;
        this.headerNum = headerNum;
        this.allMargin = allMargin;

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Header rows are subtracted so column numbering starts at the first grid item; a negative
        // result means the view is a header.
        int pos = parent.getChildAdapterPosition(view) - headerNum;
        if (pos >= 0) {
            outRect.bottom = rowSpacing;
            if (allMargin){
                outRect.top = 0;
                outRect.left = halfSpacing;
                outRect.right = halfSpacing;
            }else {
                // Example with spanCount 3: pos 4 gives column 1, the middle branch. With
                // spanCount 1 the column is always 0, so the first branch wins and only the right
                // side gets a half gap.
                int column = pos % spanCount;
                if (column == 0) {
                    outRect.top = 0;
                    outRect.left = 0;
                    outRect.right = halfSpacing;
                } else if (column == spanCount - 1) {
                    outRect.top = 0;
                    outRect.left = halfSpacing;
                    outRect.right = 0;
                } else {
                    outRect.top = 0;
                    outRect.left = halfSpacing;
                    outRect.right = halfSpacing;
                }
            }
        } else {
            // Headers sit edge to edge with no spacing.
            outRect.set(0, 0, 0, 0);
        }
    }
}
