package com.lantalio.imsdk.core.util;

import android.text.TextUtils;

import com.lantalio.imsdk.core.XmppPlugin.IMLogic;
import com.lantalio.imsdk.core.common.BackgroundExecutor;
import com.lantalio.imsdk.core.presenter.QIM;

import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jxmpp.jid.impl.JidCreate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Nicknames from the users' vCards on the server, cached by id.
 */
public class ProfileUtils {
    /**
     * Written from the background executor and read from any thread.
     */
    private static final Map<String, String> nickCache = new ConcurrentHashMap<>();

    public interface LoadNickNameCallback {
        void finish(String nickName);
    }

    /**
     * Gives the nickname of jid's vCard on the main thread: from the cache unless force, else from
     * the server; the id itself when there is none.
     */
    public static void loadNickName(final String jid, boolean force, final LoadNickNameCallback callback) {
        // A cache hit answers without a server round trip.
        if (!force && nickCache.containsKey(jid)) {
            finish(callback, nickCache.get(jid));
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String nick = null;
                try {
                    VCard vCard = VCardManager.getInstanceFor(IMLogic.instance().getConnection()).loadVCard(JidCreate.entityBareFrom(jid));
                    nick = vCard.getNickName();
                } catch (Exception e) {
                    LogUtil.e("loadNickName", e);
                }
                // An empty nickname leaves the cache as it was; with no entry, the next call asks
                // the server again.
                if (!TextUtils.isEmpty(nick)) {
                    nickCache.put(jid, nick);
                }
                // Falls back to the jid itself when nothing is cached.
                finish(callback, getNickByKey(jid));
            }
        });
    }

    private static void finish(final LoadNickNameCallback callback, final String nick) {
        // Without a callback the load only fills the cache.
        if (callback != null) {
            // Even a cache hit answers through a post, so the callback runs on the handler's
            // thread, never inline.
            QIM.commonHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.finish(nick);
                }
            });
        }
    }

    /** The cached nickname, or the key itself. */
    public static String getNickByKey(String key) {
        String nick = nickCache.get(key);
        return nick == null ? key : nick;
    }

    public static String getGroupNameByJid(String jid) {
        // Group names share the nickname cache, keyed by the room's jid.
        return getNickByKey(jid);
    }
}
