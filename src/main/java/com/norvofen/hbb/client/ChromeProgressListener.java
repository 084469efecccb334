/*
 * Receives page load progress and non-filtered page titles forwarded by ChooserWebChromeClient.
 */
package com.norvofen.hbb.client;

public interface ChromeProgressListener {
    void onProgress(int newProgress);

    void onTitle(String title);
}
