/*
 * Tests the wallet and project screens reached from the Mine tab. Each test first seeds the server
 * store with a user, balances, cash flows, loans or cards, then reads what the screens show.
 * mineTab opens MainActivity and switches to Mine. fromMine clicks an item in the MineFragment
 * singleton and opens the activity that click started, and fromWallet goes one step further
 * through MyWalletActivity. replyNext queues a one-off reply for a named server handler, so a test
 * can make a single request fail or return data the app cannot read, then check that loading
 * dialogs and refreshes end and existing rows stay.
 */
package com.zenlelin.opp.youjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenlelin.opp.frame.activity.WebViewActivity;
import com.zenlelin.opp.youjie.activity.MainActivity;
import com.zenlelin.opp.youjie.activity.contact.ContactDetailActivity;
import com.zenlelin.opp.youjie.activity.home.RepaymentActivity;
import com.zenlelin.opp.youjie.activity.mine.MyLoanDetailsActivity;
import com.zenlelin.opp.youjie.activity.mine.MyWalletActivity;
import com.zenlelin.opp.youjie.activity.mine.ProjectActivity;
import com.zenlelin.opp.youjie.activity.mine.RechargeActivity;
import com.zenlelin.opp.youjie.activity.mine.TradingRecordActivity;
import com.zenlelin.opp.youjie.activity.mine.WatercourseActivity;
import com.zenlelin.opp.youjie.activity.mine.WithdrawActivity;
import com.zenlelin.opp.youjie.fragment.BorrowMineFragment;
import com.zenlelin.opp.youjie.fragment.BorrowRecordFragment;
import com.zenlelin.opp.youjie.fragment.HomeFragment;
import com.zenlelin.opp.youjie.fragment.InvestMineFragment;
import com.zenlelin.opp.youjie.fragment.InvestRecordFragment;
import com.zenlelin.opp.youjie.fragment.MineFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.TimeUnit;


import server.Store;

/**
 * 钱包：金额和汇付账户页面、充值、提现和银行卡、资金流水、交易记录、我的项目和借款详情
 */
public class WalletTest extends AppTest {
	/** 每个测试是一次新的启动：单例 fragment 重新创建（open 打开的界面测试完就关掉） */
	@Before
	public void freshStart() {
		// These fragments are reached through getInstance. Resetting them makes the calls in this
		// test return fragments attached to this test's activities.
		resetFragments(HomeFragment.class, MineFragment.class, InvestRecordFragment.class, BorrowRecordFragment.class,
				BorrowMineFragment.class, InvestMineFragment.class);
	}

	/** 后台里实名认证过的用户，偏好里存着他的帐号 */
	static Store.Usr user(String mobile, double balance, double frozen) {
		Store.Usr u = user(mobile, true);
		// The nickname uses the last two digits of an 11-digit number, so 13713000001 becomes
		// "钱01".
		u.nickname = "钱" + mobile.substring(9);
		u.balance = balance;
		u.frozen = frozen;
		return u;
	}

	/** 主界面，点到“我的” */
	MainActivity mineTab() throws Exception {
		// open, rather than start, returns a controller. The screen is reached through it and is
		// closed when the test ends.
		MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
		settle();
		click(main, R.id.mine);
		settle();
		return main;
	}

	<T extends Activity> T fromMine(int id, Class<T> cls) throws Exception {
		return fromMine(mineTab(), id, cls);
	}

	/** “我的”里点一项，打开它启动的界面 */
	<T extends Activity> T fromMine(MainActivity main, int id, Class<T> cls) throws Exception {
		// The wallet and project items live in the fragment's view, not in the activity layout, so
		// the click is reached through the fragment.
		MineFragment.getInstance().getView().findViewById(id).performClick();
		settle();
		return opened(main, cls).get();
	}

	/** 打开 a 刚启动的界面 */
	<T extends Activity> ActivityController<T> opened(Activity a, Class<T> cls) throws Exception {
		Intent intent = next(a);
		// Fails early if the click started some other screen than the one expected.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = open(cls, intent);
		settle();
		return c;
	}

	/** 钱包里点一项 */
	<T extends Activity> ActivityController<T> fromWallet(int id, Class<T> cls) throws Exception {
		MyWalletActivity w = fromMine(R.id.my_wallet, MyWalletActivity.class);
		click(w, id);
		settle();
		return opened(w, cls);
	}

