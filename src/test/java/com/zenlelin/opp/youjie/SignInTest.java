/*
 * Tests sign-in, registration, password reset and first profile by driving the real activities.
 * login types a phone number and password on LoginActivity and presses OK. codeStep opens
 * RegisterActivity from a login link, waits until the server has issued an SMS code and submits
 * it. passwordStep opens the screen RegisterActivity started next and enters the password twice.
 * The link pressed, register or forget password, decides which of the two flows the shared screens
 * run. Tests then check the activities started, the toasts, the server's user records, Preference
 * values and the chat SDK's logged-in user.
 */
package com.zenlelin.opp.youjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.easemob.applib.db.UserDao;
import com.easemob.chat.EMChatManager;
import com.zenlelin.opp.frame.activity.EditContentActivity;
import com.zenlelin.opp.frame.utils.Preference;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.youjie.activity.MainActivity;
import com.zenlelin.opp.youjie.activity.auth.ForgetPasswordActivity;
import com.zenlelin.opp.youjie.activity.auth.LoginActivity;
import com.zenlelin.opp.youjie.activity.auth.MyProfileActivity;
import com.zenlelin.opp.youjie.activity.auth.RegisterActivity;
import com.zenlelin.opp.youjie.application.BaseApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.Store;

/**
 * 登录、注册、找回密码、完善资料
 */
public class SignInTest extends AppTest {
	static final String PWD = "abc123";

	static void assertOpens(Class<?> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	/** 登录聊天用的凭据 */
	static String chatPassword() {
		// The chat login credentials are kept in the "hxsdk" preferences under "password". The
		// tests expect this value to be the SHA-256 digest of the login password.
		return RuntimeEnvironment.getApplication().getSharedPreferences("hxsdk", 0).getString("password", null);
	}

	/** 登录界面输入手机号和密码，点登录 */
	static LoginActivity login(String mobile, String password) {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.phone, mobile);
		type(login, R.id.password, password);
		click(login, R.id.ok);
		// Returns without waiting. Callers use started(login) for a successful login, lastToast
		// for local checks, or waitToast for messages from the server.
		return login;
	}

