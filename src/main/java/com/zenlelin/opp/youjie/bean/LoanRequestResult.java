/*
 * One page of loans; BorrowRecordFragment reads curPage and maxPage from it to drive paging.
 */
package com.zenlelin.opp.youjie.bean;

import java.util.List;

/**
 * Description: 借款列表分页
 */
public class LoanRequestResult {
	private int curPage;
	private int maxPage;
	private List<Loan> data;

	public int getCurPage() {
		return curPage;
	}

	public int getMaxPage() {
		return maxPage;
	}

	public List<Loan> getData() {
		return data;
	}
}
