/*
 * Collects nickname, sex, region and an optional signature for a newly registered account, sends
 * them with UserAPI.completePersonalInfo, and then logs straight in when the intent supplied a
 * username and password. Nickname and signature are edited in EditContentActivity and come back
 * through onActivityResult under request codes 276 and 277; sex comes from a list dialog and the
 * region from an address dialog. After the profile is saved, login fetches the user through
 * AuthAPI and writes its fields to preference. Then loginForEMChat signs in to the chat service,
 * loads groups and conversations, starts LoadUserTask and opens MainActivity.
 */
package com.zenlelin.opp.youjie.activity.auth;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.applib.db.UserDao;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.zenlelin.opp.frame.activity.EditContentActivity;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.Preference;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.dialog.DialogAddress;
import com.zenlelin.opp.frame.widgets.draggridview.DragGridView;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.MainActivity;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.activity.task.LoadUserTask;
import com.zenlelin.opp.youjie.api.API;
import com.zenlelin.opp.youjie.api.AuthAPI;
import com.zenlelin.opp.youjie.api.UserAPI;
import com.zenlelin.opp.youjie.application.BaseApplication;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.bean.User;
import com.zenlelin.opp.youjie.widgets.DialogWithList;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人资料
 * 
 */
public class MyProfileActivity extends FrameActivity implements
		View.OnClickListener {

	@ViewInject(id = R.id.title_view)
	private TitleView mTitleView;

	@ViewInject(id = R.id.nickname)
	private TextView mNickname;

	@ViewInject(id = R.id.sex)
	private TextView mSex;

	@ViewInject(id = R.id.address)
	private TextView mAddress;

	@ViewInject(id = R.id.grid_photo)
	private DragGridView mGridView;

	@ViewInject(id = R.id.grid_photo_container)
	private RelativeLayout mGridViewContainer;

	@ViewInject(id = R.id.signature)
	private TextView mSignature;

	@ViewInject(id = R.id.modify_pwd)
	private TextView mModifyPwdBtn;

	@ViewInject(id = R.id.ok)
	private Button mOKBtn;

	@ViewInject(id = R.id.userId)
	private TextView mUserId;

	/**
	 * Set only by the sex dialog, to "M" for the first item and "F" otherwise; it stays null until
	 * a choice is made, and checkRequire then reports sex as missing.
	 */
	private String sex;
	/**
	 * username and password come from the launching intent's extras and are used only after the
	 * profile is saved, to log in automatically; that login is skipped when either one is empty.
	 */
	private String username;
	private String password;

	@Override
	protected void receiveDataFromPreActivity() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			username = bundle.getString("username");
			password = bundle.getString("password");
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_mine_profile);
		// The photo grid, the change-password entry and the title's left button are hidden on this
		// screen, and the user id shown is read from preference.
		mGridViewContainer.setVisibility(View.GONE);
		mModifyPwdBtn.setVisibility(View.GONE);
		mUserId.setText(preference.getUserId());
		mTitleView.hideLeftBtn();
		mTitleView.setTitleText(R.string.register_my_profile);
	}

	@Override
	protected void initListener() {
		mNickname.setOnClickListener(this);
		mSex.setOnClickListener(this);
		mAddress.setOnClickListener(this);
		mSignature.setOnClickListener(this);
		mOKBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nickname:
			// Request code 276 ties the editor's result back to the nickname field in
			// onActivityResult; the editor gets maxLength 4 and an empty content and hint.
			Bundle bundle = new Bundle();
			bundle.putString("title", "昵称");
			bundle.putInt("maxLength", 4);
			bundle.putString("content", "");
			bundle.putString("hint", "");
			startForResult(bundle, 276, EditContentActivity.class);
			break;

		case R.id.sex:
			showSexDialog();
			break;

		case R.id.address:
			DialogAddress dialog = new DialogAddress(MyProfileActivity.this);
			dialog.show();
			// The listener is attached after show; a chosen province and city are written as
			// "province-city", so province A and city B give "A-B", and the city id is not kept.
			dialog.setCityListener(new DialogAddress.OnAddressListener() {
				@Override
				public void onSelectedAddress(long cityId, String province,
						String city) {
					mAddress.setText(province + "-" + city);
				}
			});
			break;

		case R.id.signature:
			// Request code 277 routes the result to the signature field; this editor gets
			// maxLength 15.
			Bundle bundle1 = new Bundle();
			bundle1.putString("title", "个性签名");
			bundle1.putInt("maxLength", 15);
			bundle1.putString("content", "");
			bundle1.putString("hint", "");
			startForResult(bundle1, 277, EditContentActivity.class);
			break;

		case R.id.ok:
			checkRequire();
			break;
		}
	}

	private void showSexDialog() {
		DialogWithList sexDialog = new DialogWithList(MyProfileActivity.this);
		sexDialog.setTitle("选择性别");
		List<String> items = new ArrayList<String>();
		items.add("男");
		items.add("女");
		sexDialog.setList(items);
		sexDialog
				.setOnSelectedListener(new DialogWithList.OnSelectedListener() {
					@Override
					public void onSelected(int position) {
						if (position == 0) {
							sex = "M";
							Drawable drawable = getResources().getDrawable(
									R.drawable.male);
							mSex.setText("男");
							mSex.setCompoundDrawablesWithIntrinsicBounds(
									drawable, null, null, null);

						} else {
							sex = "F";
							Drawable drawable = getResources().getDrawable(
									R.drawable.female);
							mSex.setText("女");
							mSex.setCompoundDrawablesWithIntrinsicBounds(
									drawable, null, null, null);
						}
					}
				});
		sexDialog.show();
	}

	/**
	 * 检查必填项
	 */
	private void checkRequire() {
		// Fields are checked in the order nickname, sex, region, and only the first missing one is
		// reported; the signature is optional and is sent as an empty string when blank.
		String nickname = mNickname.getText().toString().trim();
		String homeAddress = mAddress.getText().toString().trim();
		String signature = mSignature.getText().toString().trim();
		if (StringUtil.isEmpty(nickname)) {
			showToast("昵称不能为空");
			return;
		} else if (StringUtil.isEmpty(sex)) {
			showToast("性别不能为空");
			return;
		} else if (StringUtil.isEmpty(homeAddress)) {
			showToast("地区不能为空");
			return;
		} else {
			if (StringUtil.isEmpty(signature)) {
				signature = "";
			}
			completePersonalInfo(nickname, sex, homeAddress, signature);
		}
	}

	/**
	 * 完善个人信息
	 * 
	 * @param nickname
	 * @param sex
	 * @param homeAddress
	 * @param signature
	 */
	private void completePersonalInfo(final String nickname, String sex,
			String homeAddress, String signature) {
		// The loading dialog opened here stays up through the automatic login; it is closed in the
		// failure branch below or by the login callbacks.
		showLoadingDialog();
		UserAPI.completePersonalInfo(nickname, sex, homeAddress, signature,
				new GsonRequest.GsonListener<Result>() {
					@Override
					public void onSuccessResponse(Result result) {
						// The nickname is stored locally first; a successful login later
						// overwrites it with the nickname the server returns.
						preference.putString("nickname", nickname);
						LogUtil.i("msg", "completePersonalInfo---"
								+ result.toString());
						showToast("资料设置成功");
						// 直接登录
						if (!StringUtil.isEmpty(username)
								&& !StringUtil.isEmpty(password))
							login(username, password);
					}

					@Override
					public void onFailResponse(Result result) {
						LogUtil.i("msg", "completePersonalInfo---"
								+ result.toString());
						showToast(result.getResultMsg().toString());
						hideLoadingDialog();
					}
				});
	}

	/**
	 * 登录,跳转主界面
	 */
	private void login(final String username, final String password) {
		AuthAPI.login(username, password, new GsonRequest.GsonListener<Result>() {
			@Override
			public void onSuccessResponse(Result result) {
				LogUtil.i("msg", "login----"
						+ result.toString());
				hideLoadingDialog();
				// The result payload is parsed into User. When parsing gives null, nothing is
				// written and no chat login is tried; otherwise the mobile number, portrait,
				// nickname and background are stored and API.refreshUserId runs before the chat
				// login.
				User mUser = JsonUtil.fromJson(result.getResult(), User.class);
				if (mUser == null) {
					showToast("获取个人信息失败");
				} else {
					preference.putString("userId",
							mUser.getMobileNumber());
					preference.putString("avatar", mUser.getPortrait());
					preference.putString("nickname", mUser.getNickname());
					preference.putString("background",
							mUser.getBackground());
					API.refreshUserId();
					// The chat service gets the SHA-256 of the password, not the plain text, and
					// that hashed value is what loginForEMChat saves.
					loginForEMChat(username, StringUtil.sha256(password));
				}
				LogUtil.i("login", Preference.getInstance().getUserId());
			}

			@Override
			public void onFailResponse(Result result) {
				LogUtil.i("msg", "login----"
						+ result.toString());
				showToast(result.getResultMsg());
				hideLoadingDialog();
			}
		});
	}

	private void loginForEMChat(final String phone, final String password) {
		EMChatManager.getInstance().login(phone, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				// userId is written again, now with the username from the intent, and the hashed
				// password goes under "ppasswrod"; SplashActivity reads these two keys to log in
				// on the next start.
				preference.putString("userId", username);
				preference.putString("ppasswrod", password);
				BaseApplication.getHxSDKHelper().setHXId(phone);
				BaseApplication.getHxSDKHelper().setPassword(password);
				// Groups and conversations are loaded before LoadUserTask starts and MainActivity
				// opens; any exception in these steps shows a toast on the UI thread and finishes
				// this screen.
				try {
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					processContactsAndGroups();
					openActivity(MainActivity.class);
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LogUtil.i("msg", "即时通讯模块异常---" + e.toString());
							showToast("即时通讯模块异常");
							finish();
						}
					});
				} finally {
					hideLoadingDialog();
				}
			}

			@Override
			public void onProgress(int arg0, String arg1) {
			}

			@Override
			public void onError(final int arg0, final String arg1) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogUtil.i("msg", "即时通讯模块异常,code---" + arg0
								+ ",message---" + arg1);
						showToast("即时通讯模块异常");
						finish();
					}
				});
			}
		});
	}

	private void processContactsAndGroups() throws EaseMobException {
		UserDao dao = new UserDao(this);
		new LoadUserTask(dao).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are matched by request code only; the result code is not checked, and a null
		// intent leaves the field unchanged.
		if (requestCode == 276 && data != null) {
			Bundle extras = data.getExtras();
			String content = extras.getString("content");
			mNickname.setText(content);
		} else if (requestCode == 277 && data != null) {
			Bundle extras = data.getExtras();
			String content = extras.getString("content");
			mSignature.setText(content);
		}
	}
}
