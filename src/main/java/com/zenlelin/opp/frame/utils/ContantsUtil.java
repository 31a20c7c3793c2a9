package com.zenlelin.opp.frame.utils;

/**
 * 全局常量
 */
public class ContantsUtil {

	/** 当前查看的联系人 */
	public static String CONTACT_USER_ID;
}
