package com.lantalio.imsdk.core.presenter.messageHandler;

/**
 * Group chat messages (type 1), kept under the room's bare jid.
 */
public class GroupMsgHandler extends MessageHandler {
}
