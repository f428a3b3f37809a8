/*
 * requestPermissions stores the callback under its request code and asks the system;
 * onRequestPermissionsResult, which the activity has to forward, takes the callback back out and
 * reports the result.
 */
package com.lantalio.imsdk.core.permission;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;

/**
 * Permission requests waiting for their result, by request code.
 */
public class PermissionDispatcher {
    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    private static final SparseArray<PermissionCallback> waiting = new SparseArray<>();

    public static void requestPermissions(Activity activity, int requestCode, PermissionCallback callback, String... permissions) {
        // One callback per code: a second request with the same code replaces the first.
        waiting.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        PermissionCallback callback = waiting.get(requestCode);
        if (callback != null) {
            waiting.remove(requestCode);
            // Removed before it is called, so it runs at most once; an empty result, as after a
            // cancelled request, counts as denied.
            callback.onResult(grantResults.length > 0 && PermissionUtils.verifyPermissions(grantResults));
        }
    }
}
