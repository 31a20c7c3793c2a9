/*
 * Lets the user search other users by keyword and follow or unfollow them from the results. A
 * search action in the text field calls UserAPI.searchFriends. The "data" array of the reply is
 * parsed into SearchFriends items and posted as a ContactAddFriendsEvent, which onEventMainThread
 * turns into the adapter on first use or swaps in later. Each row's button gets an
 * AttentionListener that picks "guanzhu" or "cancelAtt" from the item's current flag. On success,
 * attention() restyles the button, flips the flag and posts an AttentionToRefreshEvent. Tapping a
 * row opens that user's contact detail.
 */
package com.zenlelin.opp.youjie.activity.contact;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zenlelin.opp.frame.mult_adapter.BaseAdapterHelper;
import com.zenlelin.opp.frame.mult_adapter.QuickAdapter;
import com.zenlelin.opp.frame.utils.GsonRequest.GsonListener;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.LineMenuView;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.frame.widgets.view.TitleView.OnViewClickListener;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.api.API;
import com.zenlelin.opp.youjie.api.UserAPI;
import com.zenlelin.opp.youjie.bean.MessageEvent.AttentionToRefreshEvent;
import com.zenlelin.opp.youjie.bean.MessageEvent.ContactAddFriendsEvent;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.bean.SearchFriends;
import com.zenlelin.opp.youjie.bean.User;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactAddFriendsActivity extends FrameActivity implements
		OnEditorActionListener, OnClickListener, OnItemClickListener {

	@ViewInject(id = R.id.title_view)
	private TitleView mTitleView;
	@ViewInject(id = R.id.search)
	private EditText mSearchEt;
	@ViewInject(id = R.id.contact_address)
	private LineMenuView mContactAddress;
	@ViewInject(id = R.id.list)
	private PullToRefreshListView mListView;
	private QuickAdapter<SearchFriends> adapter;
	private List<User> list;

	@Override
	protected void receiveDataFromPreActivity() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_contact_add_friends);
		mTitleView.setLeftBtn(new OnViewClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mTitleView.setTitleText(R.string.contact_add);
		mContactAddress.setMenuContent(R.string.contact_search_my_address,
				R.drawable.contact_address);
		// Pull gestures are switched off, so the list changes only when a search result arrives.
		mListView.setMode(Mode.DISABLED);
	}

	@Override
	protected void initListener() {
		mSearchEt.setOnEditorActionListener(this);
		mContactAddress.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * The first event creates the adapter with the event's list; every later event replaces all
	 * rows instead, so only the newest search is shown.
	 */
	public void onEventMainThread(ContactAddFriendsEvent event) {
		if (adapter == null) {
			adapter = new QuickAdapter<SearchFriends>(getActivity(),
					R.layout.item_contact_address, event.getUsers()) {
				@Override
				protected void convert(BaseAdapterHelper helper,
						SearchFriends item) {
					User user = item.getUser();
					TextView nameTv = helper.getView(R.id.name);
					YoujieUtils.setUserName(nameTv, user.getRemarks(),
							user.getAddressBookUser(),
							user.getNickname(),
							user.getMobileNumber());
					// Both branches set text, colour and background, so a row view never keeps the
					// look of the item previously bound to it.
					if (item.isAttention()) {
						helper.setText(R.id.invite, "已关注")
								.setTextColor(
										R.id.invite,
										getResources().getColor(
												R.color.white))
								.setBackgroundRes(R.id.invite,
										R.drawable.selector_btn);
					} else {
						helper.setText(R.id.invite, "关注")
								.setTextColor(R.id.invite, getResources().getColor(R.color.text_color_button))
								.setBackgroundRes(R.id.invite, R.drawable.shape_no_corner);
					}
					// A user whose username is "admin" gets no follow button; INVISIBLE keeps the
					// button's space so the row layout does not shift.
					if ("admin".equals(user.getUsername())) {
						// 将关注按钮隐藏
						helper.setVisible(R.id.invite, View.INVISIBLE);
					} else {
						helper.setVisible(R.id.invite, View.VISIBLE);
					}
					// A new listener is made on each bind so it holds this row's item and helper,
					// and a click updates exactly this row's flag and button.
					helper.setOnClickListener(R.id.invite, new AttentionListener(item, helper));
					// The avatar address is the API base URL with the user's portrait path
					// appended.
					helper.setImageUrl(R.id.avatar, API.APIURL + user.getPortrait());
				}
			};
			mListView.setAdapter(adapter);
		} else {
			adapter.replaceAll(event.getUsers());
			mListView.onRefreshComplete();
		}
	}

	private void searchFriends(String keyword) {
		showLoadingDialog();
		UserAPI.searchFriends(keyword, new GsonListener<Result>() {
			@Override
			public void onSuccessResponse(Result result) {
				hideLoadingDialog();
				LogUtil.i("msg", "searchFriends---" + result.getResult());
				// An empty reply only shows a toast; no event is posted, so the previous results
				// stay on screen.
				if (StringUtil.isEmpty(result.getResult())) {
					showToast(R.string.contact_search_no_data);
				} else {
					try {
						JSONObject json = new JSONObject(result.getResult());
						JSONArray array = json.getJSONArray("data");
						List<SearchFriends> list = JsonUtil.fromJson(array.toString(), new TypeToken<List<SearchFriends>>(){});
						EventBus.getDefault().post(new ContactAddFriendsEvent(list));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailResponse(Result result) {
				hideLoadingDialog();
				// A failed request only logs and closes the dialog; the user sees no message.
				LogUtil.i("msg", "searchFriends---" + result.toString());
			}
		});
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String keyword = v.getText().toString();
		if (StringUtil.isEmpty(keyword)) { // 输入为空时
			return false;
		}
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			// 搜索好友
			searchFriends(keyword);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_address:
			showToast("关注啦~~");
			break;
		}
	}

	/**
	 * The operation is chosen at click time from the item's current flag. After a successful
	 * follow the flag is true, so the next click sends "cancelAtt".
	 */
	class AttentionListener implements OnClickListener {
		SearchFriends friends;
		User user;
		BaseAdapterHelper helper;
		String op;

		public AttentionListener(SearchFriends friends, BaseAdapterHelper helper) {
			this.friends = friends;
			this.helper = helper;
			this.user = friends.getUser();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			default:
				if (friends.isAttention()) {
					// 取消关注
					op = "cancelAtt";
				} else {
					// 关注
					op = "guanzhu";
				}
				attention(friends, op, helper);
				break;
			}
		}
	}

	/**
	 * On success the button is restyled to match what convert() would draw for the new state, and
	 * the item's flag is updated so later binds and clicks agree. Listeners elsewhere get type 1
	 * for a follow and 0 for an unfollow.
	 */
	private void attention(final SearchFriends friends, final String op,
			final BaseAdapterHelper helper) {
		showLoadingDialog();
		UserAPI.attention(friends.getUser().getId(), op,
				new GsonListener<Result>() {
					@Override
					public void onSuccessResponse(Result result) {
						LogUtil.i("msg", "attention---" + result.toString());
						hideLoadingDialog();
						int type = 0;
						if (op.equals("guanzhu")) {
							helper.setText(R.id.invite, "已关注")
									.setTextColor(
											R.id.invite,
											getResources().getColor(
													R.color.white))
									.setBackgroundRes(R.id.invite,
											R.drawable.selector_btn);
							friends.setAttention(true);
							type = 1;
						} else {
							helper.setText(R.id.invite, "关注")
									.setTextColor(
											R.id.invite,
											getResources()
													.getColor(
															R.color.text_color_button))
									.setBackgroundRes(R.id.invite,
											R.drawable.shape_no_corner);
							friends.setAttention(false);
							type = 0;
						}
						EventBus.getDefault()
								.post(new AttentionToRefreshEvent(type));
					}

					@Override
					public void onFailResponse(Result result) {
						LogUtil.i("msg", "attention---" + result.toString());
						// The server's message is shown, and the button and flag stay as they
						// were.
						showToast(result.getResultMsg());
						hideLoadingDialog();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 查看联系人详情
		int row = position - 1;
		if (row >= 0) {
			String userId = adapter.getData().get(row).getUser().getId();
			YoujieUtils.goToContactDetail(this, userId, false, true);
		}
	}
}
