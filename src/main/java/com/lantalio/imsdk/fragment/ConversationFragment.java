/*
 * Shows the user's recent conversations in a list and opens, deletes, pins or marks a conversation
 * read when it is tapped or long-pressed. onCreate takes the shared conversation presenter, hands
 * it this fragment as its view and registers a new-message handler with EventBus; onCreateView
 * builds the list through initViews. The presenter sends data back through setRecentConvList and
 * refresh, which post the work to the UI thread. The long-press handler stores the row's id in
 * deleteId before it calls the presenter. onResume, onPause and incoming events decide when
 * refreshConversation reloads the list.
 */
package com.lantalio.imsdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantalio.asm.dispatcher.QASMDispatcher;
import com.lantalio.core.basectx.SchemeDispatcher;
import com.lantalio.imsdk.R;
import com.lantalio.imsdk.activity.QimChatActivity;
import com.lantalio.imsdk.adapter.RecentConvsAdapter;
import com.lantalio.imsdk.core.common.BackgroundExecutor;
import com.lantalio.imsdk.core.common.QunarIMApp;
import com.lantalio.imsdk.core.module.RecentConversation;
import com.lantalio.imsdk.core.namespace.Namespace;
import com.lantalio.imsdk.core.presenter.IChatingPanelPresenter;
import com.lantalio.imsdk.core.presenter.IConversationsManagePresenter;
import com.lantalio.imsdk.core.presenter.impl.ChatingPanelPresenter;
import com.lantalio.imsdk.core.presenter.impl.ConversationManagePresenter;
import com.lantalio.imsdk.core.presenter.view.IConversationListView;
import com.lantalio.imsdk.core.presenter.view.IRefreshConversation;
import com.lantalio.imsdk.core.presenter.view.ITopMeesageView;
import com.lantalio.imsdk.core.util.DataUtils;
import com.lantalio.imsdk.core.util.EventBusEvent;
import com.lantalio.imsdk.core.util.InternDatas;
import com.lantalio.imsdk.core.util.QtalkStringUtils;
import com.lantalio.imsdk.event.EventBus;
import com.lantalio.patch.BaseFlipActivity;

import java.util.List;

public class ConversationFragment extends BaseFragment implements IConversationListView, IRefreshConversation {
	private static final String TAG = "ConversationFragment";

	/**
	 * Ids of the long-press menu items that onContextItemSelected switches on. MENU3 and MENU4
	 * each carry one of two labels, so their handler reads the row's state itself.
	 */
	final int MENU1 = 0x111;
	final int MENU2 = 0x112;
	final int MENU3 = 0x113;
	final int MENU4 = 0x114;
	final int MENU5 = 0x115;
	final int MENU6 = 0x116;
	IChatingPanelPresenter panelPresenter;

	/**
	 * Set in onCreate to the ConversationManagePresenter singleton, so every instance of this
	 * fragment shares one presenter.
	 */
	IConversationsManagePresenter presenter;
	RecentConvsAdapter recentConvsAdapter;
	/**
	 * Id of the row last chosen from the long-press menu, returned by getDeletedId. It is null
	 * until the first menu selection.
	 */
	private String deleteId;
	TextView tvEmpty;
	ListView list;
	/**
	 * True between onPause and onResume. While it is true, refreshConversation does nothing, so
	 * events that arrive in the background are ignored.
	 */
	private boolean isHidden;//页面是否隐藏

	public ConversationFragment() {
		super();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pub_imsdk_fragment_conversation,
				container, false);

		list = v.findViewById(R.id.pub_imsdk_list);
		tvEmpty = v.findViewById(R.id.pub_imsdk_empty);

		// initViews uses list and tvEmpty, so both must be assigned before it runs.
		initViews();

