package com.lantalio.imsdk.core.presenter.impl;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.lantalio.imsdk.core.XmppPlugin.IMLogic;
import com.lantalio.imsdk.core.common.CurrentPreference;
import com.lantalio.imsdk.core.module.IMMessage;
import com.lantalio.imsdk.core.util.EventBusEvent;
import com.lantalio.imsdk.core.util.LogUtil;
import com.lantalio.imsdk.event.EventBus;

public class SystemPresenter {
    /** Reads the saved account and switches back into CurrentPreference. */
    public void loadPreference(Context context, boolean isAnony) {
        CurrentPreference.getInstance().load(CurrentPreference.getSharedPreferences());
        // Set after load, so the caller's flag replaces whatever load left there.
        CurrentPreference.isAnony = isAnony;
    }

    /** Stored messages still sending can no longer be sent: they become failed. */
    public void changeProcess2Failed() {
        // Without a saved user id nothing is changed.
        if (TextUtils.isEmpty(CurrentPreference.getInstance().getUserId())) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("messageState", IMMessage.STATE_FAILED);
        // Every row in STATE_SENDING is rewritten, across all conversations.
        ConversationManagePresenter.messages().update(values, "messageState=?", String.valueOf(IMMessage.STATE_SENDING));
    }

    /** Without a connection, asks for a relogin. */
    public void checkSendingLine() {
        if (!IMLogic.instance().isConnected()) {
            EventBus.getDefault().post(new EventBusEvent.ReloginEvent(false));
        }
    }

    /** Whether this account is also online from another resource. */
    public boolean checkUnique() {
        // Only logs; what to do about it is left to the caller.
        boolean elsewhere = IMLogic.instance().isOnlineElsewhere();
        if (elsewhere) {
            LogUtil.d("account is online from another resource too");
        }
        return elsewhere;
    }
}
