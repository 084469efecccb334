/*
 * Base fragment that inflates its layout once and caches it in rootView, so later onCreateView
 * calls return the same view without inflating it again or rerunning initViews. Subclasses supply
 * the layout id and initViews. Clicks registered with this fragment as listener are forwarded to
 * viewOnClick. Starting an explicit activity slides in the host activity, and hiding the fragment
 * dismisses the shared toast.
 */
package com.dortalin.lorvador.droid.base.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortalin.lorvador.droid.base.R;
import com.dortalin.lorvador.droid.base.core.util.ToastTip;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected View rootView;

    /**
     * Millisecond timestamp taken from the monotonic nanoTime clock, so only differences between
     * readings are meaningful (2_500_000_000 ns gives 2500).
     */
    protected long start;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        start = System.nanoTime() / 1_000_000;

        // A cached view is returned as is; initViews runs only after the first successful
        // inflation.
        if (rootView == null) {

            try {
                rootView = inflater.inflate(getFmLayoutId(), container, false);

                initViews();

                // The framework attaches the returned view to the container itself, and a view
                // that already has a parent can't be added again, so any parent is removed first.
                ViewGroup parent = (ViewGroup) rootView.getParent();
                if (parent != null)
                    parent.removeView(rootView);

            } catch (Exception e) {
                // On failure rootView is reset to null, so null is returned and the next call retries
                // inflation.
                rootView = null;
                // getMessage can be null, so it is checked before contains; only messages
                // containing "No WebView" show the updating toast, and every failure is printed.
                if (e.getMessage() != null) {
                    if (e.getMessage().contains("No WebView"))
                        toast(getString(R.string.wv_updating));
                }
                e.printStackTrace();
            }

        }

        return rootView;
    }

    @LayoutRes
    protected abstract int getFmLayoutId();

    protected abstract void initViews();

    public abstract void viewOnClick(View v);

    public String getName() {
        return getClass().getSimpleName();
    }

    public void toast(String info) {
        ToastTip.show(info);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        super.startActivity(intent, options);
        // getActivity is null when the fragment is detached, and the transition is then skipped.
        if (intent != null && intent.getComponent() != null && getActivity() != null)
            getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

}
