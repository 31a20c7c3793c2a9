package com.zenlelin.opp.youjie;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenlelin.opp.youjie.fragment.ContactFriendsFragment;

import org.junit.Test;

import java.lang.reflect.Field;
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
				return me.book.size() == 12;
			}
		});
		tab(1);
		PullToRefreshListView ptr = (PullToRefreshListView) ContactFriendsFragment.getInstance().getView().findViewById(R.id.list);
		final ListView lv = ptr.getRefreshableView();
		waitRows(lv, 10);
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr)).onPullUpToRefresh(ptr);
		waitRows(lv, 12);
	}

	static void waitRows(final ListView lv, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() == n;
			}
		});
	}
}
