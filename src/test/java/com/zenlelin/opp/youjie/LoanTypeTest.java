/*
 * Checks that the loan-type dialog on the main screen opens each of four loan forms, and that the
 * Rongyi and medical forms validate their input without creating a loan. The helper fill types
 * values into fields, ticks the agreement box, clicks the submit button and returns the toast, so
 * each assertion compares a validation message. The tests build on AppTest helpers (user, start,
 * next, settle, lastToast) and on LaunchLoanTest's launchLoan and check. The server store's loan
 * count is read before and after the valid submissions to show that nothing was submitted.
 */
package com.zenlelin.opp.youjie;

import static com.zenlelin.opp.youjie.LaunchLoanTest.check;
import static com.zenlelin.opp.youjie.LaunchLoanTest.launchLoan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenlelin.opp.frame.utils.Preference;
import com.zenlelin.opp.youjie.activity.MainActivity;
import com.zenlelin.opp.youjie.activity.home.MedicalLoanActivity;
import com.zenlelin.opp.youjie.activity.home.PersonalityLoanActivity;
import com.zenlelin.opp.youjie.activity.home.RongyiLoanActivity;
import com.zenlelin.opp.youjie.fragment.MedicalBiddingFragment;
import com.zenlelin.opp.youjie.fragment.MedicalUnBiddingFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 借款类型对话框打开四种借款表单；融易贷和医疗贷的表单只校验，不提交
 */
public class LoanTypeTest extends AppTest {

	/** 按顺序填 ids 各栏，勾选协议，点 button，返回提示 */
	static String fill(View root, int button, int[] ids, String... values) throws Exception {
		// Robolectric's recorded toasts are cleared first, so a message left by an earlier fill in
		// the same test is dropped before this click.
		ShadowToast.reset();
		// ids and values are paired by index, so values must be at least as long as ids; extra
		// values are ignored, and an empty ids array fills nothing and only clicks.
		for (int i = 0; i < ids.length; i++)
			((TextView) root.findViewById(ids[i])).setText(values[i]);
		// The agreement box is ticked on every call, so these tests never reach the case where the
		// agreement is unchecked.
		check(root, R.id.agree_condition_cb, true);
		root.findViewById(button).performClick();
		// Work posted by the click is run before the toast is read.
		settle();
		return lastToast();
	}

	/**
	 * Field order for the Rongyi form as the tests pass values; the third field takes the term in
	 * months that rongyiTermIsOneToHundredMonths varies.
	 */
	static final int[] RONGYI = { R.id.borrow_title_et, R.id.borrow_purpose_et, R.id.borrow_purpose_deadline_et,
			R.id.actual_business_address_et, R.id.borrow_use_et };

	@Test
	public void loanTypeDialogOpensTheFourForms() throws Exception {
		user("13708000002", true);
		Preference.getInstance().putBoolean("isVerifyed", true);
		MainActivity main = start(MainActivity.class, null);
		// choices, screens and medical are parallel arrays indexed by i. Entries 2 and 3 both open
		// MedicalLoanActivity and differ only in the MEDICAL_TYPE extra (BIDDING or UNBIDDING);
		// the first two entries expect no extra at all.
		int[] choices = { R.id.personality_loan_dialog, R.id.rongyi_loan_dialog, R.id.medical_bidding_loan_dialog,
				R.id.medical_unbidding_loan_dialog };
		Class<?>[] screens = { PersonalityLoanActivity.class, RongyiLoanActivity.class, MedicalLoanActivity.class,
				MedicalLoanActivity.class };
		String[] medical = { null, null, MedicalLoanActivity.BIDDING, MedicalLoanActivity.UNBIDDING };
		for (int i = 0; i < 4; i++) {
			// The dialog is opened again on each pass because clicking a choice dismisses it, as
			// the next assertions check.
			launchLoan();
			Dialog dialog = ShadowDialog.getLatestDialog();
			String shown = screenText(dialog.getWindow().getDecorView());
			// The full screen text is the failure message, so a missing label shows what was
			// actually displayed.
			assertTrue(shown, shown.contains("个人借款") && shown.contains("融易贷") && shown.contains("医疗贷（非招标）"));
			dialog.findViewById(choices[i]).performClick();
			assertFalse(dialog.isShowing());
			Intent intent = next(main);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			CharSequence kind = intent.getCharSequenceExtra(MedicalLoanActivity.MEDICAL_TYPE);
			assertEquals(medical[i], kind == null ? null : kind.toString());
		}
	}

