package com.lantalio.imsdk.core.module;

/**
 * A reply to a message, as stored in CommentMessage.
 */
public class CommentMessage {
    public String id;
    public String replyMsgId;
    public String conversationId;
    public String body;
}
