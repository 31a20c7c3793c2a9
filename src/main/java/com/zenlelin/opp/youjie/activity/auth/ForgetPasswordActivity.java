/*
 * Drives one screen that either registers a new account or sets a new password, chosen by the
 * "key" extra from the launching intent. receiveDataFromPreActivity keeps that intent's extras in
 * bundle and reads the mode from them. initComponent then sets the title, hints and button text
 * for that mode. On OK, onClick checks that both password fields are filled and equal, then calls
 * AuthAPI.register or AuthAPI.resetPassword with the phone (and, for registration, the auth code)
 * taken from the same bundle.
 */
package com.zenlelin.opp.youjie.activity.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.zenlelin.opp.frame.utils.CheckUtil;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.api.API;
import com.zenlelin.opp.youjie.api.AuthAPI;
import com.zenlelin.opp.youjie.application.BaseApplication;

/**
 * Class Name: ForgetPasswordActivity.java<br>
 * Description: 忘记密码（找回密码）<br>
 */

public class ForgetPasswordActivity extends FrameActivity implements View.OnClickListener{
	/**
	 * Extras of the launching intent; register and resetPassword read "phone" (and "authCode")
	 * from it, so it must be non-null by the time OK is tapped.
	 */
	private Bundle bundle;
	/**
	 * Mode string; only "register" is matched, and any other value takes the password-change
	 * branch.
	 */
	private String type;
			
	@ViewInject(id = R.id.title_view)
	private TitleView mTitleView;
	@ViewInject(id = R.id.password)
	private EditText mPasswordEt;
	@ViewInject(id = R.id.password_cfm)
	private EditText mPasswordCfmEt;
	@ViewInject(id = R.id.ok)
	private Button mOKBtn;
	
	/**
	 * Kept as a field because the register success callback reads it after onClick has returned.
	 */
	private String mPassword;
	private String mPasswordCfm;
	

	@Override
	protected void receiveDataFromPreActivity() {
		bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getString("key");
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_forget_pwd);
		mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		//activity_forget_pwd,根据传过来的值，判断是什么操作
		if (type.equals("register")) {
			mTitleView.setTitleText(R.string.register_password);
			mPasswordEt.setHint("请输入密码");
			mPasswordCfmEt.setHint("请再次输入密码");
			mOKBtn.setText("注册");
		} else {
			mTitleView.setTitleText(R.string.modify_password);
			mPasswordEt.setHint(R.string.modify_password_new);
			mPasswordCfmEt.setHint(R.string.modify_password_new_cfm);
			mOKBtn.setText(R.string.modify_password_cfm);
		}
	}

	@Override
	protected void initListener() {
		mOKBtn.setOnClickListener(this);
	}

	
	
	/**
	 * <p>Title: register</p>
	 * <p>Description: 注册</p>
	 */
	private void register() {
		final String phone = bundle.getString("phone");
		String authCode = bundle.getString("authCode");	
		// Hidden again in both callbacks below.
		showLoadingDialog();
		
		// The empty string fills the fourth parameter of AuthAPI.register.
		AuthAPI.register(phone, mPassword,authCode,"",new GsonRequest.GsonListener<com.zenlelin.opp.youjie.bean.Result>() {	
			@Override
			public void onSuccessResponse(com.zenlelin.opp.youjie.bean.Result result) {
				LogUtil.i("msg", "register----" + result.getResult());
				// The phone number is stored as the user id and pushed to API before the profile
				// screen opens, so later requests carry the new id.
				preference.putString("userId", phone);
				API.refreshUserId();
				Bundle profile = new Bundle();
				profile.putString("username", phone);
				profile.putString("password", mPassword);
				openActivity(MyProfileActivity.class, profile);
				hideLoadingDialog();
			}
			@Override
			public void onFailResponse(com.zenlelin.opp.youjie.bean.Result result) {
				showToast(result.getResultMsg());
				LogUtil.i("msg", "register----" + result.getResult());
				hideLoadingDialog();
				// A failed registration closes this screen rather than letting the user retry
				// here.
				finish();
			}
		});
	}

	/**
	 * <p>Title: resetPassword</p>
	 * <p>Description: 修改密码</p>
	 * @param newPwd 密码
	 */
	private void resetPassword(String newPwd) {
		String phone = bundle.getString("phone");	
		// The new password is sent twice, as both the password and its confirmation.
		AuthAPI.resetPassword(phone, newPwd, newPwd, new GsonRequest.GsonListener<com.zenlelin.opp.youjie.bean.Result>() {
			@Override
			public void onSuccessResponse(com.zenlelin.opp.youjie.bean.Result result) {
			    LogUtil.i("msg", "findPassword2----" + result.getResultMsg());
				showToast(result.getResultMsg());
				hideLoadingDialog();
				// Success and failure both show the server message and close the screen.
				finish();	
							
			}
			@Override
			public void onFailResponse(com.zenlelin.opp.youjie.bean.Result result) {
			    LogUtil.i("msg", "findPassword2----" + result.getResultMsg());
			    showToast(result.getResultMsg());
				hideLoadingDialog();	
				finish();		
			}
		});	
		
	}
	
	
	/**
	 * <p>Title: registerForEMChat</p>
	 * <p>Description: 注册环信通讯模块</p>
	 * @param username
	 * @param password
	 */
	private void registerForEMChat(final String username,final String password) {
		// The SDK account creation runs on a separate thread, and each outcome is posted back with
		// runOnUiThread before the toast and the helper's id are touched.
		new Thread(new Runnable() {
			public void run() {
				try {
					// call method in SDK
					EMChatManager.getInstance().createAccountOnServer(username, password);
					runOnUiThread(new Runnable() {
						public void run() {
						    //注册成功，注册标记
						    BaseApplication.getHxSDKHelper().setHXId(username);
							showToast("注册成功");
						}
					});
				} catch (final EaseMobException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							int errorCode = e.getErrorCode();
			
							// Only the numeric SDK error code is shown, e.g. a code of 203 appears
							// as the toast "203".
							showToast(errorCode+"");
						}
					});
				}
			}
		}).start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			mPassword = mPasswordEt.getText().toString();
			mPasswordCfm = mPasswordCfmEt.getText().toString();
			
			// Empty input is checked before equality, so two blank fields give the "password is
			// null" message, not the mismatch one.
			if (CheckUtil.isNull(mPassword, mPasswordCfm)) {
				showToast(R.string.password_is_null);
				return;
			}
			// For example "abc123" against "abc124" stops here with the mismatch message.
			if (!CheckUtil.checkEquals(mPassword, mPasswordCfm)) {
				showToast(R.string.modify_pwd_not_equal);
				return;
			}
			
			if (type.equals("register")) {
				register();// 注册
			} else {
				resetPassword(mPassword);
			}
			break;
		}

	}

}
