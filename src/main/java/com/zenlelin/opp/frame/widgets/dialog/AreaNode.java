package com.zenlelin.opp.frame.widgets.dialog;

import java.util.List;

/**
 * 省市节点（R.string.address 中的 json）：省 id 为 (i+1)×1000000，市 id 为省 id + (j+1)×1000
 */
public class AreaNode {

	private long id;

	private String name;

	private List<AreaNode> children;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<AreaNode> getChildren() {
		return children;
	}
}
