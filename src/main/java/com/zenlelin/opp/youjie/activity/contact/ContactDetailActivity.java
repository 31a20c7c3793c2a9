/*
 * Shows one contact's profile screen and lets the viewer follow or unfollow, chat, set a remark
 * and browse the contact's projects, followers, concerns and photos. The user id and the follow
 * and chat flags come from the launching intent's extras. From there, four UserAPI requests fill
 * in the profile, the counts, the follow state and the photos. Photo URLs do not go straight to
 * the grid: they are posted on the default EventBus and rendered in onEventMainThread. Setting a
 * remark takes several hops: the title-bar popup opens EditContentActivity with request code 22,
 * onActivityResult hands the text to setRemarks, and setRemarks updates the label and the chat
 * contact's nickname.
 */
package com.zenlelin.opp.youjie.activity.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlelin.opp.frame.activity.EditContentActivity;
import com.zenlelin.opp.frame.mult_adapter.BaseAdapterHelper;
import com.zenlelin.opp.frame.mult_adapter.QuickAdapter;
import com.zenlelin.opp.frame.utils.DisplayUtil;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.frame.utils.UniversalImageLoaderUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.frame.widgets.view.VerticalPopupWindowView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.activity.chat.ChatActivity;
import com.zenlelin.opp.youjie.activity.mine.ProjectActivity;
import com.zenlelin.opp.youjie.api.API;
import com.zenlelin.opp.youjie.api.UserAPI;
import com.zenlelin.opp.youjie.application.BaseApplication;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.bean.User;
import com.zenlelin.opp.youjie.bean.UserPhotoList;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人详情Act
 * */
