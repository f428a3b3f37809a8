/*
 * Session helpers: logging in on BackgroundExecutor with the saved CurrentPreference account,
 * logging out, summing unread counts over stored conversations, and converting dp to pixels. Login
 * outcomes flow two ways: LoginComplete(false) on the EventBus when no usable account exists or on
 * logout, and the optional LoginCallback with the result.
 */
package com.lantalio.imsdk.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.lantalio.imsdk.core.XmppPlugin.IMLogic;
import com.lantalio.imsdk.core.common.BackgroundExecutor;
import com.lantalio.imsdk.core.common.CurrentPreference;
import com.lantalio.imsdk.core.module.RecentConversation;
import com.lantalio.imsdk.core.presenter.impl.ConversationManagePresenter;
import com.lantalio.imsdk.event.EventBus;

public class Utils {
    public interface LoginCallback {
        void onFinish(boolean success);
    }

    public static void loginToIM(LoginCallback callback) {
        // Uses the anonymity flag that SystemPresenter.loadPreference stores.
        loginToIM(CurrentPreference.isAnony, callback);
    }

    /**
     * Logs in off the main thread with the saved account; with isAnony and no saved account,
     * anonymously where the server supports it. Without either, the login fails at once.
     */
    public static void loginToIM(final boolean isAnony, final LoginCallback callback) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CurrentPreference pref = CurrentPreference.getInstance();
                boolean noAccount = TextUtils.isEmpty(pref.getUserId());
                // Anonymous only when all three hold; a saved account always wins, so isAnony is
                // ignored once a user id exists.
                boolean anony = isAnony && noAccount && Constants.SYS.supportAnony;
                boolean success = false;
                if (noAccount && !anony) {
                    // IMLogic.login is skipped; subscribers get LoginComplete(false) and the
                    // callback receives false.
                    EventBus.getDefault().post(new EventBusEvent.LoginComplete(false));
                } else {
                    success = IMLogic.instance().login(pref.getUserId(), pref.getPassword(), anony);
                }
                if (callback != null) {
                    // The callback runs on the background thread, so UI work inside it must be
                    // posted to the main thread.
                    callback.onFinish(success);
                }
            }
        });
    }

    public static void logout() {
        // Disconnects before announcing the logged-out state to subscribers.
        IMLogic.disconnetOnPause(true);
        EventBus.getDefault().post(new EventBusEvent.LoginComplete(false));
    }

    public static int getAllUnreadMsgCount() {
        // Logged out gives 0 without touching the database.
        if (TextUtils.isEmpty(CurrentPreference.getInstance().getUserId())) {
            return 0;
        }
        int count = 0;
        // Null selection, arguments and order read every stored conversation.
        for (RecentConversation conversation : ConversationManagePresenter.conversations().query(null, null, null)) {
            count += conversation.getUnread_msg_cont();
        }
        return count;
    }

    public static int dipToPixels(Context context, float dip) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, which rounds to 28.
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }
}
