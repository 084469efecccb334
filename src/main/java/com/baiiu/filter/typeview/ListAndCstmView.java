/*
 * Shows a single-choice list on the left and a LinearLayout on the right whose contents depend on
 * the chosen left item. Callers supply three things: the left adapter, a listener that maps a left
 * item and its position to right-side data, and a callback that draws that data into the right
 * panel. A left click runs that chain, and so does startRightData for row 0. A click from any
 * other AdapterView using this listener instead records the last left row as committed.
 */
package com.baiiu.filter.typeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baiiu.filter.R;
import com.baiiu.filter.adapter.BaseBaseAdapter;
import com.baiiu.filter.adapter.SimpleLeftTextAdapter;
import com.baiiu.filter.util.CommonUtil;

import java.util.List;

public class ListAndCstmView<LEFTD, RIGHTD> extends LinearLayout implements AdapterView.OnItemClickListener {

    private ListView      lv_left;
    private LinearLayout ll_right;

    private SetRightUIBack<RIGHTD> setRightUIBack;

    private BaseBaseAdapter<LEFTD> mLeftAdapter;
    private OnLeftItemClickListener<LEFTD, RIGHTD> mOnLeftItemClickListener;

    /**
     * 记录上次左列表项
     */
    private int mLeftLastPosition;
    /**
     * mLeftLastPosition is the last left row clicked. This field takes that row when a click
     * arrives from another AdapterView, and -1 when the clicked left row yields no right-side
     * data.
     */
    private int mLeftLastCheckedPosition;

    public ListAndCstmView(Context context) {
        this(context, null);
    }

    public ListAndCstmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ListAndCstmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        // With this view as root, the layout's children attach straight into it, and they must
        // include lv_left and rv_item_ll for the lookups below.
        inflate(context, R.layout.merge_filter_list_cstm, this);

        lv_left = (ListView) findViewById(R.id.lv_left);
        ll_right = (LinearLayout) findViewById(R.id.rv_item_ll);

        lv_left.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_left.setOnItemClickListener(this);
    }

    /* 对外开放可设置的接口 */

    /**
     * 设置左列表适配器
     */
    public ListAndCstmView<LEFTD, RIGHTD> leftAdapter(final SimpleLeftTextAdapter<LEFTD> leftAdapter) {
        mLeftAdapter = leftAdapter;
        lv_left.setAdapter(leftAdapter);

        return this;
    }

    public void setLeftList(List<LEFTD> datas, int checkedPosition) {
        // Needs leftAdapter called first, since the adapter is only set there. Passing -1 leaves
        // the checked row as it was.
        mLeftAdapter.setList(datas);
        if (checkedPosition != -1) {
            lv_left.setItemChecked(checkedPosition, true);
        }
    }

    /**
     * Fills the right panel for row 0 without a tap, so the adapter must hold at least one item.
     * It does nothing unless both the adapter and the left listener are set, and it leaves
     * mLeftLastPosition unchanged.
     */
    public void startRightData() {
        if(mLeftAdapter != null && mOnLeftItemClickListener != null){
            final LEFTD leftItem = mLeftAdapter.getItem(0);
            final List<RIGHTD> rightDatas = mOnLeftItemClickListener.provideRightList(leftItem, 0);
            if (setRightUIBack != null) {
                setRightUIBack.loadRightUI(ListAndCstmView.this, rightDatas);
            }
            if (CommonUtil.isEmpty(rightDatas)) {
                mLeftLastCheckedPosition = -1;
                return;
            }
        }
    }

    /**
     * 设置左列表点击事件
     */
    public ListAndCstmView<LEFTD, RIGHTD> onLeftItemClickListener(OnLeftItemClickListener<LEFTD, RIGHTD>
            leftItemClickListener) {

        this.mOnLeftItemClickListener = leftItemClickListener;

        return this;
    }

    /**
     * 设置右侧UI的回调
     */
    public void setRightDataUI(SetRightUIBack<RIGHTD> setRightUIBack) {
        this.setRightUIBack = setRightUIBack;
    }


    /* 获取UI */

    public ListView getLeftListView() {
        return lv_left;
    }

    public LinearLayout getRightListView() {
        return ll_right;
    }

    /**
     * 控制联动逻辑
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A second tap soon after the previous one is dropped, so the right panel is not reloaded
        // twice.
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }

        if (mLeftAdapter == null) {
            return;
        }

        if (parent == lv_left) {

            mLeftLastPosition = position;

            if (mOnLeftItemClickListener != null) {
                final LEFTD leftItem = mLeftAdapter.getItem(position);
                final List<RIGHTD> rightDatas = mOnLeftItemClickListener.provideRightList(leftItem, position);
                if (setRightUIBack != null) {
                    // The callback runs before the emptiness check, so an empty result still
                    // reaches it, for example to clear the right panel.
                    setRightUIBack.loadRightUI(ListAndCstmView.this, rightDatas);
                }
                if (CommonUtil.isEmpty(rightDatas)) {
                    mLeftLastCheckedPosition = -1;
                    return;
                }
            }

        }else{
            // Clicks from any other AdapterView registered with this listener commit the last left
            // row. Tapping left row 2 and then such a view sets this to 2.
            mLeftLastCheckedPosition = mLeftLastPosition;
        }
    }

    public interface SetRightUIBack<RIGHTD> {
        void loadRightUI(ListAndCstmView listAndCstmView, List<RIGHTD> items);
    }

    public interface OnLeftItemClickListener<LEFTD, RIGHTD> {
        List<RIGHTD> provideRightList(LEFTD leftItem, int position);
    }

    public interface OnRightItemClickListener<LEFTD, RIGHTD>{
        void onRightItemClick(LEFTD leftItem, RIGHTD rightItem);
    }

}
