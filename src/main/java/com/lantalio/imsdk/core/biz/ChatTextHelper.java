package com.lantalio.imsdk.core.biz;

public class ChatTextHelper {
    /**
     * Compared by equality, not as bits: a msgType that has this bit and any other set falls to
     * the default and shows the body.
     */
    public static final int MSG_TYPE_ANNOUNCE = 1 << 27;
    public static final int MSG_TYPE_RICH = 1 << 28;

    /** The text shown for a message: plain text as it is, the other kinds as a bracketed word. */
    public static String showContentType(String body, int msgType) {
        switch (msgType) {
            case MSG_TYPE_ANNOUNCE:
                return "[公告]";
            case MSG_TYPE_RICH:
                return "[图文消息]";
            default:
                return body == null ? "" : body;
        }
    }
}
