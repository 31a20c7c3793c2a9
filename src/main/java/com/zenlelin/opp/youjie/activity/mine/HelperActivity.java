/*
 * Shows a paged list of help entries, each with a title and content, in a pull-to-refresh list.
 * initData builds the adapter, and initComponent binds it and fetches the first page. Pulling down
 * starts again at the first page, and pulling up fetches the next one. getHelpMessage asks for
 * page curPage + 1; when the reply parses, it posts a HelpMessageEvent that EventBus hands to
 * onEventMainThread, which passes the list and reLoad to ListViewUtil.setLoadComplete. curPage,
 * isLoaded and reLoad are shared by the request callbacks and the refresh listener.
 */
package com.zenlelin.opp.youjie.activity.mine;

import android.view.View;
import android.widget.ListView;

import com.zenlelin.opp.frame.mult_adapter.BaseAdapterHelper;
import com.zenlelin.opp.frame.mult_adapter.QuickAdapter;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.ListViewUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.api.API;
import com.zenlelin.opp.youjie.api.MineAPI;
import com.zenlelin.opp.youjie.bean.HelpMessage;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.bean.Result;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("ResourceType")
public class HelperActivity extends FrameActivity {
    @ViewInject(id = R.id.title_view)
    private TitleView mTitleView;
    @ViewInject(id = R.id.list_view)
    private PullToRefreshListView mListView;
    private QuickAdapter<HelpMessage> mAdapter;
    private List<String> mList;

    /**
     * Number of pages parsed so far. The request asks for curPage + 1, so 0 means the next request
     * is for page "1".
     */
    private int curPage = 0;
    /**
     * Stays false until the first HelpMessageEvent arrives, and while it is false each request
     * shows the blocking loading dialog.
     */
    private boolean isLoaded = false;
    /**
     * True when a fetch starts from the first page (initial load or pull-down) and false for
     * pull-up; it is handed to setLoadComplete with the new page.
     */
    private boolean reLoad = false;

    @Override
    protected void receiveDataFromPreActivity() {

    }

    @Override
    protected void initData() {
        if (mAdapter == null) {
            // The adapter is created only once and kept if initData runs again; each row binds the
            // entry's title and content.
            mAdapter = new QuickAdapter<HelpMessage>(getActivity(), R.layout.item_helper) {
                @Override
                protected void convert(BaseAdapterHelper helper, HelpMessage item) {
                    helper.setText(R.id.title, item.getTitle())
                            .setText(R.id.content, item.getContent());
                }
            };
        }
        if(mList == null){
            mList = new ArrayList<String>();
            // Runs for i = 0 through 6, giving seven entries, "0" to "6".
            for (int i=0;i<=6;i++){
                mList.add(i+"");
            }
        }
    }

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_helper);
        mListView.setAdapter(mAdapter);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        /** 获取帮助信息 */
        reLoad = true;
        // Resets the state the same way a pull-down does, so the first request asks for page "1"
        // and shows the loading dialog.
        isLoaded = false;
        curPage = 0;
        getHelpMessage();
    }

    @Override
    protected void initListener() {
        mListView.setOnRefreshListener(mOnRefreshListener2);
        mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void getHelpMessage(){
        if (!isLoaded){showLoadingDialog();}
        // Example: after one parsed page curPage is 1, so this asks for "2"; after a pull-down
        // resets it to 0, it asks for "1" again.
        MineAPI.queryHelpMessage((curPage + 1) + "", new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result result) {
                LogUtil.i("msg", "sucess---" + result.toString());
                try {
                    // The result must be a JSON object with the list under "data". curPage
                    // advances only once that parses. If anything throws, no event is posted, the
                    // dialog and the refresh end, and the next pull-up asks for the same page again.
                    JSONObject jsonObject = new JSONObject(result.getResult());
                    String str = jsonObject.getString("data");
                    Type type = new TypeToken<List<HelpMessage>>() {}.getType();
                    List<HelpMessage> mResults = JsonUtil.fromJson(str, type);
                    curPage++;
                    EventBus.getDefault().post(new MessageEvent.HelpMessageEvent(mResults));
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoadingDialog();
                    if (mListView.isRefreshing())
                        mListView.onRefreshComplete();
                }
            }

            @Override
            public void onFailResponse(Result result) {
                // On failure curPage is unchanged and no event is posted, so the dialog and any
                // running refresh animation have to be ended here.
                LogUtil.i("msg", "fail---" + result.toString());
                hideLoadingDialog();
                if (mListView.isRefreshing())
                    mListView.onRefreshComplete();
            }
        });
    }

    /**
     * Runs on the main thread for each HelpMessageEvent. The first one dismisses the loading
     * dialog and sets isLoaded, so later pulls rely only on the pull-to-refresh indicator.
     */
    public void onEventMainThread(MessageEvent.HelpMessageEvent event) {
        if (!isLoaded) {
            hideLoadingDialog();
            isLoaded = true;
        }
        ListViewUtil.setLoadComplete(getActivity(), mAdapter, mListView, reLoad, event.getList(), API.LENGTH);
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            reLoad = true;
            // Pull-down puts the counter back to 0, so the request asks for page "1" with reLoad
            // set.
            curPage = 0;
            getHelpMessage();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up keeps curPage, so the page after the last parsed one is requested.
            reLoad = false;
            getHelpMessage();
        }
    };

}
