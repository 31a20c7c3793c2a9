/*
 * A friend shared with another user: the id in beAttentionUser plus remarks, address-book name,
 * nickname and portrait.
 */
package com.zenlelin.opp.youjie.bean;

/**
 * Description: 共同好友
 */
public class SameFriend {
	private String beAttentionUser;
	private String remarks;
	private String addressBookUser;
	private String nickname;
	private String portrait;

	public String getBeAttentionUser() {
		return beAttentionUser;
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

	public String getPortrait() {
		return portrait;
	}
}
