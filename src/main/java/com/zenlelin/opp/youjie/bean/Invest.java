/*
 * One investment in a loan: investor id, name sources, relationship label, amount and time, all as
 * strings.
 */
package com.zenlelin.opp.youjie.bean;

/**
 * Description: 借款的投资记录，friendsType为文字（好友/间接好友/陌生人）
 */
public class Invest {
	private String userId;
	private String remarks;
	private String addressBookUser;
	private String nickName;
	private String friendsType;
	/**
	 * The amount is a string, so sums or formatting need parsing first.
	 */
	private String investMoney;
	private String time;

	public String getUserId() {
		return userId;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getAddressBookUser() {
		return addressBookUser;
	}

	public String getNickName() {
		return nickName;
	}

	public String getFriendsType() {
		return friendsType;
	}

	public String getInvestMoney() {
		return investMoney;
	}

	public String getTime() {
		return time;
	}
}
