/*
 * Tests of another user's pages: his profile, his fans, follows and projects, the tabbed detail
 * screen, the assistant feed and the name/masking rules. Each test seeds `server.store()` with
 * users, follows and loans, logs in, opens the page through the app's own intent, then polls the
 * views until they match the store. `pull`, `release` and `tap` drive `PullToRefreshListView`
 * lists, and `server.replyNext` swaps in one odd reply to check that refreshing always ends.
 * `freshBus` runs before every test.
 */
package com.zenlelin.opp.youjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlelin.opp.frame.activity.EditContentActivity;
import com.zenlelin.opp.frame.utils.StateCode;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.youjie.activity.chat.ChatActivity;
import com.zenlelin.opp.youjie.activity.contact.AssistantDetailActivity;
import com.zenlelin.opp.youjie.activity.contact.ContactConcernsActivity;
import com.zenlelin.opp.youjie.activity.contact.ContactDetailActivity;
import com.zenlelin.opp.youjie.activity.contact.ContactFollowersActivity;
import com.zenlelin.opp.youjie.activity.contact.ContactMoreDetailActivity;
import com.zenlelin.opp.youjie.activity.home.ProjectDetailsActivity;
import com.zenlelin.opp.youjie.activity.mine.ProjectActivity;
import com.zenlelin.opp.youjie.application.BaseApplication;
import com.zenlelin.opp.youjie.utils.BigImageActivity;
import com.zenlelin.opp.youjie.utils.ImageShowerActivity;
import com.zenlelin.opp.youjie.utils.YoujieUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Callable;

import server.Store;

/**
 * 联系人详情：别人的主页、他的粉丝/关注/项目、小助手。
 */
public class ContactDetailTest extends AppTest {

	/** 每个测试像新启动的应用一样用新的 EventBus（前面测试留下的界面不再收到事件） */
	@Before
	public void freshBus() {
		// Clearing the static field makes the next `EventBus.getDefault()` build a new bus. The
		// name must match the library's private field, or reflection fails.
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
	}

	static Store.Loan loan(String userId, String name) {
		// Shorthand that gives every loan the same amount, figures and repayment text; only owner
		// and name vary.
		return loan(userId, name, 1000, 10, 6, "按月付息到期还本", "");
	}

	/** 登录后的状态：帐号和聊天帐号 */
	static void login(Store.Usr u) {
		// The chat id is set to the same user id as the saved account.
		loggedIn(u.id, u.password);
		BaseApplication.getHxSDKHelper().setHXId(u.id);
	}

	/** 应用打开某人主页的方式 */
	static Intent page(String userId) {
		// A plain throwaway activity acts as the caller, so the intent that `goToContactDetail`
		// starts can be taken with `next(caller)`.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		YoujieUtils.goToContactDetail(caller, userId, false, true);
		return next(caller);
	}

	/** 上拉加载下一页或下拉重来；列表不许这样拉时返回 false */
	static boolean pull(PullToRefreshListView lv, boolean up) {
		// The list's mode says whether a footer or header may be pulled. For example, after the
		// last page the mode no longer shows the footer, so `pull(lv, true)` returns false and
		// does nothing. Tests use this to assert the end of data.
		if (!(up ? lv.getMode().showFooterLoadingLayout() : lv.getMode().showHeaderLoadingLayout()))
			return false;
		if (up)
			pullUp(lv);
		else
			pullDown(lv);
		return true;
	}

	/** 手指拉动后松开：列表先进入刷新状态（转圈），再要数据 */
	static void release(PullToRefreshListView lv, boolean up) {
		// Writing the private `mCurrentMode` and calling `setState(REFRESHING, true)` by
		// reflection puts the list into the spinning state a real release would. The field and
		// method names must match the library.
		ReflectionHelpers.setField(lv, "mCurrentMode",
				up ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.PULL_FROM_START);
		ReflectionHelpers.callInstanceMethod(PullToRefreshBase.class, lv, "setState",
				ClassParameter.from(PullToRefreshBase.State.class, PullToRefreshBase.State.REFRESHING),
				ClassParameter.from(boolean[].class, new boolean[] { true }));
		assertTrue(pull(lv, up));
	}

	static void tap(PullToRefreshListView lv, int i) {
		ListView list = lv.getRefreshableView();
		// Item positions count header views, so a data index is shifted. With one header, `tap(lv,
		// 0)` clicks position 1.
		list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
	}

