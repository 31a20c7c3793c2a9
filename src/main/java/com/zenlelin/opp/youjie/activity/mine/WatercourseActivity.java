/*
 * Shows a paged list of cash-flow records that the user can filter by type from a drop-down popup.
 * Every load path goes through getWatercourse: first display, pull-down, a filter change and
 * pull-up. It asks MineAPI for page curPage + 1, with a type string chosen from curState. A parsed
 * reply updates curPage and maxPage and is posted as a CashFlowEvent. onEventMainThread then hands
 * the rows, the page counters and the reLoad flag to ListViewUtil.setLoadComplete. The counters
 * and flags are shared fields, so each caller sets them before calling getWatercourse.
 */
package com.zenlelin.opp.youjie.activity.mine;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlelin.opp.frame.mult_adapter.BaseAdapterHelper;
import com.zenlelin.opp.frame.mult_adapter.QuickAdapter;
import com.zenlelin.opp.frame.utils.DisplayUtil;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.ListViewUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.frame.widgets.view.VerticalPopupWindowView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.api.MineAPI;
import com.zenlelin.opp.youjie.bean.CashFlow;
import com.zenlelin.opp.youjie.bean.CashFlowResult;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.bean.Result;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

public class WatercourseActivity extends FrameActivity implements View.OnClickListener {

	@ViewInject(id = R.id.title_view)
	private TitleView mTitleView;

	@ViewInject(id = R.id.list_view)
	private PullToRefreshListView mListView;

	@ViewInject(id = R.id.type)
	private TextView mType;

	/**
	 * Built once in initData and attached to the list in initComponent, so initData must have run
	 * first or the list gets a null adapter.
	 */
	private QuickAdapter<CashFlow> mAdapter;

	// 当前是第几页
	private int curPage = 0;
	// 最大页
	private int maxPage = 1;
	// 首次加载
	private boolean isLoaded = false;
	// 是清空重加载
	private boolean reLoad = false;
	
	//类型 0 :所有 1:冻结 2:解冻 3:转入到余 额4:从余额转出5:从冻结金额中转
	private int curState = 0;
	
	/**
	 * Holds the popup labels; a selected position indexes this list and also becomes curState, so
	 * the label order must match the switch cases in getWatercourse.
	 */
	private List<String> mList;
	
	@Override
	protected void receiveDataFromPreActivity() {
	}

	@Override
	protected void initData() {

		// The null check keeps a single adapter instance if initData runs again.
		if (mAdapter == null) {
			mAdapter = new QuickAdapter<CashFlow>(this, R.layout.item_watercourse) {

				@Override
				protected void convert(BaseAdapterHelper helper, CashFlow item) {
					// Only the text before the first space of the time is shown, so a value "A B"
					// displays "A".
					helper.setText(R.id.time, item.getTime().split(" ")[0])
						.setText(R.id.type, item.getType())
						.setText(R.id.money, "¥ " + item.getMoney())
						.setText(R.id.explain, item.getTypeInfo());
				}
			};
		}
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_watercourse);

		mListView.setAdapter(mAdapter);

		// Resets paging so the request asks for page 1 as a fresh load; isLoaded false makes
		// getWatercourse show the loading dialog.
		reLoad = true;
		isLoaded = false;
		curPage = 0;
		maxPage = 1;
		
