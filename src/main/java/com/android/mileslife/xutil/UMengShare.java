/*
 * Runs a social share panel on a single UMeng ShareAction bound to one Activity. The constructor
 * sets the panel's platform labels and platform list from the build and S.appLang, installs a
 * result callback, and loads a default web page as the content. setUmengContent installs the click
 * handler that builds content for whichever platform is tapped and tags the target URL with a
 * clickfrom parameter, so it must run before openShare for its title, description, image and URL
 * to be used. Successful shares report the same platform tag through SharedListener.
 */
package com.android.mileslife.xutil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import cn.udesk.PermissionUtil;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.xutil.constant.S;
import com.facebook.messenger.MessengerUtils;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.tbruyelle.rxpermissions.Permission;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.PlatformName;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.net.URLEncoder;

public class UMengShare {
    private Activity   activity;
    private ShareAction shareAction;
    /**
     * Platforms shown on the share board, chosen once in the constructor.
     */
    private SHARE_MEDIA[] dList;
    /**
     * May stay null; onResult checks it before reporting.
     */
    private SharedListener listener;

    public void setSharedListener(SharedListener listener) {
        this.listener = listener;
    }

    public UMengShare(Activity activity) {
        this.activity = activity;

        shareAction = new ShareAction(activity);
        // PlatformName fields are static, so these labels apply to every share board in the
        // process, not only this instance.
        if (S.appLang.startsWith("en")) {
            PlatformName.SMS = "SMS";
            PlatformName.EMAIL = "Email";
            PlatformName.QZONE = "QQ Zone";
            PlatformName.WEIXIN = "WeChat";
            PlatformName.WEIXIN_CIRCLE = "Moments";
            PlatformName.WEIXIN_FAVORITE = "Favorites";
            PlatformName.FACEBOOK_MESSAGER = "Messenger";
            PlatformName.MORE = "More";
        } else {
            PlatformName.SMS = "短信";
            PlatformName.EMAIL = "邮件";
            PlatformName.QZONE = "QQ空间";
            PlatformName.WEIXIN = "微信";
            PlatformName.WEIXIN_CIRCLE = "微信朋友圈";
            PlatformName.WEIXIN_FAVORITE = "微信收藏";
            PlatformName.FACEBOOK_MESSAGER = "Messenger";
            PlatformName.MORE = "更多";
        }

        // Play builds leave out WeChat and QQ; other English builds, e.g. appLang "en-us", get
        // WhatsApp and LINE alongside WeChat; all other languages get the QQ list.
        if (Check.isPlayAppID()) {
            dList = new SHARE_MEDIA[]{SHARE_MEDIA.WHATSAPP, SHARE_MEDIA.LINE,
                    SHARE_MEDIA.FACEBOOK, SHARE_MEDIA.FACEBOOK_MESSAGER, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL};
        } else if (S.appLang.startsWith("en")) {
            dList = new SHARE_MEDIA[]{SHARE_MEDIA.WHATSAPP, SHARE_MEDIA.LINE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                    SHARE_MEDIA.FACEBOOK, SHARE_MEDIA.FACEBOOK_MESSAGER, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL};
        } else {
            dList = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                    SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.FACEBOOK, SHARE_MEDIA.FACEBOOK_MESSAGER, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL};
        }
        shareAction.setDisplayList(dList);

