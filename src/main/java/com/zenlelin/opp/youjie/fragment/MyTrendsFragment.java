/*
 * Shows the user's own trends in a pull-to-refresh list that loads page by page. getMyTrends
 * requests page curPage + 1 from HomeAPI; a successful reply advances curPage, saves the server
 * query time and posts the parsed list on EventBus. The MyTrendsEvent handler then passes that
 * list and the reLoad flag to ListViewUtil, which updates the adapter. Pull-down resets to page
 * one and pull-up fetches the next page, while praise and attention events patch matching rows in
 * place.
 */
package com.zenlelin.opp.youjie.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenlelin.opp.frame.utils.GsonRequest.GsonListener;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.ListViewUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.dialog.DialogLoading;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.adapter.TrendsAdapter;
import com.zenlelin.opp.youjie.api.API;
import com.zenlelin.opp.youjie.api.HomeAPI;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.bean.Trend;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTrendsFragment extends BaseFragment {

    private static MyTrendsFragment fragment;

    @ViewInject(id = R.id.list_view)
    private PullToRefreshListView mListView;

    private TrendsAdapter mAdapter;
    private List<Trend> mList;

    /**
     * Count of pages loaded so far; each request asks for curPage + 1, so after a reset to 0 the
     * request is for page "1".
     */
    private int curPage = 0;
    /**
     * Set once a load has finished or a pull-down starts; while it is false, getMyTrends shows the
     * loading dialog and initComponent starts a first load.
     */
    private boolean isLoaded = false;
    /**
     * True when the next result starts a fresh page-one list, false when it is a following page
     * from a pull-up.
     */
    private boolean reLoad = false;
    private DialogLoading mDialogLoading;

    public static MyTrendsFragment getInstance() {

        if (fragment == null) {
            fragment = new MyTrendsFragment();
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return setContentView(inflater, R.layout.fragment_listview);
    }

    @Override
    protected void receiveDataFromPreActivity() {
        // The adapter is created once per instance, so the reused fragment keeps its rows when its
        // view is rebuilt.
        if (mAdapter == null) {
            mAdapter = new TrendsAdapter(activity);
        }
    }

    @Override
    protected void initComponent() {
        mListView.setMode(Mode.BOTH);
        mDialogLoading = new DialogLoading(activity);
        mListView.setAdapter(mAdapter);

        // The first load runs only until isLoaded is set; later view rebuilds reuse the adapter's
        // rows without a request.
        if (!isLoaded) {
            reLoad = true;
            curPage = 0;
            getMyTrends();
        }
    }

    private OnRefreshListener2<ListView> mOnRefreshListener2 = new OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull-down resets paging and sets isLoaded, so getMyTrends skips the loading dialog
            // and only the refresh indicator shows.
            reLoad = true;
            curPage = 0;
            isLoaded = true;
            getMyTrends();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull-up keeps curPage, so the request is for the next page; for example, with
            // curPage 2 it asks for page 3.
            reLoad = false;
            getMyTrends();
        }
    };

    @Override
    protected void initListener() {
        mListView.setOnRefreshListener(mOnRefreshListener2);
    }

    @Override
    protected void initData() {

    }

    /**
     * True when the list is scrolled: either the first visible row is not row 0, or row 0's top
     * edge is offset from the top of the list.
     */
    public boolean isAwayFromTop() {
        View v = mListView.getRefreshableView().getChildAt(0);
        return mListView.getRefreshableView().getFirstVisiblePosition() != 0
                || v.getTop() != 0;
    }

    private void getMyTrends() {
        if (!isLoaded) {
            // Visibility is read from the static instance, the one getInstance returns.
            if (fragment.getUserVisibleHint()) {
                mDialogLoading.show();
            }
        }
        // Pages are counted from 1 in the request: curPage 0 sends "1".
        HomeAPI.getMyTrends(String.valueOf((curPage + 1)),
                new GsonListener<Result>() {

                    @Override
                    public void onSuccessResponse(Result result) {
                        LogUtil.i("msg", "success---" + result.toString());
                        JSONObject mObject;
                        try {
                            mObject = new JSONObject(result.getResult());
                            mList = JsonUtil
                                    .fromJson(
                                            mObject.getString("data"),
                                            new TypeToken<ArrayList<Trend>>() {
                                            }.getType());
                            // curPage advances on every parsed reply, even when the list is null
                            // and no event is posted; on success the dialog and refresh indicator
                            // are closed only by the MyTrendsEvent handler.
                            curPage++;
                            if (mList != null) {
                                EventBus.getDefault().post(
                                        new MessageEvent.MyTrendsEvent(mList));
                            }

                            // The reply's querytime is stored under myTrend_time; a missing field
                            // throws JSONException and ends in the catch below, after the event
                            // has already been posted.
                            preference.putLong("myTrend_time",
                                    mObject.getLong("querytime"));
                            LogUtil.i("msg", mObject.getLong("querytime") + "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // 读不了的回复同失败一样结束加载
                            if (mDialogLoading.isShowing()) {
                                mDialogLoading.hide();
                            }
                            mListView.onRefreshComplete();
                        }

                    }

                    @Override
                    public void onFailResponse(Result result) {
                        LogUtil.i("msg", "fail---" + result.toString());

                        if (mDialogLoading.isShowing()) {
                            mDialogLoading.hide();
                        }
                        mListView.onRefreshComplete();
                    }
                });
    }

    public void onEventMainThread(MessageEvent.MyTrendsEvent event) {
        // isLoaded is set here only when the dialog was showing; a pull-down sets it on its own.
        if (mDialogLoading.isShowing()) {
            mDialogLoading.hide();
            isLoaded = true;
        }

        ListViewUtil.setFragmentLoadComplete(getActivity(), mAdapter,
                mListView, reLoad, event.getProjects(), API.LENGTH, fragment);
    }

    /**
     * Copies the adapter rows, sets isPraise to "true" or "false" on every trend whose id equals
     * the event's loan id, and replaces the adapter contents with the copy.
     */
    public void onEventMainThread(MessageEvent.PraiseEvent event) {
        String loanId = event.getLoanId();
        List<Trend> list = new ArrayList<Trend>(mAdapter.getData());

        for (int i = 0; i <= list.size() - 1; i++) {
            if (loanId.equals(list.get(i).getId())) {
                list.get(i).setIsPraise(String.valueOf(event.isPraise()));
            }
        }
        mAdapter.replaceAll(list);

    }

    /**
     * Same update as for PraiseEvent, applied to a FragmentPraiseEvent.
     */
    public void onEventMainThread(MessageEvent.FragmentPraiseEvent event) {
        String loanId = event.getLoanId();
        List<Trend> list = new ArrayList<Trend>(mAdapter.getData());

        for (int i = 0; i <= list.size() - 1; i++) {
            if (loanId.equals(list.get(i).getId())) {
                list.get(i).setIsPraise(String.valueOf(event.isPraise()));
            }
        }
        mAdapter.replaceAll(list);

    }

    /**
     * Sets isAttention on every trend whose user_id matches, so all rows from one user change
     * together.
     */
    public void onEventMainThread(MessageEvent.AttentionEvent event) {

        String userId = event.getUserId();
        List<Trend> list = new ArrayList<Trend>(mAdapter.getData());

        for (int i = 0; i <= list.size() - 1; i++) {
            if (userId.equals(list.get(i).getUser_id())) {
                list.get(i).setIsAttention(String.valueOf(event.isAttention()));
            }
        }
        mAdapter.replaceAll(list);
    }

    @Override
    public void onDestroy() {
        // The dialog is created in initComponent, so it is null if the view was never built.
        if (mDialogLoading != null) {
            mDialogLoading.dismiss();
        }
        super.onDestroy();
    }

}
