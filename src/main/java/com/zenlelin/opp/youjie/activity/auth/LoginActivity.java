/*
 * Handles sign-in: the phone field is prefilled from the stored "userId", and OK validates the
 * input and calls AuthAPI.login. A successful response is parsed into a User, and its fields are
 * written to preferences. A user with no nickname is sent to MyProfileActivity. Any other user is
 * logged into the EaseMob chat server with the SHA-256 digest of the password. After that
 * succeeds, groups and conversations are loaded, the contact load task is started, and
 * MainActivity opens. The register and forgot-password links both open RegisterActivity and differ
 * only in the "key" extra they pass.
 */
package com.zenlelin.opp.youjie.activity.auth;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.applib.db.UserDao;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.zenlelin.opp.frame.utils.CheckUtil;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.Preference;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.MainActivity;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.activity.task.LoadUserTask;
import com.zenlelin.opp.youjie.api.API;
import com.zenlelin.opp.youjie.api.AuthAPI;
import com.zenlelin.opp.youjie.application.BaseApplication;
import com.zenlelin.opp.youjie.bean.User;

public class LoginActivity extends FrameActivity implements View.OnClickListener {

	@ViewInject(id = R.id.phone)
	private EditText mPhoneEt;
	@ViewInject(id = R.id.password)
	private EditText mPasswordEt;
	@ViewInject(id = R.id.register)
	private TextView mRegister;
	@ViewInject(id = R.id.forget_pwd)
	private TextView mForgetPwd;
	@ViewInject(id = R.id.ok)
	private Button mOKBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void receiveDataFromPreActivity() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void initListener() {

		mRegister.setOnClickListener(this);
		mForgetPwd.setOnClickListener(this);
		mOKBtn.setOnClickListener(this);
		// A tap on the phone field brings back the cursor that is hidden when the field is
		// prefilled.
		mPhoneEt.setOnClickListener(this);
		
		// 手机号码编辑框内文本改变，清除密码编辑框内容
		mPhoneEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any change to the phone text, including the prefill below, empties the password
				// field.
				mPasswordEt.setText(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Prefills the last stored user id; the cursor stays hidden until the field is tapped.
		String userId = preference.getString("userId");
		if (!StringUtil.isEmpty(userId)) {
			mPhoneEt.setText(userId);
			mPhoneEt.setCursorVisible(false);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			String phone = mPhoneEt.getText().toString();
			String password = mPasswordEt.getText().toString();

			if (checkRequire(phone, password)) {
				login(phone, password);

			}
			break;
		case R.id.phone:
			mPhoneEt.setCursorVisible(true);
			break;
		case R.id.register:
			Bundle bundle = new Bundle();
			// "register" and "forget_password" tell RegisterActivity which flow it is serving.
			bundle.putString("key", "register");
			openActivityNotClose(RegisterActivity.class, bundle);
			break;
		case R.id.forget_pwd:
			Bundle bundle2 = new Bundle();
			bundle2.putString("key", "forget_password");
			openActivityNotClose(RegisterActivity.class, bundle2);
			break;
		}
	}

	// 判断手机号是否合法、密码是否为空
	private boolean checkRequire(String phone, String password) {
		// Phone format is checked first and only one message is shown, e.g. a malformed phone with
		// an empty password shows only the phone-format toast.
		boolean flag = true;
		if (!CheckUtil.checkNumber(phone)) {
			showToast(R.string.register_wrong_phone_format);
			flag = false;
		} else if (StringUtil.isEmpty(password)) {
			showToast(R.string.password_is_null);
			flag = false;
		}
		return flag;

	}

	/**
	 * <p>
	 * Title: loginForEMChat
	 * </p>
	 * <p>
	 * Description: 登录环信通讯服务器
	 * </p>
	 * 
	 * @param phone
	 * @param password
	 */
	private void loginForEMChat(final String phone, final String password) {

		// The password here is the digest passed from login. UI work in onError and in the catch
		// block is posted through runOnUiThread.
		EMChatManager.getInstance().login(phone, password, new EMCallBack() {

			@Override
			public void onSuccess() {
				
				// Stores the id and the password received here under "userId" and "ppasswrod" in
				// preferences.
				preference.putString("userId", phone);
				preference.putString("ppasswrod", password);

				BaseApplication.getHxSDKHelper().setHXId(phone);
				BaseApplication.getHxSDKHelper().setPassword(password);

				// MainActivity opens only if loading groups, loading conversations and starting
				// the contact task all succeed. Any exception shows a toast and closes the screen
				// instead.
				try {
					// 加载所有群聊
					EMGroupManager.getInstance().loadAllGroups();

					// 加载最近聊天的对话
					EMChatManager.getInstance().loadAllConversations();

					// 处理好友和群组
					processContactsAndGroups();
					openActivity(MainActivity.class);
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							LogUtil.i("msg", "即时通讯模块异常---" + e.toString());
							showToast("即时通讯模块异常");
							finish();
						}
					});
					return;
				} finally {
					// Runs on both the success path and the exception path.
					hideLoadingDialog();
				}

			}

			@Override
			public void onProgress( int progress, String status) {
				
				
			}

			@Override
			public void onError(final int code,final String message) {
				
				runOnUiThread(new Runnable() {
				
					@Override
					public void run() {
						LogUtil.i("msg", "即时通讯模块异常,code---"+code+",message---"+message);
						showToast("即时通讯模块异常");
						// A chat login error closes the login screen after the toast.
						finish();		
					}
				});
				
			}
		});

	}

	/**
	 * Builds a UserDao bound to this activity and hands it to LoadUserTask, which is started with
	 * execute.
	 */
	private void processContactsAndGroups() throws EaseMobException {
		UserDao userDao = new UserDao(LoginActivity.this);
		new LoadUserTask(userDao).execute();
	}

	/**
	 * <p>
	 * Title: login
	 * </p>
	 * <p>
	 * Description: 登录
	 * </p>
	 * 
	 * @param username
	 * @param password
	 */
	private void login(final String username, final String password) {
		showLoadingDialog();
		AuthAPI.login(username, password, new GsonRequest.GsonListener<com.zenlelin.opp.youjie.bean.Result>() {
			@Override
			public void onSuccessResponse(com.zenlelin.opp.youjie.bean.Result result) {
				LogUtil.i("msg", "login----" + result.toString());
				hideLoadingDialog();
				// The result text is parsed as JSON into a User; a null User skips the preference
				// writes and leaves the user on this screen with a toast.
				User mUser = JsonUtil.fromJson(result.getResult(), User.class);
				// 更新首选项偏好中的用户数据
				if (mUser != null) {
					preference.putString("userId", mUser.getMobileNumber());
					preference.putString("avatar", mUser.getPortrait());
					preference.putString("nickname", mUser.getNickname());
					preference.putString("background", mUser.getBackground());
				}
				// Called after the preference writes so API picks up the id just stored; when the
				// User is null, the previous stored id stays.
				API.refreshUserId();
				if (mUser == null) {
					showToast("获取个人信息失败");
				} else if (StringUtil.isEmpty(mUser.getNickname())) {
					Bundle bundle = new Bundle();
					bundle.putString("username", username);
					bundle.putString("password", password);
					openActivity(MyProfileActivity.class, bundle);

				} else {

						//登录环信通讯模块，如果存在用户信息则登录，使用用户自己的凭据（密码的摘要）
						loginForEMChat(username, StringUtil.sha256(password));				
				
				}
				// Logs the user id currently held in preferences after this response.
				LogUtil.i("login", Preference.getInstance().getUserId());

			}

			@Override
			public void onFailResponse(com.zenlelin.opp.youjie.bean.Result result) {
				LogUtil.i("msg", "login----" + result.toString());
				// On failure, the server message is shown and the screen stays open for another
				// try.
				showToast(result.getResultMsg());
				hideLoadingDialog();
			}
		});
	}
}