        // Share CallBack
        shareAction.setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                // Same tag mapping as the board click handler: WEIXIN_CIRCLE gives
                // "wechattimeline", WEIXIN gives "wechatsession", FACEBOOK_MESSAGER gives
                // "facebookmessenger", and any other platform its lower-cased enum name, e.g. SMS
                // gives "sms".
                String clickFrom = platform == SHARE_MEDIA.WEIXIN_CIRCLE ? "wechattimeline" : platform
                        == SHARE_MEDIA.WEIXIN ? "wechatsession" : platform == SHARE_MEDIA.FACEBOOK_MESSAGER ? "facebookmessenger" :
                                platform.name().toLowerCase();
                LogPrinter.d("onResult...");
                if (listener != null) {
                    listener.sendSuccessStatus(clickFrom);
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                LogPrinter.d("err - " + t.getMessage() + "messenger :" + (platform == SHARE_MEDIA.FACEBOOK_MESSAGER));
                // Only Messenger errors are acted on; errors from other platforms are just logged.
                if (platform == SHARE_MEDIA.FACEBOOK_MESSAGER) {
                    if (!MessengerUtils.hasMessengerInstalled(activity)) {
                        Toast.makeText(activity, "Messenger have not been installed.", Toast.LENGTH_SHORT).show();
                    } else {
                        // Falls back to the Facebook SDK's MessageDialog, quoting the current
                        // subject and text and linking the URL of the media already set on
                        // shareAction.
                        String shareContent = shareAction.getShareContent().subject + " " + shareAction.getShareContent().mText;
                        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                                .setQuote(" " + shareContent)
                                .setContentUrl(Uri.parse(shareAction.getShareContent().mMedia.toUrl()));
                        new MessageDialog(activity).show(builder.build());
                    }
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                LogPrinter.d("onCancel - " + platform.toString());
            }
        });
        // Gives the share action default content before any setUmengContent call.
        initShareContent();

    }

    private void initShareContent() {
        // City and language go into the query ahead of the "#/" fragment, e.g.
        // "?city=X&language=en#/".
        String city = "?city=" + App.cityName.getCityVal();
        String lang = "&language=" + S.appLang;
        UMWeb web = new UMWeb("https://www.shopapp.example/staticpage/products/localproducts.html" + city + lang + "#/");
        web.setTitle(activity.getString(R.string.m_retry_share));
        web.setDescription(activity.getString(R.string.m_null_share));
        web.setThumb(new UMImage(activity, R.mipmap.app_logo));
        shareAction.withMedia(web);
    }


    /**
     * Uses WhatsApp's own share intent instead of UMeng; the text is title and url joined by a
     * space.
     */
    private static void shareWhatsapp(Activity activity, String title, String url) {
        PackageManager pkManager = activity.getPackageManager();
        try {
            Intent waIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            waIntent.setType("text/plain");
            // getPackageInfo throws NameNotFoundException when WhatsApp is absent, which is how
            // the catch branch reports a missing app before any intent is started.
            PackageInfo info = pkManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            LogPrinter.d("info - " + info.packageName);
            //Check if package exists or not. If not then code
            //in catch block will be called
            waIntent.setPackage("com.whatsapp");
            waIntent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
            activity.startActivity(Intent.createChooser(waIntent, "share to Whatsapp"));
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(activity, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Each call replaces the click callback; the arguments are captured by the handler and used
     * every time a platform is tapped.
     */
    public void setUmengContent(boolean isWcMini, final String sTitle, final String sDesc, final String sImage, final String targetUrl) {
        shareAction.setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                String clickFrom = share_media == SHARE_MEDIA.WEIXIN_CIRCLE ? "wechattimeline" : share_media == SHARE_MEDIA.WEIXIN ? "wechatsession" : share_media == SHARE_MEDIA.FACEBOOK_MESSAGER ?
                        "facebookmessenger" : share_media.name().toLowerCase();
                // With isWcMini, a WeChat session tag becomes "wechatsession&mini=true", so two
                // query parameters end up in the URL.
                clickFrom = isWcMini && share_media == SHARE_MEDIA.WEIXIN ? clickFrom + "&mini=true" : clickFrom;

                String tempUrl = UrlVerifyUtil.insertParams(targetUrl, "clickfrom=" + clickFrom);

                // Mini-program card for WeChat sessions; its page path carries the URL-encoded
                // tagged URL as "next". The return skips the web-page branch below.
                if (isWcMini && share_media == SHARE_MEDIA.WEIXIN) {
                    UMMin umMin = new UMMin(tempUrl);
                    umMin.setThumb(new UMImage(activity, sImage));
                    umMin.setTitle(sTitle);
                    umMin.setDescription(sDesc);
                    umMin.setPath("pages/jump/jump?next=" + URLEncoder.encode(tempUrl));
                    // 微信小程序用户名
                    umMin.setUserName("YOUR_MINI_PROGRAM_USERNAME");

                    shareAction.setPlatform(SHARE_MEDIA.WEIXIN).withMedia(umMin).share();
                    return;
                }
                // 短信
                if (share_media == SHARE_MEDIA.SMS) {
                    // The media is cleared on the shared content so SMS carries only the text; any
                    // later click sets new media again through withMedia.
                    shareAction.getShareContent().mMedia = null;
                    shareAction.setPlatform(share_media).withText(sDesc + " " + tempUrl).share();
                } else {
                    UMWeb web = new UMWeb(tempUrl);
                    web.setTitle(sTitle);//标题
                    web.setDescription(sDesc);//描述
                    // A thumbnail is set only for a non-empty image; the mini-program branch does
                    // not check this.
                    if (!TextUtils.isEmpty(sImage)) {
                        web.setThumb(new UMImage(activity, sImage));  //缩略图
                    }
                    shareAction.setPlatform(share_media).withMedia(web);
                    // QQ and QQ Zone shares wait for the storage read permission; WhatsApp
                    // bypasses UMeng, though the web media is still set on shareAction.
                    if (share_media == SHARE_MEDIA.QQ || share_media == SHARE_MEDIA.QZONE) {
                        getSdCardPermission();
                    } else if (share_media == SHARE_MEDIA.WHATSAPP) {
                        shareWhatsapp(activity, sTitle + "\n\n" + sDesc, tempUrl);
                    } else {
                        shareAction.share();
                    }
                }
            }
        });
    }

    /**
     * Shows the board with localized title and cancel text; tapping a platform runs the callback
     * from setUmengContent.
     */
    public void openShare() {
        if (shareAction != null) {
            ShareBoardConfig config = new ShareBoardConfig();
            config.setCancelButtonText(activity.getString(R.string.m_cancel_share));
            config.setTitleText(activity.getString(R.string.m_sel_share));
            config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
            config.setCancelButtonVisibility(true);
            shareAction.open(config);
        }
    }

    /**
     * Shares at once if read storage is already granted; otherwise asks through PermissionUtil,
     * shares only on grant, and on denial just shows a toast.
     */
    private void getSdCardPermission() {
        int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (readPermission == PackageManager.PERMISSION_GRANTED) { // 已经获取权限
            shareAction.share();
        } else {
            PermissionUtil.r_sdCard(activity, new PermissionUtil.PermissionListener() {
                @Override
                public void granted(@Nullable Permission permission) {
                    Toast.makeText(activity, "SD card r " + activity.getString(R.string.app_grant_perm), Toast.LENGTH_SHORT).show();
                    shareAction.share();
                }

                @Override
                public void denied(@Nullable Permission permission) {
                    Toast.makeText(activity, "SD card r " + activity.getString(R.string.app_deny_perm), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Receives the platform tag, e.g. "wechattimeline", after a share succeeds.
     */
    public interface SharedListener {
        void sendSuccessStatus(String target);
    }
}
