/*
 * One page of fund-flow entries; compare curPage with maxPage to decide whether another page can
 * be requested.
 */
package com.zenlelin.opp.youjie.bean;

import java.util.List;

/**
 * Description: 资金流水分页
 */
public class CashFlowResult {
	private int curPage;
	private int maxPage;
	private List<CashFlow> data;

	public int getCurPage() {
		return curPage;
	}

	public int getMaxPage() {
		return maxPage;
	}

	public List<CashFlow> getData() {
		return data;
	}
}
