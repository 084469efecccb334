package com.android.mileslife.view.adapter.rcyc.decoration.map;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.mileslife.R;

/**
 * Pins a header view over the top of the merchant list. Row 0 is pushed down by the header's
 * height, so the unscrolled list starts below it; when the list scrolls, the rows pass under the
 * header. Before each draw the header is filled from the subclass: R.id.map_header_hint_tv gets
 * headerHint(), R.id.map_header_place_tv gets headerPlace() and is hidden when that is empty, and
 * R.id.map_header_dis_iv shows only while showDisHint() is true. Views the header lacks are
 * skipped.
 */
public abstract class MapStickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final View mHeader;

    public MapStickyHeaderDecoration(View header) {
        mHeader = header;
    }

    /**
     * Whether the result-count/distance mark of the header is shown.
     */
    protected abstract boolean showDisHint();

    protected abstract String headerHint();

    protected abstract String headerPlace();

    private void bindHeader() {
        TextView hintTv = mHeader.findViewById(R.id.map_header_hint_tv);
        if (hintTv != null) {
            hintTv.setText(headerHint());
        }
        TextView placeTv = mHeader.findViewById(R.id.map_header_place_tv);
        if (placeTv != null) {
            String place = headerPlace();
            placeTv.setText(place);
            placeTv.setVisibility(TextUtils.isEmpty(place) ? View.GONE : View.VISIBLE);
        }
        View disV = mHeader.findViewById(R.id.map_header_dis_iv);
        if (disV != null) {
            disV.setVisibility(showDisHint() ? View.VISIBLE : View.GONE);
        }
    }

    private void measureHeader(RecyclerView parent) {
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mHeader.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY), heightSpec);
        mHeader.layout(0, 0, mHeader.getMeasuredWidth(), mHeader.getMeasuredHeight());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        if (parent.getChildAdapterPosition(view) == 0) {
            bindHeader();
            measureHeader(parent);
            outRect.top = mHeader.getMeasuredHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        bindHeader();
        measureHeader(parent);
        c.save();
        c.translate(parent.getPaddingLeft(), parent.getPaddingTop());
        mHeader.draw(c);
        c.restore();
    }
}
