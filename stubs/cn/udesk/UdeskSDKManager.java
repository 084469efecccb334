// Stand-in for the Udesk customer-service SDK (cn.udesk.UdeskSDKManager): a chat SDK without its service. It
// keeps the user's token (in the SDK's preferences, where the app also clears it) and profile; the chat and form
// screens start nothing and only log; no message ever arrives. Not the real SDK.
package cn.udesk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class UdeskSDKManager {
    private static final String TAG = "UdeskSDKManager";
    private static final UdeskSDKManager INSTANCE = new UdeskSDKManager();

    private final Map<String, String> userInfo = new HashMap<>();

    private UdeskSDKManager() {
    }

    public static UdeskSDKManager getInstance() {
        return INSTANCE;
    }

    /**
     * The token stored by setUserInfo, or null when none is stored (or it was cleared to "").
     */
    public String getSdkToken(Context context) {
        String token = PreferenceHelper.readString(context, UdeskConst.SharePreParams.Udesk_Sharepre_Name,
                UdeskConst.SharePreParams.Udesk_SdkToken);
        return TextUtils.isEmpty(token) ? null : token;
    }

    /**
     * Stores the token (a null token leaves the stored one) and replaces the user's profile.
     */
    public void setUserInfo(Context context, String sdkToken, Map<String, String> info) {
        if (sdkToken != null) {
            PreferenceHelper.write(context, UdeskConst.SharePreParams.Udesk_Sharepre_Name,
                    UdeskConst.SharePreParams.Udesk_SdkToken, sdkToken);
        }
        synchronized (userInfo) {
            userInfo.clear();
            if (info != null) {
                userInfo.putAll(info);
            }
        }
    }

    public void entryChat(Context context) {
        Log.i(TAG, "entryChat: no chat service, nothing opened for " + describeUser());
    }

    public void goToForm(Context context) {
        Log.i(TAG, "goToForm: no chat service, nothing opened for " + describeUser());
    }

    public void showConversationByImGroup(Context context) {
        Log.i(TAG, "showConversationByImGroup: no chat service, nothing opened for " + describeUser());
    }

    /**
     * Clears what the SDK keeps of the signed-out user's conversation: here, the profile.
     */
    public void deleteMsg() {
        synchronized (userInfo) {
            userInfo.clear();
        }
    }

    /**
     * No chat connection exists, so no message is ever unread.
     */
    public int getCurrentConnectUnReadMsgCount() {
        return 0;
    }

    private String describeUser() {
        synchronized (userInfo) {
            return userInfo.toString();
        }
    }
}
