package com.zenlelin.opp.youjie.bean;

/**
 * Description: 通讯录中已注册的号码
 */
public class AddressBookUser {
	private String phoneNum;
	private String userId;

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getUserId() {
		return userId;
	}
}
