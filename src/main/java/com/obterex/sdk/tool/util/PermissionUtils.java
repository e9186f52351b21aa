package com.obterex.sdk.tool.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.milavia.sdk.base.log.FunLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks runtime permissions and asks for the missing ones. The answer (code 0 = all granted,
 * -1 = refused) comes at once when nothing is missing, else once the activity's
 * onRequestPermissionsResult is passed on here (the tools module does that for FPX.lifecycle).
 */
public final class PermissionUtils {
    public static final int REQUEST_CODE = 0x5046;

    public interface PermissionCallback {
        void onResult(int code, String msg);
    }

    private static PermissionCallback sPending;

    private PermissionUtils() {
    }

    public static void checkOrRequestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onResult(0, "granted");
            return;
        }
        FunLog.i("[PermissionUtils] requesting " + missing);
        sPending = callback;
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = sPending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        sPending = null;
        boolean granted = grantResults != null && grantResults.length > 0;
        for (int i = 0; granted && i < grantResults.length; i++) {
            granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        callback.onResult(granted ? 0 : -1, granted ? "granted" : "denied");
    }
}
