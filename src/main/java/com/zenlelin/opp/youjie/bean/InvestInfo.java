/*
 * The investor side of a feed entry: phone, name sources, relationship label and amount, each kept
 * as a string.
 */
package com.zenlelin.opp.youjie.bean;

/**
 * Description: 动态中的投资人，friendsType为文字（好友/间接好友/陌生人）
 */
public class InvestInfo {
	private String investPhone;
	private String investRemarks;
	private String investAddressBookUser;
	private String investNickName;
	private String friendsType;
	/**
	 * Amount as plain text; no number format is applied here.
	 */
	private String money;

	public String getInvestPhone() {
		return investPhone;
	}

	public String getInvestRemarks() {
		return investRemarks;
	}

	public String getInvestAddressBookUser() {
		return investAddressBookUser;
	}

	public String getInvestNickName() {
		return investNickName;
	}

	public String getFriendsType() {
		return friendsType;
	}

	public String getMoney() {
		return money;
	}
}
