/*
 * Robolectric tests for the contact screens: searching users and following them, listing nearby
 * users by distance with a sex filter, sending invitation SMS to picked address-book entries,
 * grouping the address book by pinyin initial with an alphabet bar, and filtering the address book
 * by number or name. Each test seeds the server store with users, logs one in, starts an activity
 * and drives its views. It then checks both the rendered text and the server side (follow records,
 * the stored location, the last SMS to a number). The static helpers at the end wrap the recurring
 * UI steps.
 */
package com.zenlelin.opp.youjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenlelin.opp.frame.widgets.view.QuickAlphabeticBar;
import com.zenlelin.opp.youjie.activity.contact.ContactAddFriendsActivity;
import com.zenlelin.opp.youjie.activity.contact.ContactAddressActivity;
import com.zenlelin.opp.youjie.activity.contact.ContactAddressSearchActivity;
import com.zenlelin.opp.youjie.activity.contact.ContactAroundActivity;
import com.zenlelin.opp.youjie.activity.mine.MoreActivity;
import com.zenlelin.opp.youjie.bean.ContactAddress;
import com.zenlelin.opp.youjie.bean.MessageEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import server.Store;

/**
 * 添加好友、附近的人、短信分享，及通讯录的规则
 */
public class ContactTest extends ContactCase {

	/** 添加好友：按手机号或昵称搜索，关注，搜不到时提示 */
	@Test
	public void addFriendsSearchesAndFollows() throws Exception {
		user("13709100001", "阿甲", "M");
		user("13709100002", "小钱", "F");
		user("13709100003", "老钱", "M");
		loggedIn("13709100001", "123456");
		ContactAddFriendsActivity a = start(ContactAddFriendsActivity.class, null);
		// The key matches two of the three nicknames; the expected text interleaves each nickname
		// with its button label, one per line.
		search(a, R.id.search, "钱");
		View list = a.findViewById(R.id.list);
		assertText(list, "小钱\n关注\n老钱\n关注\n");

		// find returns the first view whose text is "关注", so only the first row's button is
		// clicked and only that row turns to "已关注".
		find(list, "关注").performClick();
		assertText(list, "小钱\n已关注\n老钱\n关注\n");
		// The follow record is keyed by the logged-in user first and the followed user second; a
		// null record means not following.
		assertNotNull(server.store().follow("13709100001", "13709100002"));

		// A full phone number matches exactly one user.
		search(a, R.id.search, "13709100003");
		assertText(list, "老钱\n关注\n");
		// With no match the list is not filled; the activity shows the no-data toast instead.
		search(a, R.id.search, "没有这个人");
		waitToast(a.getString(R.string.contact_search_no_data));
	}

	/** 附近的人：定位交给后台，近的在前；标题菜单按性别筛选 */
	@Test
	public void aroundListsNearUsersBySex() throws Exception {
		// Every located user shares longitude 121.4 and the device fix is at latitude 31.2, so
		// distance grows with latitude: 31.2090, then 31.2450, then 31.3800. The user without a
		// location is never listed.
		Store.Usr me = user("13709100011", "我", "M");
		located(user("13709100012", "大壮", "M"), 31.2090);
		located(user("13709100013", "神秘人", ""), 31.3800);
		located(user("13709100014", "小明", "M"), 31.2450);
		user("13709100015", "没定位", "F");
		loggedIn(me.id, "123456");
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.4);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The activity's location comes from this last-known network fix; the asserts after start
		// check that it was sent to the server for the logged-in user.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

		ContactAroundActivity a = start(ContactAroundActivity.class, null);
		View list = a.findViewById(R.id.list);
		assertText(list, "大壮\n小明\n神秘人\n");
		assertTrue(me.located);
		assertEquals(31.2, me.lat, 1e-9);
		assertEquals(121.4, me.lng, 1e-9);

