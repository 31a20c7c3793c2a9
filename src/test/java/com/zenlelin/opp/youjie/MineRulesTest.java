/*
 * Checks rules behind the main screen's four tabs, the double back-press exit, photo-wall editing
 * order, how sex and region are shown and saved on the profile, and logout. exits installs a
 * SecurityManager that turns System.exit into a SecurityException, so a test can see the app exit
 * without stopping the JVM. cell reads the "item_text" value of a photo-grid item. Users and
 * photos are seeded in the server Store and read back from it after each save, and MineTest's
 * helpers open the main screen and take photos.
 */
package com.zenlelin.opp.youjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zenlelin.opp.frame.utils.Preference;
import com.zenlelin.opp.youjie.activity.MainActivity;
import com.zenlelin.opp.youjie.activity.auth.LoginActivity;
import com.zenlelin.opp.youjie.activity.mine.EditProfileActivity;
import com.zenlelin.opp.youjie.activity.mine.MineProfileActivity;
import com.zenlelin.opp.youjie.activity.mine.MoreActivity;
import com.zenlelin.opp.youjie.api.API;
import com.zenlelin.opp.youjie.fragment.ChatFragment;
import com.zenlelin.opp.youjie.fragment.ContactFragment;
import com.zenlelin.opp.youjie.fragment.HomeFragment;
import com.zenlelin.opp.youjie.fragment.MineFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.Store;