	@Test
	public void rongyiAndMedicalFormsCheckButSubmitNothing() throws Exception {
		user("13708000004", true);
		// The count taken here is compared at the end, so none of the three passing checks may add
		// a loan to the store.
		int loans = server.store().loans.size();
		RongyiLoanActivity rongyi = start(RongyiLoanActivity.class, null);
		View root = rongyi.getWindow().getDecorView();
		assertEquals("验证通过", fill(root, R.id.launch_borrow_btn, RONGYI, "开店", "20000", "12", "北京市朝阳区", "进货"));

		Intent intent = new Intent();
		intent.putExtra(MedicalLoanActivity.MEDICAL_TYPE, (CharSequence) MedicalLoanActivity.BIDDING);
		MedicalLoanActivity medical = start(MedicalLoanActivity.class, intent);
		// The bidding form lives in a fragment, so fields are looked up in the fragment's view and
		// not in the activity window.
		root = MedicalBiddingFragment.getInstance().getView();
		// With no fields filled, the first error reported is the missing bidding-notice number.
		assertEquals("中标通知书编号不能为空", fill(root, R.id.launch_borrow_btn, new int[0]));
		assertEquals("验证通过", fill(root, R.id.launch_borrow_btn, new int[] { R.id.bidding_notice_no_et,
				R.id.actual_business_address_et, R.id.borrow_title_et, R.id.borrow_purpose_et }, "ZB-001", "上海市", "设备",
				"30000"));

		// Switching to the unbidding type swaps the fragment; settle runs the transaction before
		// the new view is checked, and this form submits through a different button id.
		medical.findViewById(R.id.medical_type_unbidding).performClick();
		settle();
		root = MedicalUnBiddingFragment.getInstance().getView();
		assertTrue(root.isShown());
		assertEquals("验证通过", fill(root, R.id.borrow_approve_btn, new int[] { R.id.purchaser_et, R.id.product_brand_et,
				R.id.product_model_et, R.id.borrow_title_et, R.id.borrow_purpose_et, R.id.borrow_purpose_deadline_et,
				R.id.actual_business_address_et }, "人民医院", "品牌", "X1", "采购", "50000", "6", "广州市"));
		assertEquals(loans, server.store().loans.size());
	}

	/** 融易贷的期限 1 到 100 个月 */
	@Test
	public void rongyiTermIsOneToHundredMonths() throws Exception {
		user("13708000005", true);
		RongyiLoanActivity a = start(RongyiLoanActivity.class, null);
		View root = a.getWindow().getDecorView();
		// The same tip is expected for both out-of-range terms.
		String tip = "预期借款期限不能为空以及必须为1-100个月之间";
		// Terms 0 and 101 fail while 1 and 100 pass, so both ends of the 1–100 range are
		// inclusive.
		assertEquals(tip, fill(root, R.id.launch_borrow_btn, RONGYI, "开店", "20000", "0", "北京", "进货"));
		assertEquals("验证通过", fill(root, R.id.launch_borrow_btn, RONGYI, "开店", "20000", "1", "北京", "进货"));
		assertEquals("验证通过", fill(root, R.id.launch_borrow_btn, RONGYI, "开店", "20000", "100", "北京", "进货"));
		assertEquals(tip, fill(root, R.id.launch_borrow_btn, RONGYI, "开店", "20000", "101", "北京", "进货"));
	}
}
