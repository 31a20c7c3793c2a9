/*
 * Tests for the loan detail screen and the screens opened from it: progress and investors, likes
 * and follows, investing through the payment page, comments with paging and replies, the repayment
 * plan and repaying, borrow records and common friends, the share sheet, the invest page and the
 * amount rules. Fixtures are written straight into the server store: verified users with balances,
 * mutual follows, 3-month loans, investments and comments. details() starts the screen with a
 * loanId extra, and follow(from, cls) asserts the next started intent targets cls and starts it.
 * An investment counts only after the server marks its order paid.
 */
package com.zenlelin.opp.youjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zenlelin.opp.frame.activity.WebViewActivity;
import com.zenlelin.opp.frame.utils.Preference;
import com.zenlelin.opp.youjie.activity.contact.ContactAddressActivity;
import com.zenlelin.opp.youjie.activity.home.BorrowRecordActivity;
import com.zenlelin.opp.youjie.activity.home.DiscussActivity;
import com.zenlelin.opp.youjie.activity.home.IdentificationActivity;
import com.zenlelin.opp.youjie.activity.home.IntermediatorActivity;
import com.zenlelin.opp.youjie.activity.home.InvestPageActivity;
import com.zenlelin.opp.youjie.activity.home.ProjectDetailsActivity;
import com.zenlelin.opp.youjie.activity.home.RepaymentActivity;
import com.zenlelin.opp.youjie.activity.home.RepaymentPlanActivity;
import com.zenlelin.opp.youjie.activity.mine.RechargeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


import server.Store;

/**
 * 借款详情：查看、点赞关注、投资、评论、还款、借款记录和共同好友、分享、投资页
 */
public class LoanDetailTest extends AppTest {

	static Store.Usr user(String id, String nick, String realname, double balance) {
		Store.Usr u = user(id, nick);
		u.realname = realname;
		// Users are verified with a real name, which the bid password check and the repayment plan
		// rely on.
		u.verified = true;
		u.balance = balance;
		return u;
	}

	/** 互相关注，即好友 */
	static void friends(String a, String b) {
		follow(a, b);
		follow(b, a);
	}

	static Store.Loan loan(String owner, String name, double money) {
		// Loans have rate 12 and a 3-month term with monthly interest and principal at the end, so
		// one month's interest on 3000 is 3000 × 12% / 12 = 30.
		return loan(owner, name, money, 12, 3, "按月付息，到期还本", name + "的说明");
	}

	static void invested(String investor, Store.Loan l, double money) {
		Store.Invest i = new Store.Invest();
		i.id = server.store().next();
		i.loanId = l.id;
		i.userId = investor;
		i.money = money;
		// No order is involved, so the amount counts at once; 3500 of 10000 shows as 35%.
		server.store().invests.add(i);
	}

	static void comment(Store.Loan l, String userId, String body) {
		Store.Comment c = new Store.Comment();
		c.id = server.store().next();
		c.loanId = l.id;
		// The user id also fills the ip field; an empty beCallBackUser marks a top-level comment,
		// not a reply.
		c.userId = c.ip = userId;
		c.beCallBackUser = "";
		c.body = body;
		c.time = System.currentTimeMillis();
		server.store().comments.add(c);
	}

	static Store.Comment lastComment() {
		// Throws if the store has no comments.
		return server.store().comments.get(server.store().comments.size() - 1);
	}

	static void login(String mobile) {
		loggedIn(mobile, "123456");
		// The stored verified flag is reset after login, so verification state comes from the
		// server rather than an earlier test.
		Preference.getInstance().putBoolean("isVerifyed", false);
	}

