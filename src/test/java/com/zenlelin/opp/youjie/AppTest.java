/*
 * Base for Robolectric tests that run the app against YoujieServer, an in-process backend started
 * once per JVM on the port of BaseApplication.getServerUrl(). Helpers seed the server's Store with
 * users, follows and loans, and write the logged-in state into the Preference singleton. Screens
 * are launched with start or open. Network callbacks arrive on the main looper, so waitFor, settle
 * and their wrappers alternate idling the looper with short sleeps. Pull-to-refresh lists are
 * driven by calling their OnRefreshListener2 directly, and rows and on-screen text are read back
 * by walking the view tree.
 */
package com.zenlelin.opp.youjie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zenlelin.opp.frame.utils.Preference;
import com.zenlelin.opp.frame.utils.StateCode;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.youjie.activity.auth.SplashActivity;
import com.zenlelin.opp.youjie.application.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.Store;
import server.YoujieServer;

/**
 * 测试基类：应用在 Robolectric 里运行，后台替身在本进程里监听应用设置的地址。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static, so it survives between test classes. startServer creates it only when null, and
	 * nothing here stops it.
	 */
	protected static YoujieServer server;
	/** 后台答“成功”，结果却是空的，应用读不出它（交给 server.replyNext） */
	protected static final String EMPTY_OK = ok("\"\"");
	/** 用 open 打开的界面，测试完关掉 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Granted before each test because every test gets a fresh application.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		if (server == null) {
			server = new YoujieServer(Uri.parse(BaseApplication.getServerUrl()).getPort());
			server.start();
		}
	}

	@After
	public void closeOpened() {
		// Only controllers added by open in this test instance are torn down; start leaves its
		// activity running.
		for (ActivityController<?> c : opened)
			c.pause().stop().destroy();
	}

	/** 让主线程跑，直到条件成立（网络请求在后台线程，回调在主线程） */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Idles first and checks after, so a condition met by pending main-thread work returns
		// without sleeping. 500 rounds of 20 ms give up after roughly 10 seconds.
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** 等网络回调都到了（加载框消失后再多跑一会儿） */
	protected static void settle() throws Exception {
		// Takes no condition: 25 rounds of idling plus 20 ms sleeps, about half a second, to let
		// late callbacks land.
		for (int i = 0; i < 25; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** 已注册的用户登录后的状态：偏好里有帐号和密码的摘要（聊天凭据） */
	protected static void loggedIn(String mobile, String password) {
		Preference p = Preference.getInstance();
		p.putString("userId", mobile);
		// Stores the SHA-256 digest of the password, not the password itself.
		p.putString("ppasswrod", StringUtil.sha256(password));
		// Called after both writes, so the refresh sees the new userId.
		com.zenlelin.opp.youjie.api.API.refreshUserId();
	}

	/** 后台里已注册的用户（密码 123456） */
	protected static Store.Usr user(String mobile, String nickname) {
		Store.Usr u = new Store.Usr();
		u.id = mobile;
		u.password = "123456";
		u.nickname = nickname;
		// Store writes lock on server, as follow does.
		synchronized (server) {
			server.store().users.put(mobile, u);
		}
		return u;
	}

	/** 后台里已注册的用户，性别 sex（M 男，F 女） */
	protected static Store.Usr user(String mobile, String nickname, String sex) {
		Store.Usr u = user(mobile, nickname);
		u.sex = sex;
		return u;
	}

	/** 后台里的用户，偏好里只存着他的帐号（登录后的状态）；verified 时已实名认证 */
	protected static Store.Usr user(String mobile, boolean verified) {
		Store.Usr u = user(mobile, "");
		// 偏好是单例，同一个类的测试之间要清掉
		Preference.getInstance().clearData();
		loggedIn(mobile, u.password);
		if (verified)
			server.verifyRealName(mobile, "张三", "110101199001011234");
		return u;
	}

	protected static void follow(String from, String to) {
		synchronized (server) {
			server.store().addFollow(from, to);
		}
	}

	/** 后台里刚发起的借款 */
	protected static Store.Loan loan(String owner, String name, double money, double rate, int deadline, String repayType,
			String description) {
		Store s = server.store();
		Store.Loan l = new Store.Loan();
		// Ids come from the store's own counter, and time is the current clock.
		l.id = s.next();
		l.userId = owner;
		l.name = name;
		l.money = money;
		l.rate = rate;
		l.deadline = deadline;
		l.repayType = repayType;
		l.description = description;
		l.time = System.currentTimeMillis();
		s.loans.add(l);
		return l;
	}

	/** 从桌面打开应用：启动页过了它的 2 秒 */
	protected static SplashActivity launch() {
		SplashActivity splash = start(SplashActivity.class, null);
		// Runs 2100 ms of virtual main-looper time, 100 ms past the splash delay, so the splash's
		// delayed step runs without real waiting.
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		return splash;
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		if (intent == null)
			intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		else
			intent.setClass(RuntimeEnvironment.getApplication(), cls);
		// setup drives the activity through create, start and resume. The activity is not tracked
		// for teardown.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** 下一个被启动的界面 */
	protected static Intent next(Activity a) {
		// Robolectric removes the intent it returns, so each call yields the next started intent
		// or null.
		return shadowOf(a).getNextStartedActivity();
	}

	/** 等界面启动下一个界面 */
	protected static Intent started(final Activity a) throws Exception {
		// A one-element array lets the anonymous Callable hand the intent out.
		final Intent[] intent = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (intent[0] = next(a)) != null;
			}
		});
		return intent[0];
	}

	/** 打开界面，测试完关掉它（下一个测试像新启动的应用） */
	protected <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		return c;
	}

	/** 单例 fragment 重新创建 */
	protected static void resetFragments(Class<?>... fragments) {
		// Clears the static field named fragment, so the next getInstance builds a new fragment;
		// every listed class needs a field of that name.
		for (Class<?> f : fragments)
			ReflectionHelpers.setStaticField(f, "fragment", null);
	}

	protected static void awaitFinished(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitToast(final String text) throws Exception {
		try {
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return text.equals(lastToast());
				}
			});
		} catch (AssertionError e) {
			// On timeout, repeats the comparison as assertEquals so the failure shows the expected
			// toast and the latest one.
			assertEquals(text, lastToast());
		}
	}

	/** 上拉加载下一页：上拉手势松手时列表调用的监听 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected static void pullUp(View pullToRefreshList) {
		// Calls the list's refresh listener straight from its private mOnRefreshListener2 field,
		// skipping the gesture and the list's own state change.
		refreshListener(pullToRefreshList).onPullUpToRefresh((PullToRefreshBase) pullToRefreshList);
	}

	/** 下拉刷新：下拉手势松手时列表调用的监听 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected static void pullDown(View pullToRefreshList) {
		refreshListener(pullToRefreshList).onPullDownToRefresh((PullToRefreshBase) pullToRefreshList);
	}

	/** 下拉到头松手：列表进入刷新、调下拉监听，等应答；返回它是否还在刷新 */
	protected static boolean stillRefreshing(View pullToRefreshList) throws Exception {
		// Puts the list into REFRESHING through the private setState, whose varargs boolean
		// parameter takes an array. A screen whose failure path calls onRefreshComplete, as
		// ContactConcernerFragment does, makes this return false.
		ReflectionHelpers.callInstanceMethod(PullToRefreshBase.class, pullToRefreshList, "setState",
				ReflectionHelpers.ClassParameter.from(PullToRefreshBase.State.class, PullToRefreshBase.State.REFRESHING),
				ReflectionHelpers.ClassParameter.from(boolean[].class, new boolean[] { true }));
		pullDown(pullToRefreshList);
		settle();
		return ((PullToRefreshBase<?>) pullToRefreshList).isRefreshing();
	}

	/** 成功的应答，result 是 JSON 值（null 时没有 result） */
	protected static String ok(String result) {
		// ok(null) gives {"resultCode":OK,"resultMsg":"成功"} with no result key. ok("\"\"") gives
		// an empty-string result, which is EMPTY_OK.
		return "{\"resultCode\":" + StateCode.OK + ",\"resultMsg\":\"成功\""
				+ (result == null ? "" : ",\"result\":" + result) + "}";
	}

	@SuppressWarnings("rawtypes")
	private static PullToRefreshBase.OnRefreshListener2 refreshListener(View pullToRefreshList) {
		return ReflectionHelpers.getField(pullToRefreshList, "mOnRefreshListener2");
	}

	/** 下拉刷新列表的数据行数（不算它加的头尾） */
	protected static int rows(View pullToRefreshList) {
		ListView lv = (ListView) ((PullToRefreshBase<?>) pullToRefreshList).getRefreshableView();
		// Example: 12 items with one header and one footer give 10 rows.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** 等下拉刷新列表有 n 行、不在刷新，再过一会儿还是 n 行 */
	protected static void waitRows(final View pullToRefreshList, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(pullToRefreshList) == n && !((PullToRefreshBase<?>) pullToRefreshList).isRefreshing();
			}
		});
		// Settles and checks again, so a late response that changes the count still fails.
		settle();
		assertEquals(n, rows(pullToRefreshList));
	}

	/** 下拉刷新列表的第 i 行数据的界面（点它、读它） */
	protected static View row(View pullToRefreshList, int i) {
		ListView lv = (ListView) ((PullToRefreshBase<?>) pullToRefreshList).getRefreshableView();
		// Builds the view from the adapter with nothing to reuse and skips the headers; the result
		// is not the view currently on screen.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	/** 等列表或格子有 n 项 */
	protected static void awaitCount(final AdapterView<?> v, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v.getCount() == n;
			}
		});
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** 界面上看得见的文字 */
	protected static String text(Activity a) {
		return screenText(a.getWindow().getDecorView());
	}

	/** 显示着的、文字为 text 的控件 */
	protected static TextView find(View v, String text) {
		// Searches depth-first in child order. The first shown match wins, and hidden views never
		// match.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	/** 屏幕上看得见的文字 */
	protected static String screenText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A hidden view hides its whole subtree.
		if (!v.isShown())
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty TextView contributes its hint instead, and each piece of text ends with a
			// newline.
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.length() > 0)
				sb.append(s).append('\n');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

}
