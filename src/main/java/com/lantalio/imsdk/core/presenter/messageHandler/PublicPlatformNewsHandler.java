package com.lantalio.imsdk.core.presenter.messageHandler;

/**
 * Public-platform news (types 128 and 1024).
 */
public class PublicPlatformNewsHandler extends MessageHandler {
}
