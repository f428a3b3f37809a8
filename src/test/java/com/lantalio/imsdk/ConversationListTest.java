/*
 * Drives the conversation list of QimMainActivity with messages fed in through the presenter, so
 * no server is needed. rows() gives each row as "id:unread" in list order. menu() picks a context
 * menu item on a row, as a long press would, by calling the list fragment's onContextItemSelected
 * with a menu item that carries the row's position. The tests check ordering, hiding, each menu
 * item's effect on rows and stored messages, and where a click on each kind of row leads.
 */
package com.lantalio.imsdk;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lantalio.imsdk.activity.QimChatActivity;
import com.lantalio.imsdk.activity.QimMainActivity;
import com.lantalio.imsdk.core.module.RecentConversation;
import com.lantalio.imsdk.core.util.InternDatas;
import com.lantalio.imsdk.fragment.ConversationFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConversationListTest extends ImsdkTestBase {
    QimMainActivity activity;

    void open() {
        account("alice", "");
        // Times 1, 2 and 3 put the rows in the order c, b, a.
        receive("a1", "a@localhost", 0, "first", 1);
        receive("b1", "b@localhost", 0, "second", 2);
        receive("c1", "c@localhost", 0, "third", 3);
        activity = Robolectric.buildActivity(QimMainActivity.class).setup().get();
    }

    ListView list() {
        return (ListView) activity.findViewById(R.id.pub_imsdk_list);
    }

    List<String> rows() throws Exception {
        // A single idle of the main looper, so refreshes posted by earlier steps reach the adapter
        // first.
        waitFor(() -> true);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            RecentConversation rc = (RecentConversation) list().getAdapter().getItem(i);
            ids.add(rc.getId() + ":" + rc.getUnread_msg_cont());
        }
        return ids;
    }

    /** Chooses the context menu item on the row of the conversation. */
    void menu(int item, String id) throws Exception {
        List<String> rows = rows();
        int position = 0;
        // The row must exist, or rows.get throws past the end of the list.
        while (!rows.get(position).startsWith(id + ":")) {
            position++;
        }
        // No row view is passed; position and id are both the row index.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        // The first fragment is the conversation list, the same one the refreshConversation cast
        // below relies on.
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(0);
        fragment.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    @Test
    public void newestFirstPinnedFirstHiddenLeftOut() throws Exception {
        open();
        // Newest first, times 3, 2, 1, each with one unread message.
        assertEquals("[c@localhost:1, b@localhost:1, a@localhost:1]", rows().toString());
        menu(0x114, "a@localhost");
        // A quoted, comma-separated list: after the refresh b is left out and 'x' matches no row,
        // while a now comes ahead of the newer c.
        InternDatas.hideSessionIds = "'b@localhost','x'";
        ((ConversationFragment) activity.getSupportFragmentManager().getFragments().get(0)).refreshConversation();
        assertEquals("[a@localhost:1, c@localhost:1]", rows().toString());
        menu(0x114, "a@localhost");
        // The same item on a again puts it back in time order.
        assertEquals("[c@localhost:1, a@localhost:1]", rows().toString());
    }

    @Test
    public void menuActionsChangeTheList() throws Exception {
        open();
        // These effects land later, so the test polls: 0x113 takes c's unread from 1 to 0, and a
        // second time back to 1.
        menu(0x113, "c@localhost");
        waitFor(() -> rows().contains("c@localhost:0"));
        menu(0x113, "c@localhost");
        waitFor(() -> rows().contains("c@localhost:1"));
        // 0x111 zeroes c's unread and deletes its stored message but keeps the row in place.
        menu(0x111, "c@localhost");
        assertEquals("[c@localhost:0, b@localhost:1, a@localhost:1]", rows().toString());
        assertTrue(stored("third").isEmpty());
        // 0x112 removes b's row.
        menu(0x112, "b@localhost");
        assertEquals("[c@localhost:0, a@localhost:1]", rows().toString());
        // 0x115 zeroes a's unread.
        menu(0x115, "a@localhost");
        waitFor(() -> rows().toString().equals("[c@localhost:0, a@localhost:0]"));
        // 0x116, chosen on a, empties the whole list, c included, and deletes a's stored message.
        menu(0x116, "a@localhost");
        assertEquals("[]", rows().toString());
        assertTrue(stored("first").isEmpty());
    }

    @Test
    public void clickOnSingleChatOpensItAndClearsUnread() throws Exception {
        open();
        // Position 2 is a, the oldest of the three.
        View row = list().getAdapter().getView(2, null, list());
        list().performItemClick(row, 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QimChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("a@localhost", intent.getStringExtra("jid"));
        // Starting the chat with that intent clears a's unread and lists its one message.
        QimChatActivity chat = Robolectric.buildActivity(QimChatActivity.class, intent).setup().get();
        assertNotNull(chat);
        assertEquals(0, conversation("a@localhost").getUnread_msg_cont());
        assertEquals(1, ((ListView) chat.findViewById(R.id.pub_imsdk_messages)).getAdapter().getCount());
    }

    @Test
    public void clickOnConsultSendsSchemeAndOnHeadlineShowsAnnouncements() throws Exception {
        account("alice", "");
        receive("s1", "localhost", 4, "system notice", 1);
        receive("q1", "shop@localhost", 16384, "ask", 2);
        activity = Robolectric.buildActivity(QimMainActivity.class).setup().get();
        // q1 is newer, so row 0 is shop; its click starts an activity for a scheme URI instead of
        // a chat.
        list().performItemClick(list().getAdapter().getView(0, null, list()), 0, 0);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .startsWith("qunaraphone://qchat/qc_consult?jid=shop@localhost&latestid=shop@localhost&nohello=true"));
        // Row 1, the headline from localhost, opens the announcements in this activity; the item
        // has showMessages' "sender: content" form.
        list().performItemClick(list().getAdapter().getView(1, null, list()), 1, 1);
        waitFor(() -> true);
        ListView messages = (ListView) activity.findViewById(R.id.pub_imsdk_messages);
        assertEquals("localhost: system notice", messages.getAdapter().getItem(0));
    }
}
