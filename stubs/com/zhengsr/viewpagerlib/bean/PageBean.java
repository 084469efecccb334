// Stand-in for ViewPagerHelper (com.zhengsr.viewpagerlib.bean.PageBean): a pager's page data, its indicator and
// the view shown on its last page only; not the real library.
package com.zhengsr.viewpagerlib.bean;

import android.view.View;

import com.zhengsr.viewpagerlib.indicator.ZoomIndicator;

import java.util.ArrayList;
import java.util.List;

public class PageBean {
    public List<?> datas;
    public ZoomIndicator indicator;
    public View openView;

    private PageBean(Builder<?> builder) {
        datas = builder.datas == null ? new ArrayList<>() : builder.datas;
        indicator = builder.indicator;
        openView = builder.openView;
    }

    public static class Builder<T> {
        private List<T> datas;
        private ZoomIndicator indicator;
        private View openView;

        public Builder<T> setDataObjects(List<T> datas) {
            this.datas = datas;
            return this;
        }

        public Builder<T> setIndicator(ZoomIndicator indicator) {
            this.indicator = indicator;
            return this;
        }

        public Builder<T> setOpenView(View openView) {
            this.openView = openView;
            return this;
        }

        public PageBean builder() {
            return new PageBean(this);
        }
    }
}
