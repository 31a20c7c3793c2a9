/*
 * Exercises the chat screens end to end. Each test logs in a fresh user through the splash into
 * MainActivity, injects incoming text messages into EMChatManager with receive, and checks the
 * conversation list, the chat screen, the friend picker, group creation and notifications. Four
 * contacts, B to E, are created before each test. B's avatar is stored as a tiny red PNG and mine
 * as a blue one, so avatar checks compare the centre pixel colour. Lists are measured and laid out
 * at 480×800 by hand so their child rows exist, and scrolling lays them out again so recycled rows
 * get checked.
 */
package com.zenlelin.opp.youjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenlelin.opp.frame.utils.StateCode;
import com.zenlelin.opp.youjie.activity.MainActivity;
import com.zenlelin.opp.youjie.activity.chat.ChatActivity;
import com.zenlelin.opp.youjie.activity.chat.ChatGroupPickContactsActivity;
import com.zenlelin.opp.youjie.activity.chat.ContactFriendActivity;
import com.zenlelin.opp.youjie.bean.User;
import com.zenlelin.opp.youjie.fragment.ChatFragment;
import com.zenlelin.opp.youjie.fragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import server.Store;

/** 消息: 会话列表, 聊天, 从我的好友发起聊天, 建群, 别的界面上的新消息提示; 行的名字和头像, 群聊与单聊的广播 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest extends AppTest {
	/**
	 * Contacts seeded by friends(). main puts B, C and D in my book, C with a book name and D with
	 * a remark, and leaves E out entirely.
	 */
	static final String B = "13711000002", C = "13711000003", D = "13711000004", E = "13711000005";

	/** 每个测试是一次新的启动: 主界面的首页 fragment 重新创建 (open 打开的界面测试完就关掉) */
	@Before
	public void freshStart() {
		// Only HomeFragment's singleton is cleared here.
		resetFragments(HomeFragment.class);
	}

	@Before
	public void friends() throws Exception {
		picture("b.png", Color.RED);
		picture("me.png", Color.BLUE);
		// B is the only contact with a portrait. C and E have empty nicknames, so their shown
		// names must come from the book or the number.
		user(B, "小明").portrait = "/cdn/b.png";
		user(C, "");
		user(D, "阿东");
		user(E, "");
	}

	static void picture(String key, int color) {
		// An 8×8 bitmap of one colour, PNG-encoded into the server's file store under key.
		Bitmap bm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		server.store().files.put(key, out.toByteArray());
	}

	/** 我 (通讯录里有 B, C 记作"老同学", D 备注"东哥") 保存了帐号, 经启动页登录聊天进入主界面 */
	MainActivity main(String me) throws Exception {
		Store.Usr u = user(me, "我自己");
		u.portrait = "/cdn/me.png";
		u.book.put(B, "");
		u.book.put(C, "老同学");
		u.book.put(D, "");
		u.remarks.put(D, "东哥");
		loggedIn(me, "123456");
		com.zenlelin.opp.frame.utils.Preference.getInstance().putString("avatar", u.portrait);
		// started waits for the splash to launch its next screen. That intent is opened as
		// MainActivity and tracked for teardown.
		return open(MainActivity.class, started(launch())).get();
	}

	static void receive(String from, String groupId, String text) {
		// A group message is marked GroupChat with the group id as receipt; otherwise it stays a
		// single chat from the sender. The looper is idled once afterwards so main-thread
		// listeners run.
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.setFrom(from);
		m.addBody(new TextMessageBody(text));
		if (groupId != null) {
			m.setChatType(EMMessage.ChatType.GroupChat);
			m.setReceipt(groupId);
		}
		EMChatManager.getInstance().receiveMessage(m);
		ShadowLooper.idleMainLooper();
	}

	/** 列表里 id 为 textId 的文字等于 text 的那一行 */
	static View row(ListView list, int textId, String text) {
		// Scans only laid-out children, so it finds nothing until the list has been measured and
		// laid out.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(textId);
			if (t != null && text.equals(t.getText().toString()))
				return list.getChildAt(i);
		}
		return null;
	}

	static View waitRow(final ListView list, final int textId, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Lays the list out again on every poll, so rows the adapter added since the last
				// poll become children.
				list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
				list.layout(0, 0, 480, 800);
				return row(list, textId, text) != null;
			}
		});
		return row(list, textId, text);
	}

	static void layout(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	/** 手指拖着列表滚 dy 像素, 滚出去的行被复用 */
	static void scroll(ListView list, int dy) {
		// Laying out after the scroll rebinds rows moved into view, reusing views that left it.
		list.scrollListBy(dy);
		layout(list);
	}

	/** 建群的好友列表: 从头往下滚到那个人, 勾他 */
	static void tick(ListView list, String id) {
		// 20 upward scrolls of 400 px reach the top. Then it steps down 200 px at a time, at most
		// 20 times, until the row is on screen.
		for (int i = 0; i < 20; i++)
			scroll(list, -400);
		for (int i = 0; i < 20 && row(list, R.id.name, id) == null; i++)
			scroll(list, 200);
		row(list, R.id.name, id).findViewById(R.id.ck_group).performClick();
	}

	/** 往下滚到底再滚回来: 看得见的行里勾着的正好是 picked */
	static void assertTicks(ListView list, String... picked) {
		for (int step = 0; step < 20; step++) {
			// Ten 200 px steps down and ten back up. At every step, each visible row's checkbox
			// must match whether its name is picked, and the name is the failure message.
			scroll(list, step < 10 ? 200 : -200);
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name);
				if (name != null)
					assertEquals(name.getText().toString(), Arrays.asList(picked).contains(name.getText().toString()),
							((CheckBox) list.getChildAt(i).findViewById(R.id.ck_group)).isChecked());
			}
		}
	}

	/** 头像中间的颜色 */
	static int colour(ImageView v) {
		// The view needs a nonzero laid-out size, and drawn pixels are real only under the native
		// graphics mode the class annotation sets.
		Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		return bm.getPixel(v.getWidth() / 2, v.getHeight() / 2);
	}

	static void waitColour(final View row, final int id, final int color) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return colour((ImageView) row.findViewById(id)) == color;
			}
		});
	}

	/** 点消息标签, 返回会话列表 */
	static ListView chatTab(MainActivity main) throws Exception {
		click(main, R.id.chat);
		settle();
		// The list is read from the ChatFragment singleton's view.
		return (ListView) ChatFragment.getInstance().getView().findViewById(R.id.list);
	}

	/** 会话列表标题栏上的按钮 */
	static void titleButton(int id) {
		ChatFragment.getInstance().getView().findViewById(id).performClick();
	}

	static NotificationManager nm() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static List<Notification> notifications() {
		// Reads posted notifications from Robolectric's shadow manager; tests cancelAll before
		// checks that expect none.
		return shadowOf(nm()).getAllNotifications();
	}

	@Test
	public void chatTabListsConversations() throws Exception {
		MainActivity main = main("13711000101");
		receive(B, null, "借我点钱");
		settle();
		ListView list = chatTab(main);
		View row = waitRow(list, R.id.name, "小明");
		assertEquals("借我点钱", text(row, R.id.message));
		// The unread count goes from 1 to 2 when B's second message arrives.
		assertEquals("1", text(row, R.id.unread_msg_number));
		waitColour(row, R.id.avatar, Color.RED);

		receive(B, null, "明天还你");
		row = waitRow(list, R.id.message, "明天还你");
		assertEquals("2", text(row, R.id.unread_msg_number));
		list.performItemClick(row, 0, 0);
		// next consumes each intent, so each check sees exactly the intent started by the
		// preceding click.
		Intent chat = next(main);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(B, chat.getStringExtra("userId"));

		titleButton(R.id.right_btn);
		assertEquals(ContactFriendActivity.class.getName(), next(main).getComponent().getClassName());
		titleButton(R.id.second_btn);
		assertEquals(ChatGroupPickContactsActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void chatWithAFriend() throws Exception {
		main("13711000111");
		receive(B, null, "在吗");
		settle();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("userId", B);
		ChatActivity chat = open(ChatActivity.class, intent).get();
		ListView list = (ListView) chat.findViewById(R.id.list);
		View received = waitRow(list, R.id.tv_chatcontent, "在吗");
		waitColour(received, R.id.iv_userhead, Color.RED);
		assertTrue(screenText(chat.findViewById(R.id.title_view)).contains("小明"));

		type(chat, R.id.et_sendmessage, "在的, 什么事");
		click(chat, R.id.btn_send);
		View sent = waitRow(list, R.id.tv_chatcontent, "在的, 什么事");
		waitColour(sent, R.id.iv_userhead, Color.BLUE);
		assertEquals("", ((TextView) chat.findViewById(R.id.et_sendmessage)).getText().toString());
		List<EMMessage> all = EMChatManager.getInstance().getConversation(B).getAllMessages();
		// The two messages are the received one and my reply, and the reply is from me.
		assertEquals(2, all.size());
		assertEquals("13711000111", all.get(1).getFrom());

		nm().cancelAll();
		receive(B, null, "借我一千");
		waitRow(list, R.id.tv_chatcontent, "借我一千");
		// With B's chat open, a new message from B is marked read and posts no notification.
		assertEquals(0, EMChatManager.getInstance().getConversation(B).getUnreadMsgCount());
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void chatFromMyFriends() throws Exception {
		Store store = server.store();
		MainActivity main = main("13711000121");
		// Adds nine book entries, 13711000210 to 13711000218; with B, C and D the book holds 12
		// friends.
		for (int i = 10; i < 19; i++) {
			user("137110002" + i, "朋友" + i);
			store.users.get("13711000121").book.put("137110002" + i, "");
		}
		chatTab(main);
		titleButton(R.id.right_btn);
		// 第一页答复成功却没有结果: 加载框关掉, 下拉再取
		server.replyNext("contactRequestHandler", 200, "{\"resultCode\":" + StateCode.OK + ",\"resultMsg\":\"成功\"}");
		ContactFriendActivity friends = open(ContactFriendActivity.class, next(main)).get();
		PullToRefreshListView ptr = (PullToRefreshListView) friends.findViewById(R.id.list);
		ListView list = ptr.getRefreshableView();
		settle();
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing());
		pullDown(ptr);
		// The first pull-down fills one page of 10 rows, and the list adds a header and a footer,
		// so 12 items. The pull-up adds the last 2 friends: 12 + 2 = 14.
		awaitCount(list, 10 + 2);
		pullUp(ptr);
		awaitCount(list, 12 + 2);
		// D is found under its remark.
		View row = waitRow(list, R.id.name, "东哥");
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent chat = next(friends);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(D, chat.getStringExtra("userId"));
	}

	@Test
	public void createAGroupChat() throws Exception {
		MainActivity main = main("13711000131");
		// 20 more book entries plus B, C and D make 23 contacts, which is 25 items with header and
		// footer.
		for (int i = 10; i < 30; i++) {
			user("137110003" + i, "");
			server.store().users.get("13711000131").book.put("137110003" + i, "");
		}
		chatTab(main);
		titleButton(R.id.second_btn);
		ChatGroupPickContactsActivity pick = open(ChatGroupPickContactsActivity.class, next(main)).get();
		ListView list = ((PullToRefreshListView) pick.findViewById(R.id.list)).getRefreshableView();
		View ok = pick.findViewById(R.id.ok);
		awaitCount(list, 23 + 2);
		for (String id : new String[] { B, C })
			tick(list, id);
		// 上下滚动: 复用的行只勾着选了的人
		assertTicks(list, B, C);
		// Two picks leave OK unclickable, and the third enables it.
		assertFalse(ok.isClickable());
		tick(list, D);
		assertTrue(ok.isClickable());
		ok.performClick();
		Intent intent = started(pick);
		assertEquals(2, intent.getIntExtra("chatType", 0));
		EMGroup group = EMGroupManager.getInstance().getGroup(intent.getStringExtra("groupId"));
		// Members are me, followed by the picked contacts in tick order.
		assertEquals("[13711000131, " + B + ", " + C + ", " + D + "]", group.getMembers().toString());

		ChatActivity chat = open(ChatActivity.class, intent).get();
		assertTrue(screenText(chat.findViewById(R.id.title_view)).contains(group.getGroupName()));
		type(chat, R.id.et_sendmessage, "大家好");
		click(chat, R.id.btn_send);
		waitRow((ListView) chat.findViewById(R.id.list), R.id.tv_chatcontent, "大家好");
		EMMessage sent = EMChatManager.getInstance().getConversation(group.getGroupId()).getLastMessage();
		assertEquals(EMMessage.ChatType.GroupChat, sent.getChatType());
	}

	@Test
	public void newMessageOnAnotherScreen() throws Exception {
		MainActivity main = main("13711000141");
		ListView list = chatTab(main);
		titleButton(R.id.right_btn);
		open(ContactFriendActivity.class, next(main));
		settle();
		receive(C, null, "周末聚会");
		settle();
		assertEquals(1, notifications().size());
		// The notification text uses the sender's id, not the book name, followed by the newchat
		// string.
		assertEquals(C + ": " + main.getString(R.string.newchat),
				notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
		View row = waitRow(list, R.id.message, "周末聚会");
		// In the list, the same sender is shown by its book name.
		assertEquals("老同学", text(row, R.id.name));
	}

	/** 行的名字: 备注, 通讯录名, 昵称, 否则遮住中间四位的手机号; 没有头像的用默认头像 */
	@Test
	public void rowNames() throws Exception {
		ListView list = chatTab(main("13711000151"));
		for (String id : new String[] { B, C, D, E })
			receive(id, null, "你好" + id);
		waitRow(list, R.id.name, "东哥");
		assertEquals("你好" + B, text(waitRow(list, R.id.name, "小明"), R.id.message));
		assertEquals("你好" + C, text(waitRow(list, R.id.name, "老同学"), R.id.message));
		assertEquals("你好" + D, text(waitRow(list, R.id.name, "东哥"), R.id.message));
		View stranger = waitRow(list, R.id.name, "137****0005");
		assertEquals("你好" + E, text(stranger, R.id.message));
		waitColour(waitRow(list, R.id.name, "小明"), R.id.avatar, Color.RED);
		assertFalse(colour((ImageView) stranger.findViewById(R.id.avatar)) == Color.RED);
	}

	/** 群消息按群id归会话: 和群成员的单聊界面不拦它, 交给主界面提示; 单聊消息由单聊界面拦下 */
	@Test
	public void groupAndSingleMessages() throws Exception {
		MainActivity main = main("13711000161");
		// A private group with B and C. The open chat is a single chat with B, one of its members.
		EMGroup group = EMGroupManager.getInstance().createPrivateGroup("周末群", "", new String[] { B, C }, false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("userId", B);
		ChatActivity chat = open(ChatActivity.class, intent).get();
		ListView messages = (ListView) chat.findViewById(R.id.list);
		receive(B, group.getGroupId(), "群里说话");
		settle();
		assertNull(row(messages, R.id.tv_chatcontent, "群里说话"));
		assertEquals(1, notifications().size());
		nm().cancelAll();
		receive(B, null, "私下说话");
		waitRow(messages, R.id.tv_chatcontent, "私下说话");
		assertTrue(notifications().isEmpty());

		ListView list = chatTab(main);
		// The group conversation row is named by the group name and counts 1 unread; B's
		// single-chat row shows the private message.
		View row = waitRow(list, R.id.name, "周末群");
		assertEquals("群里说话", text(row, R.id.message));
		assertEquals("1", text(row, R.id.unread_msg_number));
		assertEquals("私下说话", text(waitRow(list, R.id.name, "小明"), R.id.message));
	}
}
