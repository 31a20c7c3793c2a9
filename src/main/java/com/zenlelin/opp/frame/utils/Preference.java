package com.zenlelin.opp.frame.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储（SharedPreferences），用 commit 立即写入
 */
public class Preference {

	private static Preference preference;
	private SharedPreferences sp;

	private Preference(Context context) {
		sp = context.getSharedPreferences("youjie", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		if (preference == null) {
			preference = new Preference(context.getApplicationContext());
		}
	}

	public static Preference getInstance() {
		if (preference == null) {
			throw new IllegalStateException(Preference.class.getSimpleName()
					+ " is not initialized, call init(..) method first.");
		}
		return preference;
	}

	/** 没有时返回 "" */
	public String getString(String key) {
		return sp.getString(key, "");
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public long getLong(String key) {
		return sp.getLong(key, 0);
	}

	public void putLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public void clearData() {
		sp.edit().clear().commit();
	}

	public String getUserId() {
		return getString("userId");
	}

	public String getAvatar() {
		return getString("avatar");
	}

	public String getLoanId() {
		return getString("loanId");
	}

	public String getInvestMoney() {
		return getString("investMoney");
	}

	public String getLoanRealName() {
		return getString("loanRealName");
	}

	public boolean isVerified() {
		return sp.getBoolean("isVerifyed", false);
	}

	/** 好友动态最后查询时间 */
	public long getFriendTrendTime() {
		return getLong("friendTrend_time");
	}

	/** 我的动态最后查询时间 */
	public long getMyTrendTime() {
		return getLong("myTrend_time");
	}
}
