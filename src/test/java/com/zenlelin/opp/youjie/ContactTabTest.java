/*
 * Walks the four contact tabs with one account. It uploads a book that has messy numbers, then
 * checks that the book list is sorted and marked, that friends come from registered book numbers,
 * that the fans tab and its follow-back work, and the follows order. The friend and fan red dots
 * clear once their tab is opened. Along the way, failed or unreadable replies must still end
 * pull-down refreshing.
 */
package com.zenlelin.opp.youjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenlelin.opp.youjie.activity.MainActivity;
import com.zenlelin.opp.youjie.activity.contact.ContactDetailActivity;
import com.zenlelin.opp.youjie.activity.contact.ContactFollowersActivity;
import com.zenlelin.opp.youjie.activity.contact.ContactMoreDetailActivity;
import com.zenlelin.opp.youjie.fragment.ContactAddressFragment;
import com.zenlelin.opp.youjie.fragment.ContactConcernerFragment;
import com.zenlelin.opp.youjie.fragment.ContactFollowerFragment;
import com.zenlelin.opp.youjie.fragment.ContactFriendsFragment;

import org.junit.Test;

import server.Store;

/**
 * 人脉页的四个标签：通讯录、我的好友、我的粉丝、我的关注，及新好友、新粉丝的红点
 */
public class ContactTabTest extends ContactCase {
	static final String ME = "13709000001";

	@Test
	public void tabShowsBookFriendsFansAndFollows() throws Exception {
		Store s = server.store();
		// 上次上传的通讯录里有李四，他后来注册了
		user(ME, "我自己", "M").book.put("13709000002", "李四");
		user("13709000002", "小张", "M");
		user("13709000003", "小李", "F");
		user("13709000004", "小赵", "F");
		follow("13709000003", ME);
		follow(ME, "13709000004");
		// Numbers with spaces, +86 and dashes are shown and stored as plain digits (13800009999,
		// 13709000002). Rows are sorted Bob, 李四, 张三 by pinyin.
		book("张三", "138 0000 9999", "李四", "+86 137-0900-0002", "Bob", "13709000009");
		MainActivity main = contactTab(ME);

		// 通讯录：按拼音排列，已注册的号码标出
		assertText(ContactAddressFragment.getInstance(), "Bob\n13709000009\n邀请\n李四\n13709000002\n已注册\n张三\n13800009999\n邀请\n");
		assertEquals(View.VISIBLE, main.findViewById(R.id.fast_scroller).getVisibility());
		// The upload stored each normalized number with its book name.
		assertEquals("张三", s.users.get(ME).book.get("13800009999"));
		waitVisibility(main.findViewById(R.id.friend_tips), View.VISIBLE);
		waitVisibility(main.findViewById(R.id.follower_tips), View.VISIBLE);

		// 我的好友：通讯录里已注册的人，新的高亮；打开后红点消失
		tab(1);
		View friends = ContactFriendsFragment.getInstance().getView();
		assertText(friends, "李四\n");
		View row = (View) find(friends, "李四").getParent().getParent();
		// The new friend's row gets the new-follower background colour.
		assertEquals(main.getResources().getColor(R.color.bg_new_follower), ((ColorDrawable) row.getBackground()).getColor());
		waitVisibility(main.findViewById(R.id.friend_tips), View.INVISIBLE);
		assertTrue(s.users.get(ME).seenFriends.contains("13709000002"));
		// 没注册的号码还不算看过：他以后注册了仍是新好友
		assertFalse(s.users.get(ME).seenFriends.contains("13709000009"));
		// 读不出的应答也结束下拉刷新，列表不变
		PullToRefreshListView friendList = (PullToRefreshListView) friends.findViewById(R.id.list);
		// An unreadable `EMPTY_OK` reply must end the refresh without changing the list.
		server.replyNext("contactRequestHandler", 200, EMPTY_OK);
		friendList.setRefreshing(false);
		pullDown(friendList);
		settle();
		assertFalse(friendList.isRefreshing());
		assertText(friends, "李四\n");

		// 好友的主页按已关注打开：取消关注、再关注都成功
		ListView rows = ((PullToRefreshListView) friends.findViewById(R.id.list)).getRefreshableView();
		// The click passes the row view and its position so the list's item listener opens that
		// friend's page.
		rows.performItemClick(row, rows.getPositionForView(row), 0);
		ContactDetailActivity page = start(ContactDetailActivity.class, next(main));
		// The page opens as already followed, so the first tap unfollows and the second follows
		// again.
		assertEquals("已关注", text(page, R.id.follow));
		click(page, R.id.follow_container);
		waitToast("取消关注");
		assertNull(s.follow(ME, "13709000002"));
		click(page, R.id.follow_container);
		waitToast("关注成功");
		assertNotNull(s.follow(ME, "13709000002"));

		// 我的粉丝：回关后这一行消失
		tab(2);
		View fans = ContactFollowerFragment.getInstance().getView();
		assertText(fans, "小李\n关注\n");
		waitVisibility(main.findViewById(R.id.follower_tips), View.INVISIBLE);
		// 李四的粉丝（是我）不混进我的粉丝
		ContactMoreDetailActivity more = start(ContactMoreDetailActivity.class, new Intent().putExtra("userId", "13709000002"));
		// Loading this friend's followers (which include me), both in the detail tabs and from his
		// page, must not change my own fans list.
		waitRows(ContactDetailTest.tab(more, 1), 1);
		assertText(fans, "小李\n关注\n");
		click(page, R.id.follower_container);
		waitRows(start(ContactFollowersActivity.class, next(page)).findViewById(R.id.list), 1);
		assertText(fans, "小李\n关注\n");
		// 后台失败或读不出的应答也结束下拉刷新
		PullToRefreshListView fanList = (PullToRefreshListView) fans.findViewById(R.id.list);
		for (int i = 0; i < 2; i++) {
			server.replyNext("attentionRequestHandler", i == 0 ? 500 : 200, i == 0 ? "{}" : EMPTY_OK);
			fanList.setRefreshing(false);
			pullDown(fanList);
			settle();
			assertFalse(fanList.isRefreshing());
		}
		// Following back removes the row and records the follow.
		find(fans, "关注").performClick();
		assertText(fans, "");
		assertNotNull(s.follow(ME, "13709000003"));

		// 我的关注
		tab(3);
		// Follows are newest first: "小李" (just followed back), "李四" (re-followed), then "小赵".
		assertText(ContactConcernerFragment.getInstance(), "小李\n李四\n小赵\n");
		PullToRefreshListView followList = (PullToRefreshListView) ContactConcernerFragment.getInstance().getView()
				.findViewById(R.id.list);
		server.replyNext("attentionRequestHandler", 200, EMPTY_OK);
		followList.setRefreshing(false);
		pullDown(followList);
		settle();
		assertFalse(followList.isRefreshing());
		assertText(ContactConcernerFragment.getInstance(), "小李\n李四\n小赵\n");
	}
}
