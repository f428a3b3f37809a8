package com.lantalio.imsdk.core.presenter.messageHandler;

/**
 * Consult messages (type 16384).
 */
public class ConsultMsgHandler extends MessageHandler {
}
