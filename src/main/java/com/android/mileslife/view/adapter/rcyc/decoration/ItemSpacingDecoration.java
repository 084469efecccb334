/*
 * Supplies per-item spacing for a RecyclerView list or grid. Items before the first headerNum
 * adapter positions get no offset. The rest get a bottom gap of rowSpacing and side gaps chosen by
 * their column. When an OverrideDecorate is supplied, it receives the outRect and the
 * header-adjusted position and sets every offset itself.
 */
package com.android.mileslife.view.adapter.rcyc.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private int headerNum;
    private int spanCount;
    private int rowSpacing;
    private int halfColumnSpacing;

    private OverrideDecorate decorate;


    /**
     * @param rowSpacing 行间距（上下间距）
     */
    public ItemSpacingDecoration(int rowSpacing) {

        // Single column, no leading items and no column gap, so only the bottom spacing takes
        // effect.
        this(0, 1, rowSpacing, 0);
    }


    public ItemSpacingDecoration(OverrideDecorate decorate) {
        // The other fields stay 0, so pos equals the adapter position and the callback sees every
        // positioned item.
        this.decorate = decorate;
    }

    /**
     * @param headerNum    头部有多个个前置除外的item，header, 广告
     * @param spanCount    期望的列数
     * @param rowSpacing   行间距（上下间距）
     * @param columnSpacing 列间距（左右间距）
     */
    public ItemSpacingDecoration(int headerNum, int spanCount, int rowSpacing, int columnSpacing) {

        this.headerNum = headerNum;
        this.spanCount = spanCount;
        this.rowSpacing = rowSpacing;
        // Integer halving: a columnSpacing of 15 gives 7 on each side.
        this.halfColumnSpacing = columnSpacing / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // A view with no adapter position (-1), or one inside the leading headerNum items, gives a
        // negative pos and gets a zero rect.
        int pos = parent.getChildAdapterPosition(view) - headerNum;

        if (pos >= 0) {

            if (decorate != null) {
                decorate.setRect(outRect, pos);
            } else {

                //一般设置底部间距
                outRect.bottom = rowSpacing;

                //如果只有一列
                if (spanCount == 1) {
                    outRect.top = 0;
                    outRect.left = outRect.right = halfColumnSpacing;
                    return;
                }

                //什么位置 居左边间距 居右边间距
                int place = pos % spanCount;

                // With spanCount 3 and columnSpacing 20, pos 3 is the first column (left 0, right
                // 10), pos 4 a middle one (10, 10) and pos 5 the last (10, 0), so the outer edges
                // stay flush.
                if (place == 0) {
                    //如果居的是第一位，则左间距为0，右间距为半个列间距
                    outRect.top = 0;
                    outRect.left = 0;
                    outRect.right = halfColumnSpacing;
                } else if (place == spanCount - 1) {
                    //如果是居的是最后一个位子，则右间距为0，左间距为半个列间距
                    outRect.top = 0;
                    outRect.left = halfColumnSpacing;
                    outRect.right = 0;
                } else {
                    //其他情况则为半个列间距
                    outRect.top = 0;
                    outRect.left = outRect.right = halfColumnSpacing;
                }
            }
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    public interface OverrideDecorate {
        void setRect(Rect outRect, int pos);
    }
}
