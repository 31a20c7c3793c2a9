/*
 * Base FragmentActivity that runs the same start-up hooks as FrameActivity and reuses its view
 * injection and EventBus registration, while keeping its own static list of live instances. It
 * adds helpers that either show one fragment per container while hiding the rest or replace it
 * outright, and one that posts a status-bar notice for an incoming chat message which opens the
 * app's launch activity.
 */
package com.zenlelin.opp.youjie.activity.base;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.easemob.chat.EMMessage;
import com.zenlelin.opp.frame.utils.Preference;
import com.zenlelin.opp.youjie.R;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 带Fragment的Activity基类，流程同 FrameActivity
 */
public abstract class BaseFragmentActivity extends android.support.v4.app.FragmentActivity {

	/**
	 * One shared id, so each new message notice replaces the previous one.
	 */
	private static final int NOTIFY_ID = 341;
	private static final String CHANNEL_ID = "new_message";
	/**
	 * Separate from FrameActivity's list; each instance joins in onCreate and leaves in onDestroy.
	 */
	private static ArrayList<Activity> activities = new ArrayList<Activity>();

	protected Preference preference;

	protected abstract void receiveDataFromPreActivity();

	protected abstract void initData();

	protected abstract void initComponent();

	protected abstract void initListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
		preference = Preference.getInstance();
		// The hooks run before EventBus registration, so handlers, including sticky events
		// delivered at registration, find components set up in initComponent.
		receiveDataFromPreActivity();
		initData();
		initComponent();
		initListener();
		FrameActivity.registerEventBus(this);
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection stops at BaseFragmentActivity, so only the fields of subclasses are scanned.
		FrameActivity.injectViews(this, BaseFragmentActivity.class, getWindow().getDecorView());
	}

	public static ArrayList<Activity> getActivities() {
		return activities;
	}

	/**
	 * 切换容器中显示的fragment：isAdd 为 true 时 fragment 已在容器中，只需显示，否则添加；
	 * 容器中其它fragment隐藏（保留状态）
	 */
	protected void replaceFragment(int containerId, Fragment fragment, String tag, boolean isAdd) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		List<Fragment> fragments = fm.getFragments();
		if (fragments != null) {
			for (Fragment f : fragments) {
				// Leaves the target out so it is not hidden in the same transaction that shows it;
				// fragments in other containers are untouched.
				if (f != null && f != fragment && f.getId() == containerId) {
					ft.hide(f);
				}
			}
		}
		// E.g. tabs A and B in one container: the first switch to B adds it and hides A; switching
		// back shows A and hides B, and both keep their views.
		if (isAdd) {
			ft.show(fragment);
		} else {
			ft.add(containerId, fragment, tag);
		}
		// Lets a switch made after onSaveInstanceState go through instead of throwing, though that
		// change can be missing after a state restore.
		ft.commitAllowingStateLoss();
	}

	/** 替换容器中的fragment */
	protected void replaceFragment(int containerId, String tag, Fragment fragment) {
		// Unlike the hide/show overload, replace removes the container's current fragments, so
		// their state is not kept.
		getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag)
				.commitAllowingStateLoss();
	}

	/**
	 * 新消息在状态栏提示，点击打开应用
	 */
	protected void notifyNewMessage(EMMessage message) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// API 26 and later need a channel; creating the same id again on each message keeps a
		// single channel.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.newnotify), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// The package's launch intent, so tapping opens the app's launcher entry rather than a
		// particular chat.
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// FLAG_UPDATE_CURRENT reuses one PendingIntent for every message; FLAG_IMMUTABLE is
		// required on newer platform levels.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFY_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Text is the sender id followed by the newchat string.
		String text = message.getFrom() + ": " + getString(R.string.newchat);
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setTicker(text)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pendingIntent);
		manager.notify(NOTIFY_ID, builder.build());
	}
}
