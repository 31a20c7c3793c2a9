/*
 * Account balance and frozen amount, both kept as strings.
 */
package com.zenlelin.opp.youjie.bean;

/**
 * Description: 账户总览：可用余额和冻结金额
 */
public class CenterResult {
	private String balcance;
	private String frozen;

	/**
	 * Returns the field balcance, whose name differs from the getter.
	 */
	public String getBalance() {
		return balcance;
	}

	public String getFrozen() {
		return frozen;
	}
}
