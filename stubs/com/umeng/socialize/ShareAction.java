// Stand-in for the UMeng share SDK (com.umeng.socialize.ShareAction): the share board is a plain dialog that lists
// the display-list platforms, and share() hands the content to Android as an ACTION_SEND intent (to the
// platform's own app when it has one). No UMeng service is contacted. Not the real SDK.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private final Activity activity;
    private final ShareContent content = new ShareContent();
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private UMShareListener callback;
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list == null ? new SHARE_MEDIA[0] : list.clone();
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA media) {
        platform = media;
        return this;
    }

    public ShareAction withText(String text) {
        content.mText = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        content.mMedia = web;
        return this;
    }

    public ShareAction withMedia(UMMin min) {
        content.mMedia = min;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        content.mMedia = image;
        return this;
    }

    public ShareContent getShareContent() {
        return content;
    }

    /**
     * Shows the share board: a dialog listing the display-list platforms. The chosen one goes to the
     * board listener when there is one, and is otherwise shared to at once.
     */
    public void open(ShareBoardConfig config) {
        final SHARE_MEDIA[] list = displayList.clone();
        String[] labels = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            labels[i] = list[i].toSnsPlatform().mShowWord;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (config != null && config.getTitleText() != null) {
            builder.setTitle(config.getTitleText());
        }
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SHARE_MEDIA media = list[which];
                if (boardListener != null) {
                    boardListener.onclick(media.toSnsPlatform(), media);
                } else {
                    setPlatform(media).share();
                }
            }
        });
        if (config == null || config.isCancelButtonVisible()) {
            String cancel = config == null ? null : config.getCancelButtonText();
            if (cancel != null) {
                builder.setNegativeButton(cancel, null);
            } else {
                builder.setNegativeButton(android.R.string.cancel, null);
            }
        }
        builder.show();
    }

    /**
     * Sends the text, and the title and address of the media, as a text ACTION_SEND. The listener hears
     * onStart, then onResult once an app has been started, or onError when no app can take the share.
     */
    public void share() {
        SHARE_MEDIA media = platform;
        UMediaObject mediaObject = content.mMedia;
        String title = content.subject;
        List<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(content.mText)) {
            parts.add(content.mText);
        }
        if (mediaObject instanceof BaseMediaObject) {
            String mediaTitle = ((BaseMediaObject) mediaObject).getTitle();
            if (!TextUtils.isEmpty(mediaTitle)) {
                if (title == null) {
                    title = mediaTitle;
                }
                parts.add(mediaTitle);
            }
        }
        if (mediaObject != null && !TextUtils.isEmpty(mediaObject.toUrl())) {
            parts.add(mediaObject.toUrl());
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", parts));
        String appPackage = media == null ? null : media.getAppPackage();
        if (appPackage != null) {
            intent.setPackage(appPackage);
        }

        if (callback != null) {
            callback.onStart(media);
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            if (callback != null) {
                callback.onError(media, new ActivityNotFoundException(
                        "No app on this device takes a share" + (media == null ? "" : " to " + media.name())));
            }
            return;
        }
        activity.startActivity(appPackage != null ? intent : Intent.createChooser(intent, title));
        if (callback != null) {
            callback.onResult(media);
        }
    }
}
