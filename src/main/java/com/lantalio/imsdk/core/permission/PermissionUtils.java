/*
 * Static helpers for Android runtime permissions: judging request results, filtering out the
 * permissions not yet granted, checking network-state access, and deciding whether a rationale
 * should be shown from an Activity or a support Fragment. The private constructor keeps the class
 * from being instantiated.
 */
package com.lantalio.imsdk.core.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    private PermissionUtils() {
    }

    /**
     * True only if every result equals PERMISSION_GRANTED; an empty argument list also yields
     * true, since nothing fails the loop.
     */
    public static boolean verifyPermissions(int... grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the permissions not yet granted; an empty list means all are granted.
     */
    public static List<String> getDeniedPermissions(Context context, List<String> permissions) {
        // Sized to the input because at most every permission can be denied; the input order is
        // kept in the result.
        List<String> result = new ArrayList<>(permissions.size());
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                result.add(permission);
            }
        }
        return result;
    }

    public static boolean hasNetworkPermissions(Context context) {
        // Only ACCESS_NETWORK_STATE is checked; other network-related permissions play no part.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PermissionChecker.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * True as soon as any one permission needs a rationale; with no permissions passed it returns
     * false.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as the Activity overload, asking the support Fragment for each permission in turn.
     */
    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String... permissions) {
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}
