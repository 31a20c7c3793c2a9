/*
 * Searches the contact page. From the address-book tab it searches for "张", invites the
 * unregistered match and checks that the SMS was sent. From the fans tab it searches for "小".
 * `search` fills the title search box and returns the intent of the search screen it opened.
 */
package com.zenlelin.opp.youjie;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenlelin.opp.youjie.activity.MainActivity;
import com.zenlelin.opp.youjie.activity.contact.ContactAddressSearchActivity;
import com.zenlelin.opp.youjie.activity.contact.ContactSearchActivity;
import com.zenlelin.opp.youjie.fragment.ContactAddressFragment;
import com.zenlelin.opp.youjie.fragment.ContactFragment;

import org.junit.Test;

/**
 * 人脉页的搜索：在通讯录里找人并短信邀请，在我的粉丝里找人（后台）
 */
public class ContactSearchTest extends ContactCase {
	static final String ME = "13709200001";

	@Test
	public void searchBookAndInviteThenSearchFans() throws Exception {
		user(ME, "我", "M");
		user("13709200002", "小周", "F");
		user("13709200003", "小吴", "M");
		user("13709200004", "老郑", "M");
		follow("13709200002", ME);
		follow("13709200003", ME);
		follow(ME, "13709200004");
		book("张三", "13800002201", "李四", "13709200002");
		MainActivity main = contactTab(ME);
		// Each row reads name, number and label, one per line. A registered number is labelled
		// "已注册" and any other number "邀请".
		assertText(ContactAddressFragment.getInstance(), "李四\n13709200002\n已注册\n张三\n13800002201\n邀请\n");

		// 通讯录页：搜“张”，邀请张三
		ContactAddressSearchActivity book = start(ContactAddressSearchActivity.class, search(main, "张"));
		View list = book.findViewById(R.id.list);
		assertText(list, "张三\n13800002201\n邀请\n");
		find(list, "邀请").performClick();
		waitToast("已发送邀请");
		// The invite reaches the server as an SMS to that number.
		assertTrue(server.lastSms("13800002201").contains("我邀请您使用有借"));

		// 我的粉丝页：搜“小”，李四是通讯录里的名字
		tab(2);
		ContactSearchActivity fans = start(ContactSearchActivity.class, search(main, "小"));
		assertText(fans.findViewById(R.id.list), "李四\n小吴\n");
	}

	/** 点标题左边的放大镜，输入，点搜索图标；返回打开的搜索界面 */
	static Intent search(MainActivity main, String key) {
		View page = ContactFragment.getInstance().getView();
		// The left button shows the search box; the search icon then opens the search screen for
		// the current tab.
		page.findViewById(R.id.left_btn).performClick();
		((TextView) page.findViewById(R.id.search_et)).setText(key);
		page.findViewById(R.id.search_icon).performClick();
		return next(main);
	}
}
