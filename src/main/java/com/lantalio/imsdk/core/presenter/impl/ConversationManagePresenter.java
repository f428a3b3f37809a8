/*
 * Keeps one shared presenter: dispatchMessage routes incoming messages to the handlers in
 * registerHandler, and the list actions read and write the current user's RecentConversation and
 * IM_Message tables, then call showRecentConvs to push the new list to the attached view. Each
 * action that targets a conversation needs the view set first, since it reads getDeletedId from
 * it.
 */
package com.lantalio.imsdk.core.presenter.impl;

import android.content.ContentValues;
import android.util.SparseArray;

import com.lantalio.imsdk.core.common.CurrentPreference;
import com.lantalio.imsdk.core.database.DAOHelper;
import com.lantalio.imsdk.core.database.DBManager;
import com.lantalio.imsdk.core.module.IMMessage;
import com.lantalio.imsdk.core.module.RecentConversation;
import com.lantalio.imsdk.core.presenter.IConversationsManagePresenter;
import com.lantalio.imsdk.core.presenter.messageHandler.MessageHandler;
import com.lantalio.imsdk.core.presenter.view.IConversationListView;
import com.lantalio.imsdk.core.util.InternDatas;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * The shared presenter of the conversation list, and the registry of message handlers by message
 * type.
 */
public class ConversationManagePresenter implements IConversationsManagePresenter {
    private static final ConversationManagePresenter INSTANCE = new ConversationManagePresenter();
    /**
     * Keyed by IMMessage.type, such as 0 chat, 1 group, 4 headline; registering a type again
     * replaces its handler.
     */
    public final SparseArray<MessageHandler> registerHandler = new SparseArray<>();
    private IConversationListView conversationListView;

    public static ConversationManagePresenter getInstance() {
        return INSTANCE;
    }

    /** Hands the message to the handler registered for its type; other types are dropped. */
    public void dispatchMessage(IMMessage message) {
        MessageHandler handler = registerHandler.get(message.getType());
        if (handler != null) {
            handler.handle(message);
        }
    }

    public static DAOHelper<RecentConversation> conversations() {
        // Each call looks up DBManager for the current userId, so after a user change the next
        // call opens that user's database.
        return DBManager.getInstance(CurrentPreference.getInstance().getUserId()).getMsgDAOHelper(RecentConversation.class);
    }

    public static DAOHelper<IMMessage> messages() {
        return DBManager.getInstance(CurrentPreference.getInstance().getUserId()).getMsgDAOHelper(IMMessage.class);
    }

    @Override
    public void setCoversationListView(IConversationListView view) {
        conversationListView = view;
    }

    /**
     * Pinned first, then newest first; hidden business conversations are left out. Callers take
     * turns, so the list is handed on in the order it was read.
     */
    @Override
    public synchronized void showRecentConvs() {
        // With no view attached nothing is read.
        if (conversationListView == null) {
            return;
        }
        // A higher top sorts first, and within the same top the newest last message comes first.
        List<RecentConversation> list = conversations().query(null, null, "top DESC, lastMsgTime DESC");
        String hidden = InternDatas.hideSessionIds;
        for (Iterator<RecentConversation> it = list.iterator(); hidden != null && it.hasNext(); ) {
            // A row is hidden when its id appears in hideSessionIds with single quotes around it:
            // with 'a','b' the id a is hidden but ab is not.
            if (hidden.contains("'" + it.next().getId() + "'")) {
                it.remove();
            }
        }
        conversationListView.setRecentConvList(list);
    }

    @Override
    public void deleteChatRecord() {
        String id = conversationListView.getDeletedId();
        // Removes the messages but keeps the row, emptied of its last message and unread count.
        messages().delete("conversationID=?", id);
        ContentValues values = new ContentValues();
        values.put("lastMsg", "");
        values.put("unread_msg_cont", 0);
        conversations().update(values, "id=?", id);
        showRecentConvs();
    }

    @Override
    public void deleteCoversation() {
        // The conversation's messages stay in IM_Message.
        conversations().delete("id=?", conversationListView.getDeletedId());
        showRecentConvs();
    }

    /** Marks an unread conversation read, and a read one unread. */
    @Override
    public void markReadById() {
        String id = conversationListView.getDeletedId();
        List<RecentConversation> found = conversations().query("id=?", new String[]{id}, null);
        // A read conversation is set to 1 unread, only a badge, while its messages keep their
        // readState; a missing row falls through to markRead, which then changes no rows.
        if (!found.isEmpty() && found.get(0).getUnread_msg_cont() == 0) {
            ContentValues values = new ContentValues();
            values.put("unread_msg_cont", 1);
            conversations().update(values, "id=?", id);
            showRecentConvs();
        } else {
            markRead(id);
        }
    }

    /** Marks the conversation's messages read, or every conversation's where id is null. */
    public void markRead(String id) {
        ContentValues read = new ContentValues();
        read.put("readState", 1);
        ContentValues noUnread = new ContentValues();
        noUnread.put("unread_msg_cont", 0);
        // A null where updates every row of both tables.
        if (id == null) {
            messages().update(read, null);
            conversations().update(noUnread, null);
        } else {
            messages().update(read, "conversationID=?", id);
            conversations().update(noUnread, "id=?", id);
        }
        showRecentConvs();
    }

    @Override
    public void allRead() {
        markRead(null);
    }

    @Override
    public void clearConv() {
        // Empties both tables of the current user.
        messages().delete(null);
        conversations().delete(null);
        showRecentConvs();
    }

    /** Loads the do-not-disturb conversation ids saved by the host into the "dnd_list" cache. */
    public void loadDoNotDisturbList() {
        // A missing key yields an empty set.
        InternDatas.putData("dnd_list", CurrentPreference.getSharedPreferences().getStringSet("dnd_list", new HashSet<String>()));
    }
}
