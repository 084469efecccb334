/*
 * Handles android: scheme URLs for a WebView host. android:finish ends the activity, unless a
 * finish Action was set, in which case that Action runs instead. android:copy runs the copy Action
 * when one is set. fixed returns true when the URL matched either prefix, and false otherwise.
 */
package com.android.mileslife.model.impl;

import android.app.Activity;
import android.webkit.WebView;

import com.android.mileslife.model.IUrlScheme;

public class AndroidDoer implements IUrlScheme {

    private final String scheme = "android";
    private Action finish;
    private Action copy;

    @Override
    public boolean fixed(Activity activity, WebView webView, String url) {
        // The match is by prefix, so any URL starting with android:finish counts, even with text
        // after it.
        if (url.startsWith(scheme + ":finish")) {
            if (finish == null) {
                activity.finish();
            } else {
                finish.handle(activity);
            }
        } else if (url.startsWith(scheme + ":copy")) {
            if (copy != null) {
                copy.handle(activity);
            }
        } else {
            return false;
        }
        return true;
    }

    public void setFinish(Action finish) {
        this.finish = finish;
    }

    public void setCopy(Action copy) {
        this.copy = copy;
    }
}
