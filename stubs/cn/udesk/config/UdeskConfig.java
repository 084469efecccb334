// Stand-in for the Udesk customer-service SDK (cn.udesk.config.UdeskConfig): the colour and icon resources of the
// chat screens. No chat screen exists here, so they are only kept; 0 means the SDK's own look. Not the real SDK.
package cn.udesk.config;

public class UdeskConfig {
    public static int udeskTitlebarBgResId;
    public static int udeskTitlebarTextLeftRightResId;
    public static int udeskbackArrowIconResId;
    public static int udeskIMRightTextColorResId;
    public static int udeskIMLeftTextColorResId;
    public static int udeskIMAgentNickNameColorResId;
    public static int udeskIMTimeTextColorResId;
    public static int udeskIMTipTextColorResId;
    public static int udeskCommityBgResId;
    public static int udeskCommityTitleColorResId;
    public static int udeskCommitysubtitleColorResId;
    public static int udeskCommityLinkColorResId;
}
