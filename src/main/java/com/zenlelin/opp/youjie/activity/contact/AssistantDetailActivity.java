/*
 * Shows the assistant's profile header and a paged list of loan items fetched from MineAPI.
 * receiveDataFromPreActivity reads userId, loads the profile, creates the adapter and requests the
 * first page. Each page arrives as an AssistantDetailEvent and is applied through ListViewUtil
 * using curPage and maxPage. curPage counts the pages already loaded, so each request asks for
 * curPage + 1, and a pull-down resets it to 0. Attention and praise events update the matching
 * loans in place and refresh the list.
 */
package com.zenlelin.opp.youjie.activity.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.ListViewUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.frame.utils.UniversalImageLoaderUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.adapter.LoanProjectAdapter;
import com.zenlelin.opp.youjie.api.API;
import com.zenlelin.opp.youjie.api.MineAPI;
import com.zenlelin.opp.youjie.api.UserAPI;
import com.zenlelin.opp.youjie.bean.Loan;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.bean.User;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小助手详情
 */
public class AssistantDetailActivity extends FrameActivity implements
		View.OnClickListener {
	@ViewInject(id = R.id.grid_photo)
	private GridView mGridView;
	@ViewInject(id = R.id.list_view)
	private PullToRefreshListView mListView;
	@ViewInject(id = R.id.title_view)
	private TitleView mTitleView;
	@ViewInject(id = R.id.background)
	private ImageView mBackgroundIv;
	@ViewInject(id = R.id.avatar)
	private ImageView mAvatarIv;
	@ViewInject(id = R.id.nickname)
	private TextView mNickname;
	
	private LoanProjectAdapter mAdapter;
	private Bundle bundle;
	private String userId;
	private String avatarUrl;
	/**
	 * Pages loaded so far; the page requested is curPage + 1, and it only grows after a page has
	 * parsed.
	 */
	private int curPage = 0;
	private int maxPage = 1;
	/**
	 * False until the first page event arrives; while false, getLoan shows the loading dialog.
	 */
	private boolean isLoaded = false;
	private boolean reLoad = false;

	@Override
	protected void receiveDataFromPreActivity() {
		bundle = getIntent().getExtras();
		if (bundle != null) {
			userId = bundle.getString("userId");
		}
		if (!StringUtil.isEmpty(userId)) {
			getPersonalInfo(userId);
		}
		// mAdapter is created only here, and initComponent hands it to the list.
		if (mAdapter == null) {
			mAdapter = new LoanProjectAdapter(this);
		}
		if (!isLoaded) {
			reLoad = true;
			curPage = 0;
			maxPage = 1;
			getLoan();
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_assistant_detail);
		mTitleView.setTitleText("小助手");
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initListener() {
		mAvatarIv.setOnClickListener(this);
		mListView.setOnRefreshListener(mOnRefreshListener2);
		mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			reLoad = true;
			curPage = 0;
			maxPage = 1;
			getLoan();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 如果当前页小于最大页数
			if (curPage <= maxPage - 1) {
				reLoad = false;
				getLoan();
			} else {
				mListView.onRefreshComplete();
			}
		}

	};

	/**
	 * 获取用户信息
	 */
	private void getPersonalInfo(String userId) {
		showLoadingDialog();
		UserAPI.getPersonalInfo(userId, new GsonRequest.GsonListener<Result>() {

			@Override
			public void onSuccessResponse(Result result) {
				LogUtil.i("msg", "getPersonalInfo---" + result.toString());
				// A null parse skips showUserInfo, leaving the header and avatarUrl unset; the
				// dialog is hidden either way.
				User user = JsonUtil.fromJson(result.getResult(), User.class);
				if (user != null) {
					showUserInfo(user);
				}
				hideLoadingDialog();
			}

			@Override
			public void onFailResponse(Result result) {
				LogUtil.i("msg", "getPersonalInfo---" + result.toString());
				hideLoadingDialog();
			}
		});
	}

	private void showUserInfo(User user) {
		// Kept for the avatar click, which opens this image full size.
		avatarUrl = user.getPortrait();
		ImageLoader.getInstance().displayImage(
				API.APIURL + user.getBackground(), mBackgroundIv,
				UniversalImageLoaderUtil.getBackground());
		ImageLoader.getInstance().displayImage(API.APIURL + user.getPortrait(),
				mAvatarIv, UniversalImageLoaderUtil.getInstance());
		mNickname.setText("小助手");
	}

	private void getLoan() {
		if(!isLoaded){
			showLoadingDialog();
		}
		MineAPI.queryAssistantDetailMessage(String.valueOf(curPage + 1),
				new GsonRequest.GsonListener<Result>() {
					@Override
					public void onSuccessResponse(Result result) {
						hideLoadingDialog();
						LogUtil.i("success", result.toString());
						try {
							JSONObject obj = new JSONObject(result.getResult());
							// data holds the page's loans; a null list posts nothing and leaves
							// curPage and maxPage unchanged.
							ArrayList<Loan> loans = JsonUtil.fromJson(obj.getString("data"), new TypeToken<ArrayList<Loan>>(){}.getType());
							if (loans != null) {
								++curPage;
								// maxPage is read from every page, so a change in the server's
								// page count is followed.
								maxPage = obj.getInt("maxPage");
								EventBus.getDefault().post( new MessageEvent.AssistantDetailEvent(loans));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailResponse(Result result) {
						hideLoadingDialog();
						mListView.onRefreshComplete();
						LogUtil.i("fail", result.toString());
					}
				});
	}

	public void onEventMainThread(MessageEvent.AssistantDetailEvent event) {
		if (!isLoaded) {
			isLoaded = true;
		}
		// reLoad tells ListViewUtil whether this page replaces the list (first load or pull-down)
		// or is appended to it.
		ListViewUtil.setLoadComplete(getActivity(), mAdapter, mListView,
				reLoad, event.getList(), maxPage, curPage);
	}

	public void onEventMainThread(MessageEvent.AttentionEvent event) {
		String userId = event.getUserId();
		// Copies into a new list that replaceAll receives; the Loan objects themselves are shared
		// and are changed in place.
		List<Loan> list = new ArrayList<Loan>(mAdapter.getData());
		for (int i = 0; i <= list.size() - 1; i++) {
			if (userId.equals(list.get(i).getUserId())) {
				// Every loan by that user is marked, with the flag stored as the string "true" or
				// "false".
				list.get(i).setIsAttention(String.valueOf(event.isAttention()));
			}
		}
		mAdapter.replaceAll(list);
	}

	public void onEventMainThread(MessageEvent.PraiseEvent event) {
		String loanId = event.getLoanId();
		List<Loan> list = new ArrayList<Loan>(mAdapter.getData());
		for (int i = 0; i <= list.size() - 1; i++) {
			// Matches by loan id, so only the praised or unpraised loan changes.
			if (loanId.equals(list.get(i).getId())) {
				list.get(i).setIsPraise(String.valueOf(event.isPraise()));
			}
		}
		mAdapter.replaceAll(list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar:
			// avatarUrl is filled by showUserInfo once the profile has loaded.
			YoujieUtils.goToBigImage(getActivity(), API.APIURL + avatarUrl);
			break;
		}
	}

}
