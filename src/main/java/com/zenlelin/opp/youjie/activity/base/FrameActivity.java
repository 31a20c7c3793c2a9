/*
 * Base Activity that records each live instance in a static list, runs the four subclass hooks in
 * onCreate and then registers with EventBus. The static injectViews and registerEventBus are also
 * used by BaseFragmentActivity. It further offers toasts, a loading dialog that can be shown or
 * hidden from any thread, and helpers that start an activity with an optional Bundle, with or
 * without finishing this one.
 */
package com.zenlelin.opp.youjie.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.Preference;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.dialog.DialogLoading;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * Activity基类：依次调用 receiveDataFromPreActivity → initData → initComponent → initListener，
 * setContentView 时注入 @ViewInject 控件，有 onEvent* 方法时注册 EventBus（sticky）
 */
public abstract class FrameActivity extends Activity {

	/**
	 * Instances in creation order, added in onCreate and removed in onDestroy, shared by every
	 * subclass.
	 */
	private static ArrayList<Activity> activities = new ArrayList<Activity>();

	protected Preference preference;
	private DialogLoading mDialogLoading;

	/** 接收上一个界面传来的数据 */
	protected abstract void receiveDataFromPreActivity();

	/** 初始化数据 */
	protected abstract void initData();

	/** 初始化控件 */
	protected abstract void initComponent();

	/** 设置监听 */
	protected abstract void initListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
		preference = Preference.getInstance();
		receiveDataFromPreActivity();
		initData();
		initComponent();
		initListener();
		// Registration comes last so that sticky events delivered by registerSticky find the
		// components already set up.
		registerEventBus(this);
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		// Dismisses a loading dialog still on screen as the activity goes away; an exception from
		// a detached window is only logged.
		if (mDialogLoading != null) {
			try {
				mDialogLoading.dismiss();
			} catch (Exception e) {
				LogUtil.i("msg", e.toString());
			}
		}
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// @ViewInject fields stay null until this call.
		injectViews(this, FrameActivity.class, getWindow().getDecorView());
	}

	/**
	 * 把 target 的类到 base（不含）之间声明的 @ViewInject 字段赋为 root 中对应的控件
	 */
	public static void injectViews(Object target, Class<?> base, View root) {
		// Walks from the concrete class up to, but not including, base; for a direct subclass only
		// its own fields are scanned. A null base scans up to Object.
		for (Class<?> c = target.getClass(); c != null && c != base; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					// A missing id sets the field to null; a view of the wrong type makes set
					// throw, which is only logged and leaves the field unset.
					field.set(target, root.findViewById(inject.id()));
				} catch (Exception e) {
					LogUtil.i("msg", "ViewInject " + field.getName() + "---" + e.toString());
				}
			}
		}
	}

	/**
	 * 有 public onEvent* 方法且尚未注册时才注册（EventBus 2.4 对两者都会抛异常）
	 */
	public static void registerEventBus(Object subscriber) {
		if (EventBus.getDefault().isRegistered(subscriber)) {
			return;
		}
		// getMethods lists only public methods, inherited ones included, so a non-public onEvent
		// method does not lead to registration.
		for (Method method : subscriber.getClass().getMethods()) {
			// Any public one-argument method whose name starts with onEvent counts, e.g.
			// onEventMainThread with one event parameter.
			if (method.getName().startsWith("onEvent") && method.getParameterTypes().length == 1) {
				EventBus.getDefault().registerSticky(subscriber);
				return;
			}
		}
	}

	public Activity getActivity() {
		return this;
	}

	public static ArrayList<Activity> getActivities() {
		return activities;
	}

	protected int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	protected void showToast(String msg) {
		// Messages StringUtil treats as empty show no toast.
		if (!StringUtil.isEmpty(msg)) {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showToast(int resId) {
		Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
	}

	protected void showLoadingDialog() {
		// Posted to the UI thread so background callbacks can call it; the dialog is created once
		// and reused.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A finishing activity cannot take a new window, so nothing is shown.
				if (isFinishing()) {
					return;
				}
				if (mDialogLoading == null) {
					mDialogLoading = new DialogLoading(FrameActivity.this);
				}
				// Repeated calls while visible do nothing, so overlapping loads share one dialog
				// and a single hide closes it.
				if (!mDialogLoading.isShowing()) {
					mDialogLoading.show();
				}
			}
		});
	}

	protected void hideLoadingDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mDialogLoading != null && mDialogLoading.isShowing()) {
						mDialogLoading.dismiss();
					}
				} catch (Exception e) {
					LogUtil.i("msg", e.toString());
				}
			}
		});
	}

	/** 打开界面并关闭当前界面 */
	protected void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	protected void openActivity(Class<?> cls, Bundle bundle) {
		openActivityNotClose(cls, bundle);
		// finish runs after startActivity, so this screen leaves the back stack once the new one
		// is started.
		finish();
	}

	/** 打开界面，不关闭当前界面 */
	protected void openActivityNotClose(Class<?> cls, Bundle bundle) {
		startActivity(newIntent(cls, bundle));
	}

	protected void startForResult(Bundle bundle, int requestCode, Class<?> cls) {
		startActivityForResult(newIntent(cls, bundle), requestCode);
	}

	private Intent newIntent(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		// A null bundle starts the activity with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}
}
