package com.zenlelin.opp.frame.utils;

/**
 * 输入校验
 */
public class CheckUtil {

	/** 任一参数为 null 或 "" 时返回 true */
	public static boolean isNull(Object... objs) {
		for (Object obj : objs) {
			if (obj == null || "".equals(obj.toString())) {
				return true;
			}
		}
		return false;
	}

	/** 长度在 [min, max] 之间 */
	public static boolean checkLength(String str, int min, int max) {
		int length = str == null ? 0 : str.length();
		return length >= min && length <= max;
	}

	/** 长度等于 length */
	public static boolean checkLength(String str, int length) {
		return checkLength(str, length, length);
	}

	/** 正整数，且为 multiple 的整数倍 */
	public static boolean checkMoney(String money, int multiple) {
		return money != null && money.matches("^[1-9]\\d{0,15}$") && Long.parseLong(money) % multiple == 0;
	}

	/** 整数，且在 [min, max] 之间 */
	public static boolean checkNum(String num, int min, int max) {
		if (num == null || !num.matches("^\\d{1,9}$")) {
			return false;
		}
		int value = Integer.parseInt(num);
		return value >= min && value <= max;
	}

	/** 数字（可带小数），且在 [min, max] 之间 */
	public static boolean checkNumWithDecimal(String num, float min, float max) {
		if (num == null || !num.matches("^\\d{1,9}(\\.\\d+)?$")) {
			return false;
		}
		float value = Float.parseFloat(num);
		return value >= min && value <= max;
	}

	/** 手机号 */
	public static boolean checkNumber(String phone) {
		return phone != null && phone.matches("^1\\d{10}$");
	}

	public static boolean checkEquals(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}
}
