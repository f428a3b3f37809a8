/*
 * Tests the SDK's login against the local server. A good account logs in when the main screen
 * opens, and a wrong password leaves the retry title. A second client taking the same resource
 * logs the SDK out and clears the saved user. A relogin asked for too soon after start is dropped.
 */
package com.lantalio.imsdk;

import com.lantalio.imsdk.activity.QimMainActivity;
import com.lantalio.imsdk.core.XmppPlugin.IMLogic;
import com.lantalio.imsdk.core.common.CurrentPreference;
import com.lantalio.imsdk.core.util.EventBusEvent;
import com.lantalio.imsdk.core.util.Utils;
import com.lantalio.imsdk.event.EventBus;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LoginTest extends ImsdkTestBase {
    static String title(QimMainActivity activity) {
        return activity.getTitleBar().getBarCenterItem().getContent();
    }

    @Test
    public void goodAccountLogsInAndTitleComesBack() throws Exception {
        account("alice", "alice-pw");
        QimMainActivity activity = Robolectric.buildActivity(QimMainActivity.class).setup().get();
        // Opening the screen alone starts the login; this test makes no loginToIM call.
        waitFor(() -> CurrentPreference.getInstance().isLogin() && "对话消息".equals(title(activity)));
    }

    @Test
    public void wrongPasswordKeepsRetryTitle() throws Exception {
        account("alice", "wrong");
        QimMainActivity activity = Robolectric.buildActivity(QimMainActivity.class).setup().get();
        CountDownLatch done = new CountDownLatch(1);
        // The callback still fires for a failed login, so the test can wait for it.
        Utils.loginToIM(success -> done.countDown());
        done.await();
        waitFor(() -> true);
        assertFalse(CurrentPreference.getInstance().isLogin());
        assertEquals(activity.getString(R.string.pub_imsdk_lm_continue_retry), title(activity));
    }

    @Test
    public void conflictClearsAccountAndLogsOut() throws Exception {
        loginAlice();
        // Same user and resource as the SDK's session, so the server treats it as a conflict.
        XMPPTCPConnection other = connect("alice", IMLogic.instance().getConnection().getUser().getResourceOrEmpty().toString());
        waitFor(() -> !IMLogic.instance().isConnected() && "".equals(CurrentPreference.getSharedPreferences().getString("userId", null)));
        other.disconnect();
    }

    @Test
    public void reloginWithinFiveSecondsIsDropped() throws Exception {
        account("alice", "alice-pw");
        // Posted within the 5 s throttle after start, so no login happens even 1.5 s later.
        EventBus.getDefault().post(new EventBusEvent.ReloginEvent(false));
        Thread.sleep(1500);
        assertFalse(IMLogic.instance().isConnected());
    }
}
