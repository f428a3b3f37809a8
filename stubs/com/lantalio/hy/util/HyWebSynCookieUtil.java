package com.lantalio.hy.util;

import android.webkit.CookieManager;

/**
 * Stand-in for the host's web cookie helper, through android.webkit.CookieManager.
 */
public class HyWebSynCookieUtil {
    public static void setAcceptCookie(boolean accept) {
        CookieManager.getInstance().setAcceptCookie(accept);
    }

    public static void setCookie(String domain, String cookie) {
        CookieManager.getInstance().setCookie(domain, cookie);
    }

    /** Expires the cookie of that name on the domain. */
    public static void removeCookie(String domain, String name) {
        setCookie(domain, name + "=; domain=" + domain + "; expires=Thu, 01 Jan 1970 00:00:00 GMT");
    }

    public static void synCookie() {
        CookieManager.getInstance().flush();
    }
}
