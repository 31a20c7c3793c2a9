/*
 * Lists one user's loan projects with pull-to-refresh and paging through MineAPI.getLoan. Nothing
 * loads until a LoanUserIdEvent brings a user id; that handler resets paging and flags, and a
 * non-empty id starts the first request. On success the callback stores curPage and maxPage and
 * posts a BorrowMineEvent, whose main-thread handler passes rows and paging to
 * ListViewUtil.setLoadComplete. Praise and attention events rewrite flags on rows already in the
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
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.dialog.DialogLoading;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.adapter.LoanProjectAdapter;
import com.zenlelin.opp.youjie.api.MineAPI;
import com.zenlelin.opp.youjie.bean.Loan;
import com.zenlelin.opp.youjie.bean.LoanRequestResult;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BorrowMineFragment extends BaseFragment {


    /**
     * Shared instance handed out by getInstance and created lazily on its first call.
     */
    private static BorrowMineFragment fragment = null;

    public static BorrowMineFragment getInstance() {
        if (fragment == null) {
            fragment = new BorrowMineFragment();
        }
        return fragment;
    }

    private LoanProjectAdapter mAdapter;
    @ViewInject(id = R.id.list_view)
    private PullToRefreshListView mListView;
    private DialogLoading mDialogLoading;
    private int curPage = 0;
    private int maxPage = 1;
    private boolean isLoaded = false;
    private boolean reLoad = false;
    /**
     * Set only by the LoanUserIdEvent handler; getMyLoan sends it with every request, pull-down
     * and pull-up included.
     */
    private String userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return setContentView(inflater, R.layout.fragment_listview);
    }

    @Override
    protected void receiveDataFromPreActivity() {

        // The dialog is built here, not in initComponent, so getMyLoan can show it once this
        // method has run.
        mDialogLoading = new DialogLoading(activity);
        if (mAdapter == null) {
            mAdapter = new LoanProjectAdapter(activity);
        }

    }

    @Override
    protected void initComponent() {
        // No request starts here; the first load waits for a LoanUserIdEvent.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setAdapter(mAdapter);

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
            getMyLoan();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Same as curPage < maxPage: curPage 1 with maxPage 2 requests page 2, while curPage 1
            // with maxPage 1 sends nothing.
            if (curPage <= maxPage - 1) {
                reLoad = false;
                getMyLoan();
            }
        }
    };

    private void getMyLoan() {
        // The blocking dialog shows until a reply succeeds, and again after a LoanUserIdEvent
        // resets isLoaded.
        if(!isLoaded) mDialogLoading.show();
        // One past the last page received: curPage 0 sends "1", curPage 2 sends "3".
        String pageNo = String.valueOf(curPage + 1);
        MineAPI.getLoan(userId,pageNo, new GsonRequest.GsonListener<com.zenlelin.opp.youjie.bean.Result>() {
            @Override
            public void onSuccessResponse(com.zenlelin.opp.youjie.bean.Result result) {
                // Success hides the dialog and marks the list loaded before the reply is checked,
                // so even an unreadable reply counts as loaded.
                mDialogLoading.hide();
                isLoaded = true;
                LogUtil.i("msg", "success---" + result.toString());
                LoanRequestResult mRequestResult = JsonUtil.fromJson(result.getResult(), LoanRequestResult.class);
                // A missing result or missing data list on a reload clears the adapter, so the list
                // shows empty rather than rows from an earlier load; a later page keeps the rows.
                if (mRequestResult != null && mRequestResult.getData() != null) {
                    curPage = mRequestResult.getCurPage();
                    maxPage = mRequestResult.getMaxPage();
                    EventBus.getDefault().post(new MessageEvent.BorrowMineEvent(mRequestResult.getData()));
                }else{
                    if (reLoad) mAdapter.clear();
                    mListView.onRefreshComplete();
                }

            }

            @Override
            public void onFailResponse(com.zenlelin.opp.youjie.bean.Result result) {
                LogUtil.i("msg", "fail---" + result.toString());
                mDialogLoading.hide();
                mListView.onRefreshComplete();
            }
        });
    }

    public void onEventMainThread(MessageEvent.PraiseEvent event) {
        String loanId = event.getLoanId();
        // The copy is shallow, so setIsPraise changes the same Loan objects the adapter holds;
        // every row with a matching id is updated.
        List<Loan> list = new ArrayList<>(mAdapter.getData());
        for (int i = 0; i <= list.size() - 1; i++) {
            if (loanId.equals(list.get(i).getId())) {
                list.get(i).setIsPraise(event.isPraise() + "");
            }
        }
        mAdapter.replaceAll(list);
    }

    public void onEventMainThread(MessageEvent.LoanUserIdEvent event) {
        reLoad = true;
        // A new user id restarts everything: isLoaded false brings back the dialog, and reLoad
        // with curPage 0 makes the next request a fresh page 1.
        isLoaded = false;
        curPage = 0;
        maxPage = 1;
        userId = event.getUserId();
        // An id that StringUtil.isEmpty rejects still resets the paging state but sends no
        // request.
        if(!StringUtil.isEmpty(userId)) getMyLoan();
    }

    public void onEventMainThread(MessageEvent.AttentionEvent event) {
        // This local userId shadows the field, so the listed user's id is left unchanged; the
        // match is against each loan's owner id.
        String userId = event.getUserId();
        List<Loan> list = new ArrayList<>(mAdapter.getData());
        for (int i = 0; i <= list.size() - 1; i++) {
            if (userId.equals(list.get(i).getUserId())) {
                list.get(i).setIsAttention(event.isAttention() + "");
            }
        }
        mAdapter.replaceAll(list);
    }
    public void onEventMainThread(MessageEvent.BorrowMineEvent event) {
        // The success callback has already hidden the dialog and set isLoaded.
        if (mDialogLoading.isShowing()){
            mDialogLoading.hide();
            isLoaded = true;
        }
        // Rows go to setLoadComplete, together with the reLoad, maxPage and curPage stored by the
        // request that posted this event.
        ListViewUtil.setLoadComplete(getActivity(),mAdapter,mListView,reLoad,event.getProjects(),maxPage,curPage);

    }

    @Override
    public void onDestroy() {
        // Null only if receiveDataFromPreActivity never ran; the dialog is dismissed before
        // super.onDestroy.
        if(mDialogLoading != null){
            mDialogLoading.dismiss();
        }
        super.onDestroy();
    }

}
