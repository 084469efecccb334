// Stand-in for the UMeng share SDK (com.umeng.socialize.bean.PlatformName): the share-board labels, which apps
// may overwrite; not the real SDK.
package com.umeng.socialize.bean;

public class PlatformName {
    public static String SMS = "SMS";
    public static String EMAIL = "Email";
    public static String QQ = "QQ";
    public static String QZONE = "Qzone";
    public static String WEIXIN = "WeChat";
    public static String WEIXIN_CIRCLE = "Moments";
    public static String WEIXIN_FAVORITE = "Favorites";
    public static String FACEBOOK = "Facebook";
    public static String FACEBOOK_MESSAGER = "Messenger";
    public static String WHATSAPP = "WhatsApp";
    public static String LINE = "LINE";
    public static String MORE = "More";

    static String labelOf(SHARE_MEDIA media) {
        switch (media) {
            case SMS:
                return SMS;
            case EMAIL:
                return EMAIL;
            case QQ:
                return QQ;
            case QZONE:
                return QZONE;
            case WEIXIN:
                return WEIXIN;
            case WEIXIN_CIRCLE:
                return WEIXIN_CIRCLE;
            case FACEBOOK:
                return FACEBOOK;
            case FACEBOOK_MESSAGER:
                return FACEBOOK_MESSAGER;
            case WHATSAPP:
                return WHATSAPP;
            case LINE:
                return LINE;
            default:
                return media.name();
        }
    }
}
