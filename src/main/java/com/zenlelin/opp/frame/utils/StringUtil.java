package com.zenlelin.opp.frame.utils;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtil {

	/** null 或 "" */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** null 转为 "" */
	public static String toString(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/** 无法转换时返回 0 */
	public static int toInt(Object obj) {
		try {
			return Integer.parseInt(toString(obj).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean toBoolean(String str) {
		return Boolean.parseBoolean(str);
	}

	/** 隐藏手机号中间四位，如 138****5678 */
	public static String phone2Unknown(String phone) {
		if (phone == null || phone.length() < 11) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/** 保留两位小数 */
	public static String to2Decimal(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	/** SHA-256 摘要的十六进制串（聊天凭据由登录密码得出，不存明文） */
	public static String sha256(String str) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(str.getBytes("UTF-8"))) {
				sb.append(String.format(Locale.US, "%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