	static void resume(ActivityController<?> c) throws Exception {
		// The screens reload their data on resume. Pausing and resuming is how a test sees changes
		// made on the server while a web page was in front, such as a paid order or a bound card.
		c.pause().resume();
		settle();
	}

	/** 页面里的网页：标题和 HTML */
	static Intent web(Activity a, String title) {
		Intent web = next(a);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(title, web.getStringExtra("title"));
		return web;
	}

	static void tapRow(View list, int i) throws Exception {
		ListView lv = ((PullToRefreshListView) list).getRefreshableView();
		// The list adapter's positions include header rows, so the header count is added to turn a
		// data index i into the position the click handler expects.
		lv.performItemClick(row(list, i), i + lv.getHeaderViewsCount(), 0);
		settle();
	}

	static Store.Flow flow(String userId, String type, String label, double money) {
		// store.flow appends the entry, so the last element is the one just added. Its description
		// is the label plus "说明", which the row-text test checks.
		server.store().flow(userId, type, label, money, label + "说明");
		return server.store().flows.get(server.store().flows.size() - 1);
	}

	/** 标题栏的类别：弹出框里选第 i 项 */
	static void filter(WatercourseActivity a, int i) throws Exception {
		click(a, R.id.type);
		// The category picker is a PopupWindow, fetched as the latest one shown in the
		// application.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) pop.getContentView().findViewById(R.id.list_view);
		lv.performItemClick(null, i, 0);
		settle();
	}

