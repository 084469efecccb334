/*
 * Receives HbbWebView's new and previous horizontal and vertical scroll offsets after each scroll
 * change.
 */
package com.norvofen.hbb.client;

public interface ScrollListener {
    void onScrolled(int l, int t, int oldl, int oldt);
}
