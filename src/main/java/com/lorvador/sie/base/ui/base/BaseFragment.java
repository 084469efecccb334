/*
 * Fragment base that inflates its layout once and reuses it when the view is recreated. It calls
 * initViews on each onCreateView, dismisses toasts when the hidden state changes, and forwards
 * clicks to viewOnClick. The fragment is its own click listener, so subclasses can register it on
 * their views.
 */
package com.lorvador.sie.base.ui.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvador.sie.base.core.util.ToastTip;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * This field is kept across onDestroyView, so a later onCreateView returns the same view tree
     * and initViews runs again on views that are already set up.
     */
    protected View rootView;

    protected long start;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Creation time in milliseconds, taken from the monotonic nanosecond clock, so subclasses
        // can measure how long their setup takes.
        start = System.nanoTime() / 1000000;
        // attachToRoot is false, so the container is not made the parent; the fragment manager
        // attaches the returned view itself.
        if (rootView == null)
            rootView = inflater.inflate(getFmLayoutId(), container, false);
        /** 初始化view */
        initViews();
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }


    @LayoutRes
    protected abstract int getFmLayoutId();

    protected abstract void initViews();

    public String getName() {
        // The name of the concrete fragment class.
        return getClass().getName();
    }

    public void toast(String tipStr){
        ToastTip.show(tipStr);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ToastTip.dismiss();
    }

    @Override
    public void onClick(View v) {
            viewOnClick(v);
    }

    public abstract void viewOnClick(View view);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
