// Stand-in for the Easemob chat SDK's conversation (com.easemob.chat.EMConversation): the messages
// exchanged with one user or in one group, kept in memory, with an unread count.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String userName;
	private final boolean group;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount;

	EMConversation(String userName, boolean group) {
		this.userName = userName;
		this.group = group;
	}

	/** 单聊为对方用户名, 群聊为群id */
	public String getUserName() {
		return userName;
	}

	public boolean isGroup() {
		return group;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	/** 标记为已读 */
	public synchronized void resetUnreadMsgCount() {
		unreadMsgCount = 0;
	}

	synchronized void addMessage(EMMessage message) {
		messages.add(message);
		if (message.getDirect() == EMMessage.Direct.RECEIVE) {
			unreadMsgCount++;
		}
	}
}
