/*
 * Comments for one request; count is the overall total, independent of the size of data.
 */
package com.zenlelin.opp.youjie.bean;

import java.util.List;

/**
 * Description: 评论分页，count为评论总数
 */
public class DiscussResult {
	private int count;
	private List<DiscussItem> data;

	public int getCount() {
		return count;
	}

	public List<DiscussItem> getData() {
		return data;
	}
}
