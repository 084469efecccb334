// Stand-in for the unpublished drop-down filter library (com.baiiu.filter.interfaces.OnFilterItemClickListener):
// told of the item tapped in a filter list; not the original code.
package com.baiiu.filter.interfaces;

public interface OnFilterItemClickListener<T> {
    void onItemClick(T item);
}
