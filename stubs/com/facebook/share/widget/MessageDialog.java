// Stand-in for the Facebook share SDK (com.facebook.share.widget): hands link content to the Messenger app through a plain
// ACTION_SEND intent, since the Facebook platform protocol is not available; not the real SDK.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.messenger.MessengerUtils;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class MessageDialog {

    private final Activity activity;

    public MessageDialog(Activity activity) {
        if (activity == null) throw new NullPointerException("activity must not be null");
        this.activity = activity;
    }

    /** Sends the quote and link to Messenger; nothing happens when Messenger cannot take it. */
    public void show(ShareContent content) {
        if (content == null) return;
        StringBuilder text = new StringBuilder();
        if (content instanceof ShareLinkContent && ((ShareLinkContent) content).getQuote() != null) {
            text.append(((ShareLinkContent) content).getQuote().trim());
        }
        if (content.getContentUrl() != null) {
            if (text.length() > 0) text.append(' ');
            text.append(content.getContentUrl());
        }
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .setPackage(MessengerUtils.PACKAGE_NAME)
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            activity.startActivity(send);
        } catch (ActivityNotFoundException ignored) {
            // Messenger is not installed or cannot receive text
        }
    }
}
