// Stand-in for SwipeRecyclerView 1.0.x (com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter): wraps each row's
// content in a SwipeMenuLayout when its SwipeMenuRecyclerView has a menu creator; not the real library.
package com.yanzhenjie.recyclerview.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    /**
     * @param realContentView the row's view: the content, or the SwipeMenuLayout holding it
     */
    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = onCreateContentView(parent, viewType);
        if (parent instanceof SwipeMenuRecyclerView) {
            SwipeMenuCreator creator = ((SwipeMenuRecyclerView) parent).getSwipeMenuCreator();
            if (creator != null) {
                SwipeMenu leftMenu = new SwipeMenu(viewType);
                SwipeMenu rightMenu = new SwipeMenu(viewType);
                creator.onCreateMenu(leftMenu, rightMenu, viewType);
                if (!leftMenu.getMenuItems().isEmpty() || !rightMenu.getMenuItems().isEmpty()) {
                    SwipeMenuLayout layout = new SwipeMenuLayout(parent.getContext());
                    layout.setUp(contentView, leftMenu, rightMenu);
                    contentView = layout;
                }
            }
        }
        return onCompatCreateViewHolder(contentView, viewType);
    }
}
