package com.lantalio.imsdk.core.presenter.messageHandler;

import com.lantalio.imsdk.core.module.IMMessage;
import com.lantalio.imsdk.core.presenter.impl.ConversationManagePresenter;

/**
 * Read on another device (type 64): the body names the one-to-one conversation to mark read.
 */
public class SyncChatReadStatusHandler extends MessageHandler {
    @Override
    public void handle(IMMessage message) {
        // Replaces the default storing; group read notices take this same path.
        ConversationManagePresenter.getInstance().markRead(message.getBody());
    }
}
