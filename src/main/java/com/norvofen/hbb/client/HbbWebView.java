/*
 * WebView that reports every scroll change to one optional ScrollListener, and pauses or resumes
 * itself as its window is hidden or shown.
 */
package com.norvofen.hbb.client;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class HbbWebView extends WebView {

    private ScrollListener scrollListener;

    public HbbWebView(Context context) {
        super(context);
    }

    public HbbWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HbbWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener runs after super, so the view's scroll position already reflects l and t.
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != scrollListener) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }


    @Override
    public boolean performClick() {
        return super.performClick();
    }

    // Pauses or resumes the WebView through reflection when the window is hidden or shown
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        Method method = null;
        try {
            // Only VISIBLE and GONE act; INVISIBLE returns early, leaving the WebView in whatever
            // state it had.
            if (visibility == View.VISIBLE) {
                method = WebView.class.getMethod("onResume");
            } else if (visibility == View.GONE) {
                method = WebView.class.getMethod("onPause");
            } else {
                return;
            }
            method.invoke(this);
        } catch (Exception e) {
            // reflection failures are ignored
        }
    }

    /**
     * This overloads rather than overrides View.setOnScrollChangeListener because its parameter
     * type differs. Each call replaces the single listener, and null stops notifications.
     */
    public void setOnScrollChangeListener(ScrollListener listener) {
        this.scrollListener = listener;
    }
}
