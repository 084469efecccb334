// Stand-in for the unpublished drop-down filter library (com.baiiu.filter.typeview.DoubleListView): two linked
// single-choice lists; a left tap asks the listener for the right list, a right tap reports the left and right
// items. Not the original code.
package com.baiiu.filter.typeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baiiu.filter.R;
import com.baiiu.filter.adapter.SimpleLeftTextAdapter;
import com.baiiu.filter.adapter.SimpleTextAdapter;
import com.baiiu.filter.util.CommonUtil;

import java.util.List;

public class DoubleListView<LEFTD, RIGHTD> extends LinearLayout implements AdapterView.OnItemClickListener {
    private final ListView mLeftListView;
    private final ListView mRightListView;
    private SimpleLeftTextAdapter<LEFTD> mLeftAdapter;
    private SimpleTextAdapter<RIGHTD> mRightAdapter;
    private OnLeftItemClickListener<LEFTD, RIGHTD> mOnLeftItemClickListener;
    private OnRightItemClickListener<LEFTD, RIGHTD> mOnRightItemClickListener;

    /** The left row shown now, and the left row whose right list holds the checked right row. */
    private int mLeftLastPosition = -1;
    private int mLeftLastCheckedPosition = -1;
    private int mRightLastChecked = -1;

    public DoubleListView(Context context) {
        this(context, null);
    }

    public DoubleListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        mLeftListView = createListView(context);
        mLeftListView.setBackgroundColor(ContextCompat.getColor(context, R.color.filter_left_bg));
        mRightListView = createListView(context);
        addView(mLeftListView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 2));
        addView(mRightListView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 3));
    }

    private ListView createListView(Context context) {
        ListView listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setOnItemClickListener(this);
        return listView;
    }

    public DoubleListView<LEFTD, RIGHTD> leftAdapter(SimpleLeftTextAdapter<LEFTD> leftAdapter) {
        mLeftAdapter = leftAdapter;
        mLeftListView.setAdapter(leftAdapter);
        return this;
    }

    public DoubleListView<LEFTD, RIGHTD> rightAdapter(SimpleTextAdapter<RIGHTD> rightAdapter) {
        mRightAdapter = rightAdapter;
        mRightListView.setAdapter(rightAdapter);
        return this;
    }

    public DoubleListView<LEFTD, RIGHTD> onLeftItemClickListener(OnLeftItemClickListener<LEFTD, RIGHTD> listener) {
        mOnLeftItemClickListener = listener;
        return this;
    }

    public DoubleListView<LEFTD, RIGHTD> onRightItemClickListener(OnRightItemClickListener<LEFTD, RIGHTD> listener) {
        mOnRightItemClickListener = listener;
        return this;
    }

    /**
     * Shows the left list with checkedPosition checked (-1: none) as the left row on show.
     */
    public void setLeftList(List<LEFTD> list, int checkedPosition) {
        mLeftListView.clearChoices();
        mLeftAdapter.setList(list);
        mLeftLastPosition = checkedPosition;
        mLeftLastCheckedPosition = checkedPosition;
        if (checkedPosition != -1) {
            mLeftListView.setItemChecked(checkedPosition, true);
        }
    }

    /**
     * Shows the right list with checkedPosition checked; -1 leaves no right row checked.
     */
    public void setRightList(List<RIGHTD> list, int checkedPosition) {
        mRightListView.clearChoices();
        mRightAdapter.setList(list);
        mRightLastChecked = checkedPosition;
        if (checkedPosition != -1) {
            mRightListView.setItemChecked(checkedPosition, true);
        }
    }

    public ListView getLeftListView() {
        return mLeftListView;
    }

    public ListView getRightListView() {
        return mRightListView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (CommonUtil.isFastDoubleClick() || mLeftAdapter == null || mRightAdapter == null) {
            return;
        }
        if (parent == mLeftListView) {
            mLeftLastPosition = position;
            if (mOnLeftItemClickListener != null) {
                List<RIGHTD> rightList = mOnLeftItemClickListener.provideRightList(mLeftAdapter.getItem(position), position);
                mRightAdapter.setList(rightList);
                if (CommonUtil.isEmpty(rightList)) {
                    // A left row without a right list is itself the pick.
                    mLeftLastCheckedPosition = -1;
                }
            }
            // The right row stays checked only under the left row it was picked in.
            mRightListView.clearChoices();
            if (position == mLeftLastCheckedPosition && mRightLastChecked != -1) {
                mRightListView.setItemChecked(mRightLastChecked, true);
            }
        } else {
            if (mLeftLastPosition < 0) {
                return;
            }
            mLeftLastCheckedPosition = mLeftLastPosition;
            mRightLastChecked = position;
            if (mOnRightItemClickListener != null) {
                mOnRightItemClickListener.onRightItemClick(mLeftAdapter.getItem(mLeftLastCheckedPosition),
                        mRightAdapter.getItem(position));
            }
        }
    }

    public interface OnLeftItemClickListener<LEFTD, RIGHTD> {
        List<RIGHTD> provideRightList(LEFTD leftItem, int position);
    }

    public interface OnRightItemClickListener<LEFTD, RIGHTD> {
        void onRightItemClick(LEFTD leftItem, RIGHTD rightItem);
    }
}
