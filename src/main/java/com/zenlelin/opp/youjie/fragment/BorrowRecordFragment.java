/*
 * Shows the user's own loans as a paged pull-to-refresh list. Each request asks for currentPage +
 * 1. The response updates currentPage and maxPage and posts its loans as a BorrowRecordEvent. The
 * main-thread handler then replaces the list for page 1 or appends later pages. The fragment is a
 * static single instance whose fields outlive its view, so initComponent resets paging whenever
 * the view is built.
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
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.api.HomeAPI;
import com.zenlelin.opp.youjie.bean.Loan;
import com.zenlelin.opp.youjie.bean.LoanRequestResult;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

/**
 * 借款记录
 */
public class BorrowRecordFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Shared single instance; the adapter and paging fields survive view rebuilds.
	 */
	private static BorrowRecordFragment fragment;

	@ViewInject(id = R.id.list_view)
	private PullToRefreshListView mListView;

	private QuickAdapter<Loan> mAdapter;

	/**
	 * False until the first page arrives. While it is false, each request shows the loading dialog
	 * and the event handler hides it.
	 */
	private boolean isLoaded = false;
	/**
	 * Last page received, or 0 before any; the next request asks for this value plus one.
	 */
	private int currentPage = 0;
	private int maxPage = 1;
	//保留小数点后两位
	private DecimalFormat decimalFormat = new DecimalFormat("###0.00");

	public static BorrowRecordFragment getInstance() {
		if (fragment == null) {
			fragment = new BorrowRecordFragment();
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return setContentView(inflater, R.layout.fragment_borrow_record);
	}

	@Override
	protected void receiveDataFromPreActivity() {
		// Built only once. Because the instance is reused, later view rebuilds keep the same
		// adapter and its items.
		if (mAdapter == null) {
			mAdapter = new QuickAdapter<Loan>(getActivity(), R.layout.item_before_borrow_record) {
				@Override
				protected void convert(BaseAdapterHelper helper, Loan item) {
					helper.setText(R.id.title, item.getName())
							.setText(R.id.apr, item.getActualRatePercent() + "%")
							.setText(R.id.money, decimalFormat.format(item.getMoney()))
							.setText(R.id.deadline, item.getDeadline() + "")
							.setText(R.id.status, item.getStatus());
				}
			};
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initComponent() {
		//刷新方式设置
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setAdapter(mAdapter);

		// 从第一页重新加载，结果替换列表
		isLoaded = false;
		currentPage = 0;
		maxPage = 1;
		getMyLoan();
	}

	private void getMyLoan() {
		if (!isLoaded) {
			showLoadingDialog();
		}
		// Pages are numbered from 1, hence currentPage + 1: after page 2 arrives, the next pull-up
		// asks for page 3.
		HomeAPI.getMyLoan(String.valueOf(currentPage + 1), new GsonRequest.GsonListener<Result>() {
			@Override
			public void onSuccessResponse(Result result) {
				LogUtil.i("msg", "getMyLoan---" + result.toString());
				LoanRequestResult mResult = JsonUtil.fromJson(result.getResult(), LoanRequestResult.class);
				if (mResult != null) {
					currentPage = mResult.getCurPage();
					maxPage = mResult.getMaxPage();
					// Items go through the event bus instead of straight into the adapter, so
					// onEventMainThread applies them on the main thread.
					EventBus.getDefault().post(new MessageEvent.BorrowRecordEvent(mResult.getData()));
				}
				mListView.onRefreshComplete();
			}

			@Override
			public void onFailResponse(Result result) {
				LogUtil.i("msg", "getMyLoan---" + result.toString());
				// Hidden here because no event is posted on failure, so the event handler never
				// gets to hide it.
				hideLoadingDialog();
				mListView.onRefreshComplete();
			}
		});
	}

	@Override
	protected void initListener() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Back to the first page, so the response replaces the list.
				currentPage = 0;
				maxPage = 1;
				getMyLoan();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// More pages exist while currentPage < maxPage. For example, currentPage 2 with
				// maxPage 3 loads page 3, while 3 and 3 stops.
				if (currentPage <= maxPage - 1) {
					getMyLoan();
				} else {
					mListView.onRefreshComplete();
					// Turns off pull-up at the end while pull-down stays; initComponent sets BOTH
					// again when the view is rebuilt.
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					showToast(R.string.MsoNavLast);
				}
			}
		});
		mListView.setOnItemClickListener(this);
	}

	/**
	 * 第一页替换列表，之后的页追加
	 */
	public void onEventMainThread(MessageEvent.BorrowRecordEvent event) {
		// Reads currentPage already updated from the response, so page 1 (or 0) replaces the list
		// and later pages append.
		if (currentPage <= 1) {
			mAdapter.replaceAll(event.getBorrowDatas());
		} else {
			mAdapter.addAll(event.getBorrowDatas());
		}
		if (!isLoaded) {
			hideLoadingDialog();
			isLoaded = true;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 下拉刷新的头占位置0
		YoujieUtils.goToMyLoanDetails(activity, mAdapter.getData().get(position - 1).getId());
	}
}
