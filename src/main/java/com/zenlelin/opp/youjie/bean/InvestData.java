/*
 * Flattened view of one investment together with its loan and borrower. The attention and praise
 * flags are stored as the server's strings and read back as booleans. Their setters take that same
 * string form, so a row can be changed locally without a new fetch.
 */
package com.zenlelin.opp.youjie.bean;

/**
 * Description: 一条投资及其借款，friendsType为文字（好友/间接好友/陌生人），isAttention/isPraise为"true"/"false"
 */
public class InvestData {
	private String id;
	private String loanId;
	private String userId;
	private String remarks;
	private String addressBookUser;
	private String loanUserNickName;
	private String portrait;
	private String status;
	private String loanName;
	private String loanType;
	/**
	 * loanMoney and jd are floats while investMoney and interest are strings, so the two groups
	 * need different formatting.
	 */
	private float loanMoney;
	private float jd;
	private String deadline;
	private String ratePercent;
	private String friendsType;
	/**
	 * A number kept apart from friendsType, which is only the text label.
	 */
	private int friendsCount;
	private String investMoney;
	private String interest;
	private String isAttention;
	private String isPraise;

	public String getId() {
		return id;
	}

	public String getLoanId() {
		return loanId;
	}

	public String getUserId() {
		return userId;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getAddressBookUser() {
		return addressBookUser;
	}

	public String getLoanUserNickName() {
		return loanUserNickName;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getStatus() {
		return status;
	}

	public String getLoanName() {
		return loanName;
	}

	public String getLoanType() {
		return loanType;
	}

	public float getLoanMoney() {
		return loanMoney;
	}

	public float getJd() {
		return jd;
	}

	public String getDeadline() {
		return deadline;
	}

	public String getRatePercent() {
		return ratePercent;
	}

	public String getFriendsType() {
		return friendsType;
	}

	public int getFriendsCount() {
		return friendsCount;
	}

	public String getInvestMoney() {
		return investMoney;
	}

	public String getInterest() {
		return interest;
	}

	/**
	 * True only for the exact lowercase text "true"; null, "TRUE" and "1" all give false.
	 */
	public boolean getIsAttention() {
		return "true".equals(isAttention);
	}

	/**
	 * Takes the string form, so pass "true" or "false" to match the getter.
	 */
	public void setIsAttention(String isAttention) {
		this.isAttention = isAttention;
	}

	public boolean getIsPraise() {
		return "true".equals(isPraise);
	}

	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}
}
