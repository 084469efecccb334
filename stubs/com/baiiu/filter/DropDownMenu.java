// Stand-in for the unpublished drop-down filter library (com.baiiu.filter.DropDownMenu): a tab bar of the
// MenuAdapter's titles over the layout's own content; tapping a tab opens that menu's panel under the bar over a
// dimmed area, tapping it again (or the dimmed area, or close()) closes it and tells the OnCloseListener.
// Not the original code.
package com.baiiu.filter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baiiu.filter.adapter.MenuAdapter;
import com.baiiu.filter.util.UIUtil;
import com.baiiu.filter.view.FixedTabIndicator;

public class DropDownMenu extends RelativeLayout implements FixedTabIndicator.OnItemClickListener {

    public interface OnCloseListener {
        void closed();
    }

    private static final int TAB_BAR_HEIGHT_DP = 45;

    private final FixedTabIndicator fixedTabIndicator;
    private final FrameLayout frameLayoutContainer;
    private MenuAdapter mMenuAdapter;
    private OnCloseListener onCloseListener;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropDownMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        fixedTabIndicator = new FixedTabIndicator(context);
        fixedTabIndicator.setId(View.generateViewId());
        fixedTabIndicator.setOnItemClickListener(this);
        addView(fixedTabIndicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UIUtil.dp(context, TAB_BAR_HEIGHT_DP)));

        frameLayoutContainer = new FrameLayout(context);
        frameLayoutContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.filter_mask));
        frameLayoutContainer.setVisibility(GONE);
        frameLayoutContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        LayoutParams containerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        containerParams.addRule(BELOW, fixedTabIndicator.getId());
        addView(frameLayoutContainer, containerParams);
    }

    /**
     * Content written inside the menu in a layout goes under the tab bar, and under the panels.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != fixedTabIndicator && child != frameLayoutContainer) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                params.addRule(BELOW, fixedTabIndicator.getId());
                child.setLayoutParams(params);
            }
        }
        frameLayoutContainer.bringToFront();
    }

    /**
     * Shows the adapter's titles as tabs and makes every panel (closed).
     */
    public void setMenuAdapter(MenuAdapter adapter) {
        hidePanels();
        mMenuAdapter = adapter;
        frameLayoutContainer.removeAllViews();
        fixedTabIndicator.setTitles(adapter);
        if (adapter == null) {
            return;
        }
        for (int position = 0; position < adapter.getMenuCount(); position++) {
            View view = adapter.getView(position, frameLayoutContainer);
            if (view == null || view.getParent() == frameLayoutContainer) {
                continue;
            }
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = adapter.getBottomMargin(position);
            view.setVisibility(GONE);
            // Panels take no taps of the dimmed area around them.
            view.setClickable(true);
            frameLayoutContainer.addView(view, Math.min(position, frameLayoutContainer.getChildCount()), params);
        }
    }

    public MenuAdapter getmMenuAdapter() {
        return mMenuAdapter;
    }

    public FixedTabIndicator getIndicator() {
        return fixedTabIndicator;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    /** Hides (or shows again) the tab bar; an open panel stays open. */
    public void setHideTabBar(boolean hide) {
        fixedTabIndicator.setVisibility(hide ? GONE : VISIBLE);
    }

    /** Opens the panel of the tab at position, as a tap on a closed tab does. */
    public void showTab(int position) {
        if (mMenuAdapter == null || position < 0 || position >= frameLayoutContainer.getChildCount()) {
            return;
        }
        open(position);
    }

    public void setPositionIndicatorText(int position, String text) {
        fixedTabIndicator.setPositionText(position, text);
    }

    public boolean isShowing() {
        return frameLayoutContainer.getVisibility() == VISIBLE;
    }

    /** Closes the open panel and tells the OnCloseListener; does nothing while closed. */
    public void close() {
        if (!isShowing()) {
            return;
        }
        hidePanels();
        if (onCloseListener != null) {
            onCloseListener.closed();
        }
    }

    @Override
    public void onItemClick(View v, int position, boolean open) {
        if (open) {
            close();
        } else {
            showTab(position);
        }
    }

    private void hidePanels() {
        for (int i = 0; i < frameLayoutContainer.getChildCount(); i++) {
            frameLayoutContainer.getChildAt(i).setVisibility(GONE);
        }
        frameLayoutContainer.setVisibility(GONE);
        fixedTabIndicator.resetCurrentPos();
    }

    private void open(int position) {
        for (int i = 0; i < frameLayoutContainer.getChildCount(); i++) {
            frameLayoutContainer.getChildAt(i).setVisibility(i == position ? VISIBLE : GONE);
        }
        frameLayoutContainer.setVisibility(VISIBLE);
        fixedTabIndicator.openTab(position);
    }
}
