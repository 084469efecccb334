package com.android.mileslife.view.widget.dialog;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holds the content view of an XXDialog and fills its child views by id. Child views are looked
 * up once and kept. Setters do nothing for ids the layout lacks.
 */
public class DialogViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final Context mContext;
    private final View mConvertView;

    private DialogViewHolder(Context context, int layoutId) {
        mContext = context;
        mConvertView = LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * Inflates layoutId as a new dialog content view.
     */
    public static DialogViewHolder get(Context context, int layoutId) {
        return new DialogViewHolder(context, layoutId);
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            if (view != null) {
                mViews.put(viewId, view);
            }
        }
        return (T) view;
    }

    public DialogViewHolder setText(int viewId, CharSequence text) {
        View view = getView(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public DialogViewHolder setText(int viewId, int stringRes) {
        return setText(viewId, mContext.getString(stringRes));
    }

    public DialogViewHolder setOnClick(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    public DialogViewHolder setViewGone(int viewId) {
        View view = getView(viewId);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Turns a two-action dialog into a one-action dialog: the action viewId is removed (GONE),
     * and so is a divider that stands right before or after it in the button row (a sibling
     * view that is no TextView), so the remaining action fills the row.
     */
    public DialogViewHolder keepOneAction(int viewId) {
        View action = getView(viewId);
        if (action == null) {
            return this;
        }
        action.setVisibility(View.GONE);
        if (action.getParent() instanceof ViewGroup) {
            ViewGroup row = (ViewGroup) action.getParent();
            int index = row.indexOfChild(action);
            for (int i : new int[]{index - 1, index + 1}) {
                if (i >= 0 && i < row.getChildCount()) {
                    View sibling = row.getChildAt(i);
                    if (!(sibling instanceof TextView)) {
                        sibling.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        }
        return this;
    }
}
