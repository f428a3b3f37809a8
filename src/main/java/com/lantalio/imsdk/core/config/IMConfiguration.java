package com.lantalio.imsdk.core.config;

/**
 * Server settings of the SDK, given by QIM.init.
 */
public interface IMConfiguration {
    boolean isDebug();

    String getHost();

    /**
     * The XMPP domain of the connection; getHost is the address actually dialled.
     */
    String getDomain();

    /** The XMPP resource of a new login. */
    String getResource();

    int getPort();

    /** Connect and reply timeout, in ms. */
    int TIMEOUT();

    /** Keeps the key of the logged-in session for getCKEY. */
    void setHttpsKey(String key);

    String getHttpUrl();

    int getHttpPort();

    String getSmsSendUrl();

    String getNatHost();

    boolean isProdEnv();
}
