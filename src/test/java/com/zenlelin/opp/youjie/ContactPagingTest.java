/*
 * Seeds twelve address-book entries whose numbers are registered users and waits until all twelve
 * are stored in my account's book. It then opens the friends tab and checks that a pull-up grows
 * the list from 10 rows to 12.
 */
package com.zenlelin.opp.youjie;

import android.view.View;

import com.zenlelin.opp.youjie.fragment.ContactFriendsFragment;

import org.junit.Test;

import java.util.concurrent.Callable;

import server.Store;

/**
 * 我的好友分页：一页10个，上拉取下一页，直到后台给的总数
 */
public class ContactPagingTest extends ContactCase {

	@Test
	public void friendsLoadNextPageOnPullUp() throws Exception {
		final Store.Usr me = user("13709300001", "翻页人", "M");
		String[] rows = new String[24];
		// Numbers run from 13709300110 to 13709300121, each one a registered user.
		for (int i = 0; i < 12; i++) {
			rows[2 * i] = "好友" + (10 + i);
			rows[2 * i + 1] = "137093001" + (10 + i);
			user(rows[2 * i + 1], "", "M");
		}
		book(rows);
		contactTab("13709300001");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The book is uploaded asynchronously; the friends list is only opened once all 12
				// entries have reached the store.
				return me.book.size() == 12;
			}
		});
		tab(1);
		View list = ContactFriendsFragment.getInstance().getView().findViewById(R.id.list);
		waitRows(list, 10);
		pullUp(list);
		waitRows(list, 12);
	}
}
