package com.lantalio.imsdk.core.presenter.messageHandler;

import android.content.ContentValues;

import com.lantalio.imsdk.core.module.IMMessage;
import com.lantalio.imsdk.core.presenter.impl.ConversationManagePresenter;

/**
 * Message state notices (type 256): the body names the stored message, msgType is its new state.
 */
public class MstatMsgHandler extends MessageHandler {
    @Override
    public void handle(IMMessage message) {
        ContentValues values = new ContentValues();
        values.put("messageState", message.getMsgType());
        // No stored row with that id means no change; the notice itself is never stored.
        ConversationManagePresenter.messages().update(values, "id=?", message.getBody());
    }
}
