/*
 * String keys for the chat code: an account-removed key, the usernames of the new-friends and
 * group items, and the voice and video call attribute names.
 */
package com.easemob.applib.domain;

/**
 * 常量类
 * 
 */
public class Constant {
	// 账号被移除
	public static final String ACCOUNT_REMOVED = "account_removed";

	/**
	 * 申请与通知
	 */
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	// 群组消息
	public static final String GROUP_USERNAME = "item_groups";

	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

}
