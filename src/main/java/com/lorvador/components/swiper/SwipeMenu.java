package com.lorvador.components.swiper;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one side of a row's swipe menu. They are laid out left to right in adding order.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> mItems = new ArrayList<>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }

    boolean hasMenuItems() {
        return !mItems.isEmpty();
    }
}
