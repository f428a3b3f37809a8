package com.lantalio.imsdk;

import com.lantalio.imsdk.core.XmppPlugin.IMLogic;
import com.lantalio.imsdk.core.module.IMMessage;
import com.lantalio.imsdk.core.util.EventBusEvent;
import com.lantalio.imsdk.event.EventBus;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The helpers used here come from ImsdkTestBase; each test waits on state that arrives
 * asynchronously over a live XMPP connection.
 */
public class MessagesTest extends ImsdkTestBase {
    /**
     * The waitFor lambda reads this list while onEvent adds to it, so it must be a concurrent
     * list.
     */
    public static class Announced {
        final List<IMMessage> messages = new CopyOnWriteArrayList<>();

        public void onEvent(EventBusEvent.HasNewMessageEvent event) {
            messages.add(event.mMessage);
        }
    }

    @Test
    public void chatMessageIsStoredAndAnnounced() throws Exception {
        loginAlice();
        Announced announced = new Announced();
        // Register before bob sends so that the event cannot be posted before anyone listens.
        EventBus.getDefault().register(announced);
        XMPPTCPConnection bob = connect("bob", "test");
        // The random suffix makes the body unique, so stored(body) and the match find only this
        // run's message, even if earlier runs left data behind.
        String body = "hello " + UUID.randomUUID();
        bob.sendStanza(message("alice@localhost", Message.Type.chat, body));
        waitFor(() -> announced.messages.stream().anyMatch(m -> body.equals(m.getBody())));
        // This assumes the message is already stored by the time its event is announced.
        IMMessage message = stored(body).get(0);
        // A chat is keyed by the sender's bare JID, without a resource, and is stored with type 0.
        assertEquals("bob@localhost", message.getConversationID());
        assertEquals(0, message.getType());
        assertTrue(conversation("bob@localhost").getUnread_msg_cont() > 0);
        bob.disconnect();
    }

    @Test
    public void headlineLandsInItsOwnConversationAndReadSyncMarksRead() throws Exception {
        loginAlice();
        XMPPTCPConnection bob = connect("bob", "test");
        String body = "news " + UUID.randomUUID();
        bob.sendStanza(message("alice@localhost", Message.Type.headline, body));
        // A headline goes to the conversation named by the domain "localhost", not the sender's
        // JID.
        waitFor(() -> conversation("localhost") != null);
        assertEquals(4, stored(body).get(0).getType());
        assertEquals(4, conversation("localhost").getConversationType());
        assertEquals(1, conversation("localhost").getUnread_msg_cont());

        // This type 16 message goes out on the same stream before the read sync, so once the
        // unread count reaches 0 it has been handled, and the isEmpty check below is meaningful.
        Message typing = message("alice@localhost", Message.Type.chat, "typing " + body);
        typing.addExtension(StandardExtensionElement.builder(IMLogic.ELEMENT, IMLogic.NAMESPACE).addAttribute("type", "16").build());
        bob.sendStanza(typing);
        // The body of the type 64 message names the conversation whose unread count must drop to
        // 0.
        Message readSync = message("alice@localhost", Message.Type.chat, "localhost");
        readSync.addExtension(StandardExtensionElement.builder(IMLogic.ELEMENT, IMLogic.NAMESPACE).addAttribute("type", "64").build());
        bob.sendStanza(readSync);
        waitFor(() -> conversation("localhost").getUnread_msg_cont() == 0);
        assertTrue(stored("typing " + body).isEmpty());
        bob.disconnect();
    }

    @Test
    public void newestMessageStaysNewestHoweverLateAnOlderOneIsHandled() throws Exception {
        // Carol is a separate account, so counts left on alice by other tests cannot change the
        // expected 6.
        login("carol");
        XMPPTCPConnection bob = connect("bob", "burst");
        for (int i = 1; i <= 6; i++) {
            bob.sendStanza(message("carol@localhost", Message.Type.chat, "burst " + i));
        }
        // Check for null first, because the conversation does not exist until the first message is
        // handled.
        waitFor(() -> conversation("bob@localhost") != null && conversation("bob@localhost").getUnread_msg_cont() == 6);
        assertEquals("burst 6", conversation("bob@localhost").lastMsg);
        // A message handled after the burst must raise the unread count to 7 but must not replace
        // lastMsg.
        receive("late", "bob@localhost", 0, "older", 1);
        assertEquals("burst 6", conversation("bob@localhost").lastMsg);
        assertEquals(7, conversation("bob@localhost").getUnread_msg_cont());
        bob.disconnect();
    }

    @Test
    public void historyMissedWhileLoggedOutArrivesAfterLogin() throws Exception {
        // Alice is not logged in when bob sends; after login, size() == 1 checks that the message
        // arrives and is stored only once.
        XMPPTCPConnection bob = connect("bob", "test");
        String body = "missed " + UUID.randomUUID();
        bob.sendStanza(message("alice@localhost", Message.Type.chat, body));
        bob.disconnect();
        loginAlice();
        waitFor(() -> stored(body).size() == 1);
        assertEquals("bob@localhost", stored(body).get(0).getConversationID());
    }
}
