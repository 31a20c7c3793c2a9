package com.easemob.applib.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存当前登录的环信账号和密码
 */
public abstract class HXSDKModel {
	private static final String KEY_HXID = "hxid";
	private static final String KEY_PASSWORD = "password";
	protected Context context;
	private final SharedPreferences preferences;

	public HXSDKModel(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("hxsdk", Context.MODE_PRIVATE);
	}

	public String getHXId() {
		return preferences.getString(KEY_HXID, null);
	}

	public void setHXId(String hxId) {
		preferences.edit().putString(KEY_HXID, hxId).commit();
	}

	public void setPassword(String password) {
		preferences.edit().putString(KEY_PASSWORD, password).commit();
	}
}
