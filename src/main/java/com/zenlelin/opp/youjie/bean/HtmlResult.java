/*
 * Wraps a raw response that is either a Result envelope or bare page text.
 */
package com.zenlelin.opp.youjie.bean;

import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.StringUtil;

/**
 * 返回网页的请求结果：返回体是 Result 时网页在其 result 中（成功时），否则返回体本身就是网页
 */
public class HtmlResult {

	private Result result;

	private String html;

	/**
	 * Three cases: when parsing yields null, the text itself becomes html and a fresh Result is
	 * used; a successful Result supplies html from its result string; a failed Result leaves html
	 * null, so isHasHtml returns false.
	 */
	public HtmlResult(String response) {
		result = JsonUtil.fromJson(response, Result.class);
		if (result == null) {
			result = new Result();
			html = response;
		} else if (result.isOk()) {
			html = result.getResult();
		}
	}

	public boolean isHasHtml() {
		return !StringUtil.isEmpty(html);
	}

	public String getHtml() {
		return html;
	}

	public Result getResult() {
		return result;
	}
}
