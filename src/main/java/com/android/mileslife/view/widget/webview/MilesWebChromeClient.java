package com.android.mileslife.view.widget.webview;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.mileslife.presenter.IWebModel;

/**
 * Chrome client of a web screen: load progress and page titles go to the screen's IWebModel,
 * and the page's file inputs go to the OpenFileChooserCallBack, which must answer the callback
 * (with null when the user picks nothing).
 */
public class MilesWebChromeClient extends WebChromeClient {

    private final IWebModel mWebModel;
    private final OpenFileChooserCallBack mFileChooserCallBack;

    public MilesWebChromeClient(IWebModel webModel, OpenFileChooserCallBack callBack) {
        mWebModel = webModel;
        mFileChooserCallBack = callBack;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mWebModel != null) {
            mWebModel.degree(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (mWebModel != null && title != null) {
            mWebModel.title(title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (mFileChooserCallBack == null) {
            return false;
        }
        mFileChooserCallBack.showFileChooserCallBack(filePathCallback);
        return true;
    }

    /**
     * Called by WebViews before Android 5 (not an override of the public API).
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (mFileChooserCallBack != null) {
            mFileChooserCallBack.openFileChooserCallBack(uploadMsg, acceptType);
        }
    }

    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback);
    }
}
