package com.lantalio.imsdk.core.presenter.messageHandler;

import com.lantalio.imsdk.core.module.IMMessage;
import com.lantalio.imsdk.core.presenter.impl.ConversationManagePresenter;

/**
 * All read on another device (type 512): every conversation becomes read.
 */
public class AllReadMsgHandler extends MessageHandler {
    @Override
    public void handle(IMMessage message) {
        // Overrides the default, so this notice is neither stored nor counted unread.
        ConversationManagePresenter.getInstance().allRead();
    }
}
