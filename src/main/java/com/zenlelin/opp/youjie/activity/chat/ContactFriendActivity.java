/*
 * Shows the user's friends page by page in a pull-to-refresh list and opens a one-to-one chat when
 * a row is tapped. getAppRegFriends fetches a page, stores the server's total and posts the users
 * as a ContactFriendsEvent. onEventMainThread hands them to ListViewUtil, with reLoad choosing
 * between a fresh first page and an appended one. Pull-down restarts at page 1, pull-up works out
 * the next page from the rows already shown, and the loading dialog appears only until the first
 * page has parsed.
 */
package com.zenlelin.opp.youjie.activity.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlelin.opp.frame.mult_adapter.BaseAdapterHelper;
import com.zenlelin.opp.frame.mult_adapter.QuickAdapter;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.ListViewUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.api.API;
import com.zenlelin.opp.youjie.api.UserAPI;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.bean.User;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFriendActivity extends FrameActivity implements
		AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.title_view)
	private TitleView mTitleView;
	@ViewInject(id = R.id.list)
	private PullToRefreshListView mListView;
	private QuickAdapter<User> adapter;
	private List<User> contactList;
	/**
	 * Row count reported by the server; 0 until a page arrives, and a missing field also reads as
	 * 0 through optLong.
	 */
	private long total;
	private int index;
	/**
	 * True for the first load or a pull-down, false for an appended page; read when the page event
	 * arrives.
	 */
	private boolean reLoad = true;
	/**
	 * Set after the first successful parse, so later refreshes don't show the loading dialog.
	 */
	private boolean hasLoaded = false;

	@Override
	protected void receiveDataFromPreActivity() {
	}

	@Override
	protected void initData() {
		contactList = new ArrayList<User>();
		index = 1;
		getAppRegFriends(index);
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_contact_around);
		mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mTitleView.setTitleText("我的好友");
		if (adapter == null) {
			adapter = new QuickAdapter<User>(getActivity(),
					R.layout.item_contact_address, contactList) {
				@Override
				protected void convert(BaseAdapterHelper helper, User item) {
					// The invite button is hidden, and the avatar URL is the API base followed by
					// the stored portrait path.
					helper.setVisible(R.id.invite, View.INVISIBLE)
							.setImageUrl(
									R.id.avatar,
									API.APIURL + item.getPortrait());
					YoujieUtils.setUserName(helper.getView(R.id.name),item.getRemarks(),
							item.getAddressBookUser(),item.getNickname(),
							item.getId());
				}
			};
		}
		mListView.setAdapter(adapter);
	}

	@Override
	protected void initListener() {
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				index = 1;
				reLoad = true;
				getAppRegFriends(index);
			}
		
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Once every row is loaded, pull-up is switched off and only pull-down stays.
				if (contactList.size() >= total) {
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					showToast(R.string.data_load_complete);
				} else {
					// The next page is derived from the rows loaded: with a page length of 20 and
					// 40 rows, 40/20+1 = 3; a partial last page, say 45 rows, asks for page 3
					// again.
					index = (contactList.size() / API.LENGTH)+1;
					reLoad = false;
					getAppRegFriends(index);
				}
			}
		});
		mListView.setOnItemClickListener(this);
	}
	
	
	public void onEventMainThread(MessageEvent.ContactFriendsEvent event) {
		ListViewUtil.setLoadComplete(adapter, mListView, reLoad,
				event.getUsers(),total);
		// Keeps contactList pointing at the adapter's data, so pull-up's size check counts the
		// rows actually shown.
		contactList = adapter.getData();
	}


	private void getAppRegFriends(int index) {
		if(!hasLoaded){
			showLoadingDialog();
		}
		UserAPI.getAppRegFriends(index, new GsonRequest.GsonListener<Result>() {

			@Override
			public void onSuccessResponse(Result result) {
				LogUtil.i("msg", "getAppRegFriends--ContactFriends---"
						+ result.toString());
				if (!StringUtil.isEmpty(result.getResult())) {
					try {
						JSONObject obj = new JSONObject(result.getResult());
						JSONArray array = obj.getJSONArray("userList");
						// The total is refreshed from every page.
						total = obj.optLong("total");
						List<User> userList = JsonUtil.fromJson(array.toString(), new TypeToken<List<User>>(){});
						hasLoaded = true;
						EventBus.getDefault().post(new MessageEvent.ContactFriendsEvent(userList));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after a JSON parse failure too, since it sits outside the try.
					hideLoadingDialog();
				} else {
					// 没有结果: 同失败时一样关掉加载框, 结束刷新
					hideLoadingDialog();
					mListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailResponse(Result result) {
				LogUtil.i("msg", "getAppRegFriends---" + result.toString());
				hideLoadingDialog();
				mListView.onRefreshComplete();
			}

		});
	}
	



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		contactList = adapter.getData();
		// position counts the pull-to-refresh header row, hence the -1 to index into the data
		// list.
		bundle.putString("userId", contactList.get(position-1).getId());
		openActivityNotClose(ChatActivity.class, bundle);
	}
}
