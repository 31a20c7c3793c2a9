/*
 * Shows the users returned by UserAPI.getFollowerList for one contact in a pull-to-refresh list,
 * with a nickname and avatar per row. A ContactDetailUserID event stores the user id and loads
 * page 1. Pull-up asks for the page after the rows held until their count reaches total, and
 * pull-down reloads from page 1. Successful pages pass through ListViewUtil.setLoadComplete with
 * reLoad marking a fresh start, after which list is rebound to the adapter's data. A tap opens the
 * tapped user's contact detail.
 */
package com.zenlelin.opp.youjie.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zenlelin.opp.frame.widgets.dialog.DialogLoading;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.api.API;
import com.zenlelin.opp.youjie.api.UserAPI;
import com.zenlelin.opp.youjie.bean.ContactUserList;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailFollowersFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	/**
	 * One shared instance is created lazily and handed to every caller, so its state persists
	 * across uses.
	 */
	private static ContactDetailFollowersFragment fragment = null;
	@ViewInject(id = R.id.list)
	private PullToRefreshListView mListView;
	private List<ContactUserList.ContactUser> list;
	private QuickAdapter<ContactUserList.ContactUser> adapter;

	private String beAttentionUser;
	private DialogLoading dialog;
	/**
	 * Page number last requested, starting at 1.
	 */
	private int index;
	/**
	 * Server-reported row count from the last successful response. It stays 0 before one arrives.
	 */
	private long total;
	private boolean reLoad = true;
	/**
	 * Guards the loading dialog so that only requests made before the first success show it.
	 */
	private boolean hasLoaded = false;

	public static ContactDetailFollowersFragment getInstance() {
		if (fragment == null) {
			fragment = new ContactDetailFollowersFragment();
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ArrayList<ContactUserList.ContactUser>();
		dialog = new DialogLoading(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return setContentView(inflater, R.layout.fragment_contact_detail_followers);
	}

	@Override
	protected void receiveDataFromPreActivity() {

	}

	@Override
	protected void initComponent() {
		if (adapter == null) {
			adapter = new QuickAdapter<ContactUserList.ContactUser>(getActivity(),
					R.layout.item_contact_address, list) {
				@Override
				protected void convert(BaseAdapterHelper helper,
						ContactUserList.ContactUser item) {
					helper.setText(R.id.name, item.getNickname())
							.setVisible(R.id.invite, false)
							.setImageUrl(R.id.avatar, API.APIURL + item.getPortrait());
					// Rows without a nickname show the attentionUser id in its place.
					if (StringUtil.isEmpty(item.getNickname())) {
						helper.setText(R.id.name, item.getAttentionUser());
					}
				}
			};
		}
		mListView.setAdapter(adapter);
	}

	@Override
	protected void initListener() {
		// Starts with pull-up only. Pull-down becomes available once the mode switches to
		// PULL_FROM_START.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						index = 1;
						reLoad = true;
						getFollowerList(beAttentionUser, index);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// total is 0 until a response succeeds, so pull-up on a fresh list reports
						// completion at once and disables further pull-up.
						if (list.size() >= total) {
							mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							showToast(R.string.data_load_complete);
						} else {
							// For example, with a page length of 10 and 30 rows, 30 / 10 + 1
							// requests page 4.
							index = (list.size() / API.LENGTH) + 1;
							reLoad = false;
							getFollowerList(beAttentionUser, index);
						}
					}
				});
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		// A new dialog for the current activity replaces the one from onCreate.
		dialog = new DialogLoading(getActivity());
	}

	private void getFollowerList(String beAttentionUser, int index) {
		if (!hasLoaded) {
			dialog.show();
		}
		UserAPI.getFollowerList(beAttentionUser, index,
				new GsonRequest.GsonListener<com.zenlelin.opp.youjie.bean.Result>() {

					@Override
					public void onSuccessResponse(com.zenlelin.opp.youjie.bean.Result result) {
						LogUtil.i("msg", "getFollowerList---" + result.toString());
						ContactUserList followerList = JsonUtil
								.fromJson(result.getResult(),
										ContactUserList.class);
						// A response without data leaves the displayed list unchanged. The page is
						// shown here, not posted: 我的粉丝 also takes ContactFollowerEvent.
						if (followerList != null && followerList.getData() != null) {
							total = followerList.getTotal();
							setFollowers(followerList.getData());
						} else {
							mListView.onRefreshComplete();
						}
						dialog.hide();
						hasLoaded = true;
					}

					@Override
					public void onFailResponse(com.zenlelin.opp.youjie.bean.Result result) {
						LogUtil.i("msg", "getFollowerList---" + result.toString());
						// A failure ends the refresh but keeps the rows, total and index.
						dialog.hide();
						mListView.onRefreshComplete();
					}
				});
	}
	
	private void setFollowers(List<ContactUserList.ContactUser> users) {
		// reLoad and total must already hold this request's values, because the helper reads them
		// here.
		ListViewUtil.setLoadComplete(adapter, mListView, reLoad, users, total);
		// The pull-up size check and onItemClick read list, so it is pointed at the adapter's data
		// after each update.
		list = adapter.getData();
	}
	
	/**
	 * An empty user id is ignored; otherwise loading restarts at page 1, replacing the rows.
	 */
	public void onEventMainThread(MessageEvent.ContactDetailUserID event) {
		beAttentionUser = event.getUserId();
		if (!StringUtil.isEmpty(beAttentionUser)) {
			index = 1;
			reLoad = true;
			getFollowerList(beAttentionUser, index);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The header row takes position 0, so the data index is one less. A tap on the header is
		// ignored.
		int location = position - 1;
		if (location >= 0) {
			YoujieUtils.goToContactDetail(getActivity(), list.get(location)
					.getAttentionUser(), false, true);
		}
	}
}
