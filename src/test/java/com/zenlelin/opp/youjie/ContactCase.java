/*
 * Test base for the contact screens. `book` answers every contacts-authority query with fixed
 * name/number rows. `contactTab` logs in, launches the splash screen, lets it settle, starts the
 * main screen from the intent the splash screen fired and clicks the contact tab. `tab` and the
 * `assert`/`wait` helpers then drive and poll that page. The `LaterQuery` shadow turns
 * `AsyncQueryHandler` queries into a later main-looper message, so callers must let the looper run
 * (`settle` or `waitFor`) before results appear. `book` has to be called before `contactTab` for
 * the splash screen's read to see the rows.
 */
package com.zenlelin.opp.youjie;

import static org.junit.Assert.assertEquals;

import android.content.AsyncQueryHandler;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.zenlelin.opp.youjie.activity.MainActivity;
import com.zenlelin.opp.youjie.activity.auth.SplashActivity;
import com.zenlelin.opp.youjie.fragment.ContactFragment;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAsyncQueryHandler;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.concurrent.Callable;

/**
 * 通讯录测试的公用部分：手机通讯录、从启动页进到人脉页
 */
@Config(shadows = ContactCase.LaterQuery.class)
public abstract class ContactCase extends AppTest {

	/** 手机通讯录：名字、号码交替 */
	static void book(final String... rows) {
		// Registering under `ContactsContract.AUTHORITY` makes this provider answer every resolver
		// call to that authority, whatever the uri, selection or sort order.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// The cursor takes the caller's projection as its columns, and `addRow` fills them
				// by position, so the projection must have exactly four columns or `MatrixCursor`
				// throws.
				MatrixCursor c = new MatrixCursor(projection);
				// Rows come in name/number pairs, so an odd argument count reads past the end. For
				// example, `book("A", "1", "B", "2")` yields rows (1, A, 1, 0) and (3, B, 2, 0):
				// ids are `i + 1`, so they stay unique.
				for (int i = 0; i < rows.length; i += 2)
					c.addRow(new Object[] { i + 1, rows[i], rows[i + 1], 0 });
				return c;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			// The type lookup and every write do nothing here: they return no uri and zero changed
			// rows.
			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}

	/** 有保存的帐号：启动页登录聊天、读入联系人，进主界面，点“人脉” */
	static MainActivity contactTab(String mobile) throws Exception {
		// Saves the account with password 123456, so the splash screen finds a stored login.
		loggedIn(mobile, "123456");
		SplashActivity splash = launch();
		// The splash screen is given time to finish before `next(splash)` takes the intent it
		// started.
		settle();
		MainActivity main = start(MainActivity.class, next(splash));
		click(main, R.id.contact);
		return main;
	}

	/** 点人脉页的第 i 个标签 */
	static void tab(int i) throws Exception {
		// The tab strip's first child holds one view per tab, so `i` counts from 0; the tests use
		// 1, 2 and 3 for friends, fans and follows.
		View tabs = ContactFragment.getInstance().getView().findViewById(R.id.tabs);
		((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(i).performClick();
		settle();
	}

	/** 等到页面的文字是 expected（页面可能还没建好） */
	static void assertText(final Fragment page, final String expected) throws Exception {
		// When `waitFor` gives up with an `AssertionError`, the text is read again through
		// `assertEquals`, so the failure shows the expected and actual text (null while the
		// fragment has no view).
		try {
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return page.getView() != null && screenText(page.getView()).equals(expected);
				}
			});
		} catch (AssertionError e) {
			assertEquals(expected, page.getView() == null ? null : screenText(page.getView()));
		}
	}

	static void assertText(final View v, final String expected) throws Exception {
		try {
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return screenText(v).equals(expected);
				}
			});
		} catch (AssertionError e) {
			assertEquals(expected, screenText(v));
		}
	}

	/**
	 * Unlike `assertText`, this has no fallback: a timeout from `waitFor` reaches the test as is.
	 */
	static void waitVisibility(final View v, final int visibility) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return v.getVisibility() == visibility;
			}
		});
	}

	/** 真机上 AsyncQueryHandler 在之后的主线程消息里交回结果，Robolectric 的替身却当场交回 */
	@Implements(AsyncQueryHandler.class)
	public static class LaterQuery extends ShadowAsyncQueryHandler {
		@Implementation
		protected void startQuery(final int token, final Object cookie, final Uri uri, final String[] projection,
				final String selection, final String[] args, final String order) {
			// The real query is posted to the main looper instead of running now, so its result
			// arrives only after the caller returns and the looper runs, matching the ordering the
			// class comment describes.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					LaterQuery.super.startQuery(token, cookie, uri, projection, selection, args, order);
				}
			});
		}
	}
}
