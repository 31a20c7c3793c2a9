/*
 * Checks the "mine" tab, the profile view, profile editing with the photo wall, the More screen
 * (help, version check, about, share) and paged system messages. The static helpers are shared
 * with MineRulesTest: main opens the main screen for a logged-in user; takePhoto drives the
 * photo-wall picker, writes a bitmap to the camera path the caller supplied, and hands the result
 * back to the caller; photos seeds server files and the user's photo list; drag performs a
 * long-press drag; listView and clickText reach list rows. Tests change server.store() under
 * synchronized(server), start activities, then check both the UI and the store.
 */
package com.zenlelin.opp.youjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenlelin.opp.frame.activity.ClipImageActivity;
import com.zenlelin.opp.frame.activity.EditContentActivity;
import com.zenlelin.opp.frame.activity.PhotoWallActivity;
import com.zenlelin.opp.frame.picturewall.PhotoWallType;
import com.zenlelin.opp.frame.utils.Preference;
import com.zenlelin.opp.youjie.activity.MainActivity;
import com.zenlelin.opp.youjie.activity.auth.RegisterActivity;
import com.zenlelin.opp.youjie.activity.contact.ContactAddressActivity;
import com.zenlelin.opp.youjie.activity.mine.EditProfileActivity;
import com.zenlelin.opp.youjie.activity.mine.HelperActivity;
import com.zenlelin.opp.youjie.activity.mine.MessageActivity;
import com.zenlelin.opp.youjie.activity.mine.MessageContentActivity;
import com.zenlelin.opp.youjie.activity.mine.MineProfileActivity;
import com.zenlelin.opp.youjie.activity.mine.MoreActivity;
import com.zenlelin.opp.youjie.activity.mine.OurActivity;
import com.zenlelin.opp.youjie.api.API;
import com.zenlelin.opp.youjie.fragment.MineFragment;
import com.zenlelin.opp.youjie.utils.ImageShowerActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import server.Store;

