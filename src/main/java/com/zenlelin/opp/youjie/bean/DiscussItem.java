/*
 * One comment with its author, reply target and several name sources. All values are strings,
 * createTime included, so parsing and formatting are left to callers.
 */
package com.zenlelin.opp.youjie.bean;

/**
 * Description: 评论，ip为评论人id
 */
public class DiscussItem {
	private String ip;
	private String userId;
	private String beCallBackUser;
	private String portrait;
	private String createTime;
	private String body;
	private String remarks;
	private String addressBookUser;
	private String nickname;
	/**
	 * Kept beside nickname, remarks and addressBookUser; the caller picks which one to show.
	 */
	private String finalName;

	public String getIp() {
		return ip;
	}

	public String getUserId() {
		return userId;
	}

	public String getBeCallBackUser() {
		return beCallBackUser;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getBody() {
		return body;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getAddressBookUser() {
		return addressBookUser;
	}

	public String getNickname() {
		return nickname;
	}

	public String getFinalName() {
		return finalName;
	}
}
