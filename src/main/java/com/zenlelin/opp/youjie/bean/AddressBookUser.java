/*
 * Holds one phone number that the server reports as registered.
 */
package com.zenlelin.opp.youjie.bean;

/**
 * Description: 通讯录中已注册的号码
 */
public class AddressBookUser {
	private String phoneNum;

	public String getPhoneNum() {
		return phoneNum;
	}
}
