/*
 * Envelope that API replies are parsed into: a numeric code checked against StateCode.OK, a
 * message, and a raw JSON payload that getResult turns into text.
 */
package com.zenlelin.opp.youjie.bean;

import com.google.gson.JsonElement;
import com.zenlelin.opp.frame.utils.StateCode;

/**
 * 服务器返回：{"resultCode":…,"resultMsg":"…","result":…}
 */
public class Result {

	private int resultCode;

	/**
	 * Stays empty rather than null when the reply has no resultMsg.
	 */
	private String resultMsg = "";

	private JsonElement result;

	public boolean isOk() {
		return resultCode == StateCode.OK;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	/**
	 * 字符串、数字等直接返回其值，对象和数组返回 json 文本，没有时返回 ""
	 */
	public String getResult() {
		if (result == null || result.isJsonNull()) {
			return "";
		}
		// Examples: "abc" gives abc, 12 gives "12", and {"a":1} gives its JSON text, which can
		// then be parsed a second time.
		return result.isJsonPrimitive() ? result.getAsString() : result.toString();
	}

	@Override
	public String toString() {
		return "Result{resultCode=" + resultCode + ", resultMsg=" + resultMsg + ", result=" + result + "}";
	}
}
