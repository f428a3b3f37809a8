package com.lantalio.imsdk.core.util;

public class Constants {
    /**
     * Gates LogUtil.d only; errors are logged regardless.
     */
    public static boolean isDebug;
    /** The nav host of the dev environment; the host app's beta switch gives it otherwise. */
    public static String NAV_HOST = "";

    /** Server settings; the host app points them at its server before QIM.init. */
    public static class Config {
        public static String PUB_NET_XMPP_Host = "";
        public static String PUB_NET_XMPP_Domain = "";
        /**
         * 5222 is the standard XMPP client port.
         */
        public static int PUBLIC_XMPP_PORT = 5222;
        public static String HTTP_SERV_URL = "";
        public static String PUB_SMS_TOKEN = "";
    }

    public static class SYS {
        public static boolean supportAnony;
    }
}
