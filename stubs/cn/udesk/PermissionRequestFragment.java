// Stand-in part of cn.udesk.PermissionUtil: the headless support Fragment that asks the platform for permissions
// and passes the answer to the PermissionListener; not the real library.
package cn.udesk;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.tbruyelle.rxpermissions.Permission;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequestFragment extends Fragment {
    private static final String TAG = "cn.udesk.PermissionRequestFragment";
    private static final int REQUEST_CODE = 0x4d1;

    private String[] permissions;
    private PermissionUtil.PermissionListener listener;
    private boolean asked;

    static void request(FragmentActivity activity, String[] permissions, PermissionUtil.PermissionListener listener) {
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        fragment.permissions = permissions.clone();
        fragment.listener = listener;
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept through configuration changes, so the listener still hears the answer.
        setRetainInstance(true);
        if (permissions == null) {
            // Re-created by the system without a request to make.
            removeSelf();
        } else if (!asked) {
            asked = true;
            requestPermissions(permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> refused = new ArrayList<>();
        boolean rationale = false;
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = false;
            for (int j = 0; j < names.length && j < grantResults.length; j++) {
                if (permissions[i].equals(names[j])) {
                    granted = grantResults[j] == PackageManager.PERMISSION_GRANTED;
                }
            }
            if (!granted) {
                refused.add(permissions[i]);
                rationale |= shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        PermissionUtil.PermissionListener target = listener;
        listener = null;
        removeSelf();
        if (target == null) {
            return;
        }
        if (refused.isEmpty()) {
            target.granted(new Permission(TextUtils.join(", ", permissions), true, false));
        } else {
            target.denied(new Permission(TextUtils.join(", ", refused), false, rationale));
        }
    }

    private void removeSelf() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
