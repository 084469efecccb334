// Stand-in for the unpublished drop-down filter library (com.baiiu.filter.util.UIUtil): size conversion; not the
// original code.
package com.baiiu.filter.util;

import android.content.Context;

public class UIUtil {
    /** dp to pixels, rounded. */
    public static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
