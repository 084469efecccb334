// Stand-in for the UMeng share SDK (com.umeng.socialize.utils.ShareBoardlistener): told which share-board entry
// was chosen; not the real SDK.
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA media);
}
