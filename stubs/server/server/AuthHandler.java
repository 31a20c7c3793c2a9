// Stands in for the backend's account handlers (AuthAPI): login, SMS codes (through the SMS
// gateway stand-in), code check, sign-up and password reset.
package server;

import com.zenlelin.opp.frame.utils.StateCode;

import java.security.SecureRandom;
import java.util.Map;

class AuthHandler extends Api {
	private final SecureRandom random = new SecureRandom();

	AuthHandler(Store s) {
		super(s);
	}

	static String mobile(Map<String, String> p) {
		String m = str(p, "mobileNumber");
		if (!m.matches("1\\d{10}"))
			throw fail(StateCode.PARAM_ILLEGAL, "手机号格式不正确");
		return m;
	}

	/** loginRequestHandler：应答 bean.User */
	Object login(Map<String, String> p) {
		Store.Usr u = s.users.get(mobile(p));
		if (u == null || u.password == null)
			throw fail(StateCode.USER_NOT_FOUND, "该手机号尚未注册");
		if (!u.password.equals(str(p, "password")))
			throw fail(StateCode.USER_PASS_ERROR, "密码错误");
		return new Said("登录成功", userJson(u, u));
	}

	/** authCodeRequestHandler：op register / findPassword，短信网关发出6位验证码 */
	Object sendCode(Map<String, String> p, String op) {
		String m = mobile(p);
		if ("register".equals(op) && s.users.containsKey(m))
			throw fail(StateCode.USER_PHONE_USED, "该手机号已注册");
		if ("findPassword".equals(op) && !s.users.containsKey(m))
			throw fail(StateCode.USER_NOT_FOUND, "该手机号尚未注册");
		if (!"register".equals(op) && !"findPassword".equals(op))
			throw fail(StateCode.PARAM_ILLEGAL, "不支持的操作");
		String code = String.format("%06d", random.nextInt(1000000));
		s.codes.put(m, code);
		s.sms(m, "【有借】您的验证码是" + code + "，请勿告诉他人。");
		return new Said("验证码已发送", "");
	}

	void checkCode(String m, Map<String, String> p) {
		String code = s.codes.get(m);
		if (code == null || !code.equals(str(p, "authCode")))
			throw fail(StateCode.USER_CODE_INVALID, "验证码不正确");
	}

	static String password(Map<String, String> p) {
		String pwd = str(p, "password");
		if (pwd.length() < 6 || pwd.length() > 20)
			throw fail(StateCode.MODEL_COL_ERROR, "密码为6到20位");
		return pwd;
	}

	/** registerRequestHandler：op verifyAuthInfo / register */
	Object register(Map<String, String> p, String op) {
		String m = mobile(p);
		if (s.users.containsKey(m))
			throw fail(StateCode.USER_PHONE_USED, "该手机号已注册");
		checkCode(m, p);
		if ("verifyAuthInfo".equals(op))
			return new Said("验证成功", "");
		if (!"register".equals(op))
			throw fail(StateCode.PARAM_ILLEGAL, "不支持的操作");
		Store.Usr u = new Store.Usr();
		u.id = m;
		u.password = password(p);
		u.registerTime = System.currentTimeMillis();
		s.users.put(m, u);
		s.codes.remove(m);
		return new Said("注册成功", userJson(u, u));
	}

	/** findPasswordRequestHandler：op verifyAuthInfo（第一步）/ resetPassword（第二步） */
	Object findPassword(Map<String, String> p, String op) {
		Store.Usr u = s.users.get(mobile(p));
		if (u == null)
			throw fail(StateCode.USER_NOT_FOUND, "该手机号尚未注册");
		if ("verifyAuthInfo".equals(op)) {
			checkCode(u.id, p);
			u.canReset = true;
			return new Said("验证成功", "");
		}
		if (!"resetPassword".equals(op))
			throw fail(StateCode.PARAM_ILLEGAL, "不支持的操作");
		if (!u.canReset)
			throw fail(StateCode.USER_CODE_INVALID, "请先验证手机号");
		if (!str(p, "password").equals(str(p, "confirmPassword")))
			throw fail(StateCode.PARAM_ILLEGAL, "两次输入的密码不一致");
		u.password = password(p);
		u.canReset = false;
		s.codes.remove(u.id);
		return new Said("密码修改成功", "");
	}
}
