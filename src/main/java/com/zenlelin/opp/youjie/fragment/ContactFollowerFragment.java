/*
 * Shows the user's followers in a pull-to-refresh list that reloads page 1 on pull-down, on
 * becoming the visible page or on an attention event, and fetches later pages on pull-up until the
 * row count reaches the server total. getMyFollowerList is the one loading path: its callback
 * records total, saves it to preferences, passes the rows to setFollowers and queues them for a
 * database save. The fields index, reLoad, total and list are shared between the refresh listener
 * and that callback, so reLoad must be set before each request. Each row's follow button sends a
 * follow request and drops that row once it succeeds.
 */
package com.zenlelin.opp.youjie.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.zenlelin.opp.youjie.bean.ContactUserList.ContactUser;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Follower list with paging from both ends. Responses are put into the adapter in the callback, not
 * posted: ContactFollowerEvent also carries other users' follower lists.
 */
public class ContactFollowerFragment extends BaseFragment implements OnItemClickListener{
	/**
	 * Built once and kept when the view is recreated; after each load its data list is read back
	 * into list.
	 */
	private QuickAdapter<ContactUserList.ContactUser> adapter;
	@ViewInject(id = R.id.list)
	private PullToRefreshListView mListView;
	private List<ContactUserList.ContactUser> list;
	/**
	 * Page number for the next request; a first-page load sets it to 1.
	 */
	private int index;
	/**
	 * Row count reported by the server; pull-up compares list.size() with it to decide whether
	 * more pages exist.
	 */
	private long total;
	/**
	 * Set to true for first-page loads and false for later pages, and handed to
	 * ListViewUtil.setLoadComplete with each response.
	 */
	private boolean reLoad = true;
	/**
	 * Shared instance from getInstance; ContactFragment's pager and its new-follower refresh both
	 * reach this fragment through it.
	 */
	private static ContactFollowerFragment fragment;
	private int mNewFollowerBg;
	/**
	 * Stays false until a load succeeds, so only requests before the first success show the
	 * loading dialog.
	 */
	private boolean hasLoaded = false;
	
