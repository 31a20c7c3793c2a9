package com.zenlelin.opp.frame.utils;

/**
 * 服务器返回状态，见 VolleyUtil.checkStatusOk
 */
public class JsonResult {

	public int status;
	public String message;
}
