/*
 * Starts update checks and holds the settings they share: the feed and APK URLs, the provider
 * authority handed to the upgrade dialog, and the isDowning flag. check runs at most one
 * CheckUpdateTask at a time and supplies the parser that picks the Android entry from the feed.
 */
package com.android.mileslife.xutil.upgrade;

import android.app.Activity;
import android.util.Log;

import com.android.mileslife.xutil.constant.S;
import com.android.mileslife.xutil.constant.SieConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {
    static final String authority = "sie.pn.install.apk.provider";
    static final String UPDATE_URL = SieConstant.APP_UPDATE_URL;
    static final String APK_LINK = SieConstant.APP_APK_LINK;
    static final String APK_NAME = "milesApp.apk";
    /**
     * Set by the CheckUpdateTask constructor and cleared when the task finishes or is cancelled;
     * while it is true, check does nothing.
     */
    static boolean isDowning = false;

    public static void check(Activity context, boolean isManual) {
        if (context != null && !isDowning) {
            CheckUpdateTask task = new CheckUpdateTask(context, isManual);
            // Expects a JSON array whose elements each hold a fields object; the first element
            // with from_os equal to android supplies the version and notice, and any later entries
            // are ignored.
            task.setParseResponse(new CheckUpdateTask.ParseResponse() {
                @Override
                public UpdateInfo setUpdateInfo(String msg) {
                    // An UpdateInfo is always returned. When there is a parse error or no android
                    // entry, verName stays null, compareVer counts it as 0, and no dialog appears.
                    UpdateInfo updateInfo = new UpdateInfo();
                    Log.d("sie", "msg - " + msg);
                    try {
                        JSONArray array = new JSONArray(msg);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            JSONObject fieldObj = obj.optJSONObject("fields");
                            String fromOS = fieldObj.optString("from_os");
                            if (fromOS != null && fromOS.equals("android")) {
                                // optString yields an empty string for a missing key, so a missing
                                // English notice gives an empty description, and a missing version
                                // gives an empty verName that compareVer counts as 0.
                                String reasonDesc = fieldObj.optString("update_notice");
                                if (S.appLang.equals("en")) {
                                    reasonDesc = fieldObj.optString("update_notice_en");
                                }
                                updateInfo.verName = fieldObj.optString("version");
                                updateInfo.reasonDesc = reasonDesc;
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return updateInfo;
                }
            });
            task.execute();
        }
    }
}
