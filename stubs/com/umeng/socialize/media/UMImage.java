// Stand-in for the UMeng share SDK (com.umeng.socialize.media.UMImage): an image from a resource, a URL or a
// file, known by its address; not the real SDK.
package com.umeng.socialize.media;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;

public class UMImage extends BaseMediaObject {
    public UMImage(Context context, int resId) {
        super(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
    }

    public UMImage(Context context, String imageUrl) {
        super(imageUrl);
    }

    public UMImage(Context context, File file) {
        super(Uri.fromFile(file).toString());
    }
}
