/*
 * Tests for the home screen reached from the launch screen after login: the all-loans list with
 * paging, the friends' trends and my-projects tabs, likes on rows, keyword search, and opening
 * details from a row. Before each test the singleton fragments are reset and the preferences and
 * store collections are cleared, leaving only the logged-in user. main() is the common entry: it
 * logs in, follows the launch intent into MainActivity while holding the server's monitor so that
 * the first frame is laid out before any reply, then settles. Other helpers pull lists with
 * synthesized touches, find on-screen rows by text and read a row's like icon.
 */
package com.zenlelin.opp.youjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenlelin.opp.frame.utils.Preference;
import com.zenlelin.opp.frame.utils.StateCode;
import com.zenlelin.opp.youjie.activity.MainActivity;
import com.zenlelin.opp.youjie.activity.contact.ContactDetailActivity;
import com.zenlelin.opp.youjie.activity.home.ProjectDetailsActivity;
import com.zenlelin.opp.youjie.activity.home.SearchActivity;
import com.zenlelin.opp.youjie.api.API;
import com.zenlelin.opp.youjie.fragment.AllBorrowFragment;
import com.zenlelin.opp.youjie.fragment.FriendsTrendsFragment;
import com.zenlelin.opp.youjie.fragment.HomeFragment;
import com.zenlelin.opp.youjie.fragment.MyTrendsFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.Store;

/**
 * 首页：全部借款、朋友动态、我的项目、点赞、搜索，从登录后的启动页进入。
 */
@Config(qualifiers = "w411dp-h891dp")
public class HomeTest extends AppTest {
	/**
	 * ME is the user every test logs in as; the others only own, invest in or follow loans.
	 */
	static final String ME = "13706000001", LI = "13706000002", WANG = "13706000003", ZHAO = "13706000004";

	@Before
	public void freshHome() throws Exception {
		// 首页和三个列表是单例：每个测试从新的实例开始
		resetFragments(HomeFragment.class, AllBorrowFragment.class, FriendsTrendsFragment.class, MyTrendsFragment.class);
		// Stored trend times and flags would otherwise carry over from one test to the next, for
		// example friendTrend_time.
		Preference.getInstance().clearData();
		Store s = server.store();
		s.loans.clear();
		s.invests.clear();
		s.follows.clear();
		s.praises.clear();
		user(ME, "我自己");
	}

	static Store.Loan loan(String owner, String name, double money) {
		// Defaults here are rate 12 and a 6-month term, which the rows render as "12.0%" and
		// "6个月"; the description is empty.
		return loan(owner, name, money, 12, 6, "等额本息", "");
	}

	static void invest(Store.Loan l, String userId, double money) {
		Store.Invest i = new Store.Invest();
		i.id = server.store().next();
		i.loanId = l.id;
		i.userId = userId;
		i.money = money;
		// The invest time is set to now so it can count as a recent trend.
		i.time = System.currentTimeMillis();
		server.store().invests.add(i);
	}

	/** 登录后的启动：启动页 -> 主界面（首页） */
	MainActivity main() throws Exception {
		loggedIn(ME, "123456");
		Intent intent = next(launch());
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// 后台先不应答，等首页排好版、建好列表页：真机上首帧总比网络应答早
		ActivityController<MainActivity> main;
		synchronized (server) {
			// frame() inside the lock lets layout and list creation run while any reply stays
			// held; settle after the lock lets the replies land.
			main = open(MainActivity.class, intent);
			frame();
		}
		settle();
		return main.get();
	}

	static PullToRefreshListView list(android.support.v4.app.Fragment f) {
		// The fragment's view must already exist, so this is only valid after main() has laid out
		// the home screen.
		return (PullToRefreshListView) f.getView().findViewById(R.id.list_view);
	}

	static void frame() {
		// Runs 50 ms of main-looper time, enough for a layout pass without draining slow tasks.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
	}

	/** 列表里含有 text 的那一行 */
	static View row(ListView lv, String text) {
		// Only children currently laid out are searched, so a row scrolled off screen yields null;
		// the frame first makes sure fresh data has been laid out.
		frame();
		for (int i = 0; i < lv.getChildCount(); i++)
			if (find(lv.getChildAt(i), text) != null)
				return lv.getChildAt(i);
		return null;
	}

