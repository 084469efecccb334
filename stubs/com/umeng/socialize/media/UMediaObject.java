// Stand-in for the UMeng share SDK (com.umeng.socialize.media.UMediaObject): media that can be shared; not the
// real SDK.
package com.umeng.socialize.media;

public interface UMediaObject {
    /** The address of the media: a web page, a mini-program page or an image. */
    String toUrl();
}