		// item1 keeps males only, so the user with an empty sex drops out; no located user is
		// female, so item2 empties the list and toasts; item0 restores all three.
		sex(a, R.id.item1);
		assertEquals("只看男", ((TextView) a.findViewById(R.id.right_tv)).getText());
		assertEquals("大壮\n小明\n", screenText(list));
		sex(a, R.id.item2);
		assertEquals("", screenText(list));
		assertEquals("没有女的哦", lastToast());
		sex(a, R.id.item0);
		assertEquals("大壮\n小明\n神秘人\n", screenText(list));
	}

	/** 短信分享：从“更多”的分享菜单选“信息”，勾选联系人发送；项目分享同样 */
	@Test
	public void shareBySmsToPickedContacts() throws Exception {
		user("13709100021", "分享人", "F");
		Store.Loan loan = new Store.Loan();
		loan.id = "9021";
		loan.userId = "13709100021";
		loan.name = "装修借款";
		loan.money = 5000;
		server.store().loans.add(loan);
		// The first number contains spaces, yet the SMS check below looks it up by digits only, so
		// the number is expected to be sent with its spaces removed.
		book("张三", "138 0000 2101", "李四", "13800002102", "王五", "13800002103");
		loggedIn("13709100021", "123456");

		MoreActivity more = start(MoreActivity.class, null);
		click(more, R.id.share_ll);
		// Item 0 of the share dialog is the SMS entry; next(more) is the intent that entry
		// started.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// 通讯录还没读出来就点保存
		ActivityController<ContactAddressActivity> c = Robolectric.buildActivity(ContactAddressActivity.class, next(more))
				.create().start().resume();
		// Save is clicked before the activity is made visible; the test then expects picking and
		// sending to work as usual.
		click(c.get(), R.id.right_btn);
		ContactAddressActivity a = c.visible().get();
		pick(a, "张三", "王五");
		assertTrue(server.lastSms("13800002101").contains("分享人邀请您使用有借"));
		assertTrue(server.lastSms("13800002103").contains("分享人邀请您使用有借"));
		// An entry that was not ticked receives no SMS.
		assertNull(server.lastSms("13800002102"));

		// With op "shareLoan" the value is a loan id, and the SMS names that loan instead of
		// inviting to the app.
		Intent intent = new Intent().putExtra("op", "shareLoan").putExtra("value", "9021");
		pick(start(ContactAddressActivity.class, intent), "李四");
		assertTrue(server.lastSms("13800002102").contains("推荐借款“装修借款”"));
	}

	/** 规则：通讯录按姓名拼音分组，字母条按住某个字母，列表跳到该字母的第一个人 */
	@Test
	public void bookGroupsByPinyinAndBarJumps() throws Exception {
		// Names mix Chinese, Latin and digits; the all-digit name falls into the '#' group, which
		// sorts before A.
		book("张三", "1", "周杰", "2", "赵敏", "3", "李四", "4", "阿明", "5", "Bob", "6", "王五", "7", "王小二", "8", "123", "9",
				"郑和", "10", "朱八", "11");
		loggedIn("13709100041", "123456");
		ContactAddressActivity a = start(ContactAddressActivity.class, new Intent().putExtra("op", "shareAPP"));
		final ListView lv = ((PullToRefreshListView) a.findViewById(R.id.contact_list)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getAdapter() != null;
			}
		});
		// The wrapped adapter skips the pull-to-refresh header, so index i here is a data
		// position, not a ListView position.
		ListAdapter adapter = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, lv);
			TextView alpha = (TextView) row.findViewById(R.id.alpha);
			// The letter header is shown only on the first row of each group; later rows in a
			// group get a single space, which yields the compact expected string.
			rows.append(alpha.getVisibility() == View.VISIBLE ? alpha.getText() + ":" : " ")
					.append(((TextView) row.findViewById(R.id.name)).getText());
		}
		assertEquals("#:123A:阿明B:BobL:李四W:王五 王小二Z:张三 赵敏 郑和 周杰 朱八", rows.toString());

		QuickAlphabeticBar bar = (QuickAlphabeticBar) a.findViewById(R.id.fast_scroller);
		TextView overlay = (TextView) a.findViewById(R.id.fast_position);
		// The bar is split into 27 equal slots, '#' then A to Z; L is slot 12, and 12.5/27 of the
		// height touches the middle of that slot.
		float y = bar.getHeight() * 12.5f / 27; // #ABCDEFGHIJKL 的 L
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		settle();
		assertEquals("L", overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// The first L entry is data position 3 ('#', A and B come before it); ListView positions
		// also count the header views, hence the offset.
		assertEquals(3 + lv.getHeaderViewsCount(), lv.getFirstVisiblePosition());
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
		// Lifting the finger hides the letter overlay again.
		assertEquals(View.INVISIBLE, overlay.getVisibility());
	}

	/** 规则：通讯录搜索按号码或名字的一部分筛选；已注册的不再邀请 */
	@Test
	public void bookSearchFiltersByNumberOrName() throws Exception {
		loggedIn(user("13709100051", "筛选人", "M").id, "123456");
		List<ContactAddress> list = new ArrayList<ContactAddress>();
		list.add(address("张三", "13800005111", false));
		list.add(address("张伟", "13900005222", true));
		list.add(address("李四", "13800005333", false));
		// The sticky event hands the search screen its contact list directly; page 0 and key "138"
		// make it open already filtered.
		EventBus.getDefault().postSticky(new MessageEvent.ContactAddressEvent(list));
		Intent intent = new Intent().putExtra("page", 0).putExtra("key", "138");
		ContactAddressSearchActivity a = start(ContactAddressSearchActivity.class, intent);
		View rows = a.findViewById(R.id.list);
		// "138" is matched anywhere in the number, so the entry whose number starts with 139 is
		// left out.
		assertText(rows, "张三\n13800005111\n邀请\n李四\n13800005333\n邀请\n");
		search(a, R.id.key_word, "张");
		assertText(rows, "张三\n13800005111\n邀请\n张伟\n13900005222\n已注册\n");
		// A registered entry shows "已注册" instead of "邀请"; tapping it only toasts and sends no SMS.
		find(rows, "已注册").performClick();
		assertEquals("已注册", lastToast());
		assertNull(server.lastSms("13900005222"));
		search(a, R.id.key_word, "王");
		assertText(rows, "");
	}

	/** 规则：关注、取消关注后按钮随状态变，重新搜索时按后台的状态显示（行被重用时也对） */
	@Test
	public void followStateAfterFollowAndUnfollow() throws Exception {
		loggedIn(user("13709100061", "关注人", "M").id, "123456");
		user("13709100062", "帮手甲", "M");
		user("13709100063", "帮手乙", "F");
		ContactAddFriendsActivity a = start(ContactAddFriendsActivity.class, null);
		View list = a.findViewById(R.id.list);
		search(a, R.id.search, "手");
		// The short key also matches an extra "小助手" row that has no follow button, so it occupies
		// the first line.
		assertText(list, "小助手\n帮手甲\n关注\n帮手乙\n关注\n");
		find(list, "关注").performClick();
		assertText(list, "小助手\n帮手甲\n已关注\n帮手乙\n关注\n");
		assertNotNull(server.store().follow("13709100061", "13709100062"));

		// A new search rebuilds the rows from server state; row views are reused, so button text
		// and colour must follow the data, not the previous row.
		search(a, R.id.search, "帮手");
		assertText(list, "帮手甲\n已关注\n帮手乙\n关注\n");
		// After the followed row's view is reused for an unfollowed user, the "关注" button must be
		// back to the normal button colour.
		assertEquals(a.getResources().getColor(R.color.text_color_button), find(list, "关注").getCurrentTextColor());
		find(list, "已关注").performClick();
		assertText(list, "帮手甲\n关注\n帮手乙\n关注\n");
		// Unfollowing removes the follow record.
		assertNull(server.store().follow("13709100061", "13709100062"));
		search(a, R.id.search, "帮手甲");
		assertText(list, "帮手甲\n关注\n");
	}

	/**
	 * Sort key equals the display name, and the register flag picks between the invite and
	 * registered labels.
	 */
	static ContactAddress address(String name, String phone, boolean register) {
		ContactAddress c = new ContactAddress();
		c.setDisplayName(name);
		c.setPhoneNum(phone);
		c.setSortKey(name);
		c.setRegister(register);
		return c;
	}

	/** 勾选联系人，点保存，等短信发出、界面关闭 */
	static void pick(final ContactAddressActivity a, final String... names) throws Exception {
		// Contacts load asynchronously, so the method waits until the first name is on screen
		// before ticking anything.
		final View list = a.findViewById(R.id.contact_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(list, names[0]) != null;
			}
		});
		// Two getParent calls climb from the name text to its row, where the checkbox lives.
		for (String name : names)
			((View) find(list, name).getParent().getParent()).findViewById(R.id.ck_group).performClick();
		// Save sends the SMS; awaitFinished blocks until the activity finishes, so the toast is
		// checked only after sending.
		click(a, R.id.right_btn);
		awaitFinished(a);
		assertEquals("短信已发送", lastToast());
	}

	static void search(Activity a, int id, String key) {
		TextView t = (TextView) a.findViewById(id);
		// The text is set first and then the IME search action is fired, as the keyboard's search
		// key would.
		t.setText(key);
		t.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	static void located(Store.Usr u, double lat) {
		u.located = true;
		u.lat = lat;
		// The longitude is fixed so that only latitude decides the distance order.
		u.lng = 121.4;
	}

	/** 点标题右边的筛选，在弹出菜单里选一项 */
	static void sex(ContactAroundActivity a, int item) throws Exception {
		// The filter on the title's right opens a popup window, not a dialog.
		click(a, R.id.right_tv);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		// settle lets the filtered list redraw before the caller reads it.
		settle();
	}
}
