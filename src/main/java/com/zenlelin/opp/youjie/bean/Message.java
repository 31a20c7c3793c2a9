/*
 * An assistant message with a title, content and time, the time kept as a string.
 */
package com.zenlelin.opp.youjie.bean;

/**
 * Description: 小助手消息
 */
public class Message {
	private String title;
	private String content;
	private String time;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}
}
