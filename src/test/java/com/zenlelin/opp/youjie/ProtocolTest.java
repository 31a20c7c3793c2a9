/*
 * Calls the app's AuthAPI request methods directly, without any screen, against the test server.
 * Each call gets a fresh Answer listener, and await blocks until that listener has received a
 * reply, whether success or failure. The register test reads the SMS code the server issued for
 * the number and chains register, login and a wrong-password login. The other test checks that
 * verifyAuthInfo refuses a code that differs from the issued one.
 */
package com.zenlelin.opp.youjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.youjie.api.AuthAPI;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.bean.User;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * 应用自己的请求路径（API、VolleyUtil、GsonRequest、ThreeDES）对着后台替身：注册、登录、密码错误。
 */
public class ProtocolTest extends AppTest {

	/** 收下一次应答 */
	static class Answer implements GsonRequest.GsonListener<Result>, Callable<Boolean> {
		/**
		 * Both callbacks store the reply, but only success sets ok, so a failure leaves ok false
		 * while result still holds the server's message.
		 */
		Result result;
		boolean ok;

		public void onSuccessResponse(Result r) {
			result = r;
			ok = true;
		}

		public void onFailResponse(Result r) {
			result = r;
		}

		/**
		 * Passed to waitFor as the condition to wait for: true as soon as either callback has
		 * stored a reply.
		 */
		public Boolean call() {
			return result != null;
		}
	}

	private static Answer await(Answer a) throws Exception {
		waitFor(a);
		return a;
	}

	@Test
	public void registerWithTheIssuedCodeThenLogIn() throws Exception {
		String mobile = "13703000001";
		assertTrue(await(codeFor(mobile)).ok);
		// lastCode returns the code the server most recently issued for this number.
		String code = server.lastCode(mobile);
		assertEquals(6, code.length());

		Answer register = new Answer();
		AuthAPI.register(mobile, "secret1", code, "", register);
		assertTrue(await(register).ok);

		Answer login = new Answer();
		AuthAPI.login(mobile, "secret1", login);
		assertTrue(await(login).ok);
		// A successful login carries the user as JSON in the result field.
		assertEquals(mobile, JsonUtil.fromJson(login.result.getResult(), User.class).getMobileNumber());

		Answer wrong = new Answer();
		AuthAPI.login(mobile, "secret2", wrong);
		assertFalse(await(wrong).ok);
		// A refused login still carries a non-empty message for the user.
		assertFalse(wrong.result.getResultMsg().isEmpty());
	}

	@Test
	public void aWrongCodeIsRefused() throws Exception {
		String mobile = "13703000002";
		await(codeFor(mobile));
		Answer verify = new Answer();
		// Chooses a code certain to differ from the issued one: 000000 normally, or 111111 when
		// 000000 is the code that was issued.
		String wrong = server.lastCode(mobile).equals("000000") ? "111111" : "000000";
		AuthAPI.verifyAuthInfo(mobile, wrong, verify);
		assertFalse(await(verify).ok);
	}

	/**
	 * Only sends the request; callers must await the returned Answer before reading it.
	 */
	private static Answer codeFor(String mobile) {
		Answer a = new Answer();
		AuthAPI.getRegisterCode(mobile, a);
		return a;
	}
}
