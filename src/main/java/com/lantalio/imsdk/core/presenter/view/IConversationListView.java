package com.lantalio.imsdk.core.presenter.view;

import com.lantalio.imsdk.core.module.RecentConversation;

import java.util.List;

/**
 * Implemented by the conversation list; the presenter reads from it and pushes lists into it.
 */
public interface IConversationListView {
    void setRecentConvList(List<RecentConversation> convers);

    /** The id of the conversation that the current action targets. */
    String getDeletedId();

    void refresh();

    boolean readAllConversations();
}
