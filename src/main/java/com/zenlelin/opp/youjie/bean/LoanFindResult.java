/*
 * Loan detail combining the loan, its borrower and its investments; any part missing from the
 * response stays null.
 */
package com.zenlelin.opp.youjie.bean;

import java.util.List;

/**
 * Description: 借款详情：借款、借款人、投资记录
 */
public class LoanFindResult {
	private Loan loan;
	private User user;
	private List<Invest> invests;

	public Loan getLoan() {
		return loan;
	}

	public User getUser() {
		return user;
	}

	public List<Invest> getInvests() {
		return invests;
	}
}
