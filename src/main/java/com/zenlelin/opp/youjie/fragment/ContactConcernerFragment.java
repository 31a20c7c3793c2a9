/*
 * Shows the accounts the user follows as a paged pull-to-refresh list and keeps that list current.
 * The page becoming visible, a pull-down and an AttentionToRefreshEvent each reset index to 1 and
 * set reLoad. A pull-up computes the next page from the row count and clears reLoad. All of them
 * go through getMyConcernerList, whose callback keeps the reported total in memory and in
 * Preference under "concerner_count", hands rows, reLoad and total to
 * ListViewUtil.setLoadComplete, and saves non-empty pages as chat contacts.
 */
package com.zenlelin.opp.youjie.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.applib.db.UserDao;
import com.zenlelin.opp.frame.mult_adapter.BaseAdapterHelper;
import com.zenlelin.opp.frame.mult_adapter.QuickAdapter;
import com.zenlelin.opp.frame.utils.GsonRequest.GsonListener;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.ListViewUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.Preference;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.task.SaveUserTask;
import com.zenlelin.opp.youjie.api.API;
import com.zenlelin.opp.youjie.api.UserAPI;
import com.zenlelin.opp.youjie.bean.ContactUserList;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 我的关注，上拉下拉分页。ContactConcernerEvent 也被他人的关注列表发出，所以结果在回调中直接放入列表
 */
public class ContactConcernerFragment extends BaseFragment implements OnItemClickListener {
	/**
	 * One shared instance. AppTest.resetFragments clears a static field by the name fragment, so
	 * renaming this field would stop tests from getting a fresh instance.
	 */
	private static ContactConcernerFragment fragment;
	@ViewInject(id = R.id.list)
	private PullToRefreshListView mListView;
	private QuickAdapter<ContactUserList.ContactUser> adapter;
	private int index;
	/**
	 * The server-reported size of the whole list, compared with adapter.getCount() to decide
	 * whether pull-up may fetch more; it stays 0 until the first success.
	 */
	private long total;
	/**
	 * True while the pending request asks for page 1 and false for a next-page request. It is read
	 * in the callback, so a newer request overwrites it before an older response arrives.
	 */
	private boolean reLoad = true;
	/**
	 * Set only after a parsed success, so the blocking loading dialog appears until the first
	 * success; later loads rely on the pull indicator alone.
	 */
	private boolean hasLoaded = false;

	public static ContactConcernerFragment getInstance() {
		if (fragment == null) {
			fragment = new ContactConcernerFragment();
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return setContentView(inflater, R.layout.fragment_contact_concerner);
	}

	@Override
	protected void receiveDataFromPreActivity() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initComponent() {
		// Created once per fragment instance and attached again to each newly injected list, so
		// loaded rows outlive the view.
		if (adapter == null) {
			adapter = new QuickAdapter<ContactUserList.ContactUser>(activity, R.layout.item_contact_address) {
				@Override
				protected void convert(BaseAdapterHelper helper, ContactUserList.ContactUser item) {
					YoujieUtils.setUserName((TextView) helper.getView(R.id.name),
							item.getRemarks(), item.getAddressBookUser(),
							item.getNickname(), item.getBeAttentionUser());
					// The invite button of the shared row layout is hidden. The avatar URL is
					// API.APIURL followed by the portrait path.
					helper.setVisible(R.id.invite, View.INVISIBLE)
							.setImageUrl(R.id.avatar, API.APIURL + item.getPortrait());
				}
			};
		}
		mListView.setAdapter(adapter);
	}

	@Override
	protected void initListener() {
		mListView.setMode(Mode.BOTH);
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				index = 1;
				reLoad = true;
				getMyConcernerList(index);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (adapter.getCount() >= total) {
					mListView.onRefreshComplete();
					// Pull-up stays off from here on; only initListener sets Mode.BOTH again.
					mListView.setMode(Mode.PULL_FROM_START);//结束加载更多功能
					showToast(R.string.data_load_complete);
				} else {
					// Pages are 1-based: with API.LENGTH 10 and 20 rows loaded, 20 / 10 + 1
					// requests page 3.
					index = adapter.getCount() / API.LENGTH + 1;
					reLoad = false;
					getMyConcernerList(index);
				}
			}
		});
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 每次切换到本页都重新加载第一页
		if (isVisibleToUser) {
			index = 1;
			reLoad = true;
			getMyConcernerList(index);
		}
	}

	/**
	 * 获取我的关注列表
	 * @param index
	 */
	private void getMyConcernerList(int index) {
		if (!hasLoaded && getActivity() != null) {
			showLoadingDialog();
		}
		UserAPI.getMyConcernerList(index, new GsonListener<Result>() {

			@Override
			public void onSuccessResponse(Result result) {
				LogUtil.i("msg", "getMyConcernerList---" + result.toString());
				ContactUserList concerner = JsonUtil.fromJson(result.getResult(), ContactUserList.class);
				// 读不出的结果同失败一样处理
				if (concerner == null) {
					// An unparsable result takes the failure path, so the dialog and the refresh
					// indicator are still cleared.
					onFailResponse(result);
					return;
				}
				total = concerner.getTotal();
				Preference.getInstance().putLong("concerner_count", total);
				// List and contact updates are skipped once the host activity is gone, but the
				// dialog is still hidden below.
				if (getActivity() != null && !getActivity().isFinishing()) {
					ListViewUtil.setLoadComplete(adapter, mListView, reLoad, concerner.getData(), total);
					// 存入聊天联系人，用户名为被关注者
					if (concerner.getData().size() > 0) {
						new SaveUserTask(new UserDao(activity), concerner.getData(), 1).execute();
					}
				}
				hasLoaded = true;
				hideLoadingDialog();
			}

			@Override
			public void onFailResponse(Result result) {
				LogUtil.i("msg", "getMyConcernerList---" + result.toString());
				hideLoadingDialog();
				mListView.onRefreshComplete();
			}
		});
	}

	public void onEventMainThread(MessageEvent.AttentionToRefreshEvent event) {
		if (!getActivity().isFinishing()) {
			index = 1;
			reLoad = true;
			getMyConcernerList(index);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 下拉刷新的头占位置0
		int location = position - 1;
		// A click on the header gives -1 and is ignored.
		if (location >= 0) {
			YoujieUtils.goToContactDetail(activity, adapter.getItem(location).getBeAttentionUser(), true, true);
		}
	}
}
