// Stand-in for the unpublished drop-down filter library (com.baiiu.filter.view.FixedTabIndicator): the tab bar of
// a DropDownMenu, one equal-width tab per menu title, with dividers between tabs and a line under them. The open
// tab shows in the highlight colour with an up triangle, the others with a down triangle, or none once
// setNull() has removed it. Not the original code.
package com.baiiu.filter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baiiu.filter.R;
import com.baiiu.filter.adapter.MenuAdapter;
import com.baiiu.filter.util.UIUtil;

public class FixedTabIndicator extends LinearLayout {

    public interface OnItemClickListener {
        /**
         * @param open whether the tapped tab's panel is open now (so the tap closes it)
         */
        void onItemClick(View v, int position, boolean open);
    }

    private final Paint linePaint = new Paint();
    private final int tabTextColor;
    private final int tabSelectedColor;
    private final int dividerPadding;
    private OnItemClickListener onItemClickListener;

    private boolean[] triangleHidden = new boolean[0];
    /** The tab whose panel is open, or -1. */
    private int openPosition = -1;
    /** The tab tapped or shown last. */
    private int currentPosition;

    public FixedTabIndicator(Context context) {
        this(context, null);
    }

    public FixedTabIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedTabIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.filter_white));
        setWillNotDraw(false);
        tabTextColor = ContextCompat.getColor(context, R.color.filter_tab_text);
        tabSelectedColor = ContextCompat.getColor(context, R.color.filter_tab_selected);
        linePaint.setColor(ContextCompat.getColor(context, R.color.filter_divider));
        linePaint.setStrokeWidth(Math.max(1, UIUtil.dp(context, 1) / 2));
        dividerPadding = UIUtil.dp(context, 12);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** One tab per menu title; every tab starts closed, with its triangle. */
    public void setTitles(MenuAdapter adapter) {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getMenuCount();
        triangleHidden = new boolean[count];
        openPosition = -1;
        currentPosition = 0;
        for (int i = 0; i < count; i++) {
            addTab(adapter.getMenuTitle(i), i);
        }
    }

    private void addTab(String title, final int position) {
        FrameLayout tab = new FrameLayout(getContext());
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        textView.setText(title);
        textView.setCompoundDrawablePadding(UIUtil.dp(getContext(), 4));
        tab.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(position);
            }
        });
        addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        refreshTab(position);
    }

    /** The text of the tab at pos. */
    public TextView getChildAtCurPos(int pos) {
        return (TextView) ((ViewGroup) getChildAt(pos)).getChildAt(0);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /** Shows the triangle on the current tab again. */
    public void setTriangle() {
        if (currentPosition < triangleHidden.length) {
            triangleHidden[currentPosition] = false;
            refreshTab(currentPosition);
        }
    }

    /** Removes the triangle from the current tab. */
    public void setNull() {
        if (currentPosition < triangleHidden.length) {
            triangleHidden[currentPosition] = true;
            refreshTab(currentPosition);
        }
    }

    public void setPositionText(int position, String text) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        getChildAtCurPos(position).setText(text);
    }

    /** Marks the tab at position as open (and the one open before as closed). */
    public void openTab(int position) {
        int previous = openPosition;
        openPosition = position;
        currentPosition = position;
        if (previous != -1 && previous != position) {
            refreshTab(previous);
        }
        refreshTab(position);
    }

    /** Marks the open tab as closed. */
    public void resetCurrentPos() {
        int previous = openPosition;
        openPosition = -1;
        if (previous != -1) {
            refreshTab(previous);
        }
    }

    private void switchTab(int position) {
        boolean open = openPosition == position;
        currentPosition = position;
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(getChildAtCurPos(position), position, open);
        }
    }

    private void refreshTab(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        TextView textView = getChildAtCurPos(position);
        boolean open = position == openPosition;
        textView.setTextColor(open ? tabSelectedColor : tabTextColor);
        Drawable triangle = null;
        if (!triangleHidden[position]) {
            triangle = ContextCompat.getDrawable(getContext(),
                    open ? R.drawable.filter_triangle_up : R.drawable.filter_triangle_down);
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, triangle, null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        for (int i = 0; i < count - 1; i++) {
            View child = getChildAt(i);
            float x = child.getRight();
            canvas.drawLine(x, dividerPadding, x, getHeight() - dividerPadding, linePaint);
        }
        float y = getHeight() - linePaint.getStrokeWidth() / 2;
        canvas.drawLine(0, y, getWidth(), y, linePaint);
    }
}
