/*
 * Keeps one XMPP connection for the account and turns incoming message stanzas into IMMessage
 * objects for ConversationManagePresenter.dispatchMessage. login builds the connection from
 * IMConfiguration, publishes it in connection before connecting, and arms historyPending so live
 * messages wait until historyPulled is called. The error listener acts only while its connection
 * is still the published one, and disconnetOnPause clears that field first. addPresenceListener
 * tracks the account's other online resources for isOnlineElsewhere.
 */
package com.lantalio.imsdk.core.XmppPlugin;

import com.lantalio.imsdk.core.common.CurrentPreference;
import com.lantalio.imsdk.core.common.QunarIMApp;
import com.lantalio.imsdk.core.config.IMConfiguration;
import com.lantalio.imsdk.core.module.IMMessage;
import com.lantalio.imsdk.core.presenter.impl.ConversationManagePresenter;
import com.lantalio.imsdk.core.protocol.Protocol;
import com.lantalio.imsdk.core.util.EventBusEvent;
import com.lantalio.imsdk.core.util.LogUtil;
import com.lantalio.imsdk.event.EventBus;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.sid.element.StanzaIdElement;
import org.jxmpp.jid.Jid;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * The XMPP connection of the signed-in account. Each incoming message becomes an IMMessage and
 * goes to the handler registered for its type: chat 0, groupchat 1, headline 4; the other types,
 * the msgType and the real sender come in the extension element
 * {@code <imsdk xmlns="urn:lantalio:imsdk" type="" msgType="" realfrom=""/>}.
 */
public class IMLogic {
    public static final String ELEMENT = "imsdk";
    public static final String NAMESPACE = "urn:lantalio:imsdk";
    private static final String TAG = "IMLogic";
    private static final IMLogic INSTANCE = new IMLogic();
    /**
     * Volatile so listener threads and callers see the current connection; each reader copies it
     * into a local first, since disconnetOnPause may set it to null at any time.
     */
    private volatile XMPPTCPConnection connection;
    /** Holds the live messages of a login until the older history pulled after it is handled. */
    private volatile CountDownLatch historyPending = new CountDownLatch(0);
    /**
     * Full jids of this account's other resources that announced themselves available; a
     * concurrent set because the presence listener changes it while callers read it.
     */
    private final Set<String> otherResources = ConcurrentHashMap.newKeySet();
    private final StanzaListener presenceListener = new StanzaListener() {
        @Override
        public void processStanza(Stanza stanza) {
            Presence presence = (Presence) stanza;
            Jid from = presence.getFrom();
            XMPPTCPConnection c = connection;
            // Only presences from the same bare jid but another resource count; this resource's
            // own presence and other users are ignored.
            if (c == null || from == null || from.equals(c.getUser()) || !from.asBareJid().equals(c.getUser().asBareJid())) {
                return;
            }
            // Available adds the resource and anything else removes it; a repeated available
            // presence adds nothing new to the set.
            if (presence.isAvailable()) {
                otherResources.add(from.toString());
            } else {
                otherResources.remove(from.toString());
            }
        }
    };

    public static IMLogic instance() {
        return INSTANCE;
    }

    public XMPPTCPConnection getConnection() {
        return connection;
    }

    public boolean isConnected() {
        XMPPTCPConnection c = connection;
        // Connected means authenticated, so a connection still logging in counts as not connected.
        return c != null && c.isAuthenticated();
    }

    /**
     * Logs in with the configuration's server settings, anonymously or as the user. Posts
     * LoginComplete with the result; a login already made is kept.
     */
    public synchronized boolean login(String user, String password, boolean anony) {
        // An authenticated connection is reused and no LoginComplete is posted for it.
        if (isConnected()) {
            return true;
        }
        IMConfiguration config = QunarIMApp.getQunarIMApp().getConfiguration();
        try {
            XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(config.getDomain()).setHost(config.getHost()).setPort(config.getPort())
                    .setResource(config.getResource()).setConnectTimeout(config.TIMEOUT())
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            if (anony) {
                builder.performSaslAnonymousAuthentication();
            } else {
                builder.setUsernameAndPassword(user, password);
            }
            final XMPPTCPConnection c = new XMPPTCPConnection(builder.build());
            c.setReplyTimeout(config.TIMEOUT());
            // Sync listeners get stanzas one at a time in arrival order, so while await waits,
            // later messages queue behind it.
            c.addSyncStanzaListener(new StanzaListener() {
                @Override
                public void processStanza(Stanza stanza) throws InterruptedException {
                    historyPending.await();
                    IMMessage message = toIMMessage((Message) stanza, null, 0);
                    if (message != null) {
                        ConversationManagePresenter.getInstance().dispatchMessage(message);
                    }
                }
            }, StanzaTypeFilter.MESSAGE);
            c.addConnectionListener(new ConnectionListener() {
                @Override
                public void connectionClosedOnError(Exception e) {
                    // Listeners of a replaced or dropped connection still fire; only the one in
                    // connection may change the login state.
                    if (connection != c) {
                        return;
                    }
                    CurrentPreference.getInstance().setLogin(false);
                    // A stream conflict, such as another login with the same resource, asks for a
                    // relogin; other errors report a failed login.
                    boolean conflict = e instanceof XMPPException.StreamErrorException
                            && ((XMPPException.StreamErrorException) e).getStreamError().getCondition() == StreamError.Condition.conflict;
                    EventBus.getDefault().post(conflict ? new EventBusEvent.ReloginEvent(true) : new EventBusEvent.LoginComplete(false));
                }
            });
            // Published before connecting, so the error listener above recognises c as current and
            // toIMMessage can tell which messages this account sent.
            connection = c;
            otherResources.clear();
            // A fresh latch of 1 holds every live message of this login until historyPulled; a
            // login with no historyPulled call keeps them waiting.
            historyPending = new CountDownLatch(1);
            c.connect().login();
            CurrentPreference.getInstance().setLogin(true);
            // The stream id exists only after connecting, and becomes the session key that
            // IMConfiguration keeps.
            config.setHttpsKey(c.getStreamId());
            EventBus.getDefault().post(new EventBusEvent.LoginComplete(true));
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            // Any failure, such as a wrong password or a timeout, drops the half-made connection
            // and marks the account logged out.
            disconnetOnPause(true);
            EventBus.getDefault().post(new EventBusEvent.LoginComplete(false));
            return false;
        }
    }

