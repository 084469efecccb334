/*
 * Draws a column of index letters in equal-height slots and turns touches on them into list
 * scrolls. The setters store the layout manager, header offset, hint view and entries.
 * setNeedRealIndex and setmSourceDatas rebuild the letters, and computeGap re-divides the height
 * whenever the letters or the size change. onDraw centres each letter in its slot; onTouchEvent
 * maps the finger's y to a slot, and onIndexPressed finds the first entry with that tag.
 * DataHelper fills the tags these read, so it runs before the entries are handed over.
 */
package com.lorvador.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorvador.components.indexbar.bean.BaseIndexPinyinBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Vertical letter index beside a list. Touching or sliding over a letter scrolls the list to the
 * first entry with that tag and shows the letter in the pressed-hint TextView until the finger
 * lifts. With setNeedRealIndex(true) the letters are the tags the source entries actually have,
 * in list order; otherwise A-Z and #.
 */
public class IndexBar extends View {

    /**
     * Letters used by the constructor and whenever the real index is off.
     */
    private static final String[] DEFAULT_INDEX = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Letters top to bottom; slot i shows element i.
     */
    private final List<String> mIndexDatas = new ArrayList<>();
    private final DataHelper mDataHelper = new DataHelper();
    /**
     * Upper bound on letter size: 12sp in pixels, for example 24px at a scaled density of 2.
     */
    private final float mMaxTextSize;
    private boolean mNeedRealIndex;
    private List<? extends BaseIndexPinyinBean> mSourceDatas;
    private LinearLayoutManager mLayoutManager;
    private int mHeaderViewCount;
    private TextView mPressedShowTextView;
    /**
     * Pixel height of one letter slot; 0 or less before layout or with no letters, which disables
     * drawing and touch lookup.
     */
    private int mGapHeight;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        mPaint.setColor(0xFF555555);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Default letters right away; they get slots once onSizeChanged gives the view a height.
        Collections.addAll(mIndexDatas, DEFAULT_INDEX);
    }

    public IndexBar setPressedShowTextView(TextView textView) {
        mPressedShowTextView = textView;
        return this;
    }

    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        mNeedRealIndex = needRealIndex;
        // In real-index mode with no entries set yet, this leaves the letter list empty.
        rebuildIndex();
        return this;
    }

    public IndexBar setLayoutManager(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        return this;
    }

    /**
     * Rows of the list before the first source entry; entry i is row i + count.
     */
    public IndexBar setHeaderViewCount(int headerViewCount) {
        mHeaderViewCount = headerViewCount;
        return this;
    }

    /**
     * The entries in list order, already sorted by getDataHelper().
     */
    public IndexBar setmSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas) {
        mSourceDatas = sourceDatas;
        // The letters reflect the tags at this moment, but onIndexPressed reads the list live, so
        // changed tags need another call here.
        rebuildIndex();
        return this;
    }

    public DataHelper getDataHelper() {
        return mDataHelper;
    }

    private void rebuildIndex() {
        mIndexDatas.clear();
        if (!mNeedRealIndex) {
            Collections.addAll(mIndexDatas, DEFAULT_INDEX);
        } else if (mSourceDatas != null) {
            for (BaseIndexPinyinBean bean : mSourceDatas) {
                String tag = bean.getBaseIndexTag();
                // Null or empty tags and repeats are skipped, keeping first-appearance order: tags
                // A, A, C, B give letters A, C, B.
                if (!TextUtils.isEmpty(tag) && !mIndexDatas.contains(tag)) {
                    mIndexDatas.add(tag);
                }
            }
        }
        // Before layout getHeight() is 0, so the gap is at most 0 until onSizeChanged recomputes
        // it.
        computeGap(getHeight());
        invalidate();
    }

    private void computeGap(int height) {
        int available = height - getPaddingTop() - getPaddingBottom();
        // Integer division leaves the remainder unused at the bottom: 545px for 27 letters gives
        // 20px slots.
        mGapHeight = mIndexDatas.isEmpty() ? 0 : available / mIndexDatas.size();
        // Text fills 80% of a slot, capped at 12sp: a 20px slot with a 24px cap gives 16px.
        mPaint.setTextSize(Math.min(mMaxTextSize, mGapHeight * 0.8f));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeGap(h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mGapHeight <= 0) {
            return;
        }
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < mIndexDatas.size(); i++) {
            float centerY = getPaddingTop() + mGapHeight * i + mGapHeight / 2f;
            // Ascent is negative and descent positive, so subtracting their mean centres the
            // glyphs on centerY: ascent -15, descent 4 puts the baseline at centerY + 5.5.
            float baseline = centerY - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(mIndexDatas.get(i), x, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Translucent shade while the finger is down.
                setBackgroundColor(0x33000000);
                if (mGapHeight > 0 && !mIndexDatas.isEmpty()) {
                    // Example: paddingTop 10, gap 20, y 75 gives (65 / 20) = 3, "D" among the
                    // default letters. The clamp maps touches above or below the column to the
                    // first or last letter.
                    int index = (int) ((event.getY() - getPaddingTop()) / mGapHeight);
                    index = Math.max(0, Math.min(index, mIndexDatas.size() - 1));
                    onIndexPressed(mIndexDatas.get(index));
                }
                // Consuming the down event keeps the move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // Any other action also clears the pressed shade and hides the hint.
            default:
                setBackgroundColor(0x00000000);
                if (mPressedShowTextView != null) {
                    mPressedShowTextView.setVisibility(View.GONE);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Only a finished touch counts as a click for click listeners and
                    // accessibility.
                    performClick();
                }
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Shows the tag, then scrolls to the first entry with an equal tag. Nothing scrolls when no
     * entry has it, as with a default letter no entry uses, or when the layout manager or entries
     * are unset.
     */
    private void onIndexPressed(String tag) {
        if (mPressedShowTextView != null) {
            mPressedShowTextView.setVisibility(View.VISIBLE);
            mPressedShowTextView.setText(tag);
        }
        if (mLayoutManager == null || mSourceDatas == null) {
            return;
        }
        for (int i = 0; i < mSourceDatas.size(); i++) {
            if (tag.equals(mSourceDatas.get(i).getBaseIndexTag())) {
                // Offset 0 puts that row's top at the top of the list.
                mLayoutManager.scrollToPositionWithOffset(i + mHeaderViewCount, 0);
                return;
            }
        }
    }

    /**
     * Fills tags and sort keys of entries and sorts them.
     */
    public static class DataHelper {

        /**
         * Entries that need conversion get as sort key their target upper-cased and as tag its
         * first letter when that is A-Z, else "#". The list is then sorted: entries with a given
         * tag first in their order, then A-Z by key, "#" last.
         */
        public void sortSourceDatas(List<? extends BaseIndexPinyinBean> datas) {
            // A null list is left as is.
            if (datas == null) {
                return;
            }
            for (BaseIndexPinyinBean bean : datas) {
                // Entries that do not need conversion keep their own tag, and their sort key is
                // left untouched.
                if (!bean.isNeedToPinyin()) {
                    continue;
                }
                String target = bean.getTarget();
                // Locale.ENGLISH keeps upper-casing independent of the device locale. A null
                // target gives key "" and tag "#"; " beijing" gives key "BEIJING" and tag "B".
                String key = target == null ? "" : target.trim().toUpperCase(Locale.ENGLISH);
                bean.setBaseIndexPinyin(key);
                char first = key.isEmpty() ? '#' : key.charAt(0);
                // Digits and other non-A-Z first characters fall into "#": "1st" gets "#".
                bean.setBaseIndexTag(first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
            }
            // Collections.sort is stable, so entries that compare equal keep their current order.
            Collections.sort(datas, new Comparator<BaseIndexPinyinBean>() {
                @Override
                public int compare(BaseIndexPinyinBean a, BaseIndexPinyinBean b) {
                    if (!a.isNeedToPinyin() || !b.isNeedToPinyin()) {
                        // Boolean.compare(false, true) is -1, so entries with a given tag come
                        // first. Two such entries compare equal and stay in place.
                        return Boolean.compare(a.isNeedToPinyin(), b.isNeedToPinyin());
                    }
                    boolean aHash = "#".equals(a.getBaseIndexTag());
                    boolean bHash = "#".equals(b.getBaseIndexTag());
                    if (aHash != bHash) {
                        // "#" goes last whatever the keys.
                        return aHash ? 1 : -1;
                    }
                    // Keys compare by UTF-16 code units; within "#" the entries are ordered by key
                    // as well.
                    return a.getBaseIndexPinyin().compareTo(b.getBaseIndexPinyin());
                }
            });
        }
    }
}
