/*
 * Draws group title strips for a RecyclerView whose rows map to mDatas entries shifted by
 * mStickyOffset. getItemOffsets reserves mTitleHeight above each row that startsGroup accepts.
 * onDraw paints a strip into that gap for every visible group-starting row. onDrawOver then paints
 * the pinned title over the rows at the top padding. All three read tags through tagAt, which
 * gives null for a null list or an index outside it, so rows past the end of the data get no
 * title.
 */
package com.lorvador.components.indexbar.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.lorvador.components.indexbar.bean.BaseIndexPinyinBean;

import java.util.List;

/**
 * Group titles of an indexed list: a title strip with the entry's suspension tag is drawn above
 * the first entry of each group, and the title of the group at the top of the list stays pinned
 * there, pushed up by the next group's title as it arrives. Rows before the first entry (list
 * headers) are skipped: entry i is row i + the sticky offset.
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {

    /**
     * Held by reference, so changes made to the caller's list show up on the next layout or draw;
     * null means no titles at all.
     */
    private List<? extends BaseIndexPinyinBean> mDatas;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch rectangle reused by drawTitle to measure text without allocating on every draw.
     */
    private final Rect mBounds = new Rect();
    private final int mTextPadding;
    /**
     * Used both for the reserved gap and for the strip height, so a change only lines up with the
     * gaps once the list lays out again.
     */
    private int mTitleHeight;
    private int mColorTitleBg = 0xFFEEEEEE;
    private int mColorTitleFont = 0xFF333333;
    /**
     * Count of adapter rows before entry 0; with 2 header rows, adapter row 5 reads entry 3.
     */
    private int mStickyOffset;

    public SuspensionDecoration(Context context, List<? extends BaseIndexPinyinBean> datas) {
        mDatas = datas;
        // Converts dp to pixels and truncates; 30dp at density 1.5 gives 45.
        mTitleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
        mTextPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
    }

    public SuspensionDecoration setTitleHeight(int titleHeight) {
        mTitleHeight = titleHeight;
        return this;
    }

    public SuspensionDecoration setColorTitleBg(int colorTitleBg) {
        mColorTitleBg = colorTitleBg;
        return this;
    }

    /**
     * Taken in pixels, since Paint.setTextSize works in pixels, unlike the 14sp default set in the
     * constructor.
     */
    public SuspensionDecoration setTitleFontSize(int titleFontSize) {
        mPaint.setTextSize(titleFontSize);
        return this;
    }

    public SuspensionDecoration setColorTitleFont(int colorTitleFont) {
        mColorTitleFont = colorTitleFont;
        return this;
    }

    public SuspensionDecoration setStickyOffset(int stickyOffset) {
        mStickyOffset = stickyOffset;
        return this;
    }

    public SuspensionDecoration setData(List<? extends BaseIndexPinyinBean> datas) {
        mDatas = datas;
        return this;
    }

    private String tagAt(int index) {
        if (mDatas == null || index < 0 || index >= mDatas.size()) {
            return null;
        }
        return mDatas.get(index).getSuspensionTag();
    }

    /**
     * Entry index starts a group when it is the first entry or its tag differs from the one
     * before.
     */
    private boolean startsGroup(int index) {
        String tag = tagAt(index);
        // A null or empty tag gives no title, even when the entries around it differ.
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        // Entry 0 is checked first, so tagAt(-1) is not consulted; for tags A, A, B only entries 0
        // and 2 start groups.
        return index == 0 || !tag.equals(tagAt(index - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The Rect can be reused between children, so it is cleared before the top gap is set.
        outRect.set(0, 0, 0, 0);
        // A view without an adapter position gives NO_POSITION (-1), which stays negative after
        // the offset and is skipped.
        int index = parent.getChildAdapterPosition(view) - mStickyOffset;
        if (index >= 0 && startsGroup(index)) {
            outRect.top = mTitleHeight;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int index = parent.getChildAdapterPosition(child) - mStickyOffset;
            if (index >= 0 && startsGroup(index)) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The strip ends where the row's top margin begins and follows its translation
                // during item animations; top 120 with height 45 spans 75 to 120.
                int bottom = child.getTop() - lp.topMargin + Math.round(child.getTranslationY());
                drawTitle(c, left, right, bottom - mTitleHeight, tagAt(index));
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // findFirstVisibleItemPosition exists only on LinearLayoutManager and its subclasses; with
        // any other manager no title is pinned.
        if (!(manager instanceof LinearLayoutManager)) {
            return;
        }
        int first = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        int index = first - mStickyOffset;
        String tag = tagAt(index);
        // While a header row or an untagged entry is at the top, nothing is pinned.
        if (index < 0 || TextUtils.isEmpty(tag)) {
            return;
        }
        RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(first);
        if (holder == null) {
            return;
        }
        View child = holder.itemView;
        int top = parent.getPaddingTop();
        boolean pushed = false;
        String nextTag = tagAt(index + 1);
        // Example with no top padding: title 45, first row top -30, height 60; its bottom at 30 is
        // under 45, so the strip shifts by -15 and ends at 30, where the next group's strip
        // begins.
        if (nextTag != null && !nextTag.equals(tag) && child.getHeight() + child.getTop() < mTitleHeight) {
            // The next group's title is arriving: move this one up with the last row of its group.
            c.save();
            pushed = true;
            c.translate(0, child.getHeight() + child.getTop() - mTitleHeight);
        }
        // Drawn after the rows, so it covers the top of the first visible row.
        drawTitle(c, parent.getPaddingLeft(), parent.getWidth() - parent.getPaddingRight(), top, tag);
        if (pushed) {
            c.restore();
        }
    }

    private void drawTitle(Canvas c, int left, int right, int top, String tag) {
        mPaint.setColor(mColorTitleBg);
        c.drawRect(left, top, right, top + mTitleHeight, mPaint);
        mPaint.setColor(mColorTitleFont);
        // Text bounds give the glyph height; the baseline at centre plus half of it roughly
        // centres the text, e.g. strip top 0, height 45, text 20 tall, baseline 32.5.
        mPaint.getTextBounds(tag, 0, tag.length(), mBounds);
        c.drawText(tag, left + mTextPadding, top + mTitleHeight / 2f + mBounds.height() / 2f, mPaint);
    }
}
