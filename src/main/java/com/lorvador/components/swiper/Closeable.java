package com.lorvador.components.swiper;

/**
 * A row whose swipe menu can be closed, handed to OnSwipeMenuItemClickListener.
 */
public interface Closeable {

    /**
     * Scrolls the open menu back out of sight.
     */
    void smoothCloseMenu();
}
