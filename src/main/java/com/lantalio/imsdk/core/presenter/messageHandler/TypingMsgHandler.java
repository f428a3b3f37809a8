package com.lantalio.imsdk.core.presenter.messageHandler;

import com.lantalio.imsdk.core.module.IMMessage;

/**
 * Typing notices (type 16) are neither stored nor listed.
 */
public class TypingMsgHandler extends MessageHandler {
    /**
     * Empty on purpose: the override keeps the default store-and-announce from running.
     */
    @Override
    public void handle(IMMessage message) {
    }
}
