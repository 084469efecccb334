/*
 * Forwards WebView page progress and titles to a ChromeProgressListener, and file-upload requests
 * to an optional FileChooserCallback that only the two-argument constructor sets. Both upload
 * paths go to that callback: the Uri-array path from onShowFileChooser and the single-Uri
 * openFileChooser overloads. Every forward is skipped when its target is null.
 */
package com.norvofen.hbb.client;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

public class ChooserWebChromeClient extends WebChromeClient {

    private FileChooserCallback fileChooser;
    private ChromeProgressListener progressListener;

    public ChooserWebChromeClient(FileChooserCallback fileChooser, ChromeProgressListener listener) {
        this.progressListener = listener;
        this.fileChooser = fileChooser;
    }

    /**
     * Without a file chooser, onShowFileChooser returns false and the openFileChooser overloads do
     * nothing.
     */
    public ChooserWebChromeClient(ChromeProgressListener listener) {
        this.progressListener = listener;
    }

    private void dispatchFileChooser(ValueCallback<Uri> uri, String acceptType) {
        if (null != fileChooser) {
            fileChooser.showFileChooser(uri, acceptType);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        if (null != progressListener) {
            progressListener.onProgress(newProgress);
        }
    }

    @Override
    public void onReachedMaxAppCacheSize(long spaceNeeded, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        super.onReachedMaxAppCacheSize(spaceNeeded, quota, quotaUpdater);
        // Grants twice the requested space; for example, a spaceNeeded of 5 MB sets the quota to
        // 10 MB.
        quotaUpdater.updateQuota(spaceNeeded * 2);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Skips null titles and one fixed title string, so those never reach the listener.
        if (null != progressListener && null != title && !title.equals("找不到网页")) {
            progressListener.onTitle(title);
        }
        super.onReceivedTitle(view, title);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (null != fileChooser) {
            fileChooser.showFileChooser(filePathCallback);
            // Returning true means the chooser must eventually invoke filePathCallback; returning
            // false lets WebView treat the request as cancelled.
            return true;
        }
        return false;
    }


    public void openFileChooser(ValueCallback<Uri> uploadFile) {
        dispatchFileChooser(uploadFile, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
        dispatchFileChooser(uploadFile, acceptType);
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        dispatchFileChooser(uploadFile, acceptType);
    }
}
