/*
 * A help entry with a title and its content text.
 */
package com.zenlelin.opp.youjie.bean;

/**
 * Description: 帮助
 */
public class HelpMessage {
	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
