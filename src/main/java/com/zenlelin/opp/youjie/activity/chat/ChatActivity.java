package com.zenlelin.opp.youjie.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.applib.domain.User;
import com.easemob.applib.utils.UserUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 聊天页面: extra "userId" 为单聊对象; "chatType"==2 时为群聊, extra "groupId" 为群id
 */
public class ChatActivity extends FrameActivity {
	static final int CHATTYPE_GROUP = 2;

	@ViewInject(id = R.id.title_view)
	private TitleView mTitleView;
	@ViewInject(id = R.id.list)
	private ListView mListView;
	@ViewInject(id = R.id.et_sendmessage)
	private EditText mSendEt;
	@ViewInject(id = R.id.btn_send)
	private Button mSendBtn;

	private int chatType;
	/** 单聊为对方id, 群聊为群id */
	private String toChatUsername;
	private EMConversation conversation;
	private MessageAdapter adapter;

	@Override
	protected void receiveDataFromPreActivity() {
		chatType = getIntent().getIntExtra("chatType", 1);
		if (chatType == CHATTYPE_GROUP) {
			toChatUsername = getIntent().getStringExtra("groupId");
		} else {
			toChatUsername = getIntent().getStringExtra("userId");
		}
	}

	@Override
	protected void initData() {
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		conversation.resetUnreadMsgCount();
		// 优先级高于MainActivity(3), 本会话的消息在这里显示并截断广播
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		intentFilter.setPriority(5);
		registerReceiver(msgReceiver, intentFilter);
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_chat);
		mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mTitleView.setTitleText(getChatName(toChatUsername, chatType == CHATTYPE_GROUP));
		adapter = new MessageAdapter();
		mListView.setAdapter(adapter);
		refreshMessages();
	}

	@Override
	protected void initListener() {
		mSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText(mSendEt.getText().toString());
			}
		});
	}

	/**
	 * 会话显示的名字: 群名或对方昵称, 没有时为id
	 */
	public static String getChatName(String id, boolean group) {
		if (group) {
			EMGroup g = EMGroupManager.getInstance().getGroup(id);
			return g != null ? g.getGroupName() : id;
		}
		String nick = UserUtils.getNickname(id);
		return StringUtil.isEmpty(nick) ? id : nick;
	}

	/**
	 * 发送文字消息, 空内容不发
	 */
	private void sendText(String content) {
		if (content.trim().length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		try {
			EMChatManager.getInstance().sendMessage(message);
			mSendEt.setText("");
			refreshMessages();
		} catch (EaseMobException e) {
			LogUtil.i("msg", "sendMessage---" + e.getErrorCode() + "," + e.getMessage());
			showToast(R.string.send_fail);
		}
	}

	private void refreshMessages() {
		adapter.messages = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
		mListView.setSelection(adapter.getCount() - 1);
	}

	/** 对方资料取到后刷新标题和头像 */
	public void onEventMainThread(User user) {
		if (chatType != CHATTYPE_GROUP && user.getUsername().equals(toChatUsername)) {
			mTitleView.setTitleText(user.getNick());
		}
		adapter.notifyDataSetChanged();
	}

	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			EMMessage msg = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			String username = intent.getStringExtra("from");
			if (msg.getChatType() == EMMessage.ChatType.GroupChat) {
				username = msg.getTo();
			}
			// 其它会话的消息交给MainActivity提示
			if (!toChatUsername.equals(username)) {
				return;
			}
			abortBroadcast();
			conversation.resetUnreadMsgCount();
			refreshMessages();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(msgReceiver);
	}

	/**
	 * 发出的消息用 row_sent_message, 收到的用 row_received_message
	 */
	private class MessageAdapter extends BaseAdapter {
		private List<EMMessage> messages = new ArrayList<EMMessage>();
		private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).getDirect() == EMMessage.Direct.SEND ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(
						getItemViewType(position) == 0 ? R.layout.row_sent_message
								: R.layout.row_received_message, parent, false);
			}
			((TextView) convertView.findViewById(R.id.timestamp)).setText(format.format(new Date(
					message.getMsgTime())));
			((TextView) convertView.findViewById(R.id.tv_chatcontent))
					.setText(((TextMessageBody) message.getBody()).getMessage());
			UserUtils.setUserAvatar(ChatActivity.this, message.getFrom(),
					convertView.findViewById(R.id.iv_userhead));
			return convertView;
		}
	}
}
