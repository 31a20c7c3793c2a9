/*
 * Shows one user's loans as a paged list that appends pages on pull-up and reloads from the first
 * page on pull-down. initData reads the user id from the intent, and initComponent builds the row
 * adapter and asks for the first page only when that id is non-empty. refresh does all loading.
 * While pages remain it requests page currentPage+1, then takes the page number and page count
 * from the server reply. Page 1 replaces the rows and later pages are appended. Tapping a row
 * opens that loan's details.
 */
package com.zenlelin.opp.youjie.activity.home;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlelin.opp.frame.mult_adapter.BaseAdapterHelper;
import com.zenlelin.opp.frame.mult_adapter.QuickAdapter;
import com.zenlelin.opp.frame.utils.CheckUtil;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.api.HomeAPI;
import com.zenlelin.opp.youjie.bean.Loan;
import com.zenlelin.opp.youjie.bean.LoanRequestResult;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.DecimalFormat;

public class BorrowRecordActivity extends FrameActivity implements AdapterView.OnItemClickListener{

	@ViewInject(id = R.id.title_view)
	private TitleView title_view;
	@ViewInject(id = R.id.list_view)
	private PullToRefreshListView mListView;
	private QuickAdapter<Loan> mAdapter;
	private LoanRequestResult mResult;
	/**
	 * Last page loaded, as reported by the server. 0 means nothing is loaded yet, so the next
	 * request asks for page 1.
	 */
	private int currentPage = 0;
	/**
	 * Page count from the server. Starting at 1 lets the first request pass the currentPage <=
	 * maxPage - 1 check.
	 */
	private int maxPage = 1;
	private String userId;
	
	//保留小数点后两位
	private DecimalFormat decimalFormat = new DecimalFormat("###0.00"); 
	
	@Override
	protected void receiveDataFromPreActivity() {
		
	}

	@Override
	protected void initData() {
		// getExtras() must not be null here, or this line throws.
		userId = getIntent().getExtras().getString("userId");
		
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_borrow_record);
		
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		if(mAdapter == null){
			mAdapter = new QuickAdapter<Loan>(this, R.layout.item_before_borrow_record) {
	
				@Override
				protected void convert(BaseAdapterHelper helper, Loan item) {
					helper.setText(R.id.title, item.getName())
					      .setText(R.id.apr, item.getActualRatePercent()+"%")
					      .setText(R.id.money,decimalFormat.format(item.getMoney()))
					      .setText(R.id.deadline, item.getDeadline()+"")
					      .setText(R.id.status, item.getStatus());
				}
			};
		}
		mListView.setAdapter(mAdapter);
		
		if(!CheckUtil.isNull(userId)){
			refresh();
		}
		
	}


	private void refresh() {

		// Example: after page 2 of 3, currentPage is 2 and page 3 is requested. Once currentPage
		// reaches 3, no request is sent, and the else branch only ends the pull gesture and shows
		// a message after one second.
		if (currentPage <= maxPage - 1) {
			HomeAPI.getUserLoan(userId, (currentPage + 1) + "", new GsonRequest.GsonListener<com.zenlelin.opp.youjie.bean.Result>() {
				@Override
				public void onSuccessResponse(com.zenlelin.opp.youjie.bean.Result result) {
					LogUtil.i("msg", result.toString());
					mResult = JsonUtil.fromJson(result.getResult(),LoanRequestResult.class);
					if (mResult != null && mResult.getData() != null) {

						// The page number comes from the reply rather than being incremented, so
						// the next pull-up asks for the page after the one actually returned.
						currentPage = mResult.getCurPage();
						maxPage = mResult.getMaxPage();
						// The first page replaces the rows, later pages are added after them.
						if (currentPage <= 1)
							mAdapter.replaceAll(mResult.getData());
						else
							mAdapter.addAll(mResult.getData());
					}
					// Ends the pull indicator whether or not the reply held rows.
					if (mListView.isRefreshing()) {
						mListView.onRefreshComplete();
					}
				}

				@Override
				public void onFailResponse(com.zenlelin.opp.youjie.bean.Result result) {
					LogUtil.i("msg", result.toString());
					if (mListView.isRefreshing()) {
						mListView.onRefreshComplete();
					}
				}
			});
		} else {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					mListView.onRefreshComplete();
					showToast(getResources().getString(R.string.MsoNavLast));
				}
			}, 1000);
		}
	
	}


	@Override
	protected void initListener() {
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to 0 makes refresh request page 1, whose rows replace the list.
				// maxPage keeps its last value.
				currentPage = 0;
				refresh();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
			}
		});
		
		title_view.setLeftBtn(new TitleView.OnViewClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions from the pull-to-refresh list are one higher than adapter indexes, hence
		// position-1.
		YoujieUtils.goToProjectDetails(getActivity(),mAdapter.getData().get(position-1).getId());
		
	}

}
