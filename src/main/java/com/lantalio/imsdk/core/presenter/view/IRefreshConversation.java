/*
 * Single-method interface a view implements to be told to refresh conversations.
 */
package com.lantalio.imsdk.core.presenter.view;

public interface IRefreshConversation {
    void refreshConversation();
}
