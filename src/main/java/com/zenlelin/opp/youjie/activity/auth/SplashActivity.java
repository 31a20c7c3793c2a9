/*
 * Shows the splash layout for two seconds, then either sends the user to LoginActivity or signs in
 * to the chat service with the user id and hashed password stored in preference. A successful chat
 * sign-in loads groups and conversations, starts LoadUserTask and opens MainActivity; any failure
 * shows a toast and closes the splash.
 */
package com.zenlelin.opp.youjie.activity.auth;

import android.os.Handler;

import com.easemob.EMCallBack;
import com.easemob.applib.db.UserDao;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.MainActivity;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.activity.task.LoadUserTask;
import com.zenlelin.opp.youjie.application.BaseApplication;

/**
 * 
 * 闪屏界面 
 * 
 */
public class SplashActivity extends FrameActivity {

	/**
	 * 闪屏延长时间
	 */
	private static final long SPLASH_DELAY_MILLIS = 2000;

	@Override
	protected void receiveDataFromPreActivity() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_splash);
		// toMainActivity runs once SPLASH_DELAY_MILLIS, 2000 ms, has passed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				toMainActivity();
			}
		}, SPLASH_DELAY_MILLIS);
	}

	@Override
	protected void initListener() {

	}

	private void toMainActivity() {
		String userId = preference.getString("userId");
		// Both "userId" and the hashed password under "ppasswrod", as saved by MyProfileActivity
		// after a chat login, must be present; otherwise the login screen opens and the splash
		// finishes.
		if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(preference.getString("ppasswrod"))) {
			openActivity(LoginActivity.class);
			finish();
		} else {
			loginForEMChat(userId, preference.getString("ppasswrod"));
		}
	}
	private void loginForEMChat(final String phone, String password) {
		EMChatManager.getInstance().login(phone, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				BaseApplication.getHxSDKHelper().setHXId(phone);
				// The stored value is already the SHA-256 hash, so it goes to the chat login and
				// the helper unchanged.
				BaseApplication.getHxSDKHelper().setPassword(preference.getString("ppasswrod"));
				try {
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					processContactsAndGroups();
					openActivity(MainActivity.class);
					finish();
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LogUtil.i("msg", "即时通讯模块异常---" + e.toString());
							showToast("即时通讯模块异常");
							finish();
						}
					});
				} finally {
					hideLoadingDialog();
				}
			}
			@Override
			public void onProgress(int arg0, String arg1) {
			}
			@Override
			public void onError(final int arg0, final String arg1) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogUtil.i("msg", "即时通讯模块异常,code---" + arg0
								+ ",message---" + arg1);
						showToast("即时通讯模块异常");
						finish();
					}
				});
			}
		});
	}
	private void processContactsAndGroups() throws EaseMobException {
		UserDao dao = new UserDao(this);
		new LoadUserTask(dao).execute();
	}
}
