package com.zenlelin.opp.frame.utils;

import android.util.Log;

/**
 * 日志工具（msg 可为 null）
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
