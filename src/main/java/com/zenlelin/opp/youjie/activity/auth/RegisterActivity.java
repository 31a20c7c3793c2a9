/*
 * Handles the phone-plus-verification-code step shared by registration and password recovery, with
 * the mode chosen by a string extra. Sending a code validates the phone, calls the matching
 * AuthAPI request and, on success, starts a 60 second countdown that keeps the send button
 * disabled. Confirming validates phone and code, verifies them with the server and, on success,
 * opens ForgetPasswordActivity with the phone, code and mode in a bundle. The countdown is
 * cancelled and the button reset whenever the activity stops.
 */
package com.zenlelin.opp.youjie.activity.auth;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenlelin.opp.frame.utils.CheckUtil;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.api.AuthAPI;
import com.zenlelin.opp.youjie.bean.Result;

/**
 * 
 * 用户注册 
 * 
 */
public class RegisterActivity extends FrameActivity implements
		View.OnClickListener {
	
	@ViewInject(id=R.id.title_view)
	private TitleView mTitleView;
	
	@ViewInject(id=R.id.phone)
	private EditText mPhoneEt;
	
	@ViewInject(id=R.id.code)
	private EditText mCodeEt;
	
	@ViewInject(id=R.id.ok)
	private Button mOKBtn;

	@ViewInject(id=R.id.send_code)
	private Button mSendCodeBtn;
	
	/**
	 * 验证码倒计时
	 */
	private MyCountDownTimer mDownTimer;
	
	/**
	 * Read from the "key" extra and compared with REGISTER or FORGET_PASSWORD; it selects the
	 * title, the button text, and which code and verification requests are made.
	 */
	private String type;
	public static final String FORGET_PASSWORD = "forget_password";
	public static final String REGISTER = "register";
	public static final String BUNDLE_KEY = "key";
	public static final String AUTHCODE = "authCode";
	public static final String PHONE = "phone";
	
	private String mPhone;
	private String mCode;
	
	@Override
	protected void receiveDataFromPreActivity() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			type = bundle.getString(BUNDLE_KEY);
		}
	}

	@Override
	protected void initData() {
		// A 60 second countdown ticking once a second; it is started only after the server reports
		// that the code was sent.
		mDownTimer = new MyCountDownTimer(60000, 1000);
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_register);
		mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {
			@Override
			public void onClick(View view) {
				RegisterActivity.this.onBackPressed();
			}
		});
		if (type.equals(REGISTER)){
			mTitleView.setTitleText(R.string.login_register);
			mOKBtn.setText(R.string.register_OK);
		}else{
			mTitleView.setTitleText(R.string.modify_password);
			mOKBtn.setText(R.string.modify_password);
		}
	}

	@Override
	protected void initListener() {
		mOKBtn.setOnClickListener(RegisterActivity.this);
		mSendCodeBtn.setOnClickListener(RegisterActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			mPhone = mPhoneEt.getText().toString();
			mCode = mCodeEt.getText().toString();
            // The phone must pass CheckUtil.checkNumber and the code CheckUtil.checkLength with 6
            // before any request. The bundle carries phone, code and mode, and both modes open
            // ForgetPasswordActivity with it after verification.
            if (!CheckUtil.checkNumber(mPhone)) {
            	showToast(R.string.register_wrong_phone_format);
            } else if (!CheckUtil.checkLength(mCode, 6)) {
            	showToast(R.string.register_wrong_code_format);
            }else{
            	Bundle bundle = new Bundle();
    			bundle.putString(PHONE, mPhone);
    			bundle.putString(AUTHCODE, mCode);
            	if (type.equals(REGISTER)){
            		bundle.putString(BUNDLE_KEY, REGISTER);
            		verifyAuthInfo(mPhone, mCode,bundle);
            	}else if (type.equals(FORGET_PASSWORD)){
            		bundle.putString(BUNDLE_KEY, FORGET_PASSWORD);
            		verifyFindPasswordCode(mPhone, mCode, bundle);
            	}
            }
			break;
		case R.id.send_code:
			mPhone = mPhoneEt.getText().toString();
            if (!CheckUtil.checkNumber(mPhone)) {
            	showToast(R.string.register_wrong_phone_format);
            } else{
            	// Any type other than REGISTER requests a forget-password code, while the OK
            	// branch above acts only on an exact FORGET_PASSWORD.
            	if (type.equals(REGISTER)){
            		getRegisterCode(mPhone);
            	}else{
            		getForgetPasswordCode(mPhone);
            	}
            }
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取注册验证码
	 * @param phone
	 */
	private void getRegisterCode(String phone){
		showLoadingDialog();
		// The loading dialog is closed in both callbacks; on failure the server's message is shown
		// and the countdown is not started.
		AuthAPI.getRegisterCode(phone,new GsonRequest.GsonListener<Result>() {
			@Override
			public void onSuccessResponse(Result result) {
				LogUtil.i("msg", "getRegisterCode---"+result.toString());
				mDownTimer.start();
				hideLoadingDialog();
			}
			
			@Override
			public void onFailResponse(Result result) {
				LogUtil.i("msg", "getRegisterCode---"+result.toString());
				showToast(result.getResultMsg());
				 hideLoadingDialog();
			}
		});
	}
	
	/**
	 * 验证注册验证码
	 * @param phone
	 * @param authCode
	 */
	private void verifyAuthInfo(final String phone,final String authCode, final Bundle bundle){
		showLoadingDialog();
		AuthAPI.verifyAuthInfo(phone, authCode, new GsonRequest.GsonListener<Result>() {
			@Override
			public void onSuccessResponse(Result result) {
				LogUtil.i("msg", "verifyAuthInfo-----"+result.toString());
				hideLoadingDialog();
				openActivity(ForgetPasswordActivity.class,bundle);
			}
			
			@Override
			public void onFailResponse(Result result) {
				LogUtil.i("msg", "verifyAuthInfo-----"+result.toString());
				// A failed verification shows a fixed message rather than the server's text.
				showToast("验证码不正确");
				hideLoadingDialog();
			}
		});
	}
	
	/**
	 * 获取找回密码验证码
	 * @param phone
	 */
	private void getForgetPasswordCode(String phone){
		showLoadingDialog();
		AuthAPI.getForgetPasswordCode(phone, new GsonRequest.GsonListener<Result>() {
			@Override
			public void onSuccessResponse(Result result) {
				LogUtil.i("msg", "getForgetPasswordCode---"+ result.toString());
				mDownTimer.start();
				hideLoadingDialog();
			}
			
			@Override
			public void onFailResponse(Result result) {
				LogUtil.i("msg", "getForgetPasswordCode---"+ result.toString());
				showToast(result.getResultMsg());
				hideLoadingDialog();
			}
		});
	}
	
	/**
	 * 找回密码第一步,检验验证码和手机号
	 * @param mobileNumber
	 * @param authCode
	 * @param bundle
	 */
	private void verifyFindPasswordCode(String mobileNumber,String authCode,final Bundle bundle){
		showLoadingDialog();
		AuthAPI.verifyFindPasswordCode(mobileNumber, authCode, mobileNumber, new GsonRequest.GsonListener<Result>() {
			@Override
			public void onSuccessResponse(Result result) {
				LogUtil.i("msg", "findPassword1---"+result.toString());
				openActivity(ForgetPasswordActivity.class,bundle);
				hideLoadingDialog();
			}
			
			@Override
			public void onFailResponse(Result result) {
				LogUtil.i("msg", "findPassword1---"+result.toString());
				showToast(result.getResultMsg());
				hideLoadingDialog();
			}
		});
	}

	private class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mSendCodeBtn.setClickable(true);
			mSendCodeBtn.setText(R.string.login_send_authcode);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mSendCodeBtn.setClickable(false);
			// Shows whole seconds left, rounded down: with 59,400 ms remaining the button reads
			// 59. The button can't be tapped while ticking, and onFinish makes it tappable again.
			mSendCodeBtn.setText(String.valueOf(millisUntilFinished / 1000));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling the timer and restoring the button when the screen stops lets a returning
		// user request a new code at once.
		if (mDownTimer != null) {
			mDownTimer.cancel();
			mSendCodeBtn.setClickable(true);
			mSendCodeBtn.setText(R.string.login_send_authcode);
		}
	}
}
