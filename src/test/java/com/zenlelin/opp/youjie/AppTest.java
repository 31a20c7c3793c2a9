package com.zenlelin.opp.youjie;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlelin.opp.frame.utils.Preference;
import com.zenlelin.opp.youjie.application.BaseApplication;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.Store;
import server.YoujieServer;

/**
 * 测试基类：应用在 Robolectric 里运行，后台替身在本进程里监听应用设置的地址。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static YoujieServer server;

	@Before
	public void startServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		if (server == null) {
			server = new YoujieServer(Uri.parse(BaseApplication.getServerUrl()).getPort());
			server.start();
		}
	}

	/** 让主线程跑，直到条件成立（网络请求在后台线程，回调在主线程） */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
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
		for (int i = 0; i < 25; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** 已注册的用户登录后的状态：偏好里有帐号 */
	protected static void loggedIn(String mobile, String password) {
		Preference p = Preference.getInstance();
		p.putString("userId", mobile);
		p.putString("ppasswrod", password);
		com.zenlelin.opp.youjie.api.API.reFreshUserId();
	}

	/** 后台里已注册的用户（密码 123456） */
	protected static Store.Usr user(String mobile, String nickname) {
		Store.Usr u = new Store.Usr();
		u.id = mobile;
		u.password = "123456";
		u.nickname = nickname;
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
		Store.Follow f = new Store.Follow();
		f.from = from;
		f.to = to;
		synchronized (server) {
			server.store().follows.add(f);
		}
	}

	/** 后台里刚发起的借款 */
	protected static Store.Loan loan(String owner, String name, double money, double rate, int deadline, String repayType,
			String description) {
		Store s = server.store();
		Store.Loan l = new Store.Loan();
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

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		if (intent == null)
			intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		else
			intent.setClass(RuntimeEnvironment.getApplication(), cls);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** 下一个被启动的界面 */
	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** 屏幕上看得见的文字 */
	protected static String screenText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (!v.isShown())
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.length() > 0)
				sb.append(s).append('\n');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

}
