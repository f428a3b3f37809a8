package com.lantalio.imsdk.core.presenter;

import com.lantalio.imsdk.core.presenter.view.IConversationListView;

/**
 * The conversation list's actions; each one that targets a conversation takes its id from the
 * view's getDeletedId(), and each refreshes the list.
 */
public interface IConversationsManagePresenter {
    /**
     * Must be set before any action. showRecentConvs does nothing without a view; the other
     * actions need it.
     */
    void setCoversationListView(IConversationListView view);

    void showRecentConvs();

    void deleteChatRecord();

    void deleteCoversation();

    void markReadById();

    void allRead();

    void clearConv();
}
