/*
 * Starts the stub TLS service once for the class, serving ids from a temp file. The first test
 * checks that QIM.init loads the served ids into InternDatas.hideSessionIds, that the list then
 * leaves their conversations out, and that the old value stays when the fetch fails. The second
 * checks that a lost network logs the SDK out and a returned one logs it back in.
 */
package com.lantalio.imsdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.lantalio.imsdk.activity.QimMainActivity;
import com.lantalio.imsdk.core.XmppPlugin.IMLogic;
import com.lantalio.imsdk.core.common.CurrentPreference;
import com.lantalio.imsdk.core.presenter.QIM;
import com.lantalio.imsdk.core.util.InternDatas;
import com.lantalio.stub.HideBusinessIdServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HiddenAndNetworkTest extends ImsdkTestBase {
    static File ids;

    @BeforeClass
    public static void startService() throws Exception {
        ids = File.createTempFile("hide-business-ids", ".txt");
        // One id per line; the SDK turns these two lines into
        // "'hidden@localhost','other@localhost'".
        Files.write(ids.toPath(), "hidden@localhost\nother@localhost\n".getBytes());
        HideBusinessIdServer.start(new File("target/stub-tls.jks"), ids);
    }

    @Test
    public void servedIdsLeaveTheirConversationsOut() throws Exception {
        account("alice", "");
        QIM.init(RuntimeEnvironment.getApplication());
        // The fetch completes after init returns, so the value is polled for.
        waitFor(() -> "'hidden@localhost','other@localhost'".equals(InternDatas.hideSessionIds));
        receive("h1", "hidden@localhost", 0, "secret", 1);
        receive("v1", "visible@localhost", 0, "open", 2);
        QimMainActivity activity = Robolectric.buildActivity(QimMainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.pub_imsdk_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("visible@localhost", conversationAt(list, 0));

        // With the file gone the service cannot serve the list, and the earlier value must still
        // be there 1.5 s after a new init.
        Files.delete(ids.toPath());
        InternDatas.hideSessionIds = "'kept'";
        QIM.init(RuntimeEnvironment.getApplication());
        Thread.sleep(1500);
        assertEquals("'kept'", InternDatas.hideSessionIds);
    }

    static String conversationAt(ListView list, int position) {
        return ((com.lantalio.imsdk.core.module.RecentConversation) list.getAdapter().getItem(position)).getId();
    }

    static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, or null for no active network at all.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // This local broadcast is what tells the SDK to look at the network state again.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("com.lantalio.dispatcher.MESSAGE_CONNECT_STATE"));
    }

    @Test
    public void lostNetworkLogsOutAndReturnLogsIn() throws Exception {
        long started = System.currentTimeMillis();
        // Granted at install, as a normal permission is.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        loginAlice();
        QimMainActivity activity = Robolectric.buildActivity(QimMainActivity.class).setup().get();
        network(false);
        waitFor(() -> !CurrentPreference.getInstance().isLogin() && activity.getString(R.string.pub_imsdk_lm_continue_retry)
                .equals(activity.getTitleBar().getBarCenterItem().getContent()));
        // Relogins are throttled to one per 5 s from the SDK's start.
        Thread.sleep(Math.max(0, 5200 - (System.currentTimeMillis() - started)));
        network(true);
        // Logged back in only once connected and the title is back to its normal text.
        waitFor(() -> IMLogic.instance().isConnected() && "对话消息".equals(activity.getTitleBar().getBarCenterItem().getContent()));
    }
}