	@Test
	public void userPageShowsProfileFollowsSetsRemarkAndOpensChat() throws Exception {
		Store.Usr me = user("13710000001", "我自己");
		Store.Usr him = user("13710000002", "老王");
		him.sex = "M";
		him.homeAddress = "广东-深圳";
		him.portrait = "/cdn/avatar_13710000002.jpg";
		// Nine photos are stored, but the grid and the image viewer are expected to hold eight.
		for (int i = 0; i < 9; i++) {
			server.store().files.put("p" + i, new byte[] { 1 });
			him.photos.add("p" + i);
		}
		loan(him.id, "装修借款");
		// The fan's follow is stored before his user record exists; the page still counts one
		// follower.
		follow("13710000003", him.id);
		user("13710000003", "粉丝");
		login(me);

		final ContactDetailActivity a = start(ContactDetailActivity.class, page(him.id));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.nickname).equals("老王") && text(a, R.id.project).equals("1")
						&& ((GridView) a.findViewById(R.id.grid_photo)).getCount() == 8;
			}
		});
		settle();
		// A stranger's number is shown with the middle four digits starred.
		assertEquals("137****0002", text(a, R.id.userId));
		assertEquals("男", text(a, R.id.sex));
		assertEquals("广东-深圳", text(a, R.id.address));
		assertEquals("1", text(a, R.id.follower));
		assertEquals("0", text(a, R.id.concerner));

		// 关注，再取消
		click(a, R.id.follow_container);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.follow).equals("已关注");
			}
		});
		// Each tap on the follow area flips the stored follow: present after the first, gone after
		// the second.
		assertNotNull(server.store().follow(me.id, him.id));
		assertEquals("关注成功", lastToast());
		click(a, R.id.follow_container);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.follow).equals("关注");
			}
		});
		assertNull(server.store().follow(me.id, him.id));

		// 修改备注，最多8个字（他不在聊天联系人里）
		a.findViewById(R.id.right_btn).performClick();
		// The right button opens a popup menu; its first item starts the remark editor.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.list_view);
		menu.performItemClick(null, 0, 0);
		Intent edit = next(a);
		assertEquals(EditContentActivity.class.getName(), edit.getComponent().getClassName());
		EditContentActivity e = start(EditContentActivity.class, edit);
		assertEquals("设置备注", text(e, R.id.title_text));
		// Ten characters are typed, but the remark keeps only the first eight, so "隔壁老王住在三楼东边"
		// becomes "隔壁老王住在三楼".
		type(e, R.id.limit_content, "隔壁老王住在三楼东边");
		click(e, R.id.right_tv);
		// Robolectric does not deliver activity results by itself, so the editor's result intent
		// is handed back as the answer to the `edit` request.
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(e).getResultIntent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.remark).equals("隔壁老王住在三楼");
			}
		});
		assertEquals("隔壁老王住在三楼", me.remarks.get(him.id));

		// 聊天、头像大图、照片
		click(a, R.id.chat_container);
		Intent chat = next(a);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(him.id, chat.getStringExtra("userId"));
		click(a, R.id.avatar);
		Intent big = next(a);
		assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
		start(BigImageActivity.class, big);
		GridView grid = (GridView) a.findViewById(R.id.grid_photo);
		// Tapping grid position 2 opens the viewer with all eight images, starting at position 2.
		grid.performItemClick(null, 2, 2);
		Intent images = next(a);
		assertEquals(8, images.getStringArrayExtra("images").length);
		assertEquals(2, images.getIntExtra("position", -1));
		start(ImageShowerActivity.class, images);
	}

	@Test
	public void hisFansFollowsAndProjectsOpenFromHisPage() throws Exception {
		Store.Usr me = user("13710000201", "我自己");
		Store.Usr him = user("13710000202", "小李");
		// Makes twelve fans, 13710000210 to 13710000221. Fan 21 has an empty name, so his row
		// shows the masked number; it is the first row because he followed last.
		for (int i = 10; i < 22; i++)
			follow(user("137100002" + i, i == 21 ? "" : "粉丝" + i).id, him.id);
		follow(him.id, user("13710000203", "老张").id);
		Store.Loan l = loan(him.id, "开店借款");
		login(me);

		final ContactDetailActivity a = start(ContactDetailActivity.class, page(him.id));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.follower).equals("12");
			}
		});

		// 他的粉丝：一页10个，上拉再来2个，到头了
		click(a, R.id.follower_container);
		ContactFollowersActivity fans = start(ContactFollowersActivity.class, next(a));
		PullToRefreshListView lv = (PullToRefreshListView) fans.findViewById(R.id.list);
		// The first page holds 10 rows; one pull-up adds the last 2. The next pull-up only shows
		// the "load complete" toast, after which the mode forbids pulling up.
		waitRows(lv, 10);
		assertEquals("137****0221", text(row(lv, 0), R.id.name));
		assertTrue(pull(lv, true));
		waitRows(lv, 12);
		assertTrue(pull(lv, true));
		assertEquals(fans.getString(R.string.data_load_complete), lastToast());
		assertFalse(pull(lv, true));
		tap(lv, 0);
		Intent fan = next(fans);
		assertEquals(ContactDetailActivity.class.getName(), fan.getComponent().getClassName());
		assertEquals("13710000221", fan.getStringExtra("userId"));

		// 他的关注
		click(a, R.id.concerner_container);
		ContactConcernsActivity follows = start(ContactConcernsActivity.class, next(a));
		lv = (PullToRefreshListView) follows.findViewById(R.id.list);
		waitRows(lv, 1);
		assertEquals("老张", text(row(lv, 0), R.id.name));
		tap(lv, 0);
		assertEquals("13710000203", next(follows).getStringExtra("userId"));

		// 他的项目
		click(a, R.id.project_container);
		ProjectActivity projects = start(ProjectActivity.class, next(a));
		// The same project screen is reused for another user, with "his" titles.
		assertEquals("他的项目", text(projects, R.id.title_text));
		assertEquals("他的借款", text(projects, R.id.my_borrow));
		lv = (PullToRefreshListView) projects.findViewById(R.id.list_view);
		waitRows(lv, 1);
		row(lv, 0).performClick();
		Intent detail = next(projects);
		assertEquals(ProjectDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(l.id, detail.getStringExtra("loanId"));
	}

	/** 照片的应答里没有列表：当作没有照片，资料照常显示 */
	@Test
	public void photoReplyWithoutListShowsNoPhotos() throws Exception {
		Store.Usr me = user("13710000701", "我自己");
		Store.Usr him = user("13710000702", "老周");
		login(me);
		// The next photo reply succeeds but its result has no list.
		server.replyNext("photoRequestHandler", 200, "{\"resultCode\":" + StateCode.OK + ",\"resultMsg\":\"成功\",\"result\":{}}");
		final ContactDetailActivity a = start(ContactDetailActivity.class, page(him.id));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.nickname).equals("老周");
			}
		});
		settle();
		assertEquals(0, ((GridView) a.findViewById(R.id.grid_photo)).getCount());
		// The latest dialog must have been dismissed once the profile loaded.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** 他的粉丝、他的关注：都加载完了再上拉，或请求失败，列表都不再转圈 */
	@Test
	public void fansAndFollowsStopSpinningWhenAllAreLoadedOrTheRequestFails() throws Exception {
		Store.Usr me = user("13710000801", "我自己");
		Store.Usr him = user("13710000802", "阿飞");
		for (int i = 10; i < 22; i++) {
			Store.Usr u = user("137100008" + i, "朋友" + i);
			follow(u.id, him.id);
			follow(him.id, u.id);
		}
		login(me);
		// The intent from `page` is reused only for its extras, to open his follower and follow
		// lists directly.
		stopsSpinning(start(ContactFollowersActivity.class, page(him.id)));
		stopsSpinning(start(ContactConcernsActivity.class, page(him.id)));
	}

	/**
	 * Loads 10 rows, releases up to get 12, then releases up again. That gives the "load complete"
	 * toast and the list stops spinning. A pull-down that gets a 500 reply must still leave the 12
	 * rows.
	 */
	static void stopsSpinning(Activity a) throws Exception {
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.list);
		waitRows(lv, 10);
		release(lv, true);
		waitRows(lv, 12);
		release(lv, true);
		assertEquals(a.getString(R.string.data_load_complete), lastToast());
		assertFalse(lv.isRefreshing());
		server.replyNext("attentionRequestHandler", 500, "{}");
		release(lv, false);
		waitRows(lv, 12);
	}

	/** ContactMoreDetailActivity 的第 i 个标签页的列表 */
	static PullToRefreshListView tab(ContactMoreDetailActivity a, int i) {
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(i);
		// Idling the main looper lets the pager build the fragment. `FragmentPagerAdapter` tags it
		// "android:switcher:" + pager id + ":" + position, which is how it is found.
		shadowOf(Looper.getMainLooper()).idle();
		return (PullToRefreshListView) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i)
				.getView().findViewById(R.id.list);
	}

	@Test
	public void moreDetailTabsPageHisProjectsFansAndFollows() throws Exception {
		Store.Usr me = user("13710000301", "我自己");
		Store.Usr him = user("13710000302", "阿强");
		for (int i = 10; i < 22; i++) {
			Store.Usr u = user("137100003" + i, "朋友" + i);
			follow(u.id, him.id);
			follow(him.id, u.id);
			loan(him.id, "借款" + i);
		}
		login(me);

		ContactMoreDetailActivity a = start(ContactMoreDetailActivity.class,
				new Intent().putExtra("userId", him.id));
		String tabs = screenText(a.findViewById(R.id.tabs));
		assertTrue(tabs, tabs.contains("他的项目") && tabs.contains("他的粉丝") && tabs.contains("他的关注"));
		for (int i = 0; i < 3; i++) {
			PullToRefreshListView lv = tab(a, i);
			waitRows(lv, 10);
			pull(lv, true);
			waitRows(lv, 12);
			// 到头了：不再上拉，或上拉只提示
			assertTrue(!pull(lv, true) || a.getString(R.string.data_load_complete).equals(lastToast()));
			// Whichever way the end showed, after settling the tab still holds exactly 12 rows.
			settle();
			assertEquals(12, rows(lv));
		}
		// 点粉丝打开那个粉丝
		PullToRefreshListView fans = tab(a, 1);
		assertEquals("朋友21", text(row(fans, 0), R.id.name));
		tap(fans, 0);
		assertEquals("13710000321", next(a).getStringExtra("userId"));
	}

	@Test
	public void assistantShowsItsHeaderAndPagesItsLoanFeed() throws Exception {
		Store.Usr me = user("13710000401", "我自己");
		Store.Usr friend = user("13710000402", "小周");
		// Clearing the loans leaves only this friend's loans in the assistant feed. The repaid
		// loan is left out, so the feed has 12 rows, not 13, newest first: "推荐借款11" at the top.
		server.store().loans.clear();
		for (int i = 0; i < 12; i++)
			loan(friend.id, "推荐借款" + i);
		loan(friend.id, "已还清的借款").status = Store.REPAID;
		login(me);

		// The id "admin" opens the assistant's page instead of a user page.
		final AssistantDetailActivity a = start(AssistantDetailActivity.class, page("admin"));
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.list_view);
		waitRows(lv, 10);
		assertEquals("小助手", text(a, R.id.nickname));
		assertEquals("推荐借款11", text(row(lv, 0), R.id.project_name));
		assertTrue(pull(lv, true));
		waitRows(lv, 12);
		assertEquals(a.getString(R.string.data_load_complete), lastToast());
		assertFalse(pull(lv, true));
		// 下拉从第1页重新来；请求失败时也不再转圈
		assertTrue(pull(lv, false));
		waitRows(lv, 10);
		server.replyNext("messageRequestHandler", 500, "{}");
		release(lv, false);
		waitRows(lv, 10);

		click(a, R.id.avatar);
		assertEquals(BigImageActivity.class.getName(), next(a).getComponent().getClassName());
		row(lv, 0).performClick();
		// After the clear, index 11 of the store's loans is "推荐借款11", the top row.
		assertEquals(server.store().loans.get(11).id, next(a).getStringExtra("loanId"));
	}

	@Test
	public void nameIsMeRemarkBookNameNicknameOrMaskedPhone() throws Exception {
		Store.Usr me = user("13710000501", "我自己");
		Store.Usr friend = user("13710000502", "");
		follow(me.id, friend.id);
		follow(friend.id, me.id);
		login(me);
		// The name is chosen in order: "我" for myself, then remark, then address-book name, then
		// nickname, then the masked number; "admin" stays unmasked. `getUserName` keeps the first
		// character and adds two stars, for example "备注" → "备**".
		assertEquals("我", YoujieUtils.getUserNameWithoutStar("备注", "通讯录名", "昵称", me.id));
		assertEquals("备注", YoujieUtils.getUserNameWithoutStar("备注", "通讯录名", "昵称", friend.id));
		assertEquals("通讯录名", YoujieUtils.getUserNameWithoutStar("", "通讯录名", "昵称", friend.id));
		assertEquals("昵称", YoujieUtils.getUserNameWithoutStar(null, "", "昵称", friend.id));
		assertEquals("137****0502", YoujieUtils.getUserNameWithoutStar("", "", "", friend.id));
		assertEquals("admin", YoujieUtils.getUserNameWithoutStar("", "", "", "admin"));
		assertEquals("备**", YoujieUtils.getUserName("备注", "", "", friend.id));
		assertEquals("昵**", YoujieUtils.getUserName("", "", "昵称", friend.id));
		assertEquals("137****0502", YoujieUtils.getUserName("", "", "", friend.id));
		TextView tv = new TextView(RuntimeEnvironment.getApplication());
		YoujieUtils.setUserName(tv, "", "", "", friend.id);
		assertEquals("137****0502", tv.getText().toString());
		YoujieUtils.setUserName(tv, "", "", "", me.id);
		assertEquals("我", tv.getText().toString());
		assertEquals("137****0502", StringUtil.phone2Unknown(friend.id));

		// 好友（互相关注）的主页显示完整手机号，陌生人的打码
		final ContactDetailActivity a = start(ContactDetailActivity.class, page(friend.id));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.userId).length() > 0;
			}
		});
		// We follow each other, so the full number is shown, while the empty nickname still falls
		// back to the masked number.
		assertEquals(friend.id, text(a, R.id.userId));
		assertEquals("137****0502", text(a, R.id.nickname));
	}

	@Test
	public void listsStopAtAFullPageKeepTheirRowsAcrossTabsAndStartOverOnPullDown() throws Exception {
		Store.Usr me = user("13710000601", "我自己");
		Store.Usr him = user("13710000602", "阿明");
		for (int i = 10; i < 20; i++) {
			Store.Usr u = user("137100006" + i, "朋友" + i);
			follow(u.id, him.id);
			follow(him.id, u.id);
			loan(him.id, "借款" + i);
		}
		login(me);

		ContactMoreDetailActivity a = start(ContactMoreDetailActivity.class,
				new Intent().putExtra("userId", him.id));
		// 正好一整页：不再要下一页
		for (int i = 0; i < 3; i++) {
			PullToRefreshListView lv = tab(a, i);
			waitRows(lv, 10);
			// Exactly ten items make one full page, so no tab allows a pull-up.
			assertFalse(pull(lv, true));
		}
		// 换到别的标签再回来：他的关注还是那10行，上拉不再重复第1页，点最后一行是最早关注的人
		tab(a, 0);
		// Switching away and back keeps the follows tab's ten rows, and a pull-up does not append
		// page 1 again.
		PullToRefreshListView follows = tab(a, 2);
		assertEquals(10, rows(follows));
		pull(follows, true);
		settle();
		assertEquals(10, rows(follows));
		// Rows are newest first, so the last row, index 9, is 13710000610, the first one he
		// followed.
		tap(follows, 9);
		assertEquals("13710000610", next(a).getStringExtra("userId"));
		// 下拉从第1页重新来，替换而不是追加
		for (int i = 0; i < 3; i++) {
			// A pull-down fetches page 1 again and replaces the rows, so each tab still holds 10.
			PullToRefreshListView lv = tab(a, i);
			assertTrue(pull(lv, false));
			settle();
			assertEquals(10, rows(lv));
		}
	}
	/** 空的、读不出的、失败的应答都结束下拉刷新 */
	@Test
	public void oddRepliesEndTheRefresh() throws Exception {
		Store.Usr me = user("13710000701", "我自己");
		Store.Usr second = user("13710000703", "阿二");
		follow(me.id, second.id);
		follow(second.id, me.id);
		Store.Loan l = loan(second.id, "阿二的借款");
		login(me);

		ContactMoreDetailActivity a = start(ContactMoreDetailActivity.class, new Intent().putExtra("userId", second.id));
		for (int i = 0; i < 3; i++)
			waitRows(tab(a, i), 1);

		// 他的项目没了：下拉后列表空了
		server.store().loans.remove(l);
		// His only loan was removed from the store, so the refreshed project tab must end up
		// empty.
		PullToRefreshListView lv = tab(a, 0);
		// `setRefreshing(false)` puts the list into refreshing without scrolling; the
		// `isRefreshing` check after settling shows the reply ended it.
		lv.setRefreshing(false);
		pull(lv, false);
		settle();
		assertFalse(lv.isRefreshing());
		assertEquals(0, rows(lv));
		// 粉丝：后台失败；关注：读不出的应答。列表不变
		for (int i = 1; i < 3; i++) {
			lv = tab(a, i);
			// The fans tab gets a 500 error and the follows tab gets an unreadable `EMPTY_OK`
			// reply; both keep their single row.
			server.replyNext("attentionRequestHandler", i == 1 ? 500 : 200, i == 1 ? "{}" : EMPTY_OK);
			lv.setRefreshing(false);
			pull(lv, false);
			settle();
			assertFalse(lv.isRefreshing());
			assertEquals(1, rows(lv));
		}
	}
}
