/*
 * One fund-flow entry; time, type, money and typeInfo are all strings, so callers format them.
 */
package com.zenlelin.opp.youjie.bean;

/**
 * Description: 资金流水
 */
public class CashFlow {
	private String time;
	private String type;
	private String money;
	private String typeInfo;

	public String getTime() {
		return time;
	}

	public String getType() {
		return type;
	}

	public String getMoney() {
		return money;
	}

	public String getTypeInfo() {
		return typeInfo;
	}
}
