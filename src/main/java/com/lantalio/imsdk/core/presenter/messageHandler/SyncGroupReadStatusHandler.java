package com.lantalio.imsdk.core.presenter.messageHandler;

/**
 * Read on another device (type 32): the body names the group conversation to mark read.
 */
public class SyncGroupReadStatusHandler extends SyncChatReadStatusHandler {
}
