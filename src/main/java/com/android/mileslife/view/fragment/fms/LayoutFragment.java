/*
 * Screen built on SuperFragment with layout_fragment as its centre view and the title "TEST";
 * clicks on start_pay reach onClick, which passes every click on to SuperFragment.
 */
package com.android.mileslife.view.fragment.fms;

import android.view.View;

import com.android.mileslife.R;

public class LayoutFragment extends SuperFragment{
    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        View centerView=getCenterView();
        centerView.findViewById(R.id.start_pay).setOnClickListener(this);
    }

    @Override
    protected int getCenterViewID() {
        return R.layout.layout_fragment;
    }

    @Override
    protected String getTitleTxt() {
        return "TEST";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
        super.onClick(v);
    }
}
