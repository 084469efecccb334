// Stand-in for cn.udesk.PermissionUtil (shipped with the Udesk SDK build the app used): asks the platform for
// dangerous permissions through a headless support Fragment and reports the answer to the listener; not the real
// library.
package cn.udesk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.tbruyelle.rxpermissions.Permission;

public class PermissionUtil {

    public interface PermissionListener {
        void granted(Permission permission);

        void denied(Permission permission);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void r_sdCard(Activity activity, PermissionListener listener) {
        request(activity, listener, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void rw_sdCard(Activity activity, PermissionListener listener) {
        request(activity, listener, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void camera(Activity activity, PermissionListener listener) {
        request(activity, listener, Manifest.permission.CAMERA);
    }

    public static void location(Activity activity, PermissionListener listener) {
        request(activity, listener, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void call(Activity activity, PermissionListener listener) {
        request(activity, listener, Manifest.permission.CALL_PHONE);
    }

    /**
     * Reports granted at once when every permission is already held. Otherwise a FragmentActivity asks
     * the user; a plain Activity cannot hand the answer back here, so it is reported as denied.
     */
    private static void request(Activity activity, PermissionListener listener, String... permissions) {
        if (hasPermissions(activity, permissions)) {
            listener.granted(new Permission(TextUtils.join(", ", permissions), true, false));
        } else if (activity instanceof FragmentActivity) {
            PermissionRequestFragment.request((FragmentActivity) activity, permissions, listener);
        } else {
            boolean rationale = false;
            for (String permission : permissions) {
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
            listener.denied(new Permission(TextUtils.join(", ", permissions), false, rationale));
        }
    }
}
