package com.lantalio.imsdk.core.module;

/**
 * A row of the conversation list: the conversation's newest message, unread count and pin mark.
 */
public class RecentConversation {
    public String id;
    public int conversationType;
    public int msgType;
    /** The sender of the newest message. */
    public String fullname;
    public String lastMsg;
    /**
     * 0 shows no time in the conversation list.
     */
    public long lastMsgTime;
    /**
     * The column name is used as a literal by markRead, deleteChatRecord and markReadById, so
     * renaming the field breaks their updates.
     */
    public int unread_msg_cont;
    /** 0 when not pinned. */
    public int top;

    public String getId() {
        return id;
    }

    public int getConversationType() {
        return conversationType;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getFullname() {
        return fullname;
    }

    public int getUnread_msg_cont() {
        return unread_msg_cont;
    }

    public int getTop() {
        return top;
    }
}