    /** Keeps track of this account's other resources, for SystemPresenter.checkUnique. */
    public void addPresenceListener() {
        XMPPTCPConnection c = connection;
        if (c != null) {
            // Removing first keeps repeated calls from registering the listener twice.
            c.removeAsyncStanzaListener(presenceListener);
            c.addAsyncStanzaListener(presenceListener, StanzaTypeFilter.PRESENCE);
        }
    }

    public void historyPulled() {
        // Releases the messages held since login; counting down a latch already at zero does
        // nothing, so extra calls are harmless.
        historyPending.countDown();
    }

    public boolean isOnlineElsewhere() {
        return !otherResources.isEmpty();
    }

    /** Closes the connection; clearLogin also marks the account logged out. */
    public static void disconnetOnPause(boolean clearLogin) {
        XMPPTCPConnection c = INSTANCE.connection;
        // Cleared before disconnect, so the error listener of c no longer sees it as current and
        // posts nothing for this close.
        INSTANCE.connection = null;
        if (c != null) {
            c.disconnect();
        }
        if (clearLogin) {
            CurrentPreference.getInstance().setLogin(false);
            Protocol.validKey = null;
        }
    }

    /**
     * The stanza as an IMMessage, or null for one that carries neither a body nor the extension
     * (chat states, receipts, archive results) or is an error. archiveId and time come from the
     * archive for a message pulled from it.
     */
    public IMMessage toIMMessage(Message stanza, String archiveId, long time) {
        StandardExtensionElement extension = stanza.getExtension(ELEMENT, NAMESPACE);
        if ((stanza.getBody() == null && extension == null) || stanza.getType() == Message.Type.error || stanza.getFrom() == null) {
            return null;
        }
        IMMessage message = new IMMessage();
        // A stanza without an id gets a random UUID, so two such messages do not replace each
        // other in IM_Message.
        message.id = stanza.getStanzaId() != null ? stanza.getStanzaId() : UUID.randomUUID().toString();
        StanzaIdElement stanzaId = StanzaIdElement.getStanzaId(stanza);
        // Precedence: the archive id passed in, then the server's stanza-id element, then id
        // itself.
        message.messageID = archiveId != null ? archiveId : stanzaId != null ? stanzaId.getId() : message.id;
        if (extension != null) {
            message.type = Integer.parseInt(extension.getAttributeValue("type"));
            String msgType = extension.getAttributeValue("msgType");
            message.msgType = msgType == null ? 1 : Integer.parseInt(msgType);
            message.realfrom = extension.getAttributeValue("realfrom");
        } else if (stanza.getType() == Message.Type.groupchat) {
            message.type = 1;
        } else if (stanza.getType() == Message.Type.headline) {
            message.type = 4;
        }
        XMPPTCPConnection c = connection;
        // Outgoing means sent by this account from any of its resources, compared by bare jid.
        boolean outgoing = c != null && c.getUser() != null && stanza.getFrom().asBareJid().equals(c.getUser().asBareJid());
        // The conversation is keyed by the other party: the recipient for an outgoing message,
        // else the sender; so a copy this account sent to bob from another device goes under bob's
        // bare jid and is stored as read.
        Jid peer = outgoing && stanza.getTo() != null ? stanza.getTo() : stanza.getFrom();
        // Headlines are system messages: one conversation for each server that sends them.
        message.conversationID = message.type == 4 ? peer.getDomain().toString() : peer.asBareJid().toString();
        message.fromID = stanza.getFrom().toString();
        message.toID = stanza.getTo() == null ? null : stanza.getTo().toString();
        message.body = stanza.getBody() == null ? "" : stanza.getBody();
        DelayInformation delay = stanza.getExtension(DelayInformation.class);
        // Time precedence: the archive time when positive, then the delay stamp of an offline or
        // forwarded message, then the local clock.
        message.time = time > 0 ? time : delay != null ? delay.getStamp().getTime() : System.currentTimeMillis();
        message.readState = outgoing ? 1 : 0;
        return message;
    }
}
