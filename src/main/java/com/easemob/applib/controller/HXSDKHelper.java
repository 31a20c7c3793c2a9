package com.easemob.applib.controller;

import android.content.Context;

import com.easemob.applib.model.HXSDKModel;
import com.easemob.chat.EMChat;

/**
 * 环信SDK的初始化和当前登录账号的保存; 子类提供model
 */
public abstract class HXSDKHelper {
	protected Context appContext;
	protected HXSDKModel hxModel;

	/**
	 * 在Application中调用一次
	 */
	public synchronized boolean onInit(Context context) {
		appContext = context;
		hxModel = createModel();
		EMChat.getInstance().init(context);
		initHXOptions();
		return true;
	}

	/**
	 * 聊天选项; 这里用默认值
	 */
	protected void initHXOptions() {
	}

	protected abstract HXSDKModel createModel();

	public HXSDKModel getModel() {
		return hxModel;
	}

	public String getHXId() {
		return hxModel.getHXId();
	}

	public void setHXId(String hxId) {
		hxModel.setHXId(hxId);
	}

	public void setPassword(String password) {
		hxModel.setPassword(password);
	}
}
