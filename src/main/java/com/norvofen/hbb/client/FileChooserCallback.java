/*
 * Shows a file picker for either the single-Uri callback or the Uri-array callback coming from
 * ChooserWebChromeClient.
 */
package com.norvofen.hbb.client;

import android.net.Uri;
import android.webkit.ValueCallback;

public interface FileChooserCallback {

    void showFileChooser(ValueCallback<Uri> uri, String acceptType);

    void showFileChooser(ValueCallback<Uri[]> filePathCallback);
}
