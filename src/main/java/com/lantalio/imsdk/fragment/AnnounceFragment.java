/*
 * Lists a conversation's messages one line each, under the fragment's own title bar. With a "jid"
 * argument it shows the messages of that conversation; without one it shows those whose type
 * equals the "conversationType" argument. Both queries sort by time. showMessages builds each
 * line, which ConversationListTest reads back as "localhost: system notice" for a headline message
 * from localhost.
 */
package com.lantalio.imsdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lantalio.imsdk.R;
import com.lantalio.imsdk.core.biz.ChatTextHelper;
import com.lantalio.imsdk.core.module.IMMessage;
import com.lantalio.imsdk.core.presenter.impl.ConversationManagePresenter;
import com.lantalio.imsdk.core.util.ProfileUtils;
import com.lantalio.imsdk.core.util.QtalkStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a headline conversation (all of them when no jid is given) or of a
 * public-platform one.
 */
public class AnnounceFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateViewWithTitleBar(inflater, R.layout.pub_imsdk_fragment_messages);
        String jid = myBundle.getString("jid");
        // myBundle is set in BaseFragment.onCreate, so it is not null here; an absent
        // "conversationType" reads as 0, the Bundle default for getInt.
        List<IMMessage> messages = jid == null
                ? ConversationManagePresenter.messages().query("type=?", new String[]{String.valueOf(myBundle.getInt("conversationType"))}, "time")
                : ConversationManagePresenter.messages().query("conversationID=?", new String[]{jid}, "time");
        setTitleBar(jid == null ? "系统消息" : ProfileUtils.getNickByKey(jid), true);
        // view is the title-bar root, so the list is looked up among the views of the layout it
        // holds.
        showMessages(getContext(), view.findViewById(R.id.pub_imsdk_messages), messages);
        return view;
    }

    /** One line a message: its sender and its content. */
    public static void showMessages(Context context, ListView list, List<IMMessage> messages) {
        List<String> lines = new ArrayList<>();
        for (IMMessage message : messages) {
            // The sender is named by the nickname of its bare jid, so messages from different
            // resources of one user show the same name.
            lines.add(ProfileUtils.getNickByKey(QtalkStringUtils.parseBareJid(message.getFromID())) + ": "
                    + ChatTextHelper.showContentType(message.getBody(), message.getMsgType()));
        }
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, lines));
    }
}
