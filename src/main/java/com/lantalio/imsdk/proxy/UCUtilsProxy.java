package com.lantalio.imsdk.proxy;

import android.text.TextUtils;

import com.lantalio.imsdk.core.common.CurrentPreference;

/**
 * The host app's user centre, as the SDK sees it.
 */
public class UCUtilsProxy {
    private static final UCUtilsProxy INSTANCE = new UCUtilsProxy();

    public static UCUtilsProxy getInstanse() {
        return INSTANCE;
    }

    /** Whether the host app has handed over a signed-in user. */
    public boolean is_userVilidate() {
        // Both null and an empty user id answer false.
        return !TextUtils.isEmpty(CurrentPreference.getInstance().getUserId());
    }
}
