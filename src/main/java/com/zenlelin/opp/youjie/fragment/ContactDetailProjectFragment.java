/*
 * Loads a contact's loans with HomeAPI.getUserLoan and shows them through LoanProjectAdapter in a
 * pull-to-refresh list. A ContactDetailUserID event stores the user id and requests the first
 * page. Pulling down restarts from page 1, and pulling up asks for the next page while curPage is
 * below maxPage. Each successful response takes curPage and maxPage from the server and posts its
 * loans as a ContactDetailProject event on the default EventBus. The handler for that event either
 * clears the list on an empty reload or passes the page, the page bounds and reLoad to
 * ListViewUtil.setFragmentLoadComplete.
 */
package com.zenlelin.opp.youjie.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.ListViewUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.dialog.DialogLoading;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.adapter.LoanProjectAdapter;
import com.zenlelin.opp.youjie.api.HomeAPI;
import com.zenlelin.opp.youjie.bean.Loan;
import com.zenlelin.opp.youjie.bean.LoanRequestResult;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact's loan projects, paged by the server's curPage and maxPage.
 */
public class ContactDetailProjectFragment extends BaseFragment {
	/**
	 * Built lazily by getInstance and then shared by every caller.
	 */
	private static ContactDetailProjectFragment fragment = null;
	@ViewInject(id = R.id.list)
	private PullToRefreshListView mListView;
	/**
	 * curPage counts the pages loaded, 0 meaning none; maxPage is 1 until the server tells more.
	 */
	private int curPage = 0;
	private int maxPage = 1;
	private List<Loan> list;
	private LoanProjectAdapter mAdapter;

	private String userId;
	/**
	 * Set to true by pull-down and by a new user id, and to false by pull-up. The
	 * ContactDetailProject handler reads it.
	 */
	private boolean reLoad = false;
	private DialogLoading dialog;
	private boolean hasLoaded = false;

	public static ContactDetailProjectFragment getInstance() {
		if (fragment == null) {
			fragment = new ContactDetailProjectFragment();
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ArrayList<Loan>();
		dialog = new DialogLoading(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return setContentView(inflater, R.layout.fragment_contact_detail_project);
	}

	@Override
	protected void receiveDataFromPreActivity() {

	}

	@Override
	protected void initComponent() {
		if (mAdapter == null) {
			mAdapter = new LoanProjectAdapter(activity);
		}
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initListener() {
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				reLoad = true;
				// Resetting both counters makes the next request ask for page 1 and lets pull-up
				// continue afterwards.
				curPage = 0;
				maxPage = 1;
				getProject(curPage);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Same as curPage < maxPage: the next page is curPage + 1.
				if (curPage <= (maxPage - 1)) {
					reLoad = false;
					// getProject asks for curPage + 1. After page 1 of 3 has loaded, curPage is 1
					// and 1 <= 2, so page 2 is requested. Once curPage is 3, nothing is requested.
					getProject(curPage);
				}
			}
		});
	}

	@Override
	protected void initData() {
		dialog = new DialogLoading(getActivity());
		if (list == null) {
			list = new ArrayList<Loan>();
		}
	}

	private void getProject(int curPage) {
		// The dialog appears only after a response has succeeded, so the first load runs without
		// it.
		if (hasLoaded) {
			dialog.show();
		}
		// The server's pages start at 1 and are sent as a string, so a curPage of 0 requests "1".
		HomeAPI.getUserLoan(userId, String.valueOf(curPage + 1),
				new GsonRequest.GsonListener<com.zenlelin.opp.youjie.bean.Result>() {

					@Override
					public void onSuccessResponse(com.zenlelin.opp.youjie.bean.Result result) {
						LogUtil.i("msg", "getProject---" + result.toString());
						dialog.hide();
						hasLoaded = true;
						LoanRequestResult mRequestResult = JsonUtil
								.fromJson(result.getResult(), LoanRequestResult.class);
						// A response that does not parse leaves the counters unchanged and posts
						// nothing.
						if (mRequestResult != null) {
							// The qualifier is needed because the parameter curPage hides the
							// field.
							ContactDetailProjectFragment.this.curPage = mRequestResult.getCurPage();
							maxPage = mRequestResult.getMaxPage();
							EventBus.getDefault().post(
									new MessageEvent.ContactDetailProject(mRequestResult.getData()));
						}
					}

					@Override
					public void onFailResponse(com.zenlelin.opp.youjie.bean.Result result) {
						LogUtil.i("msg", "getProject---" + result.toString());
						dialog.hide();
						// The counters are unchanged on failure, so the next pull-up asks for the
						// same page again.
						mListView.onRefreshComplete();
					}
				});
	}

	public void onEventMainThread(MessageEvent.ContactDetailUserID event) {
		// The user id is kept only when non-empty. His first page is requested and replaces the rows.
		if (!StringUtil.isEmpty(event.getUserId())) {
			userId = event.getUserId();
			reLoad = true;
			curPage = 0;
			maxPage = 1;
			getProject(curPage);
		}
	}

	public void onEventMainThread(MessageEvent.ContactDetailProject event) {
		// An empty or missing page shows a toast and ends the refresh; a reload also empties the list.
		if (event.getProjects() == null || event.getProjects().size() == 0) {
			showToast(R.string.project_no_data);
			mListView.onRefreshComplete();
			// An empty page during paging keeps the rows already shown. Only a reload empties the
			// list.
			if (reLoad) {
				mAdapter.clear();
			}
		} else {
			// Page bounds and this fragment are handed over for the list update.
			ListViewUtil.setFragmentLoadComplete(getActivity(), mAdapter,
					mListView, reLoad, event.getProjects(), maxPage, curPage, this);
		}
	}
}
