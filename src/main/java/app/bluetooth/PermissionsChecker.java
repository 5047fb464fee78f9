/*
 * Decides which runtime permissions Bluetooth work needs on the running Android version, reports
 * which of them are still denied, and asks the activity to grant a given list.
 * getMissingPermissions builds on getPermissions and isPermissionDenied, and its result is meant
 * to be passed to requestPermissions.
 */
package app.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionsChecker {
    private final Context context;
    private final Activity activity;

    public PermissionsChecker(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    private boolean isPermissionDenied(String permission) {
        int grantResult = ContextCompat.checkSelfPermission(this.context, permission);
        Log.i("checkSelfPermission", "s: " + grantResult);
        // Only PERMISSION_DENIED from ContextCompat.checkSelfPermission counts as missing.
        return PackageManager.PERMISSION_DENIED == grantResult;
    }

    // 获取需要检查的权限
    public String[] getPermissions() {
        int sdkVersion = Build.VERSION.SDK_INT;
        Log.i("PermissionsChecker", "getPermissions:" + sdkVersion);
        String[] checks;
        // On Android 12 (API 31) and later, the scan and connect permissions replace the location
        // and legacy Bluetooth ones.
        if (sdkVersion >= Build.VERSION_CODES.S) {
            checks = new String[]{
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN,
            };
        } else {
            checks = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH
            };
        }
        return checks;
    }

    // 获取缺失的权限
    public ArrayList<String> getMissingPermissions() {
        // An empty result means every permission for this API level is granted.
        ArrayList<String> ret = new ArrayList<>();
        String[] permissions = getPermissions();
        int count = permissions.length;

        for(int index = 0; index < count; ++index) {
            String permission = permissions[index];
            boolean denied = this.isPermissionDenied(permission);
            if (denied) {
                ret.add(permission);
            }

            Log.i("PermissionsChecker", "ret:" + denied);
        }

        return ret;
    }

    public void requestPermissions(ArrayList<String> grantedPermissions) {
        Log.i("requestPermissions", "grantedPermissions" + grantedPermissions.toString());
        String[] param = grantedPermissions.toArray(new String[0]);
        // The request is asynchronous; the user's answer goes to the activity's
        // onRequestPermissionsResult under request code 24, not back to this method.
        ActivityCompat.requestPermissions(this.activity, param, 24);
    }

}
