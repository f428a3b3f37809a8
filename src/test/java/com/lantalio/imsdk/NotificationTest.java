/*
 * Robolectric tests that send real XMPP traffic to alice, who is logged in through the SDK, from a
 * second Smack connection while QimMainActivity is paused or resumed. While the screen is paused,
 * the tests read the shadow NotificationManager under tag "Qunar", with the id taken from the
 * hashCode of the sender's full JID or of the room name, and they listen for the local
 * unread-count broadcast. While it is resumed, they read the intents the activity started.
 * Delivery is asynchronous, so waitFor is used before each check.
 */
package com.lantalio.imsdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lantalio.imsdk.activity.QimMainActivity;
import com.lantalio.imsdk.boradcast.BroadcastSender;
import com.lantalio.imsdk.core.XmppPlugin.IMLogic;
import com.lantalio.imsdk.core.util.Utils;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.Test;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends ImsdkTestBase {
    /**
     * Looks up the application's NotificationManager on every call and returns its Robolectric
     * shadow, which keeps each posted notification by tag and id.
     */
    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * String.valueOf turns a missing extra into the text "null", so a check against it fails
     * cleanly instead of throwing.
     */
    static String extra(Notification n, String key) {
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void chatRaisesOneCountedNotificationTitledWithNickname() throws Exception {
        // Carol's vCard is saved before alice logs in, and the test expects the nickname, not the
        // JID, as the notification title.
        XMPPTCPConnection carol = connect("carol", "test");
        VCard vCard = new VCard();
        vCard.setNickName("Carol C");
        VCardManager.getInstanceFor(carol).saveVCard(vCard);
        loginAlice();
        // The screen is left paused, which is the state in which these tests expect notifications
        // rather than started intents.
        Robolectric.buildActivity(QimMainActivity.class).setup().pause();
        // This is a one-element array so the receiver can write to it. It stays -1 until the first
        // unread broadcast arrives.
        final int[] unread = {-1};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unread[0] = intent.getIntExtra(BroadcastSender.EXTRA_COUNT, -1);
            }
        }, new IntentFilter(BroadcastSender.ACTION_UNREAD));
        String body = "note " + UUID.randomUUID();
        carol.sendStanza(message("alice@localhost", Message.Type.chat, body));
        // The expected id is the String hashCode of carol's full JID. Each message from carol
        // therefore updates one notification.
        int id = "carol@localhost/test".hashCode();
        waitFor(() -> notifications().getNotification("Qunar", id) != null);
        assertEquals("Carol C", extra(notifications().getNotification("Qunar", id), Notification.EXTRA_TITLE));
        assertEquals(body, extra(notifications().getNotification("Qunar", id), Notification.EXTRA_TEXT));
        carol.sendStanza(message("alice@localhost", Message.Type.chat, body + "!"));
        // The second message reuses the same id, and its text gains the "[2条]" prefix counting
        // carol's messages.
        waitFor(() -> extra(notifications().getNotification("Qunar", id), Notification.EXTRA_TEXT).equals("[2条]" + body + "!"));
        // This uses >= rather than == because the broadcast count is checked against the total
        // over all conversations.
        waitFor(() -> unread[0] == Utils.getAllUnreadMsgCount() && unread[0] >= 2);
        int shown = unread[0];
        Message unshown = message("alice@localhost", Message.Type.chat, "ops");
        // The message carries the IMLogic extension with type 0 and msgType 1024. The test only
        // checks that it still raises the unread count above shown.
        unshown.addExtension(StandardExtensionElement.builder(IMLogic.ELEMENT, IMLogic.NAMESPACE).addAttribute("type", "0").addAttribute("msgType", "1024").build());
        carol.sendStanza(unshown);
        waitFor(() -> unread[0] == Utils.getAllUnreadMsgCount() && unread[0] > shown);
        carol.disconnect();
    }

    @Test
    public void groupMessageIsTitledWithGroupName() throws Exception {
        loginAlice();
        Robolectric.buildActivity(QimMainActivity.class).setup().pause();
        XMPPTCPConnection bob = connect("bob", "test");
        // An eight-character random suffix gives each run a new room.
        String room = "room" + UUID.randomUUID().toString().substring(0, 8);
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(bob).getMultiUserChat(JidCreate.entityBareFrom(room + "@conference.localhost"));
        // makeInstant accepts the default room configuration, so the room can be used at once.
        muc.create(Resourcepart.from("bob")).makeInstant();
        // Alice joins through the SDK's own connection so the group message reaches the SDK's
        // handling.
        MultiUserChatManager.getInstanceFor(IMLogic.instance().getConnection())
                .getMultiUserChat(muc.getRoom()).join(Resourcepart.from("alice"));
        muc.sendMessage("hi group");
        waitFor(() -> notifications().getNotification("Qunar", room.hashCode()) != null);
        Notification n = notifications().getNotification("Qunar", room.hashCode());
        assertEquals(room, extra(n, Notification.EXTRA_TITLE));
        // The expected text is the sender's room nickname, a colon, then the body.
        assertEquals("bob:hi group", extra(n, Notification.EXTRA_TEXT));
        assertEquals(1, conversation(room + "@conference.localhost").getConversationType());
        bob.disconnect();
    }

    @Test
    public void resumedMainScreenSendsPushScheme() throws Exception {
        loginAlice();
        // get() without pause() leaves the main screen resumed, so the test expects a push intent
        // instead of a notification.
        QimMainActivity activity = Robolectric.buildActivity(QimMainActivity.class).setup().get();
        XMPPTCPConnection bob = connect("bob", "test");
        String body = "push " + UUID.randomUUID();
        bob.sendStanza(message("alice@localhost", Message.Type.chat, body));
        final Intent[] push = new Intent[1];
        waitFor(() -> {
            // Drains every started intent and keeps the last one whose "content" extra matches
            // this body, so unrelated intents are skipped.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                push[0] = body.equals(i.getStringExtra("content")) ? i : push[0];
            }
            return push[0] != null;
        });
        assertTrue(push[0].getDataString().startsWith("qunaraphone://qchat/im_push_notify?msgid="));
        // The value is the single-chat scheme with bob's full JID URL-encoded.
        assertEquals("qunaraphone://qchat/single?userID=bob%40localhost%2Ftest", push[0].getStringExtra("value"));
        assertEquals("OPEN_SCHEME", push[0].getStringExtra("event_type"));
        bob.disconnect();
    }
}
