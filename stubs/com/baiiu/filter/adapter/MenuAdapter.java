// Stand-in for the unpublished drop-down filter library (com.baiiu.filter.adapter.MenuAdapter): the tabs of a
// DropDownMenu and the panel each opens; not the original code.
package com.baiiu.filter.adapter;

import android.view.View;
import android.widget.FrameLayout;

public interface MenuAdapter {
    int getMenuCount();

    String getMenuTitle(int position);

    /** Space, in pixels, left under the open panel (tapping it closes the menu). */
    int getBottomMargin(int position);

    /** The panel of a tab; the menu adds it to parentContainer. */
    View getView(int position, FrameLayout parentContainer);

    /** Refills the panels already made from the adapter's current data. */
    void update();
}
