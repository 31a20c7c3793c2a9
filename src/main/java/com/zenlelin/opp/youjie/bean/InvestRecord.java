/*
 * One page of investments; compare curPage with maxPage to know whether more pages exist.
 */
package com.zenlelin.opp.youjie.bean;

import java.util.List;

/**
 * Description: 投资记录分页
 */
public class InvestRecord {
	private int curPage;
	private int maxPage;
	private List<InvestData> data;

	public int getCurPage() {
		return curPage;
	}

	public int getMaxPage() {
		return maxPage;
	}

	public List<InvestData> getData() {
		return data;
	}
}
