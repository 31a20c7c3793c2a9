/*
 * Shows a pull-to-refresh list of loan projects, fetched page by page through HomeAPI.getLoan. The
 * success callback parses the reply, stores curPage and maxPage from it, and posts an AllLoanEvent
 * on the default EventBus. onEventMainThread(AllLoanEvent) then hides the dialog and hands rows
 * and paging to ListViewUtil. Pull-down restarts from page 1, and pull-up asks for the next page
 * while one remains. Other event handlers patch praise and attention flags on rows already in the
 * adapter.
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

public class AllBorrowFragment extends BaseFragment {


    /**
     * Shared by getInstance, which creates it lazily on first call; getAllLoan reads the
     * visibility hint through this static reference.
     */
    private static AllBorrowFragment fragment = null;

    public static AllBorrowFragment getInstance() {
        if (fragment == null) {
            fragment = new AllBorrowFragment();
        }
        return fragment;
    }

    // 全部标
    private LoanProjectAdapter mAdapter;
    @ViewInject(id = R.id.list_view)
    private PullToRefreshListView mListView;
    private DialogLoading mDialogLoading;
    /**
     * curPage is the last page the server reported, and requests ask for curPage + 1, so 0 means
     * page 1 comes next. maxPage starts at 1 so the pull-up check passes before any reply.
     */
    private int curPage = 0;
    private int maxPage = 1;
    /**
     * reLoad marks a request that starts again from page 1. isLoaded turns true after a pull-down,
     * or when a delivered page finds the dialog showing; while it is false, getAllLoan may show
     * the dialog.
     */
    private boolean reLoad = false;
    private boolean isLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return setContentView(inflater, R.layout.fragment_listview);
    }

    @Override
    protected void receiveDataFromPreActivity() {
        // Created only once, so the same adapter and its rows are kept when the view is rebuilt;
        // initComponent hands it to setAdapter, so it must exist by then.
        if (mAdapter == null) {
            mAdapter = new LoanProjectAdapter(activity);
        }

    }

    @Override
    protected void initComponent() {
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mDialogLoading = new DialogLoading(activity);
        mListView.setAdapter(mAdapter);

        // Only a view built before any load triggers a request; resetting curPage to 0 asks the
        // server for page 1.
        if (!isLoaded) {
            reLoad = true;
            curPage = 0;
            maxPage = 1;
            getAllLoan();
        }

    }




    @Override
    protected void initListener() {
        mListView.setOnRefreshListener(mOnRefreshListener2);
    }

    @Override
    protected void initData() {

    }

    private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            reLoad = true;
            curPage = 0;
            maxPage = 1;
            // Setting isLoaded before the request keeps getAllLoan from showing the blocking
            // dialog for a pull-down.
            isLoaded = true;
            getAllLoan();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Same as curPage < maxPage: with curPage 2 and maxPage 3, page 3 is requested; at
            // curPage 3 nothing is sent.
            if (curPage <= maxPage - 1) {
                reLoad = false;
                getAllLoan();
            }
        }
    };


    /**
     * True when the list is scrolled at all: either the first visible row is not position 0, or
     * row 0 is shifted so its top is not at 0.
     */
    public boolean isAwayFromTop() {
        View v = mListView.getRefreshableView().getChildAt(0);
        return (mListView.getRefreshableView().getFirstVisiblePosition()) != 0
                || v.getTop() != 0;
    }

    private void getAllLoan() {
        // The dialog shows only for a first load while the shared instance is visible to the user;
        // otherwise loading runs without it.
        if (!isLoaded && fragment.getUserVisibleHint()) {
            mDialogLoading.show();
        }
        HomeAPI.getLoan(String.valueOf(curPage + 1), new GsonRequest.GsonListener<com.zenlelin.opp.youjie.bean.Result>() {
            @Override
            public void onSuccessResponse(
                    com.zenlelin.opp.youjie.bean.Result result) {
                LogUtil.i("msg", result.toString());
                // The reply's result text is parsed into paging and rows. The rows travel through
                // the EventBus, and the handler reads the curPage and maxPage set just below.
                LoanRequestResult mRequestResult = JsonUtil.fromJson(result.getResult(), LoanRequestResult.class);
                if (mRequestResult != null) {
                    curPage = mRequestResult.getCurPage();
                    maxPage = mRequestResult.getMaxPage();
                    EventBus.getDefault().post(new MessageEvent.AllLoanEvent(mRequestResult.getData()));
                } else {
                    // 读不了的回复同失败一样结束加载
                    if (mDialogLoading.isShowing()) mDialogLoading.hide();
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onFailResponse(com.zenlelin.opp.youjie.bean.Result result) {
                LogUtil.i("msg", result.toString());
                if (mDialogLoading.isShowing()) mDialogLoading.hide();
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * isLoaded is set only if the dialog was still showing; reLoad, maxPage and curPage are those
     * left by the request that produced this event.
     */
    public void onEventMainThread(MessageEvent.AllLoanEvent event) {
        //关闭等待
        if (mDialogLoading.isShowing()){
            mDialogLoading.hide();
            isLoaded = true;
        }
        ListViewUtil.setFragmentLoadComplete(getActivity(),mAdapter, mListView, reLoad, event.getProjects(), maxPage, curPage,fragment);
    }

    public void onEventMainThread(MessageEvent.PraiseEvent event) {
        String loanId = event.getLoanId();
        // The list copy is shallow: the Loan objects are shared, so setIsPraise also changes rows
        // the adapter already holds. Every loan with a matching id is updated, and the flag is
        // stored as text.
        List<Loan> list = new ArrayList<>(mAdapter.getData());
        for (int i = 0; i <= list.size() - 1; i++) {
            if (loanId.equals(list.get(i).getId())) {
                list.get(i).setIsPraise(event.isPraise() + "");
            }
        }
        mAdapter.replaceAll(list);
    }
    /**
     * Same id-matching update as for PraiseEvent, triggered by a different event type.
     */
    public void onEventMainThread(MessageEvent.FragmentPraiseEvent event) {
        String loanId = event.getLoanId();
        List<Loan> list = new ArrayList<>(mAdapter.getData());
        for (int i = 0; i <= list.size() - 1; i++) {
            if (loanId.equals(list.get(i).getId())) {
                list.get(i).setIsPraise(event.isPraise() + "");
            }
        }
        mAdapter.replaceAll(list);
    }
    /**
     * Matches on each loan's owner user id, so every loan by that user gets the new attention
     * flag.
     */
    public void onEventMainThread(MessageEvent.AttentionEvent event) {
        String userId = event.getUserId();
        List<Loan> list = new ArrayList<>(mAdapter.getData());
        for (int i = 0; i <= list.size() - 1; i++) {
            if (userId.equals(list.get(i).getUserId())) {
                list.get(i).setIsAttention(event.isAttention() + "");
            }
        }
        mAdapter.replaceAll(list);
    }

    @Override
    public void onDestroy() {
        // Null if initComponent never ran; dismissing before super.onDestroy keeps the dialog from
        // outliving the fragment.
        if(mDialogLoading != null){
            mDialogLoading.dismiss();
        }
        super.onDestroy();
    }

}
