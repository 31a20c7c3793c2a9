/*
 * Shows the comments on one loan as a paged list and lets the user post a comment or reply to a
 * listed one. getComment fetches a page, advances curPage, recomputes maxPage from the total count
 * at ten per page and posts the rows as a DiscussEvent. onEventMainThread then hands those rows to
 * ListViewUtil with the reLoad flag and toggles the empty view. When the intent already carries a
 * first page as "discussInfo", that page is posted as a sticky event instead of being fetched. A
 * successful send resets to page 1 and fetches again.
 */
package com.zenlelin.opp.youjie.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlelin.opp.frame.mult_adapter.BaseAdapterHelper;
import com.zenlelin.opp.frame.mult_adapter.QuickAdapter;
import com.zenlelin.opp.frame.utils.CheckUtil;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.ListViewUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.UniversalImageLoaderUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.api.HomeAPI;
import com.zenlelin.opp.youjie.bean.DiscussItem;
import com.zenlelin.opp.youjie.bean.DiscussResult;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

public class DiscussActivity extends FrameActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.title_view)
	private TitleView title_view;
	@ViewInject(id = R.id.list_discuss)
	private PullToRefreshListView mListView;
	private QuickAdapter<DiscussItem> mAdapter;
	@ViewInject(id = R.id.discuss_header)
	private ImageView discuss_header;
	@ViewInject(id = R.id.discuss_input)
	private EditText discuss_input;
	@ViewInject(id = R.id.discuss_button)
	private ImageView discuss_button;
	@ViewInject(id = R.id.empty_view)
	private TextView mEmptyView;
	/**
	 * Comment chosen by a row tap as the reply target. It stays set after a send.
	 */
	private DiscussItem mReplyItem;

	private String loanId;
	
	/**
	 * Number of pages loaded so far. getComment requests curPage+1 and increments it on success.
	 */
	private int curPage = 0;
	private int maxPage = 1;

	/**
	 * Passed to ListViewUtil.setLoadComplete with each page. It is set true whenever the next page
	 * fetched is page 1 again.
	 */
	private boolean reLoad = false;
	/**
	 * Whether a first page has been shown. While false, onEventMainThread also hides the loading
	 * dialog and then sets this to true.
	 */
	private boolean isLoaded = false;

	private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			reLoad = true;
			curPage = 0;
			maxPage = 1;

			getComment();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			// Fetches only while loaded pages are fewer than maxPage. At the last page this pull
			// sends no request.
			if (curPage <= maxPage - 1) {
				reLoad = false;
				getComment();
			}

		}
	};

	@Override
	protected void receiveDataFromPreActivity() {
	}

	@Override
	protected void initData() {
		if (mAdapter == null) {
			mAdapter = new QuickAdapter<DiscussItem>(getActivity(), R.layout.item_discuss) {
				@Override
				protected void convert(BaseAdapterHelper helper, DiscussItem item) {
			
					// The value of getIp is what the avatar click passes to goToContactDetail. It
					// is final so the listener can capture it.
					final String userId = item.getIp();
					String beCallBackUser = item.getBeCallBackUser();
					
					helper.setImageUrl(R.id.discuss_avatar, HomeAPI.APIURL + item.getPortrait())
							.setText(R.id.discuss_time, item.getCreateTime())
							.setText(R.id.discuss_content, item.getBody())
							.setText(R.id.discuss_name, YoujieUtils.getUserNameWithoutStar(item.getRemarks(),item.getAddressBookUser(),item.getNickname(),item.getUserId()))
							.setOnClickListener(R.id.discuss_avatar, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									YoujieUtils.goToContactDetail(context,userId, false,true);
								}
							});
					// The reply label shows only when the comment answers someone. It reads "回复我:"
					// when that is the signed-in user. Otherwise it uses the final name, or else
					// the raw target value. An 11-character raw value is shortened, e.g.
					// "abcdefghijk" becomes "abc***ijk".
					if (!CheckUtil.isNull(beCallBackUser)) {
						if (preference.getUserId().equals(beCallBackUser)) {
							helper.setVisible(R.id.reply, true).setText(R.id.reply, "回复我:");
						} else {
							if (!CheckUtil.isNull(item.getFinalName())) 
								helper.setVisible(R.id.reply, true).setText(R.id.reply, "回复"+item.getFinalName() + ":");
							else
								helper.setVisible(R.id.reply, true).setText(R.id.reply, 
										                                          "回复"
										                                          + (beCallBackUser.length() == 11 ? beCallBackUser.substring(0, 3)
										                                                                            + "***"
										                                                                            + beCallBackUser.substring(beCallBackUser.length() - 3,
										                                          beCallBackUser.length())
										                                          : beCallBackUser) + ":");
						}
					} else {
						helper.setVisible(R.id.reply, false);
					}
				}
			};
		}
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_discuss);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setAdapter(mAdapter);

		// Start state for the first load: the first page arrives with reLoad true, and
		// onEventMainThread still closes the loading dialog.
		reLoad = true;
		isLoaded = false;
		curPage = 0;
		maxPage = 1;
		initListView();
		ImageLoader.getInstance().displayImage(HomeAPI.APIURL+preference.getAvatar(), discuss_header,
				UniversalImageLoaderUtil.getInstance());
	}

	@Override
	protected void initListener() {
		title_view.setLeftBtn(new TitleView.OnViewClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		mListView.setOnRefreshListener(mOnRefreshListener2);

		discuss_button.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	private void initListView() {
		// getExtras() must not be null. A "discussInfo" extra is used as page 1 without a request.
		// The sticky post keeps the event in EventBus, so it can still reach a subscriber
		// registered later.
		if (!CheckUtil.isNull(getIntent().getExtras().getString("discussInfo"))) {
			Bundle mBundle = getIntent().getExtras();
			loanId = mBundle.getString("loanId");
			String discussInfo = mBundle.getString("discussInfo");
			
			DiscussResult mResult = JsonUtil.fromJson(discussInfo,DiscussResult.class);
			curPage = 1;
			// Ten comments per page: a count of 25 gives ceil(2.5) = 3 pages, and a count of 0
			// gives 0.
			maxPage = (int) Math.ceil(mResult.getCount() / 10.0f);
			isLoaded = true;
		
			EventBus.getDefault().postSticky(new MessageEvent.DiscussEvent(mResult.getData()));
		} else if (!CheckUtil.isNull(getIntent().getStringExtra("loanId"))) {
			if (!isLoaded) 
				showLoadingDialog();
			
			loanId = getIntent().getStringExtra("loanId");
			getComment();
		}
	}


	private void sendDiscussMsg() {
		String content = discuss_input.getText().toString();
		// "null" is only a placeholder name. Without a reply target, the prefix check below is
		// false anyway.
		String name = "null";
		if (CheckUtil.isNull(content.trim())) 
			return;
		
		if (mReplyItem != null) {
			name = YoujieUtils.getUserNameWithoutStar(mReplyItem.getRemarks(),mReplyItem.getAddressBookUser(),mReplyItem.getNickname(),mReplyItem.getUserId());
		}
		// A reply goes out as a child comment only while the text still contains the "回复name:"
		// prefix that onItemClick wrote. If that prefix is removed, a plain comment is sent even
		// with a target set.
		if (mReplyItem != null && content.contains("回复" + name + ":")) {
			// The prefix is "回复" (2 characters), the name, and ":" (1 character), so
			// name.length()+3 skips it. For example, name "Tom" and text "回复Tom:hi" leave "hi". An
			// empty remainder returns before sending and keeps the typed text.
			if (CheckUtil.isNull(content.substring(name.length() + 3).trim())) {
				return;
			}
			HomeAPI.sendChildrenComments(content.substring(name.length() + 3), loanId,mReplyItem.getUserId(),new GsonRequest.GsonListener<com.zenlelin.opp.youjie.bean.Result>() {
				@Override
				public void onSuccessResponse(com.zenlelin.opp.youjie.bean.Result result) {
					showToast("评论成功");
					// Back to page 1 with reLoad set, so the new comment shows in a freshly loaded
					// list scrolled to the top.
					curPage = 0;
					reLoad = true;
					getComment();
					mListView.getRefreshableView().setSelection(0);
				}

				@Override
				public void onFailResponse(com.zenlelin.opp.youjie.bean.Result result) {
					showToast(result.getResultMsg());
				}
			});
		} else {
			HomeAPI.sendComment(content, loanId, new GsonRequest.GsonListener<com.zenlelin.opp.youjie.bean.Result>() {
				@Override
				public void onSuccessResponse(com.zenlelin.opp.youjie.bean.Result result) {
					showToast("评论成功");
					curPage = 0;
					reLoad = true;
					getComment();
					mListView.getRefreshableView().setSelection(0);
				}

				@Override
				public void onFailResponse(com.zenlelin.opp.youjie.bean.Result result) {
					showToast(result.getResultMsg());
				}
			});
		}
		// Cleared as soon as the request is issued, before any reply arrives, so a failed send
		// loses the typed text.
		discuss_input.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discuss_button:
			// Only rejects an empty field. Whitespace-only text is stopped inside sendDiscussMsg
			// by its trimmed check.
			if (!CheckUtil.isNull(discuss_input.getText().toString())) {
				sendDiscussMsg();
			}
			break;
		}
	}

	public void onEventMainThread(MessageEvent.DiscussEvent event) {
		if (!isLoaded) {
			hideLoadingDialog();
			isLoaded = true;
		}
		
		ListViewUtil.setLoadComplete(getActivity(), mAdapter, mListView, reLoad,event.getDiscuss(), maxPage, curPage);

		// A list count of exactly 2 is taken as no comments and shows the empty view.
		if (mListView.getRefreshableView().getCount() == 2) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
	}

	private void getComment() {
		HomeAPI.getCommentList(loanId, (curPage + 1) + "", new GsonRequest.GsonListener<com.zenlelin.opp.youjie.bean.Result>() {
			@Override
			public void onSuccessResponse(com.zenlelin.opp.youjie.bean.Result result) {
				LogUtil.i("msg", result.toString());
				DiscussResult mResult = JsonUtil.fromJson(result.getResult(), DiscussResult.class);
				// A null parse leaves paging unchanged and posts nothing. The dialog is therefore
				// hidden here, since onEventMainThread will not run.
				if (mResult != null) {
					// curPage is advanced locally, not read from the reply.
					curPage++;

					maxPage = (int) Math.ceil(mResult.getCount() / 10.0f);
					EventBus.getDefault().post(new MessageEvent.DiscussEvent(mResult.getData()));
				} else {
					hideLoadingDialog();
				}
				if (mListView.isRefreshing())
					mListView.onRefreshComplete();
			}

			@Override
			public void onFailResponse(com.zenlelin.opp.youjie.bean.Result result) {
				LogUtil.i("msg", result.toString());
				hideLoadingDialog();
				if (mListView.isRefreshing()) {
					mListView.onRefreshComplete();
				}
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// position-1 turns the pull-to-refresh list position into an adapter index.
		mReplyItem = mAdapter.getItem(position-1);
		discuss_input.setText("回复" + YoujieUtils.getUserNameWithoutStar(mReplyItem.getRemarks(),mReplyItem.getAddressBookUser(),mReplyItem.getNickname(),mReplyItem.getUserId()) + ":");
	}
}
