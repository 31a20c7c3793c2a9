package com.zenlelin.opp.youjie.api;

import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.youjie.bean.Result;

import java.util.HashMap;

public class AuthAPI extends API {
	/**
	 * 登录
	 * 
	 * @param mobileNumber
	 * @param password
	 * @param listener
	 */
	public static void login(String mobileNumber, String password, final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobileNumber", mobileNumber);
		map.put("password", password);
		doRequest(map, "loginRequestHandler", listener);
	}

	/**
	 * 发送短信验证码
	 * <p>
	 * op 注册 register 找回密码 findPassword
	 * 
	 * @param mobileNumber
	 * @param op
	 * @param listener
	 */
	public static void authCodeRequestHandler(String mobileNumber, String op, final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobileNumber", mobileNumber);
		map.put("op", op);
		doRequest(map, "authCodeRequestHandler", listener);
	}

	public static void getRegisterCode(String mobileNumber, final GsonRequest.GsonListener<Result> listener) {
		authCodeRequestHandler(mobileNumber, "register", listener);
	}

	public static void getForgetPasswordCode(String mobileNumber, final GsonRequest.GsonListener<Result> listener) {
		authCodeRequestHandler(mobileNumber, "findPassword", listener);
	}

	/**
	 * 注册相关
	 * <p>
	 * op 验证验证码 verifyAuthInfo 注册 register
	 * 
	 * @param mobileNumber
	 * @param password
	 * @param authCode
	 * @param inviter
	 *            邀请人
	 * @param op
	 * @param listener
	 */
	public static void registerRequestHandler(String mobileNumber, String password, String authCode, String inviter, String op,
			final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobileNumber", mobileNumber);
		map.put("password", password);
		map.put("authCode", authCode);
		map.put("inviter", inviter);
		map.put("op", op);
		doRequest(map, "registerRequestHandler", listener);
	}

	public static void verifyAuthInfo(String mobileNumber, String authCode, final GsonRequest.GsonListener<Result> listener) {
		registerRequestHandler(mobileNumber, "", authCode, "", "verifyAuthInfo", listener);
	}

	public static void register(String mobileNumber, String password, String authCode, String inviter,
			final GsonRequest.GsonListener<Result> listener) {
		registerRequestHandler(mobileNumber, password, authCode, inviter, "register", listener);
	}

	/**
	 * 找回密码第一步 检验验证码和手机号
	 * 
	 * @param mobileNumber
	 * @param authCode
	 * @param userId
	 * @param listener
	 */
	public static void verifyFindPasswordCode(String mobileNumber, String authCode, String userId, final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobileNumber", mobileNumber);
		map.put("authCode", authCode);
		map.put("userId", userId);
		map.put("op", "verifyAuthInfo");
		doRequest(map, "findPasswordRequestHandler", listener);
	}

	/**
	 * 找回密码第二步 设置新密码
	 * 
	 * @param mobileNumber
	 * @param password
	 * @param confirmPassword
	 * @param listener
	 */
	public static void resetPassword(String mobileNumber, String password, String confirmPassword,
			final GsonRequest.GsonListener<Result> listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobileNumber", mobileNumber);
		map.put("password", password);
		map.put("confirmPassword", confirmPassword);
		map.put("op", "resetPassword");
		doRequest(map, "findPasswordRequestHandler", listener);
	}
}