	/** 列表里点开项目：goToProjectDetails 的 intent */
	static ProjectDetailsActivity details(String loanId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectDetailsActivity.class);
		intent.putExtra("loanId", loanId);
		ProjectDetailsActivity a = start(ProjectDetailsActivity.class, intent);
		settle();
		return a;
	}

	/** 点按钮后等回应 */
	static void tap(Activity a, int id) throws Exception {
		click(a, id);
		settle();
	}

	/**
	 * Unlike follow(a, b), this overload follows the screen flow: it reads the next started
	 * intent, checks its target and starts it.
	 */
	static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
		Intent intent = next(from);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T a = start(cls, intent);
		settle();
		return a;
	}

	static void invest(Activity a, String money) throws Exception {
		// The amount is typed before the tap, so each call runs the full validation.
		type(a, R.id.invest_money_et, money);
		tap(a, R.id.invest_btn);
	}

	/** 汇付页面：WebView 打开服务器给的网页 */
	static String paymentPage(Activity a) {
		Intent intent = next(a);
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		// The content is the page the server returned for the order; callers check it for the
		// amount with two decimals.
		return intent.getStringExtra("content");
	}

	@Test
	public void detailsShowProgressInvestorsAndOwnView() throws Exception {
		user("13707000101", "小明", "王明", 0);
		user("13707000102", "小红", "李红", 5000);
		friends("13707000101", "13707000102");
		Store.Loan l = loan("13707000101", "开店周转", 10000);
		invested("13707000102", l, 3500);
		comment(l, "13707000102", "加油");
		login("13707000102");
		ProjectDetailsActivity a = details(l.id);
		String text = text(a);
		// 3500 of 10000 gives 35% and "还差6500元"; the viewer's own investment is listed as "我".
		assertTrue(text, text.contains("开店周转\n人品贷\n筹款中\n进度\n35%\n"));
		assertTrue(text, text.contains("小明\n好友\n"));
		assertTrue(text, text.contains("还差6500元，剩余30天"));
		assertTrue(text, text.contains("评论      1"));
		assertTrue(text, text.contains("我\n¥3500.0元"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_bar).getVisibility());

		// 借款人看自己的项目：没有投资栏和关注，好友投资人只显示“好友***”，不能看评论
		login("13707000101");
		a = details(l.id);
		text = text(a);
		assertTrue(text, text.contains("好友***\n¥3500.0元"));
		assertEquals(View.GONE, a.findViewById(R.id.bottom_bar).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.add_tv).getVisibility());
		click(a, R.id.discuss_img_btn);
		assertEquals("本人无法查看评论喔!!!", lastToast());
		// The toast replaces navigation: no comment screen is started.
		assertNull(next(a));
	}

	@Test
	public void likeAndFollowTheBorrower() throws Exception {
		user("13707000201", "小明", "王明", 0);
		user("13707000202", "小红", "李红", 0);
		Store.Loan l = loan("13707000201", "买车", 5000);
		login("13707000202");
		ProjectDetailsActivity a = details(l.id);
		tap(a, R.id.love_checkbox);
		assertEquals("1", text(a, R.id.love_num_tv));
		assertTrue(server.store().praises.contains(l.id + "|13707000202"));
		tap(a, R.id.love_checkbox);
		// A second tap undoes the like, and both the count and the stored praise go back.
		assertEquals("0", text(a, R.id.love_num_tv));
		assertFalse(server.store().praises.contains(l.id + "|13707000202"));

		tap(a, R.id.add_tv);
		assertEquals("已关注", text(a, R.id.add_tv));
		assertNotNull(server.store().follow("13707000202", "13707000201"));
		tap(a, R.id.add_tv);
		assertEquals("关注", text(a, R.id.add_tv));
		assertNull(server.store().follow("13707000202", "13707000201"));
	}

	@Test
	public void investOpensThePaymentPageAndCountsOncePaid() throws Exception {
		user("13707000301", "小明", "王明", 0);
		Store.Usr me = user("13707000302", "小红", "李红", 1000);
		Store.Loan l = loan("13707000301", "装修", 10000);
		login("13707000302");
		ProjectDetailsActivity a = details(l.id);
		invest(a, "200");
		// The amount appears formatted as "200.00元", and the detail screen finishes once the
		// payment page opens.
		assertTrue(paymentPage(a).contains("200.00元"));
		assertTrue(a.isFinishing());
		// 汇付替身不付款：投资还不算数
		String order = server.lastOrder("13707000302");
		assertNotNull(order);
		assertEquals(0, server.store().invested(l), 0);

		// Paying moves 200 from balance (1000 to 800) into frozen funds; progress becomes
		// 200/10000 = 2% with 9800 left.
		assertTrue(server.markPaid(order));
		assertEquals(200, server.store().invested(l), 0);
		assertEquals(800, me.balance, 0);
		assertEquals(200, me.frozen, 0);
		String text = text(details(l.id));
		assertTrue(text, text.contains("\n2%\n"));
		assertTrue(text, text.contains("还差9800元"));
		assertTrue(text, text.contains("我\n¥200.0元"));
	}

	@Test
	public void commentsPageByPagePostAndReply() throws Exception {
		user("13707000401", "小明", "王明", 0);
		user("13707000402", "小刚", "赵刚", 0);
		user("13707000403", "小红", "李红", 0);
		Store.Loan l = loan("13707000401", "开店", 5000);
		for (int i = 1; i <= 12; i++)
			comment(l, "13707000402", "第" + i + "条");
		login("13707000403");
		ProjectDetailsActivity a = details(l.id);
		assertTrue(text(a).contains("评论      12"));
		click(a, R.id.discuss_lv);
		DiscussActivity d = follow(a, DiscussActivity.class);
		View list = d.findViewById(R.id.list_discuss);
		// Twelve comments load as a first page of 10.
		assertEquals(10, rows(list));
		// 加载失败后再上拉，加载的仍是第二页
		server.store().loans.remove(l);
		pullUp(list);
		settle();
		server.store().loans.add(l);
		pullUp(list);
		settle();
		// The retry after the failed load fetches page two, reaching 12; a further pull adds
		// nothing.
		assertEquals(12, rows(list));
		pullUp(list);
		settle();
		assertEquals(12, rows(list));

		type(d, R.id.discuss_input, "项目不错");
		tap(d, R.id.discuss_button);
		assertEquals("项目不错", lastComment().body);
		assertEquals("13707000403", lastComment().userId);
		// The newly posted comment shows with the poster as "我".
		assertTrue(text(d).contains("我\n"));

		// 点一条评论回复它
		((ListView) ((PullToRefreshBase<?>) list).getRefreshableView()).performItemClick(null, 2, 0);
		// Clicking this item prefills the input with "回复" plus the commenter's nickname.
		assertEquals("回复小刚:", text(d, R.id.discuss_input));
		type(d, R.id.discuss_input, "回复小刚:谢谢");
		tap(d, R.id.discuss_button);
		assertEquals("谢谢", lastComment().body);
		// The prefix is stripped from the stored body, and beCallBackUser holds the replied user's
		// id.
		assertEquals("13707000402", lastComment().beCallBackUser);
		assertTrue(text(d).contains("回复小刚:\n谢谢"));
	}

	@Test
	public void repaymentPlanAndRepayFromBalance() throws Exception {
		Store.Usr borrower = user("13707000501", "小明", "王明", 0);
		Store.Usr investor = user("13707000502", "小红", "李红", 3000);
		Store.Loan l = loan("13707000501", "周转", 3000);
		// 投满并付款：放款，生成还款计划
		Store.Order o = new Store.Order();
		o.id = "P" + server.store().next();
		o.kind = "invest";
		o.userId = investor.id;
		o.loanId = l.id;
		o.money = 3000;
		server.store().orders.add(o);
		// One paid order for the full 3000 fills the loan, pays it out to the borrower and creates
		// a 3-row plan.
		assertTrue(server.markPaid(o.id));
		assertEquals(3000, borrower.balance, 0);

		login("13707000501");
		ProjectDetailsActivity a = details(l.id);
		click(a, R.id.repayment_schedule_lv);
		RepaymentPlanActivity plan = follow(a, RepaymentPlanActivity.class);
		assertEquals(3, ((ListView) plan.findViewById(R.id.list_view)).getAdapter().getCount());
		String text = text(plan);
		assertTrue(text, text.contains("按月付息，到期还本\n应还利息\n30.0\n还款人\n王明\n实际还款日\n未还款"));

		// 我的借款详情里点“还款”
		Intent intent = new Intent();
		intent.putExtra("loanId", l.id);
		intent.putExtra("deadline", "3");
		RepaymentActivity r = start(RepaymentActivity.class, intent);
		settle();
		assertEquals("¥30.0", text(r, R.id.repayment_money));
		assertEquals("1/3", text(r, R.id.repayment_deadline));
		// The first of 3 installments is 30 interest; the balance shows the 3000 payout.
		assertEquals("¥3000.00", text(r, R.id.current_balance));
		tap(r, R.id.ok_btn);
		assertEquals("还款成功", lastToast());
		assertTrue(r.isFinishing());
		assertEquals(2970, borrower.balance, 0.001);
		// The borrower pays 30 (3000 to 2970), and the investor, whose 3000 went into the loan,
		// ends with 30.
		assertEquals(30, investor.balance, 0.001);
		assertTrue(l.plan.get(0).paid != 0);
	}

	@Test
	public void borrowRecordAndCommonFriends() throws Exception {
		user("13707000601", "小明", "王明", 0);
		user("13707000602", "小红", "李红", 0);
		user("13707000603", "小刚", "赵刚", 0);
		friends("13707000601", "13707000603");
		friends("13707000602", "13707000603");
		Store.Loan l = null;
		for (int i = 1; i <= 12; i++)
			l = loan("13707000601", "借款" + i, 1000);
		login("13707000602");
		ProjectDetailsActivity a = details(l.id);
		// The borrower's friend is also the viewer's friend, so the viewer is an indirect friend
		// with one common friend.
		assertTrue(text(a).contains("间接好友\n1\n位共同好友"));

		click(a, R.id.borrow_record_lv);
		BorrowRecordActivity record = follow(a, BorrowRecordActivity.class);
		View list = record.findViewById(R.id.list_view);
		assertEquals(10, rows(list));
		// The record list shows 10 of the 12 loans at first, and "借款12" is already on that first
		// page.
		assertTrue(text(record).contains("借款12\n"));
		pullUp(list);
		settle();
		assertEquals(12, rows(list));

		click(a, R.id.friend_common_num_tv);
		IntermediatorActivity common = follow(a, IntermediatorActivity.class);
		String text = text(common);
		assertTrue(text, text.contains("1位共同好友\n小刚"));
	}

	/** 应答里没有项目：点赞数照样显示，点还款计划不动；项目取不到时评论页自己去取，取不到也关掉加载框 */
	@Test
	public void detailsOrCommentsThatDidNotCome() throws Exception {
		user("13707000801", "小明", "王明", 0);
		user("13707000802", "小红", "李红", 0);
		Store.Loan l = loan("13707000801", "开店", 5000);
		login("13707000802");
		// The details reply carries no loan; the like count still shows and the repayment plan
		// click starts nothing.
		server.replyNext("loanIdFindRequestHandler", 200, ok(null));
		ProjectDetailsActivity a = details(l.id);
		click(a, R.id.repayment_schedule_lv);
		assertNull(next(a));

		// With the loan gone, the comment screen fetches it itself; failing that, it must still
		// close its loading dialog.
		server.store().loans.remove(l);
		a = details(l.id);
		click(a, R.id.discuss_lv);
		follow(a, DiscussActivity.class);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shareSheetListsSmsEntryAndPlatforms() throws Exception {
		user("13707000701", "小明", "王明", 0);
		user("13707000702", "小红", "李红", 0);
		Store.Loan l = loan("13707000701", "开店", 5000);
		login("13707000702");
		ProjectDetailsActivity a = details(l.id);
		click(a, R.id.share_img_btn);
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = sheet.getListView();
		// The sheet holds three entries, with the SMS entry first and a social platform second.
		assertEquals(3, items.getAdapter().getCount());
		assertEquals("信息", items.getAdapter().getItem(0));
		assertEquals("Wechat", items.getAdapter().getItem(1));
		shadowOf(sheet).clickOnItem(0);
		Intent intent = next(a);
		assertEquals(ContactAddressActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("shareLoan", intent.getStringExtra("op"));
		assertEquals(l.id, intent.getStringExtra("value"));

		click(a, R.id.share_img_btn);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Sharing to the platform records a url ending with the loan id.
		assertTrue(((String) Platform.getLastShared().get("url")).endsWith("/" + l.id));
	}

	@Test
	public void investPageInvestsWithStoredPreferences() throws Exception {
		user("13707000801", "小明", "王明", 0);
		user("13707000802", "小红", "李红", 2000);
		Store.Loan l = loan("13707000801", "开店", 10000);
		login("13707000802");
		// 详情页投资时写下的偏好
		Preference p = Preference.getInstance();
		// The invest page reads loan id, amount and the borrower's real name from these
		// preferences; 1500 is above 1000, so the password row shows.
		p.putString("loanId", l.id);
		p.putString("investMoney", "1500");
		p.putString("loanRealName", "王明");
		InvestPageActivity page = start(InvestPageActivity.class, null);
		settle();
		assertEquals("¥2000.00", text(page, R.id.current_balance));
		assertEquals(View.VISIBLE, page.findViewById(R.id.invest_password_ll).getVisibility());
		tap(page, R.id.invest_btn);
		assertTrue(paymentPage(page).contains("1500.00元"));
		assertNotNull(server.lastOrder("13707000802"));
	}

	/** 投资金额：50 的整数倍的整数，不超过还差的金额（浮点的进度不能让恰好投满被拒） */
	@Test
	public void investAmountRulesAndWhatRemains() throws Exception {
		user("13707000901", "小明", "王明", 0);
		user("13707000902", "小红", "李红", 5000);
		user("13707000903", "小刚", "赵刚", 0);
		// A 300 loan with 250 invested leaves exactly 50.
		Store.Loan l = loan("13707000901", "开店", 300);
		invested("13707000903", l, 250);
		login("13707000902");
		ProjectDetailsActivity a = details(l.id);
		assertTrue(text(a).contains("还差50元"));
		EditText money = (EditText) a.findViewById(R.id.invest_money_et);
		assertEquals(InputType.TYPE_CLASS_NUMBER, money.getInputType());
		// The checks run in order: empty amount, then not a multiple of 50, then more than what
		// remains; 50 exactly fills the loan and is accepted.
		invest(a, "");
		assertEquals("请输入投资金额吧!", lastToast());
		invest(a, "30");
		assertEquals("不能为空以及必须为50元倍数", lastToast());
		invest(a, "100");
		assertEquals("超过借款项目还差的金额", lastToast());
		assertNull(next(a));
		invest(a, "50");
		assertTrue(paymentPage(a).contains("50.00元"));
	}

	/** 超过 1000 元要投标密码（借款人真实姓名，服务器核对），再看借款人照片后投资 */
	@Test
	public void bidPasswordAbove1000() throws Exception {
		user("13707001001", "小明", "王明", 0);
		user("13707001002", "小红", "李红", 5000);
		Store.Loan l = loan("13707001001", "开店", 10000);
		login("13707001002");
		ProjectDetailsActivity a = details(l.id);
		View password = a.findViewById(R.id.invest_password_ll);
		type(a, R.id.invest_money_et, "1000");
		// The password row appears only above 1000: 1000 hides it, 1050 shows it.
		assertEquals(View.GONE, password.getVisibility());
		type(a, R.id.invest_money_et, "1050");
		assertEquals(View.VISIBLE, password.getVisibility());
		type(a, R.id.invest_password_et, "张三");
		tap(a, R.id.invest_btn);
		// A wrong name is rejected with a toast and nothing is started.
		assertEquals("投标密码输入错误，投标密码为借款人真实姓名", lastToast());
		assertNull(next(a));
		type(a, R.id.invest_password_et, "王明");
		tap(a, R.id.invest_btn);
		// The correct real name leads to a screen showing the borrower's photo; its right_tv
		// continues to the payment page.
		IdentificationActivity check = follow(a, IdentificationActivity.class);
		tap(check, R.id.right_tv);
		assertTrue(paymentPage(check).contains("1050.00元"));
	}

	/** 余额不足时提示去充值；余额正好等于金额时可以投 */
	@Test
	public void balanceMustCoverTheAmount() throws Exception {
		user("13707001101", "小明", "王明", 0);
		user("13707001102", "小红", "李红", 100);
		Store.Loan l = loan("13707001101", "开店", 10000);
		login("13707001102");
		ProjectDetailsActivity a = details(l.id);
		// 150 exceeds the balance of 100, so the low-balance dialog shows and no order is created.
		invest(a, "150");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(a.getString(R.string.lack_of_balance), ((TextView) dialog.findViewById(R.id.title_tv)).getText());
		assertNull(server.lastOrder("13707001102"));
		dialog.findViewById(R.id.ok_btn).performClick();
		assertEquals(RechargeActivity.class.getName(), next(a).getComponent().getClassName());
		// An amount equal to the balance passes the check.
		invest(a, "100");
		assertTrue(paymentPage(a).contains("100.00元"));
	}
}
