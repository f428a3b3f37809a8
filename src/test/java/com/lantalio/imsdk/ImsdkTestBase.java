package com.lantalio.imsdk;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.lantalio.imsdk.core.XmppPlugin.IMLogic;
import com.lantalio.imsdk.core.common.CurrentPreference;
import com.lantalio.imsdk.core.database.DBManager;
import com.lantalio.imsdk.core.database.IMMessageDbHelper;
import com.lantalio.imsdk.core.module.IMMessage;
import com.lantalio.imsdk.core.module.RecentConversation;
import com.lantalio.imsdk.core.presenter.QIM;
import com.lantalio.imsdk.core.presenter.impl.ConversationManagePresenter;
import com.lantalio.imsdk.core.util.InternDatas;
import com.lantalio.imsdk.core.util.Utils;
import com.lantalio.imsdk.event.EventBus;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test in a fresh SDK: the process-wide state that QIM.init and a login leave is
 * cleared after each test, as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ImsdkTestBase {
    @After
    public void resetProcess() throws Exception {
        // Disconnects before the database helper is destroyed, so no connection outlives the test.
        IMLogic.disconnetOnPause(true);
        // Destroying the helper and nulling the DBManager and LocalBroadcastManager instances
        // makes the next test build new ones for its own user and application;
        // LocalBroadcastManager would otherwise keep this test's receivers, and EventBus this
        // test's subscribers.
        IMMessageDbHelper.destroy();
        set(DBManager.class, "instance", null);
        set(LocalBroadcastManager.class, "mInstance", null);
        ((List<?>) get(EventBus.getDefault(), "subscribers")).clear();
        InternDatas.hideSessionIds = null;
        QIM.showNotify = false;
    }

    static Object get(Object owner, String name) throws Exception {
        // Only fields declared on the object's own runtime class are found, not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // A null target, so only static fields can be set this way.
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, 15 s at the most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 300 rounds of 50 ms. The looper is idled before each check so posted work runs, and a
        // condition that throws ends the wait with its exception.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // One last check, failing with "timed out" if the condition still does not hold.
        assertTrue("timed out", condition.call());
    }

    static void account(String user, String password) {
        CurrentPreference.getInstance().setUserId(user);
        CurrentPreference.getInstance().setPassword(password);
        // Saved, so code that reads the preferences back sees this user.
        CurrentPreference.getInstance().savePreference();
    }

    static void loginAlice() throws Exception {
        login("alice");
    }

    /** Logs the SDK in as the user, as a screen resumed while logged out does. */
    static void login(String user) throws Exception {
        account(user, user + "-pw");
        CountDownLatch done = new CountDownLatch(1);
        // The callback fires for a failed login as well, so await has no timeout and the success
        // is checked afterwards.
        Utils.loginToIM(success -> done.countDown());
        done.await();
        assertTrue(IMLogic.instance().isConnected());
    }

    /** A plain client of the local Prosody, as another user's device. */
    static XMPPTCPConnection connect(String user, String resource) throws Exception {
        // Plain TCP without TLS, on the domain localhost, with the same password form as login.
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("localhost").setHost("127.0.0.1").setPort(5222).setResource(resource)
                .setUsernameAndPassword(user, user + "-pw")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        c.connect().login();
        return c;
    }

    static Message message(String to, Message.Type type, String body) throws Exception {
        Message m = new Message(org.jxmpp.jid.impl.JidCreate.from(to), type);
        m.setBody(body);
        return m;
    }

    static List<IMMessage> stored(String body) {
        return ConversationManagePresenter.messages().query("body=?", new String[]{body}, null);
    }

    static RecentConversation conversation(String id) {
        List<RecentConversation> found = ConversationManagePresenter.conversations().query("id=?", new String[]{id}, null);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A message as IMLogic makes it, handed to the registered handlers. */
    static IMMessage receive(String id, String from, int type, String body, long time) {
        IMMessage m = new IMMessage();
        // The same value for both ids, and the sender as the conversation, so each sender is its
        // own conversation.
        m.id = m.messageID = id;
        m.conversationID = from;
        m.fromID = from;
        m.type = type;
        m.body = body;
        // Small times are enough, since they only order the conversations.
        m.time = time;
        // Tests read the stored message and its conversation back after this, through stored and
        // conversation.
        ConversationManagePresenter.getInstance().dispatchMessage(m);
        return m;
    }
}
