/*
 * Lets the user tick friends from a paged list and create a private group chat with them. initData
 * registers with EventBus and creates the selection list. initComponent posts an empty
 * ContactUserEvent so that onEventMainThread builds the adapter, then requests page 1. Each
 * fetched page is posted as another ContactUserEvent, which appends its rows and leads to the next
 * page request. Checkbox listeners keep uids in step with the ticks, and the OK button creates the
 * group from uids on a worker thread before opening the group chat.
 */
package com.zenlelin.opp.youjie.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.zenlelin.opp.frame.mult_adapter.BaseAdapterHelper;
import com.zenlelin.opp.frame.mult_adapter.QuickAdapter;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.api.UserAPI;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.bean.User;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroupPickContactsActivity extends FrameActivity implements
		View.OnClickListener {
	@ViewInject(id = R.id.title_view)
	private TitleView mTitleView;
	@ViewInject(id = R.id.list)
	private PullToRefreshListView mListView;
	@ViewInject(id = R.id.ok)
	private Button mOKBtn;
	private List<User> contactList;
	private QuickAdapter<User> adapter;
	/**
	 * Ids of ticked users, in the order they were ticked; shared by the row binder, the checkbox
	 * listeners and the OK handler.
	 */
	private ArrayList<String> uids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void receiveDataFromPreActivity() {
	}

	@Override
	protected void initData() {
		EventBus.getDefault().register(this);
		uids = new ArrayList<String>();
		contactList = new ArrayList<User>();
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_chat_group);
		// Posting the empty list first makes onEventMainThread create the adapter, so every later
		// page goes to its addAll branch instead.
		EventBus.getDefault().post(new MessageEvent.ContactUserEvent(contactList));
		getAppRegFriends(1);
		mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mTitleView.setTitleText(R.string.group_chat);
	}

	@Override
	protected void initListener() {
		mOKBtn.setOnClickListener(this);
		// Must come after setOnClickListener, which makes the view clickable again; the button
		// stays unclickable until a checkbox listener enables it.
		mOKBtn.setClickable(false);
	}

	public void onEventMainThread(MessageEvent.ContactUserEvent event) {
		// Only the first event creates and attaches the adapter; each later event appends one page
		// of users and ends the pull refresh.
		if (adapter == null) {
			adapter = new QuickAdapter<User>(getActivity(),
					R.layout.item_chat_group, event.getUsers()) {

				@Override
				protected void convert(BaseAdapterHelper helper, User item) {
					helper.setText(R.id.name, item.getId()).setImageResource(
							R.id.avatar, R.drawable.ic_launcher);
					// 行会被复用: 先摘掉上一行的监听, 再按已选的 id 打勾
					helper.setOnCheckedChangeListener(R.id.ck_group, null);
					((CompoundButton) helper.getView(R.id.ck_group)).setChecked(uids.contains(item.getId()));
					helper.setOnCheckedChangeListener(R.id.ck_group,
							new MyOnCheckedChangeListener(item.getId()));
				}
			};
			mListView.setAdapter(adapter);
		} else {
			adapter.addAll(event.getUsers());
			mListView.onRefreshComplete();
		}
	}

	/**
	 * 列表是我的好友: 一页一页取, 直到取完
	 */
	private void getAppRegFriends(final int index) {
		UserAPI.getAppRegFriends(index, new GsonRequest.GsonListener<Result>() {

			@Override
			public void onSuccessResponse(Result result) {
				try {
					JSONObject obj = new JSONObject(result.getResult());
					List<User> userList = JsonUtil.fromJson(obj.getJSONArray("userList").toString(),
							new TypeToken<List<User>>() {});
					EventBus.getDefault().post(new MessageEvent.ContactUserEvent(userList));
					// Paging stops when a page comes back empty or the adapter already holds total
					// rows; e.g. total 45 with 40 rows shown requests page index+1. A parse error
					// ends the chain and is only logged.
					if (!userList.isEmpty() && obj.optLong("total") > adapter.getCount()) {
						getAppRegFriends(index + 1);
					}
				} catch (JSONException e) {
					LogUtil.i("msg", "getAppRegFriends---" + e.toString());
				}
			}

			@Override
			public void onFailResponse(Result result) {
				LogUtil.i("msg", "getAppRegFriends---" + result.toString());
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register in initData, so the bus stops delivering events to this
		// activity.
		EventBus.getDefault().unregister(this);
	}

	private class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		private String username;

		public MyOnCheckedChangeListener(String username) {
			super();
			this.username = username;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				uids.add(username);
			} else {
				uids.remove(username);
			}
			// The button is clickable only with three or more ids ticked: 2 ticks gives false, 3
			// gives true.
			mOKBtn.setClickable(uids.size() > 2);
		}
	}

	private void createPrivateGroup(final String[] members) {
		// The group call runs on its own thread; both the success and the failure paths reach the
		// UI only through runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {
					final EMGroup group = EMGroupManager.getInstance()
							.createPrivateGroup("我是群名", "", members, false);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(ChatGroupPickContactsActivity.this,
									ChatActivity.class);
							intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
							intent.putExtra("groupId",group.getGroupId());
							// Opens the new group's chat with request code 0; this screen stays on
							// the stack underneath.
							startActivityForResult(intent, 0);
						}
					});
				} catch (EaseMobException e) {
					e.printStackTrace();
					LogUtil.i("msg", e.getLocalizedMessage());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast("Fail!!");
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ok:
			createPrivateGroup(uids.toArray(new String[] {}));
			break;
		}
	}
}
