// Stand-in for the Easemob chat SDK's chat manager (com.easemob.chat.EMChatManager): a plain chat
// service on this device. Login always succeeds; conversations and messages live in memory; a sent
// message is stored; receiveMessage (called by tests, as the service would on a message from
// another user) stores the message and sends the new-message ordered broadcast.
package com.easemob.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EMChatManager {
	private static final int ERROR_INVALID_USER = 101;
	private static final int ERROR_USER_EXISTS = 203;
	static final int ERROR_NOT_LOGGED_IN = 201;
	private static final String NEW_MESSAGE_ACTION = "com.easemob.chat.NEW_MESSAGE";
	private static final EMChatManager instance = new EMChatManager();

	private final Set<String> accounts = new HashSet<String>();
	private final Map<String, EMConversation> conversations = new ConcurrentHashMap<String, EMConversation>();
	private final Map<String, EMMessage> messages = new ConcurrentHashMap<String, EMMessage>();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** 回调在主线程执行; 换了用户则清空上一个用户的会话和群 */
	public void login(final String username, String password, final EMCallBack callBack) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Only an empty name fails and the password is never read, unlike Easemob, which
				// checks the name and password with its server before calling back.
				if (TextUtils.isEmpty(username)) {
					callBack.onError(ERROR_INVALID_USER, "invalid user name");
					return;
				}
				if (!username.equals(currentUser)) {
					conversations.clear();
					messages.clear();
					EMGroupManager.getInstance().clear();
				}
				currentUser = username;
				callBack.onSuccess();
			}
		});
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/**
	 * Accounts live only in this set for the life of the process, and login never consults it,
	 * unlike Easemob, which registers the account on its server.
	 */
	public synchronized void createAccountOnServer(String username, String password)
			throws EaseMobException {
		if (!accounts.add(username)) {
			throw new EaseMobException(ERROR_USER_EXISTS, "user already exists: " + username);
		}
	}

	/** 会话本来就在内存中 */
	public void loadAllConversations() {
	}

	public String getNewMessageBroadcastAction() {
		return NEW_MESSAGE_ACTION;
	}

	public EMMessage getMessage(String msgId) {
		return msgId == null ? null : messages.get(msgId);
	}

	public Map<String, EMConversation> getAllConversations() {
		return new HashMap<String, EMConversation>(conversations);
	}

	/** 单聊传对方用户名, 群聊传群id; 没有则新建 */
	public EMConversation getConversation(String username) {
		return getConversation(username, EMGroupManager.getInstance().getGroup(username) != null);
	}

	private synchronized EMConversation getConversation(String username, boolean group) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username, group);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/** 发送: 由当前用户发往 getTo(), 存入对应会话 */
	public void sendMessage(EMMessage message) throws EaseMobException {
		if (currentUser == null) {
			throw new EaseMobException(ERROR_NOT_LOGGED_IN, "not logged in");
		}
		// Nothing leaves the device: the message is only stored under the recipient's
		// conversation, whereas Easemob delivers it through its server.
		message.setFrom(currentUser);
		store(message, message.getTo());
	}

	/**
	 * 收到一条消息 (测试用): 单聊时收件人缺省为当前用户, 存入会话 (单聊按发送者, 群聊按群id) 并发出
	 * 新消息有序广播, extras: msgid, from, type
	 */
	public void receiveMessage(EMMessage message) {
		boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
		if (!group && message.getTo() == null) {
			message.setReceipt(currentUser);
		}
		store(message, group ? message.getTo() : message.getFrom());
		Intent intent = new Intent(NEW_MESSAGE_ACTION);
		intent.setPackage(EMChat.getInstance().appContext.getPackageName());
		intent.putExtra("msgid", message.getMsgId());
		intent.putExtra("from", message.getFrom());
		intent.putExtra("type", message.getType().ordinal());
		EMChat.getInstance().appContext.sendOrderedBroadcast(intent, null);
	}

	private void store(EMMessage message, String username) {
		messages.put(message.getMsgId(), message);
		getConversation(username, message.getChatType() == EMMessage.ChatType.GroupChat)
				.addMessage(message);
	}
}