public class ContactDetailActivity extends FrameActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.background)
	private ImageView mBackgroundIv;
	@ViewInject(id = R.id.avatar)
	private ImageView mAvatarIv;

	@ViewInject(id = R.id.title_view)
	private TitleView mTitleView;
	@ViewInject(id = R.id.nickname)
	private TextView mNickname;
	@ViewInject(id = R.id.userId)
	private TextView mUserId;
	@ViewInject(id = R.id.sex)
	private TextView mSex;
	@ViewInject(id = R.id.remark)
	private TextView mRemark;
	@ViewInject(id = R.id.address)
	private TextView mAddress;

	@ViewInject(id = R.id.project)
	private TextView mProjectTv;
	@ViewInject(id = R.id.follower)
	private TextView mFollowerTv;
	@ViewInject(id = R.id.concerner)
	private TextView mConcernerTv;
	@ViewInject(id = R.id.follow)
	private TextView mFollow;
	@ViewInject(id = R.id.chat)
	private TextView mChat;

	@ViewInject(id = R.id.follow_container)
	private LinearLayout mFollowContainer;
	@ViewInject(id = R.id.chat_container)
	private LinearLayout mChatContainer;
	@ViewInject(id = R.id.project_container)
	private LinearLayout mProjectLayout;
	@ViewInject(id = R.id.follower_container)
	private LinearLayout mFollowerLayout;
	@ViewInject(id = R.id.concerner_container)
	private LinearLayout mConcernerLayout;
	@ViewInject(id = R.id.grid_photo)
	private GridView mGridView;
	@ViewInject(id = R.id.bottom_layout)
	private LinearLayout mBottomLayout;

	private List<String> list;

	private QuickAdapter<String> adapter;

	/**
	 * The launching extras are kept here so the project, follower and concern screens receive the
	 * same user id and flags.
	 */
	private Bundle bundle;

	/**
	 * Built once in initComponent; the title bar's right button toggles it.
	 */
	private PopupWindow popup;

	private String userId;

	/**
	 * Whether the viewer follows this user. It starts from the extras and may be replaced by
	 * queryAttention. Each successful attention call flips it, and onClick uses it to choose the
	 * follow operation.
	 */
	private boolean isAttention;

	/**
	 * When false, the bottom bar holding the follow and chat buttons is hidden.
	 */
	private boolean canChat;

	/**
	 * Relative portrait path from the profile; API.APIURL is prefixed before the big-image view
	 * opens. It stays null until getPersonalInfo succeeds.
	 */
	private String avatarUrl;

	@Override
	protected void receiveDataFromPreActivity() {
		bundle = getIntent().getExtras();
		// Without extras, userId stays null, so none of the requests below are sent.
		if (bundle != null) {
			userId = bundle.getString("userId");
			isAttention = bundle.getBoolean("isAttention");
			canChat = bundle.getBoolean("canChat");
			// A true flag from the extras is taken as is; only a false (or missing) flag is
			// checked against the server.
			if (!isAttention) {
				queryAttention(userId);
			}
		}
		// These three requests run independently, so their callbacks may arrive in any order.
		if (!StringUtil.isEmpty(userId)) {
			getPersonalInfo(userId);
			getUserPhoto(userId);
			getUserInfo(userId);
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_contact_detail);
		mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		popup = getPopupWindow();
		mTitleView.setTitleText(R.string.contact_detail);
		mTitleView.setRightImage(R.drawable.contact_details_settings);
		mTitleView.setRightBtn(new TitleView.OnViewClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				// Dismisses the popup if it is showing; otherwise drops it below the title bar,
				// with an x offset from getScreenWidth().
				if (popup.isShowing() && popup != null) {
					popup.dismiss();
				} else {
					popup.showAsDropDown(mTitleView, getScreenWidth(), 0);
				}
			}
		});
		// Reads canChat and isAttention, so it relies on receiveDataFromPreActivity having filled
		// them already. The label set here may be overwritten later when queryAttention answers.
		if (!canChat) {
			mBottomLayout.setVisibility(View.GONE);
		} else {
			if (isAttention) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.contact_remoce_focus);
				mFollow.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
						null, null);
				mFollow.setText("已关注");
			} else {
				Drawable drawable = getResources().getDrawable(
						R.drawable.contact_focus);
				mFollow.setText("关注");
				mFollow.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
						null, null);
			}

			if (list == null) {
				list = new ArrayList<String>();
			}
		}
	}

	@Override
	protected void initListener() {
		mProjectLayout.setOnClickListener(this);
		mFollowerLayout.setOnClickListener(this);
		mConcernerLayout.setOnClickListener(this);
		mFollowContainer.setOnClickListener(this);
		mChatContainer.setOnClickListener(this);
		mAvatarIv.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
	}

	/**
	 * Receives the photo URLs posted by getUserPhoto and shows at most 8 of them. With 12 URLs,
	 * len is 8 and items 0–7 show; with 3, all 3 show; with none, the grid is given an empty list.
	 */
	public void onEventMainThread(MessageEvent.ContactDetailPhotos event) {

		int len = Math.min(event.getList().size(), 8);
		if (adapter != null) {
			// A later event reuses the same adapter and replaces its data instead of building a
			// new one.
			adapter.replaceAll(event.getList().subList(0, len));
		} else {
			adapter = new QuickAdapter<String>(this,
					R.layout.item_mine_profile, event.getList().subList(0, len)) {
				@Override
				protected void convert(BaseAdapterHelper helper, String item) {
					helper.setImageUrl(R.id.image, item);
				}
			};
		}

		mGridView.setAdapter(adapter);
	}

	/**
	 * Fills the three count labels from a JSON object in the result string. getLong throws if
	 * projectCount, funsCount or attentionCount is missing. The labels are set only after all
	 * three reads, so one missing key leaves every label unchanged.
	 */
	private void getUserInfo(String userId) {
		UserAPI.getUserInfo(userId, new GsonRequest.GsonListener<Result>() {

			@Override
			public void onSuccessResponse(Result result) {

				LogUtil.i("msg", "getUserInfo----" + result.toString());
				try {
					JSONObject object = new JSONObject(result.getResult());
					long projectCount = object.getLong("projectCount");
					long fansCount = object.getLong("funsCount");
					long attentionCount = object.getLong("attentionCount");
					mFollowerTv.setText(String.valueOf(fansCount));
					mConcernerTv.setText(String.valueOf(attentionCount));
					mProjectTv.setText(String.valueOf(projectCount));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailResponse(Result result) {

				LogUtil.i("msg", "getUserInfo----" + result.toString());
			}
		});
	}

	/**
	 * Loads the profile behind a loading dialog. If the result cannot be mapped to a User, the
	 * views keep their layout defaults; the dialog is hidden on both outcomes.
	 */
	private void getPersonalInfo(String userId) {
		showLoadingDialog();
		UserAPI.getPersonalInfo(userId, new GsonRequest.GsonListener<Result>() {

			@Override
			public void onSuccessResponse(Result result) {
				LogUtil.i("msg", "getPersonalInfo---" + result.toString());
				User info = JsonUtil.fromJson(result.getResult(), User.class);
				if (info != null)
					showUserInfo(info);
				hideLoadingDialog();
			}

			@Override
			public void onFailResponse(Result result) {
				LogUtil.i("msg", "getPersonalInfo---" + result.toString());
				hideLoadingDialog();
			}
		});
	}

	private void getUserPhoto(String userId) {
		showLoadingDialog();
		UserAPI.getUserPhoto(userId, new GsonRequest.GsonListener<Result>() {

			@Override
			public void onSuccessResponse(Result result) {
				LogUtil.i("msg", "getUserPhoto---" + result.toString());
				UserPhotoList userPhotoList = JsonUtil.fromJson(result.getResult(), UserPhotoList.class);
				// 应答读不出或没有照片列表时当作没有照片
				List<UserPhotoList.UserPhoto> photos = userPhotoList == null || userPhotoList.getData() == null
						? new ArrayList<UserPhotoList.UserPhoto>() : userPhotoList.getData();
				// Each URL is API.QINIUURL followed by the photo's file name, whereas the avatar
				// and background use API.APIURL.
				ArrayList<String> list = new ArrayList<String>();
				for (UserPhotoList.UserPhoto userPhoto : photos) {
					list.add(API.QINIUURL + userPhoto.getFileName());
				}
				hideLoadingDialog();
				// Posted even when the list is empty, so onEventMainThread still sets an adapter
				// on the grid.
				EventBus.getDefault().post(new MessageEvent.ContactDetailPhotos(list));
			}

			@Override
			public void onFailResponse(Result result) {
				LogUtil.i("msg", "getUserPhoto---" + result.toString());
				hideLoadingDialog();
			}
		});
	}

	private void queryAttention(String beAttentionUser) {
		UserAPI.isAttention(beAttentionUser, new GsonRequest.GsonListener<Result>() {

			@Override
			public void onSuccessResponse(Result result) {
				LogUtil.i("msg", "isAttention---" + result.toString());
				// The server's answer replaces the flag from the extras, and the follow label and
				// icon are redrawn to match it.
				isAttention = StringUtil.toBoolean(result.getResult());
				if (isAttention) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.contact_remoce_focus);
					mFollow.setCompoundDrawablesWithIntrinsicBounds(drawable,
							null, null, null);
					mFollow.setText("已关注");

				} else {
					Drawable drawable = getResources().getDrawable(
							R.drawable.contact_focus);
					mFollow.setText("关注");
					mFollow.setCompoundDrawablesWithIntrinsicBounds(drawable,
							null, null, null);
				}
			}

			@Override
			public void onFailResponse(Result result) {
				LogUtil.i("msg", "isAttention---" + result.toString());
			}
		});
	}

	/**
	 * Sends the follow or unfollow operation chosen in onClick. On success, the local isAttention
	 * is flipped (not read back from the server), the label and icon change, and an
	 * AttentionToRefreshEvent is posted. On failure, state and label are left as they were.
	 */
	private void attention(String beAttentionUser, String op) {
		showLoadingDialog();
		UserAPI.attention(beAttentionUser, op, new GsonRequest.GsonListener<Result>() {

			@Override
			public void onSuccessResponse(Result result) {
				LogUtil.i("msg", "attention---" + result.toString());
				hideLoadingDialog();
				// Both branches overwrite this, so the posted type is 0 after following and 1
				// after unfollowing.
				int type = -1;
				if (isAttention) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.contact_focus);
					mFollow.setText("关注");
					isAttention = false;
					mFollow.setCompoundDrawablesWithIntrinsicBounds(drawable,
							null, null, null);
					showToast("取消关注");
					type = 1;
				} else {
					isAttention = true;
					Drawable drawable = getResources().getDrawable(
							R.drawable.contact_remoce_focus);
					mFollow.setCompoundDrawablesWithIntrinsicBounds(drawable,
							null, null, null);
					mFollow.setText("已关注");
					showToast("关注成功");
					type = 0;
				}

				EventBus.getDefault().post(
						new MessageEvent.AttentionToRefreshEvent(type));
			}

			@Override
			public void onFailResponse(Result result) {
				LogUtil.i("msg", "attention---" + result.toString());
				hideLoadingDialog();
			}
		});
	}

	/**
	 * Only after the server accepts the remark does it show the remark and copy it into the chat
	 * contact list. A failure leaves the old remark visible.
	 */
	private void setRemarks(final String userId, final String remarks) {
		showLoadingDialog();
		UserAPI.setRemarks(userId, remarks, new GsonRequest.GsonListener<Result>() {

			@Override
			public void onSuccessResponse(Result result) {
				LogUtil.i("msg", "setRemarks----" + result.toString());
				mRemark.setText(remarks);
				updateRemarks(userId, remarks);
				showToast("备注设置成功");
				hideLoadingDialog();
			}

			@Override
			public void onFailResponse(Result result) {

				LogUtil.i("msg", "setRemarks----" + result.toString());
				hideLoadingDialog();
			}
		});
	}
	
	/**
	 * Looks the user up by id in the chat SDK helper's contact map and uses the remark as that
	 * contact's nickname.
	 */
	private void updateRemarks(String userId, String remark) {
		com.easemob.applib.domain.User user = BaseApplication
				.getHxSDKHelper().getContactList().get(userId);
		// 不在聊天联系人里（附近的人、搜索、粉丝进来的）时不用改
		if (user != null)
			user.setNick(remark);
	}

	/**
	 * Builds a popup 100 dp wide with one option, "修改备注". Choosing it opens EditContentActivity,
	 * prefilled with the current remark.
	 */
	private PopupWindow getPopupWindow() {
		VerticalPopupWindowView view = new VerticalPopupWindowView(this);
		// 弹出窗口的宽度
		view.setPopupWindowWidth(DisplayUtil.dip2px(this, 100));
		String[] option = {"修改备注"};
		List<String> options = Arrays.asList(option);
		view.getPopupWindow(options);
		view.setOnPopupWindowSelectedListener(new VerticalPopupWindowView.OnSelectedListener() {

			@Override
			public void onSelected(int position) {
				if (position == 0) {
					Bundle bundle = YoujieUtils.setEditContentBundle("设置备注",
							8, mRemark.getText().toString(), "请设置备注");
					// Request code 22 is the one onActivityResult checks to receive the edited
					// remark.
					startForResult(bundle, 22, EditContentActivity.class);
				}
			};
		});

		return view.getPopupWindow(options);
	}

	/**
	 * Fills the profile views. A friendsType of 0 shows the id as is; any other value passes it
	 * through phone2Unknown. Background and portrait paths are prefixed with API.APIURL. The
	 * displayed name comes from remarks, address-book name, nickname and id through
	 * getUserNameWithoutStar.
	 */
	@SuppressWarnings("deprecation")
	private void showUserInfo(User info) {
		if (StringUtil.toInt(info.getFriendsType()) == 0)
			mUserId.setText(info.getId());
		else
			mUserId.setText(StringUtil.phone2Unknown(info.getId()));

		avatarUrl = info.getPortrait();
		ImageLoader.getInstance().displayImage(
				API.APIURL + info.getBackground(), mBackgroundIv,
				UniversalImageLoaderUtil.getBackground());
		ImageLoader.getInstance().displayImage(API.APIURL + info.getPortrait(),
				mAvatarIv, UniversalImageLoaderUtil.getInstance());
		if (StringUtil.isEmpty(info.getNickname())) {

		}
		mNickname.setText(
				YoujieUtils.getUserNameWithoutStar(info.getRemarks(),
						info.getAddressBookUser(), info.getNickname(), info.getId()));
		mRemark.setText(info.getRemarks());
		// "M" and "F" get a male or female icon and label; any other value gets a fallback
		// sentence and no icon.
		if (info.getSex().equals("M")) {
			Drawable drawable = getResources().getDrawable(R.drawable.male);
			mSex.setText("男");
			mSex.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
					null);

		} else if (info.getSex().equals("F")) {
			Drawable drawable = getResources().getDrawable(R.drawable.female);
			mSex.setText("女");
			mSex.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
					null);
		} else {
			mSex.setText("你猜我是什么性别？");
			mSex.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		if (StringUtil.isEmpty(info.getHomeAddress())) {
			mAddress.setText("暂无地址");
		} else {
			mAddress.setText(info.getHomeAddress());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 22 from the remark popup is handled. A null data intent (nothing
		// returned) does nothing, and an empty userId shows a network-error toast instead of
		// sending.
		switch (requestCode) {
		case 22:
			if (data != null) {
				String content = data.getExtras().getString("content");
				if (StringUtil.isEmpty(userId)) {
					showToast("网路异常");
				} else {
					setRemarks(userId, content);
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The project, concern and follower rows forward the original extras bundle. The follow
		// row sends "cancelAtt" while following and "guanzhu" otherwise. Chat passes only the
		// userId extra.
		switch (v.getId()) {
		case R.id.avatar:
			YoujieUtils.goToBigImage(getActivity(), API.APIURL + avatarUrl);
			break;
		case R.id.project_container:
			openActivityNotClose(ProjectActivity.class, bundle);
			break;
		case R.id.concerner_container:
			openActivityNotClose(ContactConcernsActivity.class, bundle);
			break;
		case R.id.follower_container:
			openActivityNotClose(ContactFollowersActivity.class, bundle);
			break;
		case R.id.follow_container:
			String op = "";
			if (isAttention) {
				op = "cancelAtt";
			} else {
				op = "guanzhu";
			}
			attention(userId, op);
			break;
		case R.id.chat_container:
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("userId", userId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the image viewer with every URL in the grid (at most 8) and the tapped index.
		// Items exist only after a photo event has created the adapter.
		YoujieUtils.goToImageActivity(this,
				adapter.getData().toArray(new String[0]), position);
	}

}
