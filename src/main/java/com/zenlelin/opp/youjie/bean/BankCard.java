/*
 * One bound bank card's id, name, card number and bank number, with no setters.
 */
package com.zenlelin.opp.youjie.bean;

/**
 * Description: 绑定的银行卡
 */
public class BankCard {
	private String id;
	private String name;
	private String cardNo;
	private String bankNo;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getBankNo() {
		return bankNo;
	}
}
