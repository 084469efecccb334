/*
 * Draws colored divider rectangles around RecyclerView items and reserves room for them, with the
 * sides for each item chosen by a subclass. For each laid-out position, theBoundHaveInItem returns
 * a four-entry array in left, top, right, bottom order. getItemOffsets turns that array into
 * offsets, and onDraw paints the matching lines just outside the child's margins, using the color,
 * width and paddings from the shared FourBounds. A null array means no offset and no drawing.
 * removeBounds lets a subclass skip drawing for a position while its offsets stay reserved.
 */
package com.android.mileslife.view.adapter.rcyc.decoration.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public abstract class RcycDividerDecoration extends RecyclerView.ItemDecoration {
    private Paint mPaint;
    /**
     * Starts with only the bottom flag set; callers adjust colors and paddings through
     * getFourBounds before the list draws.
     */
    private final FourBounds fourBounds;
    private Context context;

    public RcycDividerDecoration(Context context) {
        this.context = context;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //设置填充
        mPaint.setStyle(Paint.Style.FILL);

        /*
         * 默认显示底部
         */
        fourBounds = new FourBounds(false, false, false, true);
    }

    public FourBounds getFourBounds() {
        return fourBounds;
    }

    /**
     * describe:从 dip 的长度单位转化为px
     *
     * @param context  context or activity
     * @param dipValue 待转化的dp值
     * @return 装换后的px值
     */
    private int px(Context context, float dipValue) {

        // The result is truncated toward zero: 0.5 dp is 1 px at density 2 but 0 px at density 1,
        // which then gives no line and no offset.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipValue, context.getResources().getDisplayMetrics());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        //遍历子View
        for (int index = 0; index < childCount; index++) {
            View child = parent.getChildAt(index);
            // The layout position is the same key getItemOffsets uses, so the sides drawn here
            // match the space reserved there.
            int pos = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewLayoutPosition();
            boolean[] bounds = theBoundHaveInItem(pos);
            if (bounds == null)
                continue;

            // 开始侦测，如果去除边界则不绘制当前item
            for (int i = 0; i < bounds.length && !removeBounds(pos); i++) {

                if (bounds[0])
                    drawChildLeftVertical(child, c, parent);
                if (bounds[1])
                    drawChildTopHorizontal(child, c, parent);
                if (bounds[2])
                    drawChildRightVertical(child, c, parent);
                if (bounds[3])
                    drawChildBottomHorizontal(child, c, parent);
            }
        }
    }

    private void drawChildBottomHorizontal(View child, Canvas c, RecyclerView parent) {
        // 计算子项底部水平绘制
        final int offsetsStart = fourBounds.getBottom().getStartPadding() <= 0 ? -px(context, fourBounds.getBottom().getWidth()) : px(context, fourBounds.getBottom().getStartPadding());
        // A padding of zero or less extends that end past the child's edge by one line width
        // (start moves left, end moves right). A positive padding instead insets that end by the
        // padding converted to px. For a 1 px width and zero paddings, a child spanning 100 to 300
        // with no margins gets a line from 99 to 301; a start padding of 16 px would begin it at
        // 116.
        final int offsetsEnd = fourBounds.getBottom().getEndPadding() <= 0 ? px(context, fourBounds.getBottom().getWidth()) : -px(context, fourBounds.getBottom().getEndPadding());

        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        int left = child.getLeft() - lp.leftMargin + offsetsStart;
        int right = child.getRight() + lp.rightMargin + offsetsEnd;
        // The line sits just below the child's bottom margin, inside the space getItemOffsets
        // reserved as outRect.bottom.
        int top = child.getBottom() + lp.bottomMargin;

        int bottom = top + px(context, fourBounds.getBottom().getWidth());

        mPaint.setColor(fourBounds.getBottom().getColor());

        c.drawRect(left, top, right, bottom, mPaint);
    }

    private void drawChildTopHorizontal(View child, Canvas c, RecyclerView parent) {
        // 计算子项顶部水平绘制
        final int offsetsStart = fourBounds.getTop().getStartPadding() <= 0 ? -px(context, fourBounds.getTop().getWidth()) : px(context, fourBounds.getTop().getStartPadding());
        final int offsetsEnd = fourBounds.getTop().getEndPadding() <= 0 ? px(context, fourBounds.getTop().getWidth()) : -px(context, fourBounds.getTop().getEndPadding());

        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        int left = child.getLeft() - lp.leftMargin + offsetsStart;
        int right = child.getRight() + lp.rightMargin + offsetsEnd;
        // Mirrors the bottom case: the line ends at the child's top margin and grows upward by one
        // line width.
        int bottom = child.getTop() - lp.topMargin;

        int top = bottom - px(context, fourBounds.getTop().getWidth());

        mPaint.setColor(fourBounds.getTop().getColor());

        c.drawRect(left, top, right, bottom, mPaint);
    }

    /**
     * 在子项左侧绘制竖线
     *
     * @param child  显示
     * @param c      画布
     * @param parent parent
     */
    private void drawChildLeftVertical(View child, Canvas c, RecyclerView parent) {
        // 计算子项 左侧竖直绘制
        final int offsetsStart = fourBounds.getLeft().getStartPadding() <= 0 ? -px(context, fourBounds.getLeft().getWidth()) : px(context, fourBounds.getLeft().getStartPadding());
        // For vertical lines, the start and end paddings act on the top and bottom of the line.
        final int offsetsEnd = fourBounds.getLeft().getEndPadding() <= 0 ? px(context, fourBounds.getLeft().getWidth()) : -px(context, fourBounds.getLeft().getEndPadding());

        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        int top = child.getTop() - lp.topMargin + offsetsStart;
        int bottom = child.getBottom() + lp.bottomMargin + offsetsEnd;
        // The line's right edge touches the outside of the child's left margin, and the line
        // extends leftward by the converted width.
        int right = child.getLeft() - lp.leftMargin;

        // 左边宽度和右边部分宽度(+)
        int left = right - px(context, fourBounds.getLeft().getWidth());
        mPaint.setColor(fourBounds.getLeft().getColor());
        c.drawRect(left, top, right, bottom, mPaint);
    }

    /**
     * 在子项右侧绘制竖线
     *
     * @param child  显示
     * @param c      画布
     * @param parent parent
     */
    private void drawChildRightVertical(View child, Canvas c, RecyclerView parent) {
        // 计算子项 右侧竖直绘制
        final int offsetsStart = fourBounds.getRight().getStartPadding() <= 0 ? -px(context, fourBounds.getRight().getWidth()) : px(context, fourBounds.getRight().getStartPadding());
        final int offsetsEnd = fourBounds.getRight().getEndPadding() <= 0 ? px(context, fourBounds.getRight().getWidth()) : -px(context, fourBounds.getRight().getEndPadding());

        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        int top = child.getTop() - lp.topMargin + offsetsStart;
        int bottom = child.getBottom() + lp.bottomMargin + offsetsEnd;
        // Starts at the outside of the right margin and extends rightward by the converted width.
        int left = child.getRight() + lp.rightMargin;

        // 左边宽度和右边部分宽度(+)
        int right = left + px(context, fourBounds.getRight().getWidth());
        mPaint.setColor(fourBounds.getRight().getColor());
        c.drawRect(left, top, right, bottom, mPaint);
    }

    /**
     * 设置边
     *
     * @param outRect outRect
     * @param view    view
     * @param parent  Parent
     * @param state   state
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // A view that has no layout position reports -1, and in that case outRect is not changed.
        if (pos > -1) {
            boolean[] bounds = theBoundHaveInItem(pos);

            if (bounds == null) {
                outRect.set(0, 0, 0, 0);
                return;
            }

            int leftTmp = 0;
            int topTmp = 0;
            int rightTmp = 0;
            int bottomTmp = 0;

            // Left and right reserve only half the converted width, rounded down, while top and
            // bottom reserve all of it; a 3 px width gives 1 px at each side and 3 px above or
            // below.
            for (int i = 0; i < bounds.length; i++) {
                if (bounds[0])
                    leftTmp = px(context, fourBounds.getLeft().getWidth()) / 2;
                if (bounds[1])
                    topTmp = px(context, fourBounds.getTop().getWidth());
                if (bounds[2])
                    rightTmp = px(context, fourBounds.getRight().getWidth()) / 2;
                if (bounds[3])
                    bottomTmp = px(context, fourBounds.getBottom().getWidth());
            }

            outRect.set(leftTmp, topTmp, rightTmp, bottomTmp);
        }

    }

    /**
     * 返回边际集合
     *
     * @param position 当前item 位置
     * @return 长度为4的boolean数组，依次表示左、上、右、下边际是否绘制。
     */
    public abstract boolean[] theBoundHaveInItem(int position);

    /**
     * 跳出边际线绘制
     *
     * @param position position
     * @return true 则当前item不绘制边际线
     */
    public abstract boolean removeBounds(int position);
}