/**
 * “我的”：我的标签页、我的资料、编辑资料与照片墙、更多、系统消息
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTest extends AppTest {

	/** 登录过的用户打开应用（偏好里是登录时存下的帐号），到主界面 */
	static MainActivity main(Store.Usr me) throws Exception {
		// The login is stored before launch, so the launch screen's next intent is the main
		// screen.
		loggedIn(me.id, me.password);
		Preference.getInstance().putString("nickname", me.nickname);
		MainActivity main = start(MainActivity.class, next(launch()));
		settle();
		return main;
	}

	/**
	 * Counts photos taken in this JVM; it changes the colour of each new bitmap.
	 */
	static int shots;

	/** 在相册里拍一张照片（裁剪方式时再裁剪），把相册的结果交回打开它的界面；返回相册的 photo_type */
	static int takePhoto(Activity caller) throws Exception {
		// This consumes the caller's pending start-for-result, so the caller must have just opened
		// the photo wall.
		ShadowActivity.IntentForResult wallIntent = shadowOf(caller).getNextStartedActivityForResult();
		PhotoWallActivity wall = start(PhotoWallActivity.class, wallIntent.intent);
		GridView grid = (GridView) wall.findViewById(R.id.id_gridView);
		// Clicking the first cell starts the camera for a result.
		grid.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult camera = shadowOf(wall).getNextStartedActivityForResult();
		Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(30, 144, shots++ * 40));
		// The caller's "carema" extra names the camera output file; the test writes an 800×600
		// JPEG there in place of a real camera.
		File file = new File(wallIntent.intent.getStringExtra("carema"));
		FileOutputStream out = new FileOutputStream(file);
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The camera result has no data, so the wall has only the written file to work from.
		shadowOf(wall).receiveResult(camera.intent, Activity.RESULT_OK, null);
		int type = wallIntent.intent.getIntExtra("photo_type", -1);
		// Only the clip mode goes through ClipImageActivity, whose result is fed back to the wall;
		// pick mode finishes straight after the camera.
		if (type == PhotoWallType.CLIP.getType()) {
			Intent clipIntent = next(wall);
			ClipImageActivity clip = start(ClipImageActivity.class, clipIntent);
			click(clip, R.id.right_tv);
			shadowOf(wall).receiveResult(clipIntent, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
		}
		assertTrue(wall.isFinishing());
		// The wall's result is delivered under the caller's original intent, so it arrives with
		// the request code the caller used.
		shadowOf(caller).receiveResult(wallIntent.intent, Activity.RESULT_OK, shadowOf(wall).getResultIntent());
		return type;
	}

	@Test
	public void mineTabShowsMeAndChangesAvatarAndBackground() throws Exception {
		final Store.Usr me = user("13712000001", "小明", "M");
		user("13712000002", "小红", "M");
		user("13712000003", "小刚", "M");
		follow("13712000002", me.id);
		follow("13712000003", me.id);
		follow(me.id, "13712000003");
		follow(me.id, "admin");
		final MainActivity main = main(me);
		click(main, R.id.mine);
		settle();
		final View tab = MineFragment.getInstance().getView();
		// 昵称、粉丝数、关注数，有未读系统消息时的红点
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The red dot must be visible and the screen text must start with nickname,
				// follower count, following count and the profile entry.
				return tab.findViewById(R.id.tips).isShown() && screenText(tab).startsWith("小明\n粉丝\n1\n关注\n2\n个人资料");
			}
		});

		// 换头像、换背景：相册裁剪方式，上传后显示裁出的图，后台把它存在应答的路径下
		int[][] targets = { { R.id.avatar, 274 }, { R.id.background, 275 } };
		// Each pair is a view id and the request code expected when that view opens the picker.
		for (int[] t : targets) {
			tab.findViewById(t[0]).performClick();
			assertEquals(t[1], shadowOf(main).peekNextStartedActivityForResult().requestCode);
			assertEquals(PhotoWallType.CLIP.getType(), takePhoto(main));
			final String key = t[0] == R.id.avatar ? "avatar" : "background";
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// A non-empty preference means the upload finished and its path was stored.
					return !Preference.getInstance().getString(key).isEmpty();
				}
			});
			String path = Preference.getInstance().getString(key);
			// The stored path must match the server's record for the same target.
			assertEquals(path, t[0] == R.id.avatar ? me.portrait : me.background);
			Bitmap shown = ((BitmapDrawable) ((ImageView) tab.findViewById(t[0])).getDrawable()).getBitmap();
			assertEquals(640, shown.getWidth());
			InputStream in = new URL(API.APIURL + path).openStream();
			Bitmap served = BitmapFactory.decodeStream(in);
			in.close();
			assertEquals(640, served.getHeight());
		}
	}

	/** 后台相册里的照片（七牛上已有文件） */
	static void photos(Store.Usr u, int n) {
		// Holding the server lock keeps the seeding from interleaving with request handling that
		// also locks it. Keys are unique per user and index, each with one byte of content.
		synchronized (server) {
			for (int i = 0; i < n; i++) {
				String key = "p" + u.id + "_" + i;
				server.store().files.put(key, new byte[] { 1 });
				u.photos.add(key);
			}
		}
	}

	@Test
	public void myProfileShowsMeAndUpTo8Photos() throws Exception {
		Store.Usr me = user("13712000011", "小丽", "M");
		me.sex = "F";
		me.homeAddress = "上海-黄浦区";
		me.signature = "爱生活";
		// Nine photos are seeded but the grid is expected to stop at eight.
		photos(me, 9);
		loggedIn(me.id, me.password);
		MineProfileActivity profile = start(MineProfileActivity.class, null);
		GridView grid = (GridView) profile.findViewById(R.id.grid_photo_show);
		awaitCount(grid, 8);
		String text = text(profile);
		assertTrue(text, text.contains("13712000011\n昵称\n小丽\n性别\n女\n地区\n上海-黄浦区\n个性签名\n爱生活"));
		// Clicking the third photo opens the viewer with all eight URLs, starting on index 2;
		// clicking a page closes it.
		grid.performItemClick(null, 2, 2);
		Intent shower = next(profile);
		String[] images = shower.getStringArrayExtra("images");
		assertEquals(8, images.length);
		assertEquals(API.QINIUURL + me.photos.get(2), images[2]);
		ImageShowerActivity viewer = start(ImageShowerActivity.class, shower);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
		assertEquals(2, pager.getCurrentItem());
		((ViewGroup) pager).getChildAt(0).performClick();
		assertTrue(viewer.isFinishing());

		// 照片应答里没有列表：照片墙空着，加载框关掉（界面收到上传凭证前，让查照片的应答是这样）
		int n = server.store().tokens.size();
		// Starting the screen while holding the server lock makes its requests wait until the
		// start returns.
		synchronized (server) {
			profile = start(MineProfileActivity.class, null);
		}
		// Waits up to 500 × 20 ms = 10 s for a new upload token before queuing the empty photo
		// reply, so the reply is in place for the photo request.
		for (int i = 0; i < 500 && server.store().tokens.size() == n; i++)
			Thread.sleep(20);
		server.replyNext("photoRequestHandler", 200, ok("{}"));
		settle();
		assertEquals(0, ((GridView) profile.findViewById(R.id.grid_photo_show)).getCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** 把照片墙第 from 格按住拖到第 to 格 */
	static void drag(GridView grid, int from, int to) {
		// The touch points sit 5 px inside each cell, so both cells must already be laid out. The
		// long click is called directly between DOWN and MOVE, with event times 0, 10 and 20 ms.
		View a = grid.getChildAt(from), b = grid.getChildAt(to);
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, a.getLeft() + 5, a.getTop() + 5, 0));
		grid.getOnItemLongClickListener().onItemLongClick(grid, a, from, from);
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, b.getLeft() + 5, b.getTop() + 5, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, b.getLeft() + 5, b.getTop() + 5, 0));
	}

	@Test
	public void editProfileSavesRegionSignatureAndPhotoWall() throws Exception {
		Store.Usr me = user("13712000021", "小强", "M");
		photos(me, 3);
		final String p0 = me.photos.get(0), p1 = me.photos.get(1), p2 = me.photos.get(2);
		loggedIn(me.id, me.password);
		MineProfileActivity profile = start(MineProfileActivity.class, null);
		click(profile, R.id.right_tv);
		EditProfileActivity edit = start(EditProfileActivity.class, next(profile));
		GridView grid = (GridView) edit.findViewById(R.id.grid_photo_edit);
		// Three photos plus the "+" tile; with no stored region the editor shows "北京市".
		awaitCount(grid, 4);
		assertEquals("北京市", text(edit, R.id.address));

		click(edit, R.id.address);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pro)).performItemClick(null, 1, 0);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.city)).performItemClick(null, 0, 0);
		click(edit, R.id.signature);
		Intent sign = next(edit);
		// The signature editor is opened with a 15-character limit.
		assertEquals(15, sign.getIntExtra("maxLength", 0));
		EditContentActivity editor = start(EditContentActivity.class, sign);
		type(editor, R.id.limit_content, "天天向上");
		click(editor, R.id.right_tv);
		// The editor's result is delivered by hand, as no real activity result returns in the
		// test.
		shadowOf(edit).receiveResult(sign, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

		// 加一张（“+”格打开相册选一张）、点掉第二张、把第三张拖到最前
		grid.performItemClick(null, 3, 3);
		// The "+" cell at index 3 opens the picker in pick mode, so no clip step runs.
		assertEquals(PhotoWallType.PICK.getType(), takePhoto(edit));
		grid.performItemClick(null, 1, 1);
		settle();
		drag(grid, 1, 0);
		settle();

		click(edit, R.id.right_btn);
		awaitFinished(edit);
		assertEquals("资料更新成功", lastToast());
		assertEquals("上海-黄浦区", me.homeAddress);
		assertEquals("天天向上", me.signature);
		assertEquals(3, me.photos.size());
		assertEquals(Arrays.asList(p2, p0), me.photos.subList(0, 2));
		settle();
		String text = text(profile);
		assertTrue(text, text.contains("上海-黄浦区\n个性签名\n天天向上"));
		GridView shown = (GridView) profile.findViewById(R.id.grid_photo_show);
		assertEquals(3, shown.getCount());
		// The third shown cell is the newly uploaded photo.
		assertEquals(API.QINIUURL + me.photos.get(2), shown.getItemAtPosition(2));

		// 改密码：找回密码的流程
		click(profile, R.id.modify_pwd);
		// Changing the password reuses the registration screen in its forgot-password mode.
		Intent reset = next(profile);
		assertEquals(RegisterActivity.class.getName(), reset.getComponent().getClassName());
		assertEquals("forget_password", reset.getStringExtra("key"));
	}

	/** 存资料时照片传不上去、存不进去（别处已存满8张）：提示或关掉加载框；点掉一张再存，新照片照样存上 */
	@Test
	public void photoWallSaveFailuresLeaveItToSaveAgain() throws Exception {
		Store.Usr me = user("13712000022", "小刚", "M");
		// Seven photos plus the taken one fill all eight cells.
		photos(me, 7);
		loggedIn(me.id, me.password);
		EditProfileActivity edit = start(EditProfileActivity.class, null);
		GridView grid = (GridView) edit.findViewById(R.id.grid_photo_edit);
		awaitCount(grid, 8);
		grid.performItemClick(null, 7, 7);
		takePhoto(edit);
		settle();

		// An unusable upload token makes the photo upload fail, which must show the toast and
		// close the loading dialog.
		server.replyNext("photoRequestHandler", 200, ok("\"bad-token\""));
		click(edit, R.id.right_btn);
		waitToast("上传照片失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		synchronized (server) {
			// One more photo stored elsewhere puts eight on the server, so this save must fail and
			// close the dialog; after one photo is removed, the next save succeeds with eight
			// stored.
			server.store().files.put("elsewhere", new byte[] { 1 });
			me.photos.add("elsewhere");
		}
		click(edit, R.id.right_btn);
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		grid.performItemClick(null, 0, 0);
		settle();
		click(edit, R.id.right_btn);
		awaitFinished(edit);
		assertEquals(8, me.photos.size());
	}

	/** 列表（行数含上下两个加载行） */
	static ListView listView(Activity a) {
		// Row counts include the loading rows above and below, hence the "+ 2" in the tests.
		return ((PullToRefreshListView) a.findViewById(R.id.list_view)).getRefreshableView();
	}

	/** 点屏幕上显示 text 的那一行 */
	static void clickText(View v, String text) {
		// Every matching TextView in the tree is clicked. From the match, the search climbs to the
		// nearest ancestor with a click listener, so a row whose listener sits on a parent is
		// still reached.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			while (!v.hasOnClickListeners())
				v = (View) v.getParent();
			v.performClick();
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				clickText(((ViewGroup) v).getChildAt(i), text);
		}
	}

	@Test
	public void moreHelpVersionAboutAndShare() throws Exception {
		Store.Usr me = user("13712000031", "小华", "M");
		synchronized (server) {
			for (int i = 1; i <= 5; i++)
				server.store().help.add(new String[] { "问题" + i, "回答" + i });
		}
		loggedIn(me.id, me.password);
		MoreActivity more = start(MoreActivity.class, null);

		// 帮助：第一次没取到时关掉加载框，下拉再取；每页10条，上拉看第二页
		server.replyNext("messageRequestHandler", 500, "{}");
		// The first help request is answered with status 500, so the loading dialog must close; a
		// pull-down then fetches the first page.
		click(more, R.id.help_ll);
		HelperActivity help = start(HelperActivity.class, next(more));
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		pullDown(help.findViewById(R.id.list_view));
		// The first page shows 10 rows; pulling up adds one more row and the "data load complete"
		// toast.
		awaitCount(listView(help), 10 + 2);
		pullUp((PullToRefreshListView) help.findViewById(R.id.list_view));
		awaitCount(listView(help), 11 + 2);
		assertEquals(help.getString(R.string.data_load_complete), lastToast());

		// 检查新版本：有新版本时弹出更新对话框，确定后打开下载地址；否则提示已是最新
		server.store().version = "1.1";
		// Setting the server version to 1.1 brings up the update dialog; setting it to 1.0 below
		// gives the up-to-date toast instead.
		click(more, R.id.update_ll);
		// Waits for a dialog with a title view, so the update dialog is found rather than a
		// loading dialog.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog latest = ShadowDialog.getLatestDialog();
				return latest != null && latest.isShowing() && latest.findViewById(R.id.title_tv) != null;
			}
		});
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals(more.getString(R.string.is_update), ((TextView) update.findViewById(R.id.title_tv)).getText().toString());
		update.findViewById(R.id.ok_btn).performClick();
		Intent web = next(more);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// Confirming opens the store's download URL with ACTION_VIEW.
		assertEquals(server.store().downloadUrl, web.getDataString());
		server.store().version = "1.0";
		click(more, R.id.update_ll);
		waitToast("已是最新版本");

		// 关于我们
		click(more, R.id.our_ll);
		OurActivity our = start(OurActivity.class, next(more));
		assertTrue(text(our).contains("关于我们\n有借"));
		click(our, R.id.left_btn);
		assertTrue(our.isFinishing());

		// 分享：分享面板里的“信息”打开联系人选择，发送应用下载地址
		click(more, R.id.share_ll);
		// The first item of the share panel opens contact selection to share the app.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent sms = next(more);
		assertEquals(ContactAddressActivity.class.getName(), sms.getComponent().getClassName());
		assertEquals("shareAPP", sms.getStringExtra("op"));
	}

	@Test
	public void systemMessagesPagedAndOneOpened() throws Exception {
		Store.Usr me = user("13712000041", "小亮", "M");
		synchronized (server) {
			for (int i = 1; i <= 10; i++)
				server.store().message(me.id, "通知" + i, "内容" + i);
		}
		loggedIn(me.id, me.password);
		MessageActivity list = start(MessageActivity.class, null);
		awaitCount(listView(list), 10 + 2);
		// Opening the list stores a read time for the user.
		assertTrue(me.readMsgTime > 0);
		pullUp((PullToRefreshListView) list.findViewById(R.id.list_view));
		// Pulling up loads one more row onto the 10 rows of the first page.
		awaitCount(listView(list), 11 + 2);
		String text = text(list);
		assertTrue(text, text.contains("通知10\n"));

		clickText(list.getWindow().getDecorView(), "通知10");
		MessageContentActivity content = start(MessageContentActivity.class, next(list));
		assertEquals("通知10", text(content, R.id.title));
		assertEquals("内容10", text(content, R.id.content));
		// The time is expected as yyyy-MM-dd HH:mm:ss.
		assertTrue(text(content, R.id.time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}
}
