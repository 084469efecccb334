// Stand-in for ViewPagerHelper (com.zhengsr.viewpagerlib.callback.PageHelperListener): fills one page's view
// with its data; not the real library.
package com.zhengsr.viewpagerlib.callback;

import android.view.View;

public interface PageHelperListener {
    void getItemView(View view, Object data);
}