	/** 手指拖动列表：up 为上拉（先滑到底），否则下拉 */
	static void pull(PullToRefreshListView ptr, boolean up) {
		ListView lv = ptr.getRefreshableView();
		// For up, the last data row is selected (footers excluded) so the list sits at its end;
		// for down, the first row.
		lv.setSelection(up ? lv.getCount() - lv.getFooterViewsCount() - 1 : 0);
		ShadowLooper.idleMainLooper();
		long t = SystemClock.uptimeMillis();
		// The finger starts 10 px from the bottom or top edge and moves 400 px: upward for up (dy
		// -400), downward otherwise.
		float x = ptr.getWidth() / 2f, y = up ? ptr.getHeight() - 10 : 10, dy = up ? -400 : 400;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten MOVE events 10 ms apart, then UP at 110 ms, give a steady drag the pull-to-refresh
		// view accepts.
		for (int i = 1; i <= 10; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	@Test
	public void allLoansPageByPage() throws Exception {
		user(LI, "李四");
		follow(ME, LI);
		follow(LI, ME);
		for (int i = 1; i <= 11; i++)
			loan(LI, "项目" + i, 1000 * i);
		// Twelve loans exceed one page of ten; the invest gives the last loan 3600/12000 = 30%
		// progress.
		invest(loan(LI, "项目12", 12000), WANG, 3600);
		MainActivity a = main();
		PullToRefreshListView ptr = list(AllBorrowFragment.getInstance());
		waitRows(ptr, 10);
		String text = screenText(row(ptr.getRefreshableView(), "项目12"));
		// Each piece is matched with a trailing newline so it must be a whole text view, not part
		// of a longer one; "好友" appears because the two users follow each other.
		for (String s : new String[] { "李四", "好友", "项目12", "12000", "12.0%", "6个月", "30%", "0" })
			assertTrue(s + " in " + text, text.contains(s + "\n"));

		// Pulling up loads the second page (2 rows); the last page shows the load-complete toast
		// and switches the mode to pull-from-start only.
		pull(ptr, true);
		waitRows(ptr, 12);
		assertEquals(a.getString(R.string.data_load_complete), lastToast());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
		// 答复里没有借款：下拉刷新照样结束
		server.replyNext("loanRequestHandler", 200,
				"{\"resultCode\":" + StateCode.OK + ",\"resultMsg\":\"成功\",\"result\":{\"curPage\":1,\"maxPage\":1}}");
		pull(ptr, false);
		waitRows(ptr, 12);

		// A real refresh reloads only the first page (10 rows) with the new loan, and the mode
		// returns to BOTH because more pages exist.
		loan(LI, "项目13", 13000);
		pull(ptr, false);
		waitRows(ptr, 10);
		assertTrue(screenText(ptr).contains("项目13"));
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
	}

	/** 点首页的标签 */
	static void tab(String title) {
		find(HomeFragment.getInstance().getView(), title).performClick();
	}

	/** 行里的赞是红色的那张 */
	static boolean liked(View row) {
		// Compares the resource id the like background was created from, so only project_like_on
		// counts as liked.
		return Shadows.shadowOf(row.findViewById(R.id.like).getBackground()).getCreatedFromResId() == R.drawable.project_like_on;
	}

	@Test
	public void friendsTrendsAndMyTrends() throws Exception {
		user(LI, "李四");
		user(WANG, "王五");
		user(ZHAO, "赵六");
		follow(ME, LI);
		follow(ME, WANG);
		Store.Loan li = loan(LI, "李四装修", 5000);
		invest(li, WANG, 1000);
		invest(loan(ZHAO, "赵六买车", 3000), ME, 500);
		loan(ME, "我的周转", 2000);
		// The stored friend-trend time is set one second before the friend's loan, so that loan
		// counts as new and the tips badge shows.
		long before = li.time - 1000;
		Preference.getInstance().putLong("friendTrend_time", before);
		main();
		View tips = HomeFragment.getInstance().getView().findViewById(R.id.tips);
		assertEquals(View.VISIBLE, tips.getVisibility());

		tab("朋友动态");
		PullToRefreshListView friends = list(FriendsTrendsFragment.getInstance());
		waitRows(friends, 1);
		// Opening the tab hides the badge and moves the stored time forward past the old value.
		assertEquals(View.INVISIBLE, tips.getVisibility());
		String text = screenText(friends);
		// "1/1" is the single investor's counter on the friend's loan.
		assertTrue(text, text.contains("李四装修") && text.contains("王五") && text.contains("1/1"));
		assertTrue(Preference.getInstance().getFriendTrendTime() > before);

		tab("我的项目");
		settle();
		PullToRefreshListView mine = list(MyTrendsFragment.getInstance());
		waitRows(mine, 2);
		text = screenText(mine);
		assertTrue(text, text.contains("我的周转") && text.contains("赵六买车") && !text.contains("李四装修"));
		assertTrue(Preference.getInstance().getMyTrendTime() > 0);
	}

	@Test
	public void likeAndUnlikeFromRows() throws Exception {
		user(LI, "李四");
		follow(ME, LI);
		Store.Loan l = loan(LI, "李四的项目", 5000);
		main();
		ListView all = list(AllBorrowFragment.getInstance()).getRefreshableView();
		waitRows(list(AllBorrowFragment.getInstance()), 1);
		assertFalse(liked(row(all, "李四的项目")));
		row(all, "李四的项目").findViewById(R.id.like).performClick();
		settle();
		// A praise is stored as "loanId|userId".
		assertTrue(server.store().praises.contains(l.id + "|" + ME));
		assertTrue(liked(row(all, "李四的项目")));

		tab("朋友动态");
		settle();
		ListView friends = list(FriendsTrendsFragment.getInstance()).getRefreshableView();
		assertTrue(liked(row(friends, "李四的项目")));
		row(friends, "李四的项目").findViewById(R.id.like).performClick();
		settle();
		assertFalse(server.store().praises.contains(l.id + "|" + ME));
		// The like state is shared: unliking from the friends tab must also show as unliked back
		// on the all tab.
		assertFalse(liked(row(friends, "李四的项目")));
		tab("全部");
		settle();
		assertFalse(liked(row(all, "李四的项目")));
	}

	@Test
	public void searchByKeyword() throws Exception {
		user(LI, "李四");
		Store.Loan l = loan(LI, "装修房子", 5000);
		loan(LI, "买车周转", 3000);
		MainActivity a = main();
		View homeView = a.findViewById(R.id.home_view);
		// A negative top padding keeps the search bar hidden; left_btn reveals it by setting the
		// padding to 0.
		assertTrue(homeView.getPaddingTop() < 0);
		a.findViewById(R.id.left_btn).performClick();
		assertEquals(0, homeView.getPaddingTop());
		EditText bar = (EditText) a.findViewById(R.id.search_et);
		// An empty keyword starts nothing.
		bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNull(next(a));

		bar.setText("装修");
		bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent intent = next(a);
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("装修", intent.getStringExtra("content"));
		SearchActivity search = start(SearchActivity.class, intent);
		ListView lv = (ListView) search.findViewById(R.id.list_project);
		awaitCount(lv, 1);
		String text = screenText(lv);
		assertTrue(text, text.contains("装修房子") && !text.contains("买车周转"));
		lv.getChildAt(0).findViewById(R.id.like).performClick();
		settle();
		assertTrue(server.store().praises.contains(l.id + "|" + ME));
		assertTrue(liked(lv.getChildAt(0)));

		// An empty search on the result page must not leave a dialog showing and keeps the
		// previous result.
		type(search, R.id.search_content_et, "");
		click(search, R.id.search_btn);
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, lv.getCount());
	}

	@Test
	public void rowOpensProjectAndAvatarOpensUser() throws Exception {
		user(LI, "李四");
		Store.Loan l = loan(LI, "李四的项目", 5000);
		MainActivity a = main();
		waitRows(list(AllBorrowFragment.getInstance()), 1);
		View row = row(list(AllBorrowFragment.getInstance()).getRefreshableView(), "李四的项目");
		row.performClick();
		Intent intent = next(a);
		assertEquals(ProjectDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(l.id, intent.getStringExtra("loanId"));

		row.findViewById(R.id.avatar).performClick();
		intent = next(a);
		assertEquals(ContactDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(LI, intent.getStringExtra("userId"));
		// canChat is true here even though the two users do not follow each other.
		assertTrue(intent.getBooleanExtra("canChat", false));
	}

	/** 每页 API.LENGTH 条；我的项目也能翻到第二页 */
	@Test
	public void pagingStopsAtLastPage() throws Exception {
		user(LI, "李四");
		// API.LENGTH own loans plus one invested loan give API.LENGTH + 1 items, so the second
		// page holds exactly one.
		for (int i = 1; i <= API.LENGTH; i++)
			loan(ME, "我的借款" + i, 1000);
		invest(loan(LI, "李四的项目", 5000), ME, 500);
		MainActivity a = main();
		tab("我的项目");
		settle();
		PullToRefreshListView mine = list(MyTrendsFragment.getInstance());
		waitRows(mine, API.LENGTH);
		assertEquals(PullToRefreshBase.Mode.BOTH, mine.getMode());
		pull(mine, true);
		waitRows(mine, API.LENGTH + 1);
		assertEquals(a.getString(R.string.data_load_complete), lastToast());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, mine.getMode());
	}

	/** 读不出的应答也结束下拉刷新 */
	@Test
	public void unreadableTrendsRepliesEndTheRefresh() throws Exception {
		main();
		tab("朋友动态");
		settle();
		PullToRefreshListView friends = list(FriendsTrendsFragment.getInstance());
		// EMPTY_OK is a success reply the list cannot read; the refresh spinner must still stop.
		// Both tabs use the same handler name.
		server.replyNext("attentionRequestHandler", 200, EMPTY_OK);
		pull(friends, false);
		settle();
		assertFalse(friends.isRefreshing());
		tab("我的项目");
		settle();
		PullToRefreshListView mine = list(MyTrendsFragment.getInstance());
		server.replyNext("attentionRequestHandler", 200, EMPTY_OK);
		pull(mine, false);
		settle();
		assertFalse(mine.isRefreshing());
	}

	/** 动态行：金额、利率、进度，投资人的名字（自己的项目里打码） */
	@Test
	public void trendRowTexts() throws Exception {
		user(LI, "李四");
		user(WANG, "王五");
		user(ZHAO, "");
		follow(ME, LI);
		follow(LI, ME);
		follow(ME, WANG);
		follow(ME, ZHAO);
		server.store().users.get(ME).remarks.put(WANG, "老王");
		Store.Loan mine = loan(ME, "我的周转", 5000);
		// Progress is (1000 + 666.5) / 5000 = 33.33%, shown as "33%".
		mine.rate = 12.5;
		invest(mine, LI, 1000);
		invest(mine, WANG, 666.5);
		Store.Loan li = loan(LI, "李四装修", 3000);
		invest(li, WANG, 100);
		invest(li, ZHAO, 200);
		main();
		tab("我的项目");
		settle();
		String text = screenText(row(list(MyTrendsFragment.getInstance()).getRefreshableView(), "我的周转"));
		// On my own project investor names are masked: the friend shows as "好友***", and the remark
		// "老王" becomes "老**".
		for (String s : new String[] { "我", "¥5000", "12.5%", "33%", "好友***", "老**", "1/2", "2/2" })
			assertTrue(s + " in " + text, text.contains(s + "\n"));

		tab("朋友动态");
		settle();
		text = screenText(row(list(FriendsTrendsFragment.getInstance()).getRefreshableView(), "李四装修"));
		// On a friend's loan names are shown in full through remarks, and the user with an empty
		// nickname appears as a masked phone; (100 + 200) / 3000 gives "10%".
		for (String s : new String[] { "李四", "好友", "¥3000", "12.0%", "10%", "老王", "137****0004" })
			assertTrue(s + " in " + text, text.contains(s + "\n"));
	}
}