		return v;
	}

 	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

    @Override
    public void onResume() {
        super.onResume();
        readAllConversations = true;
        isHidden = false;
        refreshConversation();
    }

    @Override
    public void onPause() {
        super.onPause();
        isHidden = true;
    }

    @Override
	public void onDestroy() {
		// Unregisters the same instance that onCreate registered, which is why it must run before
		// the field is cleared.
		EventBus.getDefault().unregister(handleConvEvent);
		handleConvEvent = null;
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = ConversationManagePresenter.getInstance();
		presenter.setCoversationListView(this);

		panelPresenter = new ChatingPanelPresenter();

		// Registration spans onCreate to onDestroy, so new-message events keep arriving while the
		// fragment is paused.
		EventBus.getDefault().register(handleConvEvent);
	}

	void initViews() {
		// The adapter is created only once and reused when the view is recreated.
		if (recentConvsAdapter == null) {
			recentConvsAdapter = new RecentConvsAdapter(getActivity());
		}
		list.setEmptyView(tvEmpty);

		list.setAdapter(recentConvsAdapter);
		list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
									 ContextMenu.ContextMenuInfo menuInfo) {
				// 长按当前条目的信息
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				// info.position indexes the adapter, so rc is the long-pressed row.
				final RecentConversation rc = recentConvsAdapter.getItem(info.position);
				// A top value of 0 means the row is unpinned and gets the pin label. Any other
				// value gets the unpin label.
				if (rc.getTop() == 0) {
					menu.add(0, MENU4, 0, "置顶聊天");
				} else {
					menu.add(0, MENU4, 0, "取消置顶");
				}
				// Zero unread messages offers "mark unread"; any unread count offers "mark read".
				if (rc.getUnread_msg_cont() == 0) {
					menu.add(0, MENU3, 0, "标记为未读");
				} else {
					menu.add(0, MENU3, 0, "标记为已读");
				}
				menu.add(0, MENU1, 0, "删除聊天记录");
				menu.add(0, MENU2, 0, "删除会话");
				menu.add(0, MENU5, 0, "全部标记为已读");
				menu.add(0, MENU6, 0, "清空聊天记录");
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				QASMDispatcher.dispatchVirtualMethod(this, parent, view, position, id,
						"android.widget.AdapterView$OnItemClickListener|onItemClick|[android.widget.AdapterView, android.view.View, int, long]|void|1");
				recentConvClick((RecentConversation) parent.getAdapter()
						.getItem(position), view);
			}
		});
	}
	
	void recentConvClick(RecentConversation item, View view) {
		readAllConversations = true;
		Intent i;
		// Type 4 opens AnnounceFragment with only the type. Types 0 and 1 open QimChatActivity,
		// and type 1 is flagged as a chat room. Types 1024 and 3072 open AnnounceFragment only for
		// the two msgType values checked below. Type 16384 sends a scheme URL. Every other type is
		// ignored.
		switch (item.getConversationType()) {
		case 4:
			Bundle headlinebundle = new Bundle();
            headlinebundle.putInt("conversationType",
                    item.getConversationType());
            ((BaseFlipActivity) getActivity()).startFragment(
				AnnounceFragment.class, headlinebundle);
			break;
		case 0:
		case 1:
			i = new Intent(getContext(), QimChatActivity.class);
			i.putExtra("jid", item.getId());
			i.putExtra("isFromChatRoom", item.getConversationType() == 1);
			i.putExtra("conversationType", item.getConversationType());
			startActivity(i);
			break;
		case 1024:
		case 3072:
			// Only msgType 134217728 (1 << 27) or 268435456 (1 << 28) opens the page; any other
			// msgType makes the tap do nothing.
			if (item.getMsgType() == 1 << 27 || item.getMsgType() == 1 << 28) {
                String jid = item.getId();
				Bundle bundle = new Bundle();
				bundle.putString("jid", jid);
                bundle.putInt("conversationType", item.getConversationType());
                ((BaseFlipActivity) getActivity()).startFragment(
						AnnounceFragment.class, bundle);
			}
			break;
		case 16384:
	
			// A per-conversation preference keyed by the conversation id, defaulting to true,
			// picks which of the two URLs is built.
			boolean isFromQc = DataUtils.getInstance(QunarIMApp.getContext()).getPreferences(item.getId(),true);
			if (!isFromQc) {
				StringBuilder sb = new StringBuilder();
				sb.append("qunaraphone")
						.append("://")
						.append("qchat").append("/")
						.append("consult").append("?")
						.append("jid").append("=")
						.append(item.getId()).append("&")
						.append("servType").append("=")
						.append(1);

				// The cache key is the id converted by userId2Jid plus the suffix "cctext". The
				// parameter is added only when the cached value is non-empty.
				String cctext = InternDatas.chatidCache.get(
						QtalkStringUtils.userId2Jid(item.getId()) + "cctext");
				if (!TextUtils.isEmpty(cctext))
					sb.append("&")
							.append("cctext")
							.append("=").append(cctext);

				String url = sb.toString();
				SchemeDispatcher.sendScheme(getContext(), url);
			} else {
				// This URL also carries latestid (the conversation's full name), conversationType,
				// and both Namespace flags set to true.
				StringBuilder sb = new StringBuilder();
				sb.append("qunaraphone")
						.append("://")
						.append("qchat").append("/")
						.append("qc_consult").append("?")
						.append("jid").append("=")
						.append(item.getId()).append("&")
						.append("latestid").append("=").append(item.getFullname()).append("&")

						.append(Namespace.SchemaParam.QCCONSULT_NOHELLO).append("=")
						.append(true).append("&").append("conversationType=")
						.append(item.getConversationType()).append("&")

						.append(Namespace.SchemaParam.QCCONSULT_NONOTE).append("=")
						.append(true);

				String cctext = InternDatas.chatidCache.get(
						QtalkStringUtils.userId2Jid(item.getId()) + "cctext");
				if (!TextUtils.isEmpty(cctext))
					sb.append("&")
							.append("cctext")
							.append("=").append(cctext);

				String url = sb.toString();
				SchemeDispatcher.sendScheme(getContext(), url);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void setRecentConvList(final List<RecentConversation> convers) {
		// If the fragment is detached, the update is dropped. Posting to the UI thread lets the
		// presenter call this from any thread, including the BackgroundExecutor tasks started in
		// onContextItemSelected.
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					recentConvsAdapter.setRecentConversationList(convers);
				}
			});
		}
	}

	@Override
	public String getDeletedId() {
		return deleteId;
	}

	@Override
	public void refresh() {
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					recentConvsAdapter.notifyDataSetChanged();
				}
			});
		}
	}

    /**
     * The value returned by readAllConversations(). onResume and every row tap set it to true.
     */
    private boolean readAllConversations = true;

    @Override
    public boolean readAllConversations() {
        return readAllConversations;
    }

    @Override
	public boolean onContextItemSelected(MenuItem mi) {

		AdapterView.AdapterContextMenuInfo menuInfo =

		(AdapterView.AdapterContextMenuInfo) mi.getMenuInfo();
        // deleteId is set for every menu choice, not only the deletes, so it holds this row's id
        // before any of the argument-free presenter calls below.
        final RecentConversation rc = recentConvsAdapter.getItem(menuInfo.position);
		deleteId = rc.getId();

		switch (mi.getItemId()) {
		case MENU1:// 删除聊天记录
			presenter.deleteChatRecord();
			break;
		case MENU2:// 删除会话
			presenter.deleteCoversation();
			break;
		case MENU3:// 标记为已读/未读
			// MENU3 and MENU5 run their presenter call on BackgroundExecutor. The other choices
			// call the presenter on the UI thread.
			BackgroundExecutor.execute(new Runnable() {

				@Override
				public void run() {
					presenter.markReadById();
				}
			});
			break;
		case MENU4:// 置顶/取消置顶
		    // The view passed here captures rc. Its getTop returns true exactly when the row is
		    // currently unpinned, matching the pin label shown in the menu. showRecentConvs then
		    // reloads the list.
		    panelPresenter.setPanelView(new ITopMeesageView() {
                @Override
                public String getJid() {
                    return rc.getId();
                }

                @Override
                public boolean getTop() {
                    return rc.getTop() == 0;
                }
            });
            panelPresenter.topMessage();
            presenter.showRecentConvs();
			break;
		case MENU5:
			BackgroundExecutor.execute(new Runnable() {

				@Override
				public void run() {
					presenter.allRead();
				}
			});
			break;
		case MENU6:
			presenter.clearConv();
			break;
		default:
			break;
		}

		// Returns true for every item id, including unknown ones, so the selection is always
		// consumed here.
		return true;
	}

	@Override
	public void refreshConversation() {
        if(!isHidden){
            // The do-not-disturb list is loaded only when InternDatas has no "dnd_list" key,
            // before the list is shown.
            if(!InternDatas.existKey("dnd_list")){
                ConversationManagePresenter.getInstance().loadDoNotDisturbList();
            }
            presenter.showRecentConvs();
        }
	}

	HandleConvEvent handleConvEvent = new HandleConvEvent();
	/**
	 * Receives HasNewMessageEvent from EventBus and refreshes the list, which stays unchanged
	 * while the fragment is hidden.
	 */
	class HandleConvEvent {
		boolean loginHandleComplete = false;

		public void onEvent(EventBusEvent.HasNewMessageEvent event) {
			refreshConversation();
		}
	}
}
