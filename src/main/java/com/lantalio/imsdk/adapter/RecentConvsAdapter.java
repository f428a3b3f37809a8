/*
 * Binds RecentConversation rows to the item layout: setRecentConversationList swaps in a whole
 * list and asks for a redraw, and getView fills each new or recycled row from the item at its
 * position.
 */
package com.lantalio.imsdk.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantalio.imsdk.R;
import com.lantalio.imsdk.core.biz.ChatTextHelper;
import com.lantalio.imsdk.core.module.RecentConversation;
import com.lantalio.imsdk.core.util.ProfileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the conversation list: name, newest message, its time and the unread count.
 */
public class RecentConvsAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty, so the list shows no rows until the first setRecentConversationList.
     */
    private List<RecentConversation> conversations = new ArrayList<>();

    public RecentConvsAdapter(Context context) {
        this.context = context;
    }

    public void setRecentConversationList(List<RecentConversation> conversations) {
        // The caller's list itself is kept and read on each redraw; it must not be null, since
        // getCount calls size on it.
        this.conversations = conversations;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public RecentConversation getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row has its four views set again below, so no text or visibility from its old
        // item remains.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.pub_imsdk_item_conversation, parent, false);
        // A lastMsgTime of 0 leaves the time blank; any other value shows month, day, hour and
        // minute in 24-hour form, with no year.
        RecentConversation item = getItem(position);
        ((TextView) row.findViewById(R.id.pub_imsdk_conv_name)).setText(ProfileUtils.getNickByKey(item.getId()));
        ((TextView) row.findViewById(R.id.pub_imsdk_conv_content)).setText(ChatTextHelper.showContentType(item.lastMsg, item.getMsgType()));
        ((TextView) row.findViewById(R.id.pub_imsdk_conv_time)).setText(item.lastMsgTime == 0 ? "" : DateFormat.format("MM-dd HH:mm", item.lastMsgTime));
        TextView unread = row.findViewById(R.id.pub_imsdk_conv_unread);
        unread.setText(String.valueOf(item.getUnread_msg_cont()));
        // The badge is hidden for a count of 0 or less, though its text is still set.
        unread.setVisibility(item.getUnread_msg_cont() > 0 ? View.VISIBLE : View.GONE);
        return row;
    }
}
