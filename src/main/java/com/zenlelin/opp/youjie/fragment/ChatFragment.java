/*
 * Lists chat conversations that have at least one message, newest first, and opens the chat on
 * tap. refresh rebuilds the whole list from EMChatManager's conversations. It runs when the view
 * is set up, on every resume, and whenever the fragment becomes visible again, and it does nothing
 * until the adapter exists. The title bar opens a friend picker for single chats and a contact
 * picker for group chats.
 */
package com.zenlelin.opp.youjie.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.easemob.applib.domain.User;
import com.easemob.applib.utils.UserUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.zenlelin.opp.frame.mult_adapter.BaseAdapterHelper;
import com.zenlelin.opp.frame.mult_adapter.QuickAdapter;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.chat.ChatActivity;
import com.zenlelin.opp.youjie.activity.chat.ChatGroupPickContactsActivity;
import com.zenlelin.opp.youjie.activity.chat.ContactFriendActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** 消息模块fragment: 会话列表, 新消息在前 */
public class ChatFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Single shared instance returned by getInstance.
	 */
	private static ChatFragment fragment;
	@ViewInject(id = R.id.title_view)
	private TitleView mTitleView;
	@ViewInject(id = R.id.list)
	private ListView mListView;
	private QuickAdapter<EMConversation> adapter;
	/**
	 * Month and day, then hours and minutes, with no year.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

	public static ChatFragment getInstance() {
		if (fragment == null) {
			fragment = new ChatFragment();
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return setContentView(inflater, R.layout.fragment_chat);
	}

	@Override
	protected void receiveDataFromPreActivity() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initComponent() {
		mTitleView.hideLeftBtn();
		mTitleView.setTitleText(R.string.session);
		// 右边: 选好友单聊; 第二个: 选联系人建群
		mTitleView.setRightImage(R.drawable.contact_add);
		mTitleView.setRightBtn(new TitleView.OnViewClickListener() {
			@Override
			public void onClick(View v) {
				openActivityNotClose(ContactFriendActivity.class, null);
			}
		});
		mTitleView.setSecondImage(R.drawable.group_chat);
		mTitleView.setSecondBtn(new TitleView.OnViewClickListener() {
			@Override
			public void onClick(View v) {
				openActivityNotClose(ChatGroupPickContactsActivity.class, null);
			}
		});
		adapter = new QuickAdapter<EMConversation>(getActivity(), R.layout.row_chat_history) {

			@Override
			protected void convert(BaseAdapterHelper helper, EMConversation item) {
				// Never null here, because refresh keeps only conversations that have a last
				// message.
				EMMessage last = item.getLastMessage();
				// The last message body is cast to a text body, so each row expects a text
				// message.
				helper.setText(R.id.message, ((TextMessageBody) last.getBody()).getMessage())
						.setText(R.id.time, format.format(new Date(last.getMsgTime())))
						.setText(R.id.unread_msg_number, String.valueOf(item.getUnreadMsgCount()))
						.setVisible(R.id.unread_msg_number, item.getUnreadMsgCount() > 0);
				helper.setText(R.id.name, ChatActivity.getChatName(item.getUserName(), item.isGroup()));
				// Group rows show the fixed group icon; single rows load the peer's avatar by user
				// name.
				if (item.isGroup()) {
					helper.setImageResource(R.id.avatar, R.drawable.group_chat);
				} else {
					UserUtils.setUserAvatar(getActivity(), item.getUserName(),
							(ImageView) helper.getView(R.id.avatar));
				}
			}
		};
		mListView.setAdapter(adapter);
		refresh();
	}

	@Override
	protected void initListener() {
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	/** 对方资料取到后重画名字和头像 */
	public void onEventMainThread(User user) {
		// Rows call ChatActivity.getChatName and UserUtils each time they bind, so redrawing picks
		// up the newly fetched profile.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 重新读取有消息的会话, 按最后一条消息时间倒序
	 */
	public void refresh() {
		// Skipped until initComponent has built the adapter.
		if (adapter == null) {
			return;
		}
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations()
				.values()) {
			// Empty conversations are left out, which also keeps the sort and row binding free of
			// null last messages.
			if (conversation.getLastMessage() != null) {
				list.add(conversation);
			}
		}
		Collections.sort(list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation lhs, EMConversation rhs) {
				long l = lhs.getLastMessage().getMsgTime();
				long r = rhs.getLastMessage().getMsgTime();
				// Descending by time: with times 100 and 200, the one at 200 comes first; equal
				// times give 0.
				return l == r ? 0 : (l > r ? -1 : 1);
			}
		});
		// The whole list is swapped each time, so conversations that are gone also leave the list.
		adapter.replaceAll(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EMConversation conversation = adapter.getItem(position);
		Bundle bundle = new Bundle();
		if (conversation.isGroup()) {
			// Group chats pass chatType 2 and groupId; single chats pass only userId.
			bundle.putInt("chatType", 2);
			bundle.putString("groupId", conversation.getUserName());
		} else {
			bundle.putString("userId", conversation.getUserName());
		}
		openActivityNotClose(ChatActivity.class, bundle);
	}
}