/**
 * 主界面的四个标签，照片墙、资料显示与退出登录的规则
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineRulesTest extends AppTest {

	/** 运行 r，应用调用 System.exit(0) 结束时返回 true */
	static boolean exits(Runnable r) {
		// checkPermission is left empty so that every other permission check passes, including the
		// setSecurityManager(null) call in finally. checkExit throws with the status in the
		// message.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			r.run();
			// If r returns normally, no exit happened.
			return false;
		} catch (SecurityException e) {
			// Only an exit with status 0 counts; another status, or any other SecurityException
			// thrown by r, gives false. Other exceptions propagate.
			return "exit 0".equals(e.getMessage());
		} finally {
			// The manager is removed again so that later tests run without it.
			System.setSecurityManager(null);
		}
	}

	static Object cell(GridView grid, int i) {
		// Grid items are maps. The tests expect "-2" here for the trailing "+" tile.
		return ((Map<?, ?>) grid.getItemAtPosition(i)).get("item_text");
	}

	@Test
	public void mainTabsSwitchKeepTheirStateAndBackTwiceEndsTheApp() throws Exception {
		final MainActivity main = MineTest.main(user("13712000101", "小黑", "M"));
		EditText search = (EditText) HomeFragment.getInstance().getView().findViewById(R.id.search_et);
		search.setText("借款");
		// tabs and shown are parallel arrays; the mine tab is visited twice. After each click
		// exactly one of the four fragments must be visible.
		int[] tabs = { R.id.chat, R.id.contact, R.id.mine, R.id.home, R.id.mine };
		Fragment[] shown = { ChatFragment.getInstance(), ContactFragment.getInstance(), MineFragment.getInstance(),
				HomeFragment.getInstance(), MineFragment.getInstance() };
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i]);
			settle();
			for (Fragment f : shown)
				assertEquals(f == shown[i], f.isVisible());
		}
		// The fragment list is copied before editing it; remove(Object) drops only the first null
		// entry.
		List<Fragment> added = new ArrayList<Fragment>(main.getSupportFragmentManager().getFragments());
		added.remove(null);
		// Four fragments after five clicks shows that revisiting a tab reuses its fragment, which
		// is also why the search text survives.
		assertEquals(4, added.size());
		assertEquals("借款", search.getText().toString());

		// 返回键：1.5秒内按两次才退出
		main.onBackPressed();
		assertEquals("再按一次退出程序", lastToast());
		// Sleeping 1.6 s exceeds the 1.5 s window, so the next press counts as a new first press
		// and does not finish. The press after that falls inside the window and exits with status
		// 0.
		Thread.sleep(1600);
		main.onBackPressed();
		assertFalse(main.isFinishing());
		assertTrue(exits(new Runnable() {
			public void run() {
				main.onBackPressed();
			}
		}));
		assertTrue(main.isFinishing());
	}

	@Test
	public void photoWallKeepsThePlusTileLastAndSavesAFullWallInGridOrder() throws Exception {
		Store.Usr me = user("13712000111", "小白", "M");
		// Seven photos fill the grid's first seven cells, and the "+" tile makes the eighth.
		MineTest.photos(me, 7);
		List<String> old = new ArrayList<String>(me.photos);
		loggedIn(me.id, me.password);
		MineProfileActivity profile = start(MineProfileActivity.class, null);
		click(profile, R.id.right_tv);
		EditProfileActivity edit = start(EditProfileActivity.class, next(profile));
		GridView grid = (GridView) edit.findViewById(R.id.grid_photo_edit);
		awaitCount(grid, 8);
		settle();
		assertEquals("-2", cell(grid, 7));
		// The "+" tile at index 7 hides its delete icon.
		assertEquals(View.INVISIBLE, grid.getChildAt(7).findViewById(R.id.delete).getVisibility());

		// 第8张照片加在“+”的位置，照片墙满了就没有“+”
		grid.performItemClick(null, 7, 7);
		MineTest.takePhoto(edit);
		// The eighth photo takes the "+" cell, so the count stays 8 and no "+" remains.
		assertEquals(8, grid.getCount());
		assertEquals("", cell(grid, 7));
		// 点掉第一张，“+”回到最后
		grid.performItemClick(null, 0, 0);
		// Removing cell 0 shifts the photos left and brings the "+" tile back to index 7.
		assertEquals(8, grid.getCount());
		assertEquals("1", cell(grid, 0));
		assertEquals("-2", cell(grid, 7));
		// 再加一张，保存满满的照片墙：按格子顺序存下，我的资料换成新的照片
		grid.performItemClick(null, 7, 7);
		MineTest.takePhoto(edit);
		click(edit, R.id.right_btn);
		awaitFinished(edit);
		// Worked case: old photos 1–6 keep their order as the first six saved entries, old photo 0
		// is gone, and the two new photos fill slots 6 and 7.
		assertEquals(8, me.photos.size());
		assertEquals(old.subList(1, 7), me.photos.subList(0, 6));
		settle();
		GridView shown = (GridView) profile.findViewById(R.id.grid_photo_show);
		// Each shown cell is the image base URL joined to the saved key, in the same order.
		assertEquals(8, shown.getCount());
		for (int i = 0; i < 8; i++)
			assertEquals(API.QINIUURL + me.photos.get(i), shown.getItemAtPosition(i));
	}

	@Test
	public void profileShowsSexAndRegionByTheirRules() throws Exception {
		// Each row holds the stored sex, the stored address, the expected sex label, and the
		// region that the edit screen shows and saves. An empty address shows "暂无地址" on the
		// profile but "北京市" in the editor.
		String[][] cases = { { "M", "北京-东城区", "男", "北京-东城区" }, { "F", "", "女", "北京市" }, { "", "", "你猜我是什么性别？", "北京市" } };
		for (int i = 0; i < cases.length; i++) {
			// The index suffix gives each case its own user.
			final Store.Usr u = user("1371200012" + i, "用户" + i, "M");
			u.sex = cases[i][0];
			u.homeAddress = cases[i][1];
			loggedIn(u.id, u.password);
			final MineProfileActivity profile = start(MineProfileActivity.class, null);
			// The user id appearing means the profile has loaded, so the other fields can be read.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return u.id.equals(text(profile, R.id.userId));
				}
			});
			assertEquals(cases[i][2], text(profile, R.id.sex));
			// The sex label has a left drawable only when a sex is stored.
			assertEquals(u.sex.isEmpty(), ((TextView) profile.findViewById(R.id.sex)).getCompoundDrawables()[0] == null);
			assertEquals(u.homeAddress.isEmpty() ? "暂无地址" : u.homeAddress, text(profile, R.id.address));

			// 编辑：没有地区时显示并保存“北京市”；性别不是男或女时不能保存
			click(profile, R.id.right_tv);
			EditProfileActivity edit = start(EditProfileActivity.class, next(profile));
			awaitCount((GridView) edit.findViewById(R.id.grid_photo_edit), 1);
			assertEquals(cases[i][3], text(edit, R.id.address));
			click(edit, R.id.right_btn);
			// With no sex, saving is refused: the toast appears and the address stays empty.
			// continue skips awaitFinished because the editor stays open.
			if (u.sex.isEmpty()) {
				assertEquals("性别不能为空", lastToast());
				assertEquals("", u.homeAddress);
				continue;
			}
			awaitFinished(edit);
			// The "北京市" default shown in the editor is what gets stored, e.g. for the "F" row with
			// an empty address.
			assertEquals(cases[i][3], u.homeAddress);
		}
	}

	@Test
	public void logoutKeepsOnlyTheUserIdAndEndsTheApp() throws Exception {
		Store.Usr me = user("13712000131", "小紫", "M");
		loggedIn(me.id, me.password);
		// These preferences are filled so the test can check that logout clears them.
		Preference p = Preference.getInstance();
		p.putString("nickname", me.nickname);
		p.putString("avatar", "/cdn/a.jpg");
		p.putBoolean("isVerifyed", true);
		p.putLong("follower_count", 3);
		MoreActivity more = start(MoreActivity.class, null);
		click(more, R.id.exit_btn);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(more.getString(R.string.is_exit), ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
		assertTrue(exits(new Runnable() {
			public void run() {
				dialog.findViewById(R.id.ok_btn).performClick();
			}
		}));
		assertTrue(more.isFinishing());
		assertEquals(me.id, p.getUserId());
		// The concatenation is empty only if all three values are empty.
		assertEquals("", p.getString("ppasswrod") + p.getString("nickname") + p.getAvatar());
		assertFalse(p.isVerified());
		assertEquals(0, p.getLong("follower_count"));

		// 再打开应用：去登录界面，手机号已经填好
		LoginActivity login = start(LoginActivity.class, next(launch()));
		assertEquals(me.id, text(login, R.id.phone));
	}
}
