package lib.kuaizhan.sohu.com.baselib.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions; the activity hands its onRequestPermissionsResult back here.
 */
public class PermissionHelper {

    public interface PermissionListener {
        void doAfterGrand(String... permissions);

        void doAfterDenied(String... permissions);
    }

    private static final int REQUEST_CODE = 0x7e57;

    private final Activity mActivity;
    private PermissionListener mListener;

    public PermissionHelper(Activity activity) {
        mActivity = activity;
    }

    public void requestPermissions(PermissionListener listener, String... permissions) {
        List<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            listener.doAfterGrand(permissions);
            return;
        }
        mListener = listener;
        mActivity.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || mListener == null) {
            return;
        }
        PermissionListener listener = mListener;
        mListener = null;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        if (denied.isEmpty()) {
            listener.doAfterGrand(granted.toArray(new String[granted.size()]));
        } else {
            listener.doAfterDenied(denied.toArray(new String[denied.size()]));
        }
    }
}
