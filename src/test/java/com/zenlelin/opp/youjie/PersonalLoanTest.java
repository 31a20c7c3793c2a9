/*
 * Tests the personal loan form from photos to submission. takePhoto stands in for the camera by
 * writing a JPEG to the file the form asked for, then runs the real crop screen and hands its
 * result back to the form. commit fills every field, sets the agreement box, presses submit and
 * returns the last toast, which each test compares with a string resource. Tests then read the
 * server's store to see the uploaded photos and the newest loan, or to confirm that a rejected
 * form saved nothing.
 */
package com.zenlelin.opp.youjie;

import static com.zenlelin.opp.youjie.LaunchLoanTest.check;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenlelin.opp.frame.activity.ClipImageActivity;
import com.zenlelin.opp.youjie.activity.MainActivity;
import com.zenlelin.opp.youjie.activity.home.PersonalityLoanActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Arrays;

import server.Store;

/**
 * 个人借款：证件照片、表单规则、提交，协议
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalLoanTest extends AppTest {

	/** 填表、提交，返回提示 */
	static String commit(PersonalityLoanActivity a, String title, String money, String term, String rate, boolean agree,
			String describe) throws Exception {
		// The rule test sends many submissions through one form. Clearing toasts first means
		// lastToast reports only this submission and never the message from the case before it.
		ShadowToast.reset();
		type(a, R.id.borrow_title_et, title);
		type(a, R.id.borrow_money_et, money);
		type(a, R.id.borrow_deadline_et, term);
		type(a, R.id.apr_et, rate);
		type(a, R.id.borrow_describe_et, describe);
		// check comes from LaunchLoanTest and is applied to the whole window. Passing false leaves
		// the box clear, so the agreement rule fails once every other field passes.
		check(a.getWindow().getDecorView(), R.id.agree_condition_cb, agree);
		click(a, R.id.commit_btn);
		// Lets the submit request and its reply finish, so the toast is on screen before it is
		// read.
		settle();
		return lastToast();
	}

	/**
	 * Builds a string of n copies of one character. Each character counts as one toward the length
	 * limits, so text(41) is exactly one over the 40-character title limit.
	 */
	static String text(int n) {
		char[] c = new char[n];
		Arrays.fill(c, '借');
		return new String(c);
	}

	/** 点图片框拍照：相机写下照片，裁剪页点“完成”，结果回到表单后上传 */
	static void takePhoto(PersonalityLoanActivity a, int id) throws Exception {
		click(a, id);
		// next(a) is the intent the form started, and it must be the image-capture action.
		Intent camera = next(a);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Fills a 1200×900 bitmap with a solid colour and saves it as JPEG at quality 90. The
		// resulting file is large enough for the later check that the uploaded photo exceeds 1000
		// bytes.
		Bitmap photo = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 120, 40));
		// A camera asked with EXTRA_OUTPUT writes the photo to that URI, so the form reads the
		// image from that path and not from the result data.
		FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Returns RESULT_OK with no data, as a camera that wrote to EXTRA_OUTPUT does. The form
		// must answer by starting the crop screen, which the next line collects.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Intent clipIntent = next(a);
		ClipImageActivity clip = start(ClipImageActivity.class, clipIntent);
		// right_tv is the crop screen's confirm button. Pressing it sets the result intent that is
		// handed back to the form on the following line.
		click(clip, R.id.right_tv);
		shadowOf(a).receiveResult(clipIntent, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
		// Waits for the upload to finish, so callers can read the user's picture fields right
		// after this returns.
		settle();
	}

	@Test
	public void personalLoanWithPhotosIsStoredAndListed() throws Exception {
		Store.Usr u = user("13708000003", true);
		PersonalityLoanActivity a = start(PersonalityLoanActivity.class, null);
		settle();
		String shown = text(a);
		// Before any input, the form must already show the name, phone number and ID number held
		// for this user.
		assertTrue(shown, shown.contains("张三") && shown.contains("13708000003") && shown.contains("110101199001011234"));

		takePhoto(a, R.id.id_positive_iv);
		takePhoto(a, R.id.id_negative_iv);
		takePhoto(a, R.id.life_photo_iv);
		// Each of the three picture slots fills a different user field, and all three paths start
		// with "/cdn/".
		assertTrue(u.idCardPic.startsWith("/cdn/") && u.idCardPic2.startsWith("/cdn/") && u.photo.startsWith("/cdn/"));
		// substring(5) strips the five-character "/cdn/" prefix, leaving the key under which the
		// store keeps the uploaded bytes.
		assertTrue(server.store().files.get(u.photo.substring(5)).length > 1000);

		assertEquals(a.getString(R.string.lanch_success_tip), commit(a, "装修借款", "5000", "12", "10.5", true, "房子装修"));
		assertTrue(a.isFinishing());
		// The newest loan is the last one in the store's list.
		Store.Loan l = server.store().loans.get(server.store().loans.size() - 1);
		// The repayment type is not a field on the form, yet the stored loan carries this value.
		assertEquals(Arrays.asList("13708000003", "装修借款", "房子装修", "按月付息，到期还本"),
				Arrays.asList(l.userId, l.name, l.description, l.repayType));
		assertTrue(l.money == 5000 && l.deadline == 12 && l.rate == 10.5);

		// A freshly started main screen must list the new loan by its title.
		MainActivity main = start(MainActivity.class, null);
		settle();
		shown = text(main);
		assertTrue(shown, shown.contains("装修借款"));
	}

	/** 每条规则在边上：标题 1~40 字，金额 100 的倍数，期限 1~36，年利率 0~24，勾选协议，描述至多 1000 字 */
	@Test
	public void personalLoanRulesAtTheirEdges() throws Exception {
		user("13708000006", true);
		PersonalityLoanActivity a = start(PersonalityLoanActivity.class, null);
		settle();
		// Expected messages come from string resources, so the cases follow whatever text the app
		// ships.
		String title = a.getString(R.string.title_tip), money = a.getString(R.string.money_tip_100),
				term = a.getString(R.string.deadline_tip_1_36), rate = a.getString(R.string.apr_tip_0_24),
				agree = a.getString(R.string.agree_tip), describe = a.getString(R.string.describe_tip_1000);
		// 没勾协议时，前面各栏通过才会轮到协议的提示
		String[][] cases = { { "", "100", "1", "0", title }, { text(41), "100", "1", "0", title },
				{ text(40), "100", "1", "0", agree }, { "借", "0", "1", "0", money }, { "借", "150", "1", "0", money },
				{ "借", "1.5", "1", "0", money }, { "借", "100", "0", "0", term }, { "借", "100", "37", "0", term },
				{ "借", "100", "36", "24", agree }, { "借", "100", "1", "24.01", rate }, { "借", "100", "1", "-1", rate },
				{ "借", "100", "1", "", rate } };
		// Every case submits with the box unchecked and an empty description. For example,
		// {"借","100","36","24",agree} has each field at its upper edge, so only the agreement tip
		// appears.
		for (String[] c : cases)
			assertEquals(Arrays.toString(c), c[4], commit(a, c[0], c[1], c[2], c[3], false, ""));
		// The loan count is kept so the next submission can be shown to have saved nothing.
		int loans = server.store().loans.size();
		// A 1001-character description is rejected even though the box is checked and every other
		// field is valid.
		assertEquals(describe, commit(a, text(40), "100", "36", "24", true, text(1001)));
		assertEquals(loans, server.store().loans.size());
		assertEquals(a.getString(R.string.lanch_success_tip), commit(a, text(40), "100", "36", "24", true, text(1000)));
		// The accepted loan sits at the old list size, which is the first index added after the
		// count was taken.
		Store.Loan l = server.store().loans.get(loans);
		assertTrue(l.name.length() == 40 && l.money == 100 && l.deadline == 36 && l.rate == 24
				&& l.description.length() == 1000);
	}

	/** 相机在前台时表单被系统回收重建：照片回来照样去裁剪 */
	@Test
	public void photoReturnsToARecreatedForm() throws Exception {
		user("13708000008", true);
		// open returns a controller rather than an activity, because the test needs to recreate
		// the form.
		ActivityController<PersonalityLoanActivity> c = open(PersonalityLoanActivity.class, null);
		settle();
		click(c.get(), R.id.id_positive_iv);
		Intent camera = next(c.get());
		// An empty file at the output path is enough here, since this test only checks that
		// cropping starts.
		new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).close();
		c.recreate();
		settle();
		shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(ClipImageActivity.class.getName(), next(c.get()).getComponent().getClassName());
	}

	@Test
	public void agreementsOpenTheirPages() throws Exception {
		user("13708000007", true);
		PersonalityLoanActivity a = start(PersonalityLoanActivity.class, null);
		click(a, R.id.web_protocol);
		Intent web = next(a);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// Agreement links open in a browser view whose URL ends with the agreement's path.
		assertTrue(web.getDataString().endsWith("/loanAgreement/networkuseAgreement.xhtml"));
		click(a, R.id.person_protocol);
		assertTrue(next(a).getDataString().endsWith("/loanAgreement/loanAgreement.htm"));
		// Opening an agreement leaves the form open underneath.
		assertFalse(a.isFinishing());
	}
}
