// Stand-in for the unpublished drop-down filter library (com.baiiu.filter.interfaces.OnFilterDoneListener): told
// of each pick in a drop-down menu; not the original code.
package com.baiiu.filter.interfaces;

public interface OnFilterDoneListener {
    /**
     * @param position the menu's own position value
     * @param type     what kind of pick it was (the menu adapter decides, e.g. 0 plain, 1 direct)
     * @param data     the current picks of every tab
     */
    void onFilterDone(int position, int type, FilterData data);
}
