// Stand-in for the unpublished drop-down filter library (com.baiiu.filter.util.CommonUtil): collection and
// repeated-tap checks; not the original code.
package com.baiiu.filter.util;

import android.os.SystemClock;

import java.util.Collection;

public class CommonUtil {
    private static final long DOUBLE_CLICK_MS = 300;
    /** Set so that the first tap is accepted, however soon after boot it comes. */
    private static long lastClickTime = -DOUBLE_CLICK_MS;

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * True for a tap that follows the last accepted tap by less than 300 ms; such a tap is not
     * accepted.
     */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.uptimeMillis();
        long since = now - lastClickTime;
        if (since > 0 && since < DOUBLE_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
