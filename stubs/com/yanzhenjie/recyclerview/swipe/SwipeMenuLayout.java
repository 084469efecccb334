// Stand-in for SwipeRecyclerView 1.0.x (com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout): a row whose content
// slides sideways to show the menu buttons underneath; a menu click goes to the RecyclerView's listener. Not the
// real library.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class SwipeMenuLayout extends FrameLayout implements Closeable {
    private static final int ANIMATION_MS = 200;

    private final int touchSlop;
    private LinearLayout leftMenuView;
    private LinearLayout rightMenuView;
    private View contentView;
    private boolean swipeEnable = true;

    private float downX;
    private float downY;
    private float downTranslation;
    private boolean dragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setUp(View content, SwipeMenu leftMenu, SwipeMenu rightMenu) {
        ViewGroup.LayoutParams contentParams = content.getLayoutParams();
        int width = contentParams == null ? ViewGroup.LayoutParams.MATCH_PARENT : contentParams.width;
        int height = contentParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : contentParams.height;
        setLayoutParams(new RecyclerView.LayoutParams(width, height));

        leftMenuView = createMenuView(leftMenu, SwipeMenuRecyclerView.LEFT_DIRECTION);
        addView(leftMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START));
        rightMenuView = createMenuView(rightMenu, SwipeMenuRecyclerView.RIGHT_DIRECTION);
        addView(rightMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END));
        contentView = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    public void setSwipeEnable(boolean enable) {
        swipeEnable = enable;
        if (!enable) {
            closeNow();
        }
    }

    public boolean isSwipeEnable() {
        return swipeEnable;
    }

    @Override
    public void smoothCloseMenu() {
        if (contentView != null) {
            contentView.animate().translationX(0).setDuration(ANIMATION_MS).start();
        }
    }

    private void closeNow() {
        if (contentView != null) {
            contentView.animate().cancel();
            contentView.setTranslationX(0);
        }
    }

    private boolean isMenuOpen() {
        return contentView != null && contentView.getTranslationX() != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable || contentView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downTranslation = contentView.getTranslationX();
                dragging = false;
                // A touch on the content of an open row closes it instead of reaching the content.
                return isMenuOpen() && isOnContent(ev.getX());
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                return false;
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable || contentView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    float translation = downTranslation + dx;
                    translation = Math.max(-rightMenuView.getWidth(), Math.min(leftMenuView.getWidth(), translation));
                    contentView.setTranslationX(translation);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle();
                } else {
                    smoothCloseMenu();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /**
     * Release settles on distance alone, and drag speed is ignored here, unlike the library, whose
     * row also opens or closes on a fast fling. With a 200 px right menu, a content dragged to
     * -120 px opens to -200, while one at -80 px slides back to 0.
     */
    private void settle() {
        float translation = contentView.getTranslationX();
        float target = 0;
        if (translation < 0 && -translation > rightMenuView.getWidth() / 2f) {
            target = -rightMenuView.getWidth();
        } else if (translation > 0 && translation > leftMenuView.getWidth() / 2f) {
            target = leftMenuView.getWidth();
        }
        contentView.animate().translationX(target).setDuration(ANIMATION_MS).start();
    }

    private boolean isOnContent(float x) {
        float left = contentView.getLeft() + contentView.getTranslationX();
        return x >= left && x <= left + contentView.getWidth();
    }

    private LinearLayout createMenuView(SwipeMenu menu, final int direction) {
        LinearLayout menuView = new LinearLayout(getContext());
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            final int menuPosition = i;
            SwipeMenuItem item = items.get(i);
            LinearLayout button = new LinearLayout(getContext());
            button.setOrientation(LinearLayout.VERTICAL);
            button.setGravity(Gravity.CENTER);
            if (item.getBackgroundRes() != 0) {
                button.setBackgroundResource(item.getBackgroundRes());
            }
            if (item.getImageRes() != 0) {
                ImageView image = new ImageView(getContext());
                image.setImageResource(item.getImageRes());
                button.addView(image);
            }
            if (item.getText() != null) {
                TextView text = new TextView(getContext());
                text.setText(item.getText());
                text.setTextColor(item.getTextColor());
                text.setGravity(Gravity.CENTER);
                button.addView(text);
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuItemClick(menuPosition, direction);
                }
            });
            menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), item.getHeight()));
        }
        return menuView;
    }

    private void onMenuItemClick(int menuPosition, int direction) {
        ViewParent parent = getParent();
        if (!(parent instanceof SwipeMenuRecyclerView)) {
            return;
        }
        SwipeMenuRecyclerView recyclerView = (SwipeMenuRecyclerView) parent;
        OnSwipeMenuItemClickListener listener = recyclerView.getSwipeMenuItemClickListener();
        if (listener != null) {
            listener.onItemClick(this, recyclerView.getChildAdapterPosition(this), menuPosition, direction);
        }
    }
}
