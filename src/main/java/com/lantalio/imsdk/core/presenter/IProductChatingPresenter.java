/*
 * Presenter contract for a product-linked chat, extending the general chat presenter with loading
 * product info, sending note and greeting messages, transfers, and attaching the matching view.
 */
package com.lantalio.imsdk.core.presenter;

import com.lantalio.imsdk.core.jsonbean.NoteMsgJson;
import com.lantalio.imsdk.view.IProductChatingView;

import java.util.Map;

public interface IProductChatingPresenter extends IChatingPresenter {
    void prepareProductInfo(String username, String sourceId);

    void sendRemoteNoteMessage(NoteMsgJson msg);

    void sendNoteMessage(String username, String sourceId, String context);

    void sendSayHelloMessage(Map<String, Object> sayHelloParams);

    void setProductChatingView(IProductChatingView view);

    void transferMessage();

    void transferConversation();
}
