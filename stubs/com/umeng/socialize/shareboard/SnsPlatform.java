// Stand-in for the UMeng share SDK (com.umeng.socialize.shareboard.SnsPlatform): one share-board entry; not the
// real SDK.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
    public String mKeyword;
    public String mShowWord;
    public SHARE_MEDIA mPlatform;
}
