package com.lantalio.imsdk.core.presenter.messageHandler;

/**
 * One-to-one chat messages (type 0).
 */
public class ChatMsgHandler extends MessageHandler {
}
