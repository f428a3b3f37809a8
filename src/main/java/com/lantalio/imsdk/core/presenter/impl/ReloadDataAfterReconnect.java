/*
 * Catches up on one-to-one chat after a reconnect. On BackgroundExecutor it reads the newest
 * stored type-0 message and asks the server's message archive, through Smack's MamManager, for
 * what came after it in pages of 50. Each archived stanza becomes an IMMessage via
 * IMLogic.toIMMessage, and type-0 results go through ConversationManagePresenter.dispatchMessage.
 * IMLogic.historyPulled closes every run.
 */
package com.lantalio.imsdk.core.presenter.impl;

import com.lantalio.imsdk.core.XmppPlugin.IMLogic;
import com.lantalio.imsdk.core.common.BackgroundExecutor;
import com.lantalio.imsdk.core.module.IMMessage;
import com.lantalio.imsdk.core.util.LogUtil;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.forward.packet.Forwarded;
import org.jivesoftware.smackx.mam.MamManager;
import org.jivesoftware.smackx.mam.element.MamElements;

import java.util.List;

public class ReloadDataAfterReconnect {
    /**
     * Pulls the one-to-one messages that the server archived after the newest stored one (all of
     * them when none is stored) and hands each to its handler; live messages wait until then.
     */
    public static void startGetP2PHistory() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Ordering by time descending with LIMIT 1 yields at most one row, the newest
                    // one-to-one message.
                    List<IMMessage> newest = ConversationManagePresenter.messages().query("type=0", null, "time DESC LIMIT 1");
                    MamManager.MamQueryArgs.Builder args = MamManager.MamQueryArgs.builder().setResultPageSizeTo(50);
                    if (!newest.isEmpty()) {
                        // The stored message id bounds the archive query; no afterUid is set with
                        // an empty table.
                        args.afterUid(newest.get(0).getMessageID());
                    }
                    MamManager.MamQuery query = MamManager.getInstanceFor(IMLogic.instance().getConnection()).queryArchive(args.build());
                    while (true) {
                        for (MamElements.MamResultExtension result : query.getPage().getMamResultExtensions()) {
                            Forwarded<Message> forwarded = result.getForwarded();
                            // Passes the archive result id and the forwarded delay stamp in epoch
                            // milliseconds along with the stanza.
                            IMMessage message = IMLogic.instance().toIMMessage(forwarded.getForwardedStanza(),
                                    result.getId(), forwarded.getDelayInformation().getStamp().getTime());
                            // toIMMessage may return null, and results of any type other than 0
                            // are dropped here.
                            if (message != null && message.getType() == 0) {
                                ConversationManagePresenter.getInstance().dispatchMessage(message);
                            }
                        }
                        // isComplete means the server marked this page as the last; otherwise
                        // pageNext fetches 50 more after it.
                        if (query.isComplete()) {
                            break;
                        }
                        query.pageNext(50);
                    }
                } catch (Exception e) {
                    LogUtil.e("startGetP2PHistory", e);
                } finally {
                    // Runs in finally, so historyPulled is reached even when the query or a
                    // dispatch throws.
                    IMLogic.instance().historyPulled();
                }
            }
        });
    }
}
