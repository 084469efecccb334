// Stand-in for the UMeng share SDK (com.umeng.socialize.bean.SHARE_MEDIA): the share platforms, each with the
// package of the app that takes its shares on Android; not the real SDK.
package com.umeng.socialize.bean;

import com.umeng.socialize.shareboard.SnsPlatform;

public enum SHARE_MEDIA {
    WHATSAPP("com.whatsapp"),
    LINE("jp.naver.line.android"),
    FACEBOOK("com.facebook.katana"),
    FACEBOOK_MESSAGER("com.facebook.orca"),
    SMS(null),
    EMAIL(null),
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    QQ("com.tencent.mobileqq"),
    QZONE("com.tencent.mobileqq");

    private final String appPackage;

    SHARE_MEDIA(String appPackage) {
        this.appPackage = appPackage;
    }

    /**
     * The package of the platform's own app, or null when any app that takes a text share will do.
     */
    public String getAppPackage() {
        return appPackage;
    }

    /**
     * The share-board entry of this platform, labelled with the current PlatformName text.
     */
    public SnsPlatform toSnsPlatform() {
        SnsPlatform platform = new SnsPlatform();
        platform.mKeyword = name().toLowerCase();
        platform.mShowWord = PlatformName.labelOf(this);
        platform.mPlatform = this;
        return platform;
    }
}
