// Stand-in for ViewPagerHelper (com.zhengsr.viewpagerlib.view.GlideViewPager): a ViewPager whose pages are made
// from a layout and the PageBean's data; the bean's indicator follows it and its open view shows on the last
// page only. Not the real library.
package com.zhengsr.viewpagerlib.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zhengsr.viewpagerlib.bean.PageBean;
import com.zhengsr.viewpagerlib.callback.PageHelperListener;

public class GlideViewPager extends ViewPager {
    private PageBean pageBean;
    private final OnPageChangeListener openViewListener = new SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            showOpenView(position);
        }
    };

    public GlideViewPager(Context context) {
        super(context);
    }

    public GlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes one page per item of bean.datas from layoutId, filled by listener.
     */
    public void setPageListener(PageBean bean, final int layoutId, final PageHelperListener listener) {
        pageBean = bean;
        removeOnPageChangeListener(openViewListener);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageBean.datas.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
                if (listener != null) {
                    listener.getItemView(view, pageBean.datas.get(position));
                }
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (bean.indicator != null) {
            bean.indicator.addPagerData(bean.datas.size(), this);
        }
        addOnPageChangeListener(openViewListener);
        showOpenView(getCurrentItem());
    }

    private void showOpenView(int position) {
        if (pageBean != null && pageBean.openView != null) {
            boolean last = position == pageBean.datas.size() - 1;
            pageBean.openView.setVisibility(last ? View.VISIBLE : View.GONE);
        }
    }
}
