/*
 * Splits jid strings at their first '/' and first '@' with plain index searches, and completes
 * bare user ids with the configured domain. A null jid throws NullPointerException.
 */
package com.lantalio.imsdk.core.util;

import com.lantalio.imsdk.core.common.QunarIMApp;

/**
 * Jid parsing: for "room@conference.host/nick" the bare jid is "room@conference.host", the bare
 * id (uid) "room" and the resource "nick".
 */
public class QtalkStringUtils {
    public static String parseBareJid(String jid) {
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }

    public static String parseBareIdWithoutAt(String jid) {
        String bare = parseBareJid(jid);
        int at = bare.indexOf('@');
        // Without '@' the whole bare jid is returned, e.g. "alice/phone" gives "alice".
        return at < 0 ? bare : bare.substring(0, at);
    }

    public static String parseUid(String jid) {
        return parseBareIdWithoutAt(jid);
    }

    public static String parseResourceWithoutAt(String jid) {
        int slash = jid.indexOf('/');
        // Everything after the first slash, so "a@b/c/d" gives "c/d"; no slash gives an empty
        // string.
        return slash < 0 ? "" : jid.substring(slash + 1);
    }

    public static String userId2Jid(String userId) {
        // Any '@' counts as a full jid; "bob" becomes "bob@" plus the configured domain.
        return userId.contains("@") ? userId : userId + "@" + QunarIMApp.getQunarIMApp().getConfiguration().getDomain();
    }
}
