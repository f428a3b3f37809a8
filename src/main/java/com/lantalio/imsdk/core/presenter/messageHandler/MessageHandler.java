package com.lantalio.imsdk.core.presenter.messageHandler;

import com.lantalio.imsdk.core.database.DAOHelper;
import com.lantalio.imsdk.core.module.IMMessage;
import com.lantalio.imsdk.core.module.RecentConversation;
import com.lantalio.imsdk.core.presenter.impl.ConversationManagePresenter;
import com.lantalio.imsdk.core.util.EventBusEvent;
import com.lantalio.imsdk.event.EventBus;

import java.util.List;

/**
 * Handles the incoming messages of the types it is registered for. By default a message is
 * content: stored once in IM_Message, made the newest of its conversation unless that holds a newer
 * one, counted unread unless read, and announced with HasNewMessageEvent.
 */
public abstract class MessageHandler {
    public void handle(IMMessage message) {
        DAOHelper<IMMessage> messages = ConversationManagePresenter.messages();
        // One class-wide lock covers the duplicate check and the conversation read-modify-write,
        // so two deliveries of the same id can't both pass.
        synchronized (MessageHandler.class) {
            if (!messages.query("id=?", new String[]{message.getId()}, null).isEmpty()) {
                return;
            }
            messages.insertOrReplace(message);
            DAOHelper<RecentConversation> conversations = ConversationManagePresenter.conversations();
            List<RecentConversation> found = conversations.query("id=?", new String[]{message.getConversationID()}, null);
            RecentConversation conversation = found.isEmpty() ? new RecentConversation() : found.get(0);
            conversation.id = message.getConversationID();
            // Updated by every message, older ones included.
            conversation.conversationType = message.getType();
            // Ties count as newer: of two messages with the same time, the later handled one is
            // shown.
            if (message.time >= conversation.lastMsgTime) {
                conversation.msgType = message.getMsgType();
                conversation.fullname = message.getFromID();
                conversation.lastMsg = message.getBody();
                conversation.lastMsgTime = message.time;
            }
            // readState 0 is unread; any other value leaves the count.
            if (message.readState == 0) {
                conversation.unread_msg_cont++;
            }
            conversations.insertOrReplace(conversation);
        }
        // Posted outside the lock so subscribers don't run while holding it; duplicates returned
        // above and post nothing.
        EventBus.getDefault().post(new EventBusEvent.HasNewMessageEvent(message));
    }
}
