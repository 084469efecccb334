// Stand-in for the Udesk customer-service SDK (cn.udesk.UdeskConst): the names of its stored preferences; not the
// real SDK.
package cn.udesk;

public class UdeskConst {
    public static class SharePreParams {
        public static final String Udesk_Sharepre_Name = "udesk_sdk";
        public static final String Udesk_SdkToken = "udesk_sdktoken";
    }
}
