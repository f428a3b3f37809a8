/*
 * Shows one conversation's stored messages in time order, titled with the group's name or the
 * peer's nickname as the isFromChatRoom extra says, and then marks the conversation read.
 */
package com.lantalio.imsdk.activity;

import android.os.Bundle;

import com.lantalio.imsdk.R;
import com.lantalio.imsdk.core.presenter.impl.ConversationManagePresenter;
import com.lantalio.imsdk.core.util.ProfileUtils;
import com.lantalio.imsdk.core.util.QtalkStringUtils;
import com.lantalio.imsdk.fragment.AnnounceFragment;

/**
 * A one-to-one or group conversation's messages, read-only; opening it marks them read.
 */
public class QimChatActivity extends QIMBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_imsdk_fragment_messages);
        String jid = getIntent().getStringExtra("jid");
        // The jid extra is both the title key and the conversationID of the query; for a chat room
        // the title comes from the group lookup on the parsed jid instead.
        setTitleBar(getIntent().getBooleanExtra("isFromChatRoom", false)
                ? ProfileUtils.getGroupNameByJid(QtalkStringUtils.parseBareIdWithoutAt(jid)) : ProfileUtils.getNickByKey(jid), true);
        AnnounceFragment.showMessages(this, findViewById(R.id.pub_imsdk_messages),
                ConversationManagePresenter.messages().query("conversationID=?", new String[]{jid}, "time"));
        ConversationManagePresenter.getInstance().markRead(jid);
    }
}
