package com.lantalio.imsdk.core.presenter.messageHandler;

/**
 * Shared locations (type 6).
 */
public class ShareLocationMsgHandler extends MessageHandler {
}
