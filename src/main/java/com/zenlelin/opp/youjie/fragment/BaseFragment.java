/*
 * Base for the app's fragments. On attach it stores the host activity and a loading dialog. Once
 * the activity is created, it runs the subclass's four setup hooks in a fixed order and then calls
 * FrameActivity.registerEventBus. On destroy it unregisters from the default EventBus and hides
 * the dialog. The toast, dialog and start-activity helpers each check for a missing activity
 * first, so network callbacks can call them after the fragment has left.
 */
package com.zenlelin.opp.youjie.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.Preference;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.frame.widgets.dialog.DialogLoading;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;

import de.greenrobot.event.EventBus;

/**
 * Fragment基类：每次创建视图后依次调用 receiveDataFromPreActivity → initData → initComponent → initListener
 */
public abstract class BaseFragment extends Fragment {

	protected Activity activity;
	/**
	 * Fetched when the fragment object is built, so Preference.init in the application must
	 * already have run.
	 */
	protected Preference preference = Preference.getInstance();
	private DialogLoading mDialogLoading;

	protected abstract void receiveDataFromPreActivity();

	protected abstract void initData();

	protected abstract void initComponent();

	protected abstract void initListener();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// Built on each attach, because the dialog belongs to this activity.
		mDialogLoading = new DialogLoading(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: subclasses create adapters in receiveDataFromPreActivity or initData and
		// use them in initComponent.
		receiveDataFromPreActivity();
		initData();
		initComponent();
		initListener();
		// Done after setup, so the adapters that the onEventMainThread handlers use already exist.
		FrameActivity.registerEventBus(this);
	}

	@Override
	public void onDestroy() {
		// Guarded, because registration is not assumed to have happened.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		// Hides any dialog still showing so it is not left behind on a finishing activity.
		hideLoadingDialog();
		super.onDestroy();
	}

	/**
	 * 加载布局并注入 @ViewInject 控件
	 */
	protected View setContentView(LayoutInflater inflater, int layoutId) {
		View root = inflater.inflate(layoutId, null);
		FrameActivity.injectViews(this, BaseFragment.class, root);
		return root;
	}

	protected void showToast(String msg) {
		if (getActivity() != null && !StringUtil.isEmpty(msg)) {
			Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showToast(int resId) {
		if (getActivity() != null) {
			Toast.makeText(getActivity().getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showLoadingDialog() {
		// Captured once, so the null check and the Runnable use the same activity.
		final Activity current = getActivity();
		if (current == null) {
			return;
		}
		current.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Re-checked on the UI thread because the activity may begin finishing between
				// posting and running; isShowing prevents a second show.
				if (!current.isFinishing() && mDialogLoading != null && !mDialogLoading.isShowing()) {
					mDialogLoading.show();
				}
			}
		});
	}

	protected void hideLoadingDialog() {
		// Uses the field set in onAttach, so nothing runs if the fragment was never attached.
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mDialogLoading != null && mDialogLoading.isShowing()) {
						mDialogLoading.dismiss();
					}
				} catch (Exception e) {
					// Dismiss errors are only logged, so a late callback does not crash.
					LogUtil.i("msg", e.toString());
				}
			}
		});
	}

	protected void openActivityNotClose(Class<?> cls, Bundle bundle) {
		if (getActivity() == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
}
