/*
 * Shows a paged feed of Trend items fetched with HomeAPI.getFriendTrends, through TrendsAdapter in
 * a pull-to-refresh list. getFriendTrends asks for page curPage + 1, stores the reply's query time
 * in preferences and posts the page on the EventBus. The FriendTrendsEvent handler passes that
 * page to ListViewUtil, with reLoad deciding between replace and append. Praise and attention
 * events patch matching rows in a copy of the adapter data and swap it in. isLoaded limits the
 * loading dialog to the first load.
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
import com.zenlelin.opp.youjie.adapter.TrendsAdapter;
import com.zenlelin.opp.youjie.api.API;
import com.zenlelin.opp.youjie.api.HomeAPI;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.bean.Trend;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsTrendsFragment extends BaseFragment {

    /**
     * Shared instance; getFriendTrends and the FriendTrendsEvent handler read this field rather
     * than this.
     */
    private static FriendsTrendsFragment fragment;

    private TrendsAdapter mAdapter;

    @ViewInject(id = R.id.list_view)
    private PullToRefreshListView mListView;
    private DialogLoading mDialogLoading;
    private List<Trend> mList;

    /**
     * Pages loaded so far. A request asks for curPage + 1, and a parsed reply increments it.
     */
    private int curPage = 0;
    private boolean reLoad = false;
    /**
     * Becomes true after the first page arrives or the first pull-down; it suppresses the loading
     * dialog and the automatic load in initComponent.
     */
    private boolean isLoaded = false;

    public static FriendsTrendsFragment getInstance() {
        if (fragment == null) {
            fragment = new FriendsTrendsFragment();
        }
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads only when the home screen's tip is showing, and hides the tip first.
        if (getUserVisibleHint() && HomeFragment.getInstance().getTipVisible()) {
            HomeFragment.getInstance().hideTips();
            reLoad = true;
            curPage = 0;
            getFriendTrends();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i("msg", "onCreateView");
        return setContentView(inflater, R.layout.fragment_listview);
    }

    @Override
    protected void receiveDataFromPreActivity() {
        // initComponent sets this adapter on the list, so it relies on this hook having run first.
        if (mAdapter == null) {
            mAdapter = new TrendsAdapter(activity);
        }
    }

    @Override
    protected void initComponent() {
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mDialogLoading = new DialogLoading(activity);
        mListView.setAdapter(mAdapter);
        // Loads page 1 on the first view creation; later views keep the adapter's rows.
        if (!isLoaded) {
            reLoad = true;
            curPage = 0;
            getFriendTrends();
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
            // Marking the feed loaded here keeps the dialog from appearing for a user-started
            // refresh.
            isLoaded = true;
            getFriendTrends();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // curPage is kept, so the request is for the page after the last one loaded.
            reLoad = false;
            getFriendTrends();
        }
    };

    public boolean isAwayFromTop() {
        View v = mListView.getRefreshableView().getChildAt(0);
        // True once scrolled: either the first visible row is not item 0, or item 0's top edge has
        // moved off the list top.
        return mListView.getRefreshableView().getFirstVisiblePosition() != 0 || v.getTop() != 0;
    }

    private void getFriendTrends() {
        // The dialog appears only on the first load, while attached and while the shared instance
        // is visible to the user.
        if (!isLoaded && getActivity() != null && fragment.getUserVisibleHint()) {
            mDialogLoading.show();
        }
        // Server pages are 1-based. With curPage 0 this sends "1", and curPage advances only after
        // the reply parses, so a failed pull-up asks for the same page again.
        HomeAPI.getFriendTrends((curPage + 1) + "", new GsonRequest.GsonListener<com.zenlelin.opp.youjie.bean.Result>() {
            @Override
            public void onSuccessResponse(com.zenlelin.opp.youjie.bean.Result vo) {
                LogUtil.i("msg", "sucess---" + vo.toString());
                JSONObject mObject;
                try {
                    mObject = new JSONObject(vo.getResult());
                    mList = JsonUtil.fromJson(mObject.getString("data"), new TypeToken<ArrayList<Trend>>() {}.getType());
                    curPage++;
                    // This path does not hide the dialog or end the refresh itself; a null list
                    // posts no event.
                    if (mList != null) {
                        EventBus.getDefault().post(new MessageEvent.FriendTrendsEvent(mList));
                    }
                    // Saves the server's query time under friendTrend_time in the fragment's
                    // preferences.
                    preference.putLong("friendTrend_time", mObject.getLong("querytime"));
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
            public void onFailResponse(com.zenlelin.opp.youjie.bean.Result vo) {
                LogUtil.i("msg", "fail---" + vo.toString());
                if (mDialogLoading.isShowing()) {
                    mDialogLoading.hide();
                }
                mListView.onRefreshComplete();
            }
        });
    }


    public void onEventMainThread(MessageEvent.FriendTrendsEvent event) {
        // The first delivered page closes the dialog and marks the feed loaded.
        if (!isLoaded) {
            mDialogLoading.hide();
            isLoaded = true;
        }
        // ListViewUtil gets reLoad to replace or append, and API.LENGTH as the page size.
        ListViewUtil.setFragmentLoadComplete(getActivity(), mAdapter, mListView, reLoad, event.getProjects(), API.LENGTH, fragment);
    }

    public void onEventMainThread(MessageEvent.PraiseEvent event) {
        String loanId = event.getLoanId();
        // Works on a copy that replaceAll swaps in. Every trend whose id equals the event's loan
        // id gets the string form of isPraise().
        List<Trend> list = new ArrayList<Trend>(mAdapter.getData());
        for (int i = 0; i <= list.size() - 1; i++) {
            if (loanId.equals(list.get(i).getId())) {
                list.get(i).setIsPraise(event.isPraise() + "");
            }
        }
        mAdapter.replaceAll(list);
    }

    public void onEventMainThread(MessageEvent.FragmentPraiseEvent event) {
        String loanId = event.getLoanId();
        // Same row update as for PraiseEvent, applied for FragmentPraiseEvent.
        List<Trend> list = new ArrayList<Trend>(mAdapter.getData());
        for (int i = 0; i <= list.size() - 1; i++) {
            if (loanId.equals(list.get(i).getId())) {
                list.get(i).setIsPraise(event.isPraise() + "");
            }
        }
        mAdapter.replaceAll(list);
    }

    public void onEventMainThread(MessageEvent.AttentionEvent event) {
        String userId = event.getUserId();
        // Matches on the trend's user id, so every trend by that user gets the new attention
        // value.
        List<Trend> list = new ArrayList<Trend>(mAdapter.getData());
        for (int i = 0; i <= list.size() - 1; i++) {
            if (userId.equals(list.get(i).getUser_id())) {
                list.get(i).setIsAttention(event.isAttention() + "");
            }
        }
        mAdapter.replaceAll(list);
    }


    @Override
    public void onDestroy() {
        // The dialog exists only once initComponent has run, hence the null check.
        if (mDialogLoading != null) {
            mDialogLoading.dismiss();
        }
        super.onDestroy();
    }

}
