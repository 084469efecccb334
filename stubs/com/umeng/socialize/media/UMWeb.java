// Stand-in for the UMeng share SDK (com.umeng.socialize.media.UMWeb): a web page to share; not the real SDK.
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) {
        super(url);
    }
}
