package com.lorvador.components.swiper;

/**
 * Fills the left and right menus of a new row. It is asked once per created row, with the row's
 * view type; a side left empty cannot be swiped open.
 */
public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}