	/** 从登录界面点“注册”或“忘记密码”，取验证码后提交 */
	static RegisterActivity codeStep(int link, final String mobile) throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		// link is R.id.register or R.id.forget_pwd; both open RegisterActivity.
		click(login, link);
		RegisterActivity reg = start(RegisterActivity.class, next(login));
		type(reg, R.id.phone, mobile);
		click(reg, R.id.send_code);
		// The code arrives on a background reply, so this polls the server until a code exists for
		// the number, then settles before typing it in.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.lastCode(mobile) != null;
			}
		});
		settle();
		type(reg, R.id.code, server.lastCode(mobile));
		click(reg, R.id.ok);
		return reg;
	}

	static ForgetPasswordActivity passwordStep(Activity reg, String pwd, String cfm) throws Exception {
		// started(reg) is the intent RegisterActivity launched after accepting the code.
		ForgetPasswordActivity fp = start(ForgetPasswordActivity.class, started(reg));
		type(fp, R.id.password, pwd);
		type(fp, R.id.password_cfm, cfm);
		click(fp, R.id.ok);
		return fp;
	}

	@Test
	public void splashWithSavedAccountSignsInToChatAndOpensMain() throws Exception {
		// Seeds a saved account and a local chat contact, so the splash screen has something to
		// sign in with and a contact list to load.
		user("13705000001", "小明").password = PWD;
		loggedIn("13705000001", PWD);
		com.easemob.applib.domain.User friend = new com.easemob.applib.domain.User("13705000002");
		friend.setNick("老王");
		new UserDao(RuntimeEnvironment.getApplication()).saveContact(friend);

		// With a saved account, the splash screen goes straight to MainActivity and signs in to
		// chat as the saved user.
		assertOpens(MainActivity.class, started(launch()));
		settle();
		assertEquals("13705000001", EMChatManager.getInstance().getCurrentUser());
		assertEquals("13705000001", BaseApplication.getHxSDKHelper().getHXId());
		// The nickname comes from the contact saved through UserDao before launch.
		assertEquals("老王", BaseApplication.getHxSDKHelper().getContactList().get("13705000002").getNick());
		MainActivity main = start(MainActivity.class, null);
		assertTrue(text(main).contains(main.getString(R.string.mine)));
	}

	@Test
	public void loginKeepsUserAndOpensMain() throws Exception {
		Store.Usr u = user("13705000011", "小红");
		u.password = PWD;
		u.portrait = "/cdn/a.jpg";
		LoginActivity login = login("13705000011", PWD);
		assertOpens(MainActivity.class, started(login));
		Preference p = Preference.getInstance();
		assertEquals("13705000011", p.getUserId());
		// 存的是密码的摘要, 也是聊天凭据; 不存明文密码
		assertEquals(StringUtil.sha256(PWD), p.getString("ppasswrod"));
		assertFalse(PWD.equals(p.getString("ppasswrod")));
		// The chat credential is the same digest that was saved in Preference.
		assertEquals(p.getString("ppasswrod"), chatPassword());
		assertEquals("小红", p.getString("nickname"));
		assertEquals("/cdn/a.jpg", p.getAvatar());
		assertEquals("13705000011", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void loginChecksPhoneAndPasswordAndShowsServerMessage() throws Exception {
		user("13705000021", "小刚").password = PWD;
		// This 10-digit number fails the local format check before any request is made, so the
		// toast is already showing. Server-side errors below need waitToast instead.
		LoginActivity a = login("2370500002", PWD);
		assertEquals(a.getString(R.string.register_wrong_phone_format), lastToast());
		a = login("13705000021", "");
		assertEquals(a.getString(R.string.password_is_null), lastToast());
		a = login("13705000021", "wrong1");
		waitToast("密码错误");
		a = login("13705000029", PWD);
		waitToast("该手机号尚未注册");
		// A number unknown to the server must not start any screen.
		assertNull(next(a));
	}

	@Test
	public void registerWithSmsCodeAndPasswordGoesToFirstProfile() throws Exception {
		RegisterActivity reg = codeStep(R.id.register, "13705000031");
		ForgetPasswordActivity fp = passwordStep(reg, PWD, PWD);
		Intent profile = started(fp);
		assertOpens(MyProfileActivity.class, profile);
		assertEquals("13705000031", profile.getStringExtra("username"));
		assertEquals(PWD, profile.getStringExtra("password"));
		assertEquals(PWD, server.store().users.get("13705000031").password);
		// After registration the new number is already stored as the current user in Preference.
		assertEquals("13705000031", Preference.getInstance().getUserId());
	}

	@Test
	public void registerCountsDownAndChecksCodeAndPasswords() throws Exception {
		user("13705000041", "小李").password = PWD;
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.register);
		RegisterActivity reg = start(RegisterActivity.class, next(login));
		type(reg, R.id.phone, "13705000041");
		click(reg, R.id.send_code);
		// Asking for a code for a number that is already registered is refused by the server.
		waitToast("该手机号已注册");

		type(reg, R.id.phone, "13705000042");
		click(reg, R.id.send_code);
		settle();
		// After a code is sent, the button shows a 60-second countdown and ignores clicks.
		// Advancing the main looper 60 seconds brings back its original label.
		assertEquals("60", text(reg, R.id.send_code));
		assertFalse(reg.findViewById(R.id.send_code).isClickable());
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals(reg.getString(R.string.login_send_authcode), text(reg, R.id.send_code));

		// Picks a code that surely differs from the issued one.
		String wrong = server.lastCode("13705000042").equals("000000") ? "111111" : "000000";
		type(reg, R.id.code, wrong);
		click(reg, R.id.ok);
		waitToast("验证码不正确");
		type(reg, R.id.code, server.lastCode("13705000042"));
		click(reg, R.id.ok);
		// An empty confirmation is rejected locally. Retyping it as "abc124", one character off
		// from "abc123", gives the mismatch message.
		ForgetPasswordActivity fp = passwordStep(reg, PWD, "");
		assertEquals(fp.getString(R.string.password_is_null), lastToast());
		type(fp, R.id.password_cfm, "abc124");
		click(fp, R.id.ok);
		assertEquals(fp.getString(R.string.modify_pwd_not_equal), lastToast());
		assertNull(next(fp));
		// Failed password steps must not create the account.
		assertFalse(server.store().users.containsKey("13705000042"));
	}

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
		user("13705000051", "小周").password = PWD;
		RegisterActivity reg = codeStep(R.id.forget_pwd, "13705000051");
		ForgetPasswordActivity fp = passwordStep(reg, "new456", "new456");
		// The reset flow reports success and closes the password screen.
		waitToast("密码修改成功");
		assertTrue(fp.isFinishing());
		assertEquals("new456", server.store().users.get("13705000051").password);
		// After the reset the old password is refused, the new one signs in, and the chat
		// credential becomes the digest of the new password.
		login("13705000051", PWD);
		waitToast("密码错误");
		assertOpens(MainActivity.class, started(login("13705000051", "new456")));
		assertEquals(StringUtil.sha256("new456"), chatPassword());
	}

	@Test
	public void firstProfileIsStoredAndReadBackAtNextLogin() throws Exception {
		// An empty nickname sends the user to the first-profile screen after login instead of the
		// main screen.
		user("13705000061", "").password = PWD;
		Intent intent = started(login("13705000061", PWD));
		assertOpens(MyProfileActivity.class, intent);
		MyProfileActivity profile = start(MyProfileActivity.class, intent);
		assertEquals("13705000061", text(profile, R.id.userId));

		click(profile, R.id.ok);
		// Required fields are checked in order: nickname, then sex, then region. Each missing
		// field gives its own toast.
		assertEquals("昵称不能为空", lastToast());
		click(profile, R.id.nickname);
		Intent edit = next(profile);
		EditContentActivity editor = start(EditContentActivity.class, edit);
		type(editor, R.id.limit_content, "小明同学你好");
		// The editor keeps only 4 characters: the 6 typed characters "小明同学你好" become "小明同学".
		assertEquals("小明同学", text(editor, R.id.limit_content));
		click(editor, R.id.right_tv);
		// Hands the editor's result back to the profile screen, as if the user returned from it.
		shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

		click(profile, R.id.ok);
		assertEquals("性别不能为空", lastToast());
		click(profile, R.id.sex);
		ListView sexes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// The first entry in the sex list shows "男", which the server stores as "M".
		sexes.performItemClick(null, 0, 0);
		click(profile, R.id.ok);
		assertEquals("地区不能为空", lastToast());
		click(profile, R.id.address);
		ListView pro = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pro);
		// Province at index 1, then city at index 0, gives "上海-黄浦区".
		pro.performItemClick(null, 1, 0);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.city)).performItemClick(null, 0, 0);
		assertEquals("男", text(profile, R.id.sex));
		assertEquals("上海-黄浦区", text(profile, R.id.address));

		click(profile, R.id.ok);
		assertOpens(MainActivity.class, started(profile));
		Store.Usr u = server.store().users.get("13705000061");
		assertEquals("小明同学", u.nickname);
		assertEquals("M", u.sex);
		assertEquals("上海-黄浦区", u.homeAddress);

		// Clears the nickname held locally, so the next login must read it back from the server.
		Preference.getInstance().putString("nickname", "");
		assertOpens(MainActivity.class, started(login("13705000061", PWD)));
		assertEquals("小明同学", Preference.getInstance().getString("nickname"));
	}
}
