package com.lantalio.imsdk.core.module;

/**
 * A message as stored in IM_Message. type is the conversation kind (0 chat, 1 group, 4 headline,
 * ...), msgType the kind of content.
 */
public class IMMessage {
    public static final int STATE_SENDING = 0;
    public static final int STATE_SENT = 1;
    public static final int STATE_FAILED = 2;

    public String id;
    /** The server's archive id of the message. */
    public String messageID;
    public String conversationID;
    public String fromID;
    public String toID;
    public String body;
    public int type;
    /**
     * Stays 1 for new messages and for rows whose msgType is NULL.
     */
    public int msgType = 1;
    public long time;
    public String realfrom;
    /**
     * 1 read, 0 unread. Set by IMLogic.toIMMessage and by markRead.
     */
    public int readState;
    /**
     * Messages built by IMLogic keep this default.
     */
    public int messageState = STATE_SENT;

    public String getId() {
        return id;
    }

    public String getMessageID() {
        return messageID;
    }

    public String getConversationID() {
        return conversationID;
    }

    public String getFromID() {
        return fromID;
    }

    public String getBody() {
        return body;
    }

    public int getType() {
        return type;
    }

    public int getMsgType() {
        return msgType;
    }
}