	@Test
	public void walletFromMineTabShowsAmountsAndAccountPage() throws Exception {
		// The user is not verified yet, so the wallet item goes through the certification check
		// first.
		user("13713000001", 1200.5, 300).verified = false;
		MainActivity main = mineTab();
		// 查认证和打开认证页面的请求都出了错：加载框都关掉
		server.replyNext("realNameCertificationHandler", 500, "{}");
		MineFragment.getInstance().getView().findViewById(R.id.my_wallet).performClick();
		// Reads the server's private queue of pending replies and waits up to 500 × 10 ms, five
		// seconds, until the first queued error has been used. The second replyNext then applies
		// to the request that follows it, the one opening the certification page.
		Map<?, ?> replies = ReflectionHelpers.getField(server, "nextReply");
		for (int i = 0; i < 500 && !replies.isEmpty(); i++)
			Thread.sleep(10);
		server.replyNext("realNameCertificationHandler", 500, "{}");
		settle();
		// With both requests failing, nothing is started and every dialog shown has been closed.
		assertNull(next(main));
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing());
		// 没实名认证：打开认证页面，加载框不留在“我的”上
		WebViewActivity cert = fromMine(main, R.id.my_wallet, WebViewActivity.class);
		assertEquals(cert.getString(R.string.realname_certification), cert.getIntent().getStringExtra("title"));
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing());

		// Once verified on the server, the check fails again. The app then tries to certify, and
		// the server's "already certified" message is shown as a toast.
		server.verifyRealName("13713000001", "张三", "110101199001011234");
		// 查认证出错就去认证：服务器答已认证过，提示它的话
		server.replyNext("realNameCertificationHandler", 500, "{}");
		MineFragment.getInstance().getView().findViewById(R.id.my_wallet).performClick();
		waitToast("您已完成实名认证");
		MyWalletActivity w = fromMine(main, R.id.my_wallet, MyWalletActivity.class);
		// Total is balance plus frozen: 1200.5 + 300 = 1500.50. Available is the balance alone.
		assertEquals("¥ 1500.50", text(w, R.id.total_amount));
		assertEquals("¥ 300.00", text(w, R.id.freeze_amount));
		assertEquals("¥ 1200.50", text(w, R.id.available_amount));

		w.findViewById(R.id.right_tv).performClick();
		settle();
		// The account page is a web page titled "汇付天下" that shows both amounts to two decimal
		// places.
		String page = web(w, "汇付天下").getStringExtra("content");
		assertTrue(page.contains("可用余额：1200.50元"));
		assertTrue(page.contains("冻结金额：300.00元"));
	}

	@Test
	public void rechargeChangesBalanceOnlyOnceMarkedPaid() throws Exception {
		Store.Usr u = user("13713000002", 50, 0);
		ActivityController<RechargeActivity> c = fromWallet(R.id.recharge, RechargeActivity.class);
		RechargeActivity r = c.get();
		assertEquals("50.00", text(r, R.id.current_balance));

		// The flow count is taken before recharging so that exactly one new flow can be checked
		// later.
		int flows = server.store().flows.size();
		type(r, R.id.recharge_et, "200");
		click(r, R.id.recharge_btn);
		settle();
		assertTrue(web(r, "充值").getStringExtra("content").contains("200.00元"));
		String order = server.lastOrder(u.id);
		assertNotNull(order);
		// The order exists but is unpaid: after resume, the balance shown, the stored balance and
		// the flow count are all unchanged.
		resume(c);
		assertEquals("50.00", text(r, R.id.current_balance));
		assertEquals(50, u.balance, 0);
		assertEquals(flows, server.store().flows.size());

		// Marking the order paid raises the balance to 50 + 200 = 250.00 and adds one ti_balance
		// flow for 200.
		assertTrue(server.markPaid(order));
		resume(c);
		assertEquals("250.00", text(r, R.id.current_balance));
		assertEquals(flows + 1, server.store().flows.size());
		Store.Flow f = server.store().flows.get(flows);
		assertEquals(u.id + " ti_balance 充值 200.0", f.userId + " " + f.type + " " + f.label + " " + f.money);
	}

	@Test
	public void withdrawBindsCardTakesServerFeeAndUnbinds() throws Exception {
		Store.Usr u = user("13713000003", 500, 100);
		ActivityController<WithdrawActivity> c = fromWallet(R.id.withdraw, WithdrawActivity.class);
		WithdrawActivity w = c.get();
		// Current balance shows balance plus frozen, 500 + 100 = 600. The amount that can be
		// withdrawn is the balance alone, 500.
		assertEquals("¥ 600.00", text(w, R.id.current_balance));
		assertEquals("¥ 500.00", text(w, R.id.can_carry));
		assertEquals("", text(w, R.id.bank_card_tv));

		click(w, R.id.binding_bank_btn);
		settle();
		web(w, "绑定银行卡");
		// completeCard adds the card on the server as if the bind page had finished. Resume then
		// shows the bank name and the card tail.
		assertTrue(server.completeCard(u.id));
		resume(c);
		assertEquals("中国建设银行", text(w, R.id.bank_name_tv));
		assertEquals("尾号0003", text(w, R.id.bank_card_tv));

		type(w, R.id.withdraw_money, "100");
		// 算手续费的应答读不出：提示，关掉加载框
		server.replyNext("accountRequestHandler", 200, ok("\"2.00\""));
		click(w, R.id.withdraw_btn);
		settle();
		assertEquals("返回数据格式有误", lastToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The second try gets the server's real fee: 100 plus a fee of 2 gives the 102.00 shown on
		// the page. The order stays unpaid, so the balance is untouched.
		click(w, R.id.withdraw_btn);
		settle();
		assertTrue(web(w, "提现").getStringExtra("content").contains("102.00元"));
		Store.Order o = server.store().orders.get(server.store().orders.size() - 1);
		assertEquals("withdraw 100.0 2.0 false", o.kind + " " + o.money + " " + o.fee + " " + o.paid);
		assertEquals(500, u.balance, 0);

		// Tapping the bank icon unbinds the card, both on screen and in the store.
		click(w, R.id.bank_icon_iv);
		settle();
		assertEquals("银行卡已解绑", lastToast());
		assertEquals("", text(w, R.id.bank_card_tv));
		for (Store.Card card : server.store().cards)
			assertFalse(card.userId.equals(u.id));
	}

	@Test
	public void cashFlowPagesAndFilters() throws Exception {
		Store.Usr u = user("13713000004", 0, 0);
		flow(u.id, "freeze", "投资冻结", 50);
		// Twelve flows in total, one freeze and eleven top-ups of 100 to 110. The first page holds
		// 10 rows, including the ¥ 110.00 from the last flow added, and pulling up loads the other
		// 2.
		for (int i = 0; i < 11; i++)
			flow(u.id, "ti_balance", "充值", 100 + i);
		WatercourseActivity a = fromWallet(R.id.money_watercourse, WatercourseActivity.class).get();
		View list = a.findViewById(R.id.list_view);
		assertEquals(10, rows(list));
		assertTrue(text(a).contains("¥ 110.00"));
		pullUp(list);
		settle();
		settle();
		assertEquals(12, rows(list));
		server.replyNext("accountRequestHandler", 500, "{}");
		assertFalse(stillRefreshing(list));

		// Picker item 1 is the freeze category, so only the single freeze flow is left.
		filter(a, 1);
		assertEquals("冻结", text(a, R.id.type));
		assertEquals(1, rows(list));
		assertEquals("¥ 50.00", text(row(list, 0), R.id.money));
	}

	@Test
	public void tradingRecordsListMyInvestmentsAndBorrowings() throws Exception {
		Store.Usr me = user("13713000005", 0, 0);
		LoanDetailTest.user("13713000051", "小王", "王五", 0);
		Store.Loan l = LoanDetailTest.loan("13713000051", "装修借款", 3000);
		LoanDetailTest.invested(me.id, l, 500);
		LoanDetailTest.loan(me.id, "买车借款", 2000);
		TradingRecordActivity a = fromWallet(R.id.trading_record, TradingRecordActivity.class).get();
		View list = InvestRecordFragment.getInstance().getView().findViewById(R.id.list_view);
		assertEquals(1, rows(list));
		assertTrue(text(a).contains("装修借款\n借款合同\n¥500.00\n投资金额\n¥15.00\n预期收益\n12.0%"));
		tapRow(list, 0);
		Intent details = next(a);
		assertEquals(MyLoanDetailsActivity.class.getName(), details.getComponent().getClassName());
		// Tapping an investment opens its loan details with the loan's id.
		assertEquals(l.id, details.getStringExtra("loanId"));
		row(list, 0).findViewById(R.id.op).performClick();
		// The row's op button opens the contract page, with the loan id and user id in its URL.
		assertTrue(web(a, "借款合同").getStringExtra("url").contains("loanId=" + l.id + "&userId=" + me.id));

		// The borrowing tab lists only the user's own loan.
		click(a, R.id.borrow_record);
		settle();
		list = BorrowRecordFragment.getInstance().getView().findViewById(R.id.list_view);
		assertEquals(1, rows(list));
		assertTrue(text(a).contains("买车借款"));
		assertTrue(text(a).contains("2000.00"));
	}

	@Test
	public void myProjectsPageMyBorrowingsAndInvestments() throws Exception {
		Store.Usr me = user("13713000006", 0, 0);
		// Twelve own loans: the first page shows 10, and pulling up loads the remaining 2.
		for (int i = 1; i <= 12; i++)
			LoanDetailTest.loan(me.id, "我的借款" + i, 1000);
		LoanDetailTest.user("13713000061", "小李", "李四", 0);
		LoanDetailTest.invested(me.id, LoanDetailTest.loan("13713000061", "开店借款", 5000), 100);
		ProjectActivity a = fromMine(R.id.my_project, ProjectActivity.class);
		assertTrue(text(a).startsWith("我的项目\n我的借款\n我的投资\n"));
		View list = BorrowMineFragment.getInstance().getView().findViewById(R.id.list_view);
		assertEquals(10, rows(list));
		assertTrue(text(a).contains("我的借款12"));
		pullUp(list);
		settle();
		assertEquals(12, rows(list));

		click(a, R.id.my_invest);
		settle();
		list = InvestMineFragment.getInstance().getView().findViewById(R.id.list_view);
		assertEquals(1, rows(list));
		assertTrue(text(a).contains("开店借款"));
	}

	/** 投资记录翻到底后下拉又能翻页；我的项目里失败、读不出的应答结束刷新，已有的页还在 */
	@Test
	public void myInvestmentListsPageAgainAndKeepTheirRowsOnOddReplies() throws Exception {
		Store.Usr me = user("13713000008", 0, 0);
		LoanDetailTest.user("13713000081", "小钱", "钱七", 0);
		// Eleven investments: 10 on the first page and 11 after pulling up. A third pull finds
		// nothing more, so the list switches to pull-from-start only. Pulling down reloads the
		// first page and restores both directions.
		for (int i = 1; i <= 11; i++)
			LoanDetailTest.invested(me.id, LoanDetailTest.loan("13713000081", "借款" + i, 1000), 100);
		LoanDetailTest.loan(me.id, "我的借款", 1000);
		MainActivity main = mineTab();
		MyWalletActivity w = fromMine(main, R.id.my_wallet, MyWalletActivity.class);
		click(w, R.id.trading_record);
		settle();
		opened(w, TradingRecordActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) InvestRecordFragment.getInstance().getView().findViewById(R.id.list_view);
		assertEquals(10, rows(list));
		pullUp(list);
		settle();
		assertEquals(11, rows(list));
		// Clears the refresh state left by the last pull, so the next pull is not ignored.
		list.setRefreshing(false);
		pullUp(list);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
		pullDown(list);
		settle();
		assertEquals(10, rows(list));
		assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());

		ProjectActivity a = fromMine(main, R.id.my_project, ProjectActivity.class);
		list = (PullToRefreshListView) BorrowMineFragment.getInstance().getView().findViewById(R.id.list_view);
		assertEquals(1, rows(list));
		// A failed reply while refreshing must end the refresh and keep the one row already shown.
		server.replyNext("myLoanRequestHandler", 500, "{}");
		list.setRefreshing(false);
		pullDown(list);
		settle();
		assertFalse(list.isRefreshing());
		assertEquals(1, rows(list));
		click(a, R.id.my_invest);
		settle();
		list = (PullToRefreshListView) InvestMineFragment.getInstance().getView().findViewById(R.id.list_view);
		assertEquals(10, rows(list));
		for (int i = 0; i < 2; i++) {
			// First pass: an empty successful reply to pull-up. Second pass: a server error on
			// pull-down. Either way the refresh ends and the 10 rows already shown remain.
			server.replyNext("myInvestRequestHandler", i == 0 ? 200 : 500, i == 0 ? EMPTY_OK : "{}");
			list.setRefreshing(false);
			if (i == 0)
				pullUp(list);
			else
				pullDown(list);
			settle();
			assertFalse(list.isRefreshing());
			assertEquals(10, rows(list));
		}
	}

	@Test
	public void loanDetailsFromMyInvestmentsAndRepayingMyOwnLoan() throws Exception {
		Store.Usr me = user("13713000007", 0, 0);
		LoanDetailTest.user("13713000071", "小赵", "赵六", 0);
		LoanDetailTest.user("13713000072", "阿钱", "", 0);
		Store.Loan l = LoanDetailTest.loan("13713000071", "装修借款", 3000);
		LoanDetailTest.invested(me.id, l, 1000);
		LoanDetailTest.invested("13713000072", l, 1100);
		LoanDetailTest.comment(l, "13713000072", "好项目");
		LoanDetailTest.comment(l, "13713000072", "支持");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyLoanDetailsActivity.class);
		MyLoanDetailsActivity a = open(MyLoanDetailsActivity.class, intent.putExtra("loanId", l.id)).get();
		settle();
		// 3000 元筹到 70%
		assertEquals("还差900元，剩余30天", text(a, R.id.time_remaining_s_tv));
		String text = text(a);
		assertTrue(text.contains("评论      2"));
		// Another investor's nickname shows only its first character followed by "**", while the
		// viewer's own investment is labelled "我".
		assertTrue(text.contains("阿**\n¥1100.0元"));
		assertTrue(text.contains("我\n¥1000.0元"));
		// The repay button is hidden on a loan the viewer did not borrow.
		assertFalse(a.findViewById(R.id.repay_btn).isShown());

		click(a, R.id.add_tv);
		settle();
		assertEquals("已关注", text(a, R.id.add_tv));
		// Following stores a follow record from the viewer to the borrower.
		assertNotNull(server.store().follow(me.id, "13713000071"));
		click(a, R.id.header_pic);
		Intent contact = next(a);
		assertEquals(ContactDetailActivity.class.getName(), contact.getComponent().getClassName());
		assertEquals("13713000071", contact.getStringExtra("userId"));

		Store.Loan mine = LoanDetailTest.loan(me.id, "买车借款", 2000);
		// The viewer's own loan, in repaying state with a repayment plan, shows the repay button.
		// Its intent carries the loan id and the deadline.
		mine.status = Store.REPAYING;
		Store.Repay r = new Store.Repay();
		r.period = 1;
		r.corpus = 2000;
		r.interest = 20;
		mine.plan.add(r);
		a = open(MyLoanDetailsActivity.class, new Intent(intent).putExtra("loanId", mine.id)).get();
		settle();
		assertTrue(a.findViewById(R.id.repay_btn).isShown());
		click(a, R.id.repay_btn);
		Intent repay = next(a);
		assertEquals(RepaymentActivity.class.getName(), repay.getComponent().getClassName());
		assertEquals(mine.id + " 3", repay.getStringExtra("loanId") + " " + repay.getStringExtra("deadline"));
	}

	/** 总额 = 余额 + 冻结，钱包、提现带“¥ ”两位小数，充值页只有数字；百万以上也到分 */
	@Test
	public void amountsAreBalancePlusFrozenWithTwoDecimals() throws Exception {
		user("13713000008", 1234567.89, 0.01);
		MyWalletActivity w = fromMine(R.id.my_wallet, MyWalletActivity.class);
		// 1234567.89 + 0.01 = 1234567.90: large totals still print as plain digits to the cent.
		assertEquals("¥ 1234567.90 ¥ 0.01 ¥ 1234567.89", text(w, R.id.total_amount) + " " + text(w, R.id.freeze_amount) + " "
				+ text(w, R.id.available_amount));
		click(w, R.id.withdraw);
		Intent intent = next(w);
		// The withdraw intent carries the amounts as already formatted strings, and the withdraw
		// screen shows them as they are.
		assertEquals("¥ 1234567.90 ¥ 1234567.89", intent.getStringExtra("totalAmount") + " " + intent.getStringExtra("availableAmount"));
		WithdrawActivity d = open(WithdrawActivity.class, intent).get();
		settle();
		assertEquals("¥ 1234567.90 ¥ 1234567.89", text(d, R.id.current_balance) + " " + text(d, R.id.can_carry));
		click(w, R.id.recharge);
		// The recharge page shows the balance as digits only, with no "¥ " prefix.
		assertEquals("1234567.89", text(opened(w, RechargeActivity.class).get(), R.id.current_balance));
	}

	/** 弹出框的类别依次发 "" freeze unfreeze ti_balance to_balance to_frozen；行里是日期、类别、¥ 金额、说明 */
	@Test
	public void cashFlowFilterCodesAndRowTexts() throws Exception {
		Store.Usr u = user("13713000009", 0, 0);
		String[] types = { "freeze", "unfreeze", "ti_balance", "to_balance", "to_frozen" };
		for (int i = 0; i < types.length; i++)
			flow(u.id, types[i], "类别" + i, 10.5 + i).time = 1420070400000L + i * 3600000L;
		WatercourseActivity a = fromWallet(R.id.money_watercourse, WatercourseActivity.class).get();
		View list = a.findViewById(R.id.list_view);
		assertEquals(5, rows(list));
		// Index 0 is the "all" label. Indexes 1 to 5 match the order of types.
		String[] labels = { "全部", "冻结", "解冻", "转入到..", "从余额..", "从冻结.." };
		for (int i = 1; i <= types.length; i++) {
			filter(a, i);
			assertEquals(labels[i], text(a, R.id.type));
			assertEquals(1, rows(list));
			View row = row(list, 0);
			// For picker item i the row shows the flow at index i − 1, whose amount is 10.5 + (i −
			// 1), printed as (9 + i).50.
			assertEquals("2015-01-01 类别" + (i - 1) + " ¥ " + (9 + i) + ".50 类别" + (i - 1) + "说明",
					((TextView) row.findViewById(R.id.time)).getText() + " " + ((TextView) row.findViewById(R.id.type)).getText()
							+ " " + ((TextView) row.findViewById(R.id.money)).getText() + " "
							+ ((TextView) row.findViewById(R.id.explain)).getText());
		}
		// Item 0 sends an empty category and brings back all 5 rows.
		filter(a, 0);
		assertEquals("全部", text(a, R.id.type));
		assertEquals(5, rows(list));
	}

	/** 银行卡显示卡号后4位（16位的卡也是） */
	@Test
	public void cardTailIsLastFourDigits() throws Exception {
		Store.Usr u = user("13713000010", 0, 0);
		Store.Card card = new Store.Card();
		// The card is put straight into the store with an id from store.next(), without going
		// through the bind page.
		card.id = server.store().next();
		card.userId = u.id;
		card.name = "中国工商银行";
		card.bankNo = "ICBC";
		card.cardNo = "6222021234567890";
		server.store().cards.add(card);
		WithdrawActivity w = fromWallet(R.id.withdraw, WithdrawActivity.class).get();
		// A 16-digit card number shows its last four digits, 7890.
		assertEquals("中国工商银行 尾号7890", text(w, R.id.bank_name_tv) + " " + text(w, R.id.bank_card_tv));
	}
}
