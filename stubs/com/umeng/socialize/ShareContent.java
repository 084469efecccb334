// Stand-in for the UMeng share SDK (com.umeng.socialize.ShareContent): the text and media of a ShareAction; not
// the real SDK.
package com.umeng.socialize;

import com.umeng.socialize.media.UMediaObject;

public class ShareContent {
    public String subject;
    public String mText;
    public UMediaObject mMedia;
}
