// Stand-in for the Udesk customer-service SDK (cn.udesk.UdeskSDKManager): a chat SDK without its service. It
// keeps the user's token (in the SDK's preferences, where the app also clears it) and profile; the chat and form
// screens start nothing: they are logged and kept in a list that tests read through openedScreens(); no message
// ever arrives. Not the real SDK.
package cn.udesk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UdeskSDKManager {
    private static final String TAG = "UdeskSDKManager";
    private static final UdeskSDKManager INSTANCE = new UdeskSDKManager();

    private final Map<String, String> userInfo = new HashMap<>();
    private final List<String> opened = new ArrayList<>();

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
        open("entryChat");
    }

    public void goToForm(Context context) {
        open("goToForm");
    }

    public void showConversationByImGroup(Context context) {
        open("showConversationByImGroup");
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

    /**
     * Every chat or form screen asked for so far, oldest first, as "method:profile" (for example
     * "entryChat:{nick_name=...}"). Returns a copy.
     */
    public List<String> openedScreens() {
        synchronized (opened) {
            return new ArrayList<>(opened);
        }
    }

    private void open(String screen) {
        String entry = screen + ":" + describeUser();
        Log.i(TAG, screen + ": no chat service, nothing opened for " + describeUser());
        synchronized (opened) {
            opened.add(entry);
        }
    }

    private String describeUser() {
        synchronized (userInfo) {
            return userInfo.toString();
        }
    }
}
