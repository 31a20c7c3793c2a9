/*
 * Shows a paged, pull-to-refresh list of investments for the user whose id arrives in a
 * LoanUserIdEvent. Pulling down resets paging and asks for page 1. Pulling up asks for the next
 * page while pages remain. Each successful response is parsed into an InvestRecord and re-posted
 * as an InvestMineEvent. That event's handler passes the rows to ListViewUtil together with
 * reLoad, maxPage and curPage. Praise and attention events update the matching rows in a copy of
 * the list, then replace the adapter's contents.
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
import com.zenlelin.opp.youjie.adapter.InvestProjectAdapter;
import com.zenlelin.opp.youjie.api.MineAPI;
import com.zenlelin.opp.youjie.bean.InvestData;
import com.zenlelin.opp.youjie.bean.InvestRecord;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.bean.Result;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @类描述：我参与的投资
 */
public class InvestMineFragment extends BaseFragment {
    private static InvestMineFragment fragment;
    @ViewInject(id = R.id.list_view)
    private PullToRefreshListView mListView;

    private InvestProjectAdapter mAdapter;
    private String userId;
    private DialogLoading mDialogLoading;
    /**
     * The loading dialog is shown only while this is false, which is the first request after
     * construction or after a user change.
     */
    private boolean isLoaded = false;
    /**
     * curPage is the last page received, 0 before any, and each request asks for curPage + 1.
     * maxPage comes from the server.
     */
    private int curPage = 0;
    private int maxPage = 1;
    private boolean reLoad = false;//是否重新刷新

    public static InvestMineFragment getInstance() {
        if (fragment == null) {
            fragment = new InvestMineFragment();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return setContentView(inflater, R.layout.fragment_listview);
    }

    @Override
    protected void receiveDataFromPreActivity() {
        // The adapter is created only once and kept across view recreation of the single instance.
        mDialogLoading = new DialogLoading(activity);
        if (null == mAdapter) {
            mAdapter = new InvestProjectAdapter(activity);
        }
    }

    @Override
    protected void initComponent() {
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
            getMyInvest();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // With curPage 2 and maxPage 3 the condition holds and page 3 is fetched. With curPage
            // 3 it fails, and no request is made.
            if (curPage <= maxPage - 1) {
                reLoad = false;
                getMyInvest();
            }
        }
    };

    private void getMyInvest() {
        if (!isLoaded) {
            mDialogLoading.show();
        }
        // The page number is sent as a decimal string, so the first request asks for "1".
        MineAPI.getInvest(userId, curPage + 1 + "", new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result result) {
                mDialogLoading.hide();
                isLoaded = true;
                LogUtil.i("msg", "success---" + result.toString());
                InvestRecord mRecord = JsonUtil.fromJson(result.getResult(), InvestRecord.class);
                if (null != mRecord && null != mRecord.getData()) {
                    // The server's paging values replace the local ones. The rows are not applied
                    // here but travel through the event bus to the InvestMineEvent handler.
                    curPage = mRecord.getCurPage();
                    maxPage = mRecord.getMaxPage();
                    EventBus.getDefault().post(new MessageEvent.InvestMineEvent(mRecord.getData()));
                } else {
                    // 重新加载时去掉数据，加载更多时保留已有的页
                    if (reLoad) {
                        mAdapter.clear();
                    }
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onFailResponse(Result result) {
                LogUtil.i("msg", "fail---" + result.toString());
                mDialogLoading.hide();
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * On a new list of the adapter's rows, every row whose id equals the loan id gets isPraise set
     * to "true" or "false". Then all rows are replaced.
     */
    public void onEventMainThread(MessageEvent.PraiseEvent event) {
        String loanId = event.getLoanId();
        List<InvestData> list = new ArrayList<>(mAdapter.getData());
        for (int i = 0; i <= list.size() - 1; i++) {
            if (loanId.equals(list.get(i).getId())) {
                list.get(i).setIsPraise(event.isPraise() + "");
            }
        }
        mAdapter.replaceAll(list);
    }

    /**
     * Resets paging and the first-load flag before fetching, so the new user's list replaces the
     * old one. An empty id stops after the reset.
     */
    public void onEventMainThread(MessageEvent.LoanUserIdEvent event) {
        isLoaded = false;
        reLoad = true;
        curPage = 0;
        maxPage = 1;
        userId = event.getUserId();
        if (StringUtil.isEmpty(userId)) {
            return;
        } else {
            getMyInvest();
        }

    }

    /**
     * Every row whose owner matches the event's user id gets isAttention set to "true" or "false",
     * and the adapter is refilled from the copy.
     */
    public void onEventMainThread(MessageEvent.AttentionEvent event) {
        String userId = event.getUserId();
        List<InvestData> list = new ArrayList<>(mAdapter.getData());
        for (int i = 0; i <= list.size() - 1; i++) {
            if (userId.equals(list.get(i).getUserId())) {
                list.get(i).setIsAttention(event.isAttention() + "");
            }
        }
        mAdapter.replaceAll(list);
    }

    public void onEventMainThread(MessageEvent.InvestMineEvent event) {
        // The success callback has already hidden the dialog and set isLoaded.
        if (mDialogLoading.isShowing()) {
            mDialogLoading.hide();
            isLoaded = true;
        }
        ListViewUtil.setLoadComplete(getActivity(), mAdapter, mListView, reLoad, event.getInvestDatas(), maxPage, curPage);
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the fragment is destroyed, so its window does not outlive
        // the fragment.
        if (mDialogLoading != null) {
            mDialogLoading.dismiss();
        }
        super.onDestroy();
    }
}
