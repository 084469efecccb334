package com.lorvador.components.swiper;

/**
 * Click on a swipe menu item. menuPosition counts the items of that side's menu in adding order;
 * direction is SwipeMenuRecyclerView.LEFT_DIRECTION or RIGHT_DIRECTION. The menu stays open until
 * the listener closes it through closeable.
 */
public interface OnSwipeMenuItemClickListener {
    void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction);
}
