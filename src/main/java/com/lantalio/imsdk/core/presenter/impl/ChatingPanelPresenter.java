/*
 * Saves the pin mark of the panel's conversation, 1 when getTop() is true and 0 otherwise, into
 * the row whose id is the panel's jid; setPanelView must come first.
 */
package com.lantalio.imsdk.core.presenter.impl;

import android.content.ContentValues;

import com.lantalio.imsdk.core.presenter.IChatingPanelPresenter;
import com.lantalio.imsdk.core.presenter.view.ITopMeesageView;

public class ChatingPanelPresenter implements IChatingPanelPresenter {
    private ITopMeesageView panelView;

    @Override
    public void setPanelView(ITopMeesageView view) {
        panelView = view;
    }

    @Override
    public void topMessage() {
        ContentValues values = new ContentValues();
        values.put("top", panelView.getTop() ? 1 : 0);
        // No row for the jid means nothing changes, and the conversation list is not refreshed
        // here.
        ConversationManagePresenter.conversations().update(values, "id=?", panelView.getJid());
    }
}
