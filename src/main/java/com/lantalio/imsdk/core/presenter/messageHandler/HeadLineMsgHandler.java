package com.lantalio.imsdk.core.presenter.messageHandler;

/**
 * Headline (system) messages (type 4).
 */
public class HeadLineMsgHandler extends MessageHandler {
}
