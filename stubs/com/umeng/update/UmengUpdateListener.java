// Stand-in for the UMeng update SDK (com.umeng.update.UmengUpdateListener); not the real SDK.
package com.umeng.update;

public interface UmengUpdateListener {
    /**
     * @param updateStatus 0 an update is available, 1 no update, 2 no Wi-Fi, 3 timed out
     */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
