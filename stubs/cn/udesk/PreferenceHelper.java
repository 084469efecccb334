// Stand-in for the Udesk customer-service SDK (cn.udesk.PreferenceHelper): string values in a named
// SharedPreferences file; not the real SDK.
package cn.udesk;

import android.content.Context;

public class PreferenceHelper {
    public static void write(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    static String readString(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null);
    }
}