		getWatercourse();
	}

	@Override
	protected void initListener() {

		mListView.setOnRefreshListener(mOnRefreshListener2);

		mType.setOnClickListener(this);
		
		mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 下拉
			reLoad = true;

			curPage = 0;
			maxPage = 1;

			getWatercourse();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			// 上拉
			if (curPage <= maxPage - 1) {

				// False marks the coming rows as a further page rather than a fresh load when they
				// reach ListViewUtil.
				reLoad = false;
				getWatercourse();
			}

		}
	};

	private void getWatercourse() {
		// The dialog appears only until the first delivered event sets isLoaded; later loads show
		// no dialog.
		if (!isLoaded)
			showLoadingDialog();

		String type = "";
		
		// Cases follow the popup order; curState 0 matches no case and sends the initial empty
		// string, while position 3 sends "ti_balance".
		switch (curState) {
		case 1:
			type = "freeze";
			break;
		case 2:
			type = "unfreeze";
			break;
		case 3:
			type = "ti_balance";
			break;
		case 4:
			type = "to_balance";
			break;
		case 5:
			type = "to_frozen";
			break;
		}
		
		// The page is sent as text, so curPage 0 requests "1".
		MineAPI.queryCashFlow((curPage + 1) + "", type, new GsonRequest.GsonListener<Result>() {

			@Override
			public void onSuccessResponse(Result response) {
				LogUtil.i("msg", "sucess---" + response.toString());

				CashFlowResult mCashFlowResult = JsonUtil.fromJson(response.getResult(), CashFlowResult.class);

				// Page counters change only when data is present, and the rows are applied through
				// the posted event rather than here.
				if (mCashFlowResult != null && mCashFlowResult.getData() != null) {
					curPage = mCashFlowResult.getCurPage();
					maxPage = mCashFlowResult.getMaxPage();

					EventBus.getDefault().post(new MessageEvent.CashFlowEvent(mCashFlowResult.getData()));
				} else {
					// A reply with no parsable data clears the list.
					hideLoadingDialog();
					mAdapter.clear();
				}

			}

			@Override
			public void onFailResponse(Result response) {
				LogUtil.i("msg", "false---" + response.toString());

				hideLoadingDialog();
				// Stops the pull indicator so it does not stay visible after a failed request.
				if (mListView.isRefreshing())
					mListView.onRefreshComplete();
			}

		});
	}

	public void onEventMainThread(MessageEvent.CashFlowEvent event) {
		// The first delivered event closes the dialog opened by getWatercourse and stops later
		// loads from opening it.
		if (!isLoaded) {
			hideLoadingDialog();

			isLoaded = true;
		}

		// curPage and maxPage already hold the values from the same reply, set before the event
		// was posted.
		ListViewUtil.setLoadComplete(getActivity(), mAdapter, mListView, reLoad, event.getCashFlows(), maxPage, curPage);
	}

	/**
	 * 显示弹出框
	 */
	private void showPopupWindow() {
		VerticalPopupWindowView view = new VerticalPopupWindowView(this);
		view.setPopupWindowWidth(DisplayUtil.dip2px(this, 100));

		String[] option = new String[] { "全部", "冻结", "解冻", "转入到余额", "从余额转出", "从冻结金额中转" };
		mList = Arrays.asList(option);
		view.setPopupWindowWidth(LayoutParams.MATCH_PARENT);
		view.setPopupWindowHeight(LayoutParams.MATCH_PARENT);
		view.setItemId(R.layout.item_vertical_popup_watercourse);

		PopupWindow pop = view.getPopupWindow(mList);
		pop.showAsDropDown(mType);
		
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores the closed-arrow icon when the popup goes away, undoing the open icon
				// set in onClick.
				Drawable drawable = getResources().getDrawable(R.drawable.dropdownlist_icon);
				mType.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			}
		});

		view.setOnPopupWindowSelectedListener(new VerticalPopupWindowView.OnSelectedListener() {

			@Override
			public void onSelected(int position) {
				curState = position;
				String curType = mList.get(position);
				
				// Labels longer than three characters are cut to three plus "..", so "转入到余额" shows
				// "转入到.." while "全部" is shown whole.
				if (curType.length() > 3) {
					mType.setText((curType.subSequence(0, 3)) + "..");
				} else {
					mType.setText(curType);
				}
				
				// A filter change restarts at page 1 and replaces the list.
				reLoad = true;
				curPage = 0;
				maxPage = 1;
				
				getWatercourse();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.type:
			// Switches to the open-arrow icon before the popup appears.
			Drawable drawable = getResources().getDrawable(R.drawable.dropdownlist_icon_on);
			mType.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			showPopupWindow();
			break;
		}
	}

}