	public static ContactFollowerFragment getInstance(){
		if (fragment == null){
			fragment = new ContactFollowerFragment();
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list must exist before initComponent wraps it in the adapter.
		list = new ArrayList<ContactUserList.ContactUser>();
		// Resolved once and used in convert for rows whose status is "new".
		mNewFollowerBg = getActivity().getResources().getColor(R.color.bg_new_follower);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return setContentView(inflater, R.layout.fragment_contact_follower);
	}

	@Override
	protected void receiveDataFromPreActivity() {
		
	}

	@Override
	protected void initComponent() {
		// The adapter survives view recreation, but the ListView is injected anew, so the adapter
		// is bound again below.
		if (adapter == null){
			adapter = new QuickAdapter<ContactUserList.ContactUser>(getActivity(), R.layout.item_contact_address, list) {
				@Override
				protected void convert(BaseAdapterHelper helper, final ContactUserList.ContactUser item) {
					YoujieUtils.setUserName((TextView) helper.getView(R.id.name), 
							item.getRemarks(), item.getAddressBookUser(), 
							item.getNickname(), item.getAttentionUser());
					helper.setText(R.id.invite, "关注");
					helper.setImageUrl(R.id.avatar, new StringBuilder(API.APIURL).append(item.getPortrait()).toString());
					// Row views are recycled, so both branches set a background; a reused row
					// would otherwise keep the highlight of an earlier "new" item.
					if ("new".equals(item.getStatus())){
						helper.getView().setBackgroundColor(mNewFollowerBg);
					}
					else {
						helper.getView().setBackgroundColor(Color.WHITE);
					}
					
					// The listener captures the row's own final item, so the button follows the
					// user shown in that row.
					helper.setOnClickListener(R.id.invite, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							focusUser(item);
						}
					});
				}
			};
		}
		mListView.setAdapter(adapter);
	}

	@Override
	protected void initListener() {
		// BOTH allows pull-down and pull-up; pull-up narrows this to PULL_FROM_START once every
		// row is loaded.
		mListView.setMode(Mode.BOTH);
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				index = 1;
				reLoad = true;
				getMyFollowerList(index);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (list.size() >= total){
					mListView.setMode(Mode.PULL_FROM_START);//结束加载更多功能
					showToast(R.string.data_load_complete);
				} else {
					// Next page comes from the rows already held, e.g. with 25 rows and API.LENGTH
					// of 10, 25 / 10 + 1 = 3.
					index = list.size() / API.LENGTH + 1;
					reLoad = false;
					getMyFollowerList(index);
				}
			}
		});
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the pager makes this page visible, it reloads from page 1.
		if (getUserVisibleHint()) {
			LogUtil.i("msg", "ContactFollower  setUserVisibleHint----true");
			index = 1;
			reLoad = true;
			getMyFollowerList(index);
		}
	}
	
	private void focusUser(ContactUserList.ContactUser item){
		showLoadingDialog();
		// Final copy so the anonymous callback can reach the row to remove.
		final ContactUserList.ContactUser user = item;
		String beAttentionUser = item.getAttentionUser();
		UserAPI.focusUser(beAttentionUser, new GsonListener<Result>() {

			@Override
			public void onSuccessResponse(Result result) {
				LogUtil.i("msg", "focusUser---" + result.getResult());
				// Removed through the adapter so the shown list updates; the row is matched by
				// object.
				adapter.remove(user);
				hideLoadingDialog();
			}

			@Override
			public void onFailResponse(Result result) {
				LogUtil.i("msg", "focusUser---" + result.getResult());
				hideLoadingDialog();
			}
		});
	}
	
	/**
	 * 获取粉丝列表
	 * @param index
	 */
	public void getMyFollowerList(int index){
		// The dialog needs an attached activity, and it is skipped once a load has succeeded, so
		// later refreshes rely on the pull-to-refresh indicator.
		if (!hasLoaded && getActivity() != null) {
			showLoadingDialog();
		}
		UserAPI.getMyFollowerList(index, new GsonListener<Result>() {

			@Override
			public void onSuccessResponse(Result result) {
				LogUtil.i("msg", "getMyFollowerList---" + result.toString());
				ContactUserList followerList = JsonUtil.fromJson(result.getResult(), ContactUserList.class);
				// 读不出的结果同失败一样处理
				if (followerList == null) {
					// Reusing the failure path hides the dialog and ends the refresh animation for
					// a result that can't be parsed.
					onFailResponse(result);
					return;
				}
				// total is stored before the rows are set, so the size check sees the new total.
				total = followerList.getTotal();
				Preference.getInstance().putLong("follower_count", followerList.getTotal());
				// Null data sets no rows, and saveUsers also returns on null or empty.
				if (followerList.getData() != null) {
					setFollowers(followerList.getData());
				}
				saveUsers(followerList.getData());
				hasLoaded = true;
				hideLoadingDialog();
			}

			@Override
			public void onFailResponse(Result result) {
				LogUtil.i("msg", "getMyFollowerList---" + result.toString());
				hideLoadingDialog();
				mListView.onRefreshComplete();
			}
		});
	}
	
	/**存储联系人列表到数据库*/
	private void saveUsers(List<ContactUser> users) {
		if (users == null || users.size() == 0) {
			return;
		} else {
			// The save runs as a task on a new UserDao bound to the current activity.
			UserDao dao = new UserDao(getActivity());
			new SaveUserTask(dao, users, 0).execute();
		}
	}
	
	/**
	 * Skipped once the fragment has left its activity or the activity is finishing.
	 */
	private void setFollowers(List<ContactUser> users){
		if (getActivity() != null && !getActivity().isFinishing()) {
			ListViewUtil.setLoadComplete(adapter, mListView, reLoad, users, total);
			// Re-read so list holds the same rows as the adapter, which pull-up counts and item
			// clicks index.
			list = adapter.getData();
		}
	}

	/**
	 * An AttentionToRefreshEvent reloads the list from page 1 while the activity is still running.
	 */
	public void onEventMainThread(MessageEvent.AttentionToRefreshEvent event){
		if (!getActivity().isFinishing()) {
			index = 1;
			reLoad = true;
			getMyFollowerList(index);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is the pull-to-refresh header, so data starts at position 1; a header click gives
		// -1 and is ignored.
		int location = position - 1;
		if (location >= 0){
			list = adapter.getData();
			YoujieUtils.goToContactDetail(getActivity(), list.get(location).getAttentionUser(), false, true);
		} 
	}
}
