// Stand-in for the Easemob chat SDK's entry point (com.easemob.chat.EMChat): keeps the application
// context through which the in-memory chat service sends its new-message broadcast.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();
	Context appContext;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/** 界面已就绪; 本地替身从不缓存广播, 所以这里无事可做 */
	public void setAppInited() {
	}
}
