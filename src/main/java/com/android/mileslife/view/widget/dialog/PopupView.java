package com.android.mileslife.view.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * PopupWindow built in one chain: PopupView.Builder().setContext(..).setContentView(layout)
 * ... .builder() gives the popup, and showAtLocation shows it over a screen.
 */
public class PopupView {

    private final Context mContext;
    private final PopupWindow mPopupWindow;

    private PopupView(Builder builder) {
        mContext = builder.context;
        View contentView = LayoutInflater.from(mContext).inflate(builder.contentViewId, null);
        mPopupWindow = new PopupWindow(contentView, builder.width, builder.height, builder.focusable);
        mPopupWindow.setOutsideTouchable(builder.outsideCancel);
        if (builder.outsideCancel) {
            // A background is what lets outside taps reach the popup and dismiss it.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (builder.animationStyle != 0) {
            mPopupWindow.setAnimationStyle(builder.animationStyle);
        }
    }

    /**
     * Shows the popup over the screen built from rootLayoutId. When the context is (or wraps) an
     * Activity showing that screen, its content view is the anchor; otherwise the layout is
     * inflated as the anchor, and the popup is shown only if that anchor is attached to a window.
     */
    public PopupView showAtLocation(int rootLayoutId, int gravity, int x, int y) {
        View anchor = null;
        Context context = mContext;
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            anchor = ((Activity) context).findViewById(android.R.id.content);
        }
        if (anchor == null) {
            anchor = LayoutInflater.from(mContext).inflate(rootLayoutId, null);
        }
        if (anchor.getWindowToken() == null) {
            return this;
        }
        mPopupWindow.showAtLocation(anchor, gravity, x, y);
        return this;
    }

    public static class Builder {
        private Context context;
        private int contentViewId;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean focusable;
        private boolean outsideCancel;
        private int animationStyle;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setContentView(int contentViewId) {
            this.contentViewId = contentViewId;
            return this;
        }

        public Builder setwidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setheight(int height) {
            this.height = height;
            return this;
        }

        public Builder setFouse(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public Builder setOutSideCancel(boolean outsideCancel) {
            this.outsideCancel = outsideCancel;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public PopupView builder() {
            return new PopupView(this);
        }
    }
}
