package com.android.mileslife.view.adapter.rcyc.decoration;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * Drives a real header view laid over the list. It shows and binds the data of the section the top
 * row belongs to, and shifts the view up when the next header arrives.
 */
public class VisibleHeaderViewManager<T> {

    @NonNull
    private View headerView;
    @NonNull
    private RecyclerView recyclerView;
    @NonNull
    private StickyHeaderViewWrapper<T> viewWrapper;


    @NonNull
    private Class<T> headerDataClass;

    /**
     * Indexed directly by adapter position, so its order and size have to match the adapter's.
     */
    private List<?> items;

    public VisibleHeaderViewManager(@NonNull View headerView,
                                    @NonNull RecyclerView recyclerView,
                                    @NonNull Class<T> headerDataClass,
                                    @NonNull StickyHeaderViewWrapper<T> viewWrapper) {
        this.headerView = headerView;
        this.viewWrapper = viewWrapper;
        this.recyclerView = recyclerView;
        this.headerDataClass = headerDataClass;
    }

    /**
     * Each call registers another scroll listener, so calling it again makes every scroll bind
     * once more per registration.
     */
    public void attach(@NonNull List<?> list) {
        items = list;

        /**
         *  make sure header views are already laid out, spin off binding
         *  if they arent so that this does not hold up on call,
         *  otherwise we can bind safely
         */
        if (ViewCompat.isLaidOut(headerView)) { //view被放置了
            bindHeader(recyclerView);
        } else {
            // Deferred until after layout, so the header's height and bottom are known when they
            // are compared.
            headerView.post(new Runnable() {
                @Override
                public void run() {
                    bindHeader(recyclerView);
                }
            });
        }

        // 绑定滚动事件
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                bindHeader(recyclerView);
            }
        });
    }

    /**
     * Figure out what header to show and bind to header view.
     */
    private void bindHeader(RecyclerView recyclerView) {
        if (items.isEmpty()) {
            headerView.setVisibility(View.GONE);
            return;
        }

        // If the checks below return early, the header stays visible with its previous data and
        // offset.
        headerView.setVisibility(View.VISIBLE);

        //此部分用来在headerView与下个header view相遇需要偏移时，同步偏移headerview
        View childUnderHeader = recyclerView.getChildAt(0);

        if (childUnderHeader == null) {
            return;
        }

        //获取childview 在item中的位置
        int childUnderHeaderAdapterPosition = recyclerView.getChildAdapterPosition(childUnderHeader);
        // Also returns when the list is shorter than the adapter, leaving the previous binding in
        // place.
        if (!isValidPosition(childUnderHeaderAdapterPosition))
            return;

        /**
         *  如果第一项还位于recyclerview的顶部，则隐藏header
         */
        if (childUnderHeaderAdapterPosition == 0 && childUnderHeader.getTop() == recyclerView.getPaddingTop()) {
            headerView.setVisibility(View.GONE);
            return;
        } else {
            headerView.setVisibility(View.VISIBLE);
        }

        T headerData = null;

        /**
         * 获取childview的数据类型  如果childview 是当前数据类型则直接 强转，如果不是 则
         * 从上部查找最近的一个header数据类型 与之强转
         *
         *  如果下一项是header数据类型，则根据第二个childview 在当前headerview 上
         *  加偏移量，否则不加
         *
         */
        Object childData = items.get(childUnderHeaderAdapterPosition);
        if (headerDataClass.isInstance(childData)) {
            headerData = headerDataClass.cast(childData);
            // The top row is itself a header, so any earlier push-up is undone.
            headerView.setTranslationY(0);
        } else {
            headerData = findNearestHeader(childUnderHeaderAdapterPosition);
            int nextPosition = childUnderHeaderAdapterPosition + 1;

            // At the end of the list the offset is left as it was.
            if (isValidPosition(nextPosition)) {
                Object nextData = items.get(nextPosition);
                // Just like header, if data is instance of T, move view
                // first child and offset header when needed.
                if (headerDataClass.isInstance(nextData)) {
                    //获取第二个view
                    View secondChild = recyclerView.getChildAt(1);
                    // The second child is taken to be the row at nextPosition.
                    if (secondChild != null) { //根据需要移动header
                        moveViewFor(secondChild);
                    }
                } else {
                    headerView.setTranslationY(0);
                }
            }
        }

        // Null when no header exists at or above the top row. The view then keeps its last
        // binding.
        if (headerData != null) {
            viewWrapper.bindView(headerData);
        }
    }

    /**
     * Move view and offset header in accordance to data type.
     */
    private void moveViewFor(View child) {
        // If header is found, and the the child is visible, offset the header
        // so the child and header don't overlap.
        if (child.getTop() <= headerView.getBottom()) {
            // getBottom ignores translation. For example, with height 40 and the next header's top
            // at 25, the translation is -15 and the header ends exactly at 25.
            headerView.setTranslationY(child.getTop() - headerView.getHeight());
        } else {
            // Return to original location in case the header was offset.
            headerView.setTranslationY(0);
        }
    }

    /**
     * 查找第一个类型的数据，从Index值开始，并向上测试
     */
    private T findNearestHeader(int topIndex) {
        // Ensure we also test the first item, even if topIndex is 0
        for (int i = topIndex; i >= 0; i--) {
            Object data = items.get(i);
            if (headerDataClass.isInstance(data)) {
                return headerDataClass.cast(data);
            }
        }

        // Reached only when nothing from topIndex down to 0 is of headerDataClass.
        return null;
    }

    /**
     * @return Whether given index is valid.
     */
    private boolean isValidPosition(int index) {
        // Only NO_POSITION and indexes at or past the end are rejected.
        return index != RecyclerView.NO_POSITION && index < items.size();
    }

    interface StickyHeaderViewWrapper<T> {

        void bindView(T data);
    }

    class HeaderItem {

        private String title;

        public HeaderItem(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }
}
