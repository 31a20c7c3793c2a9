/*
 * Tests the real-name gate behind the home screen's launch-loan button: an unverified user is sent
 * to a WebView certification page carrying the phone number, and after the server records a
 * real-name verification, the same button opens the loan type dialog and the stored verified flag
 * becomes true.
 */
package com.zenlelin.opp.youjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.zenlelin.opp.frame.activity.WebViewActivity;
import com.zenlelin.opp.frame.utils.Preference;
import com.zenlelin.opp.youjie.activity.MainActivity;
import com.zenlelin.opp.youjie.fragment.HomeFragment;
import com.zenlelin.opp.youjie.widgets.DialogLoanType;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * 发起借款的实名关口：没认证的打开认证页面，认证过的看到借款类型
 */
public class LaunchLoanTest extends AppTest {

	/** 主界面首页标题栏的“发起借款” */
	static void launchLoan() throws Exception {
		// settle lets the verification check finish before the caller inspects the result.
		HomeFragment.getInstance().getView().findViewById(R.id.right_tv).performClick();
		settle();
	}

	static void check(View root, int id, boolean checked) {
		((CheckBox) root.findViewById(id)).setChecked(checked);
	}

	@Test
	public void unverifiedUserGetsCertificationPageThenVerifiedGetsLoanTypes() throws Exception {
		user("13708000001", false);
		MainActivity main = start(MainActivity.class, null);
		launchLoan();
		Intent web = next(main);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(main.getString(R.string.realname_certification), web.getStringExtra("title"));
		// The page content carries the user's phone number.
		assertTrue(web.getStringExtra("content").contains("13708000001"));
		assertFalse(server.store().users.get("13708000001").verified);
		assertFalse(Preference.getInstance().isVerified());

		// Only the server is updated here; the stored flag turns true after the next tap asks the
		// server.
		server.verifyRealName("13708000001", "张三", "110101199001011234");
		launchLoan();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogLoanType);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Preference.getInstance().isVerified());
	}
}
