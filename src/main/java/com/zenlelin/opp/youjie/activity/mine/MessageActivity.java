/*
 * Shows a paged list of system messages, each with a title, content and time, in a pull-to-refresh
 * list, and opens MessageContentActivity for a tapped message. initComponent binds the adapter and
 * loads the first page; pulling down starts again at page one, and pulling up asks for the next.
 * getMessage requests page curPage + 1, and once the reply parses it posts a SystemMessageEvent,
 * which onEventMainThread passes to ListViewUtil.setLoadComplete together with reLoad. A tapped
 * Message reaches the detail screen by being posted sticky to EventBus before that screen is
 * opened.
 */
package com.zenlelin.opp.youjie.activity.mine;

import android.view.View;
import android.widget.AdapterView;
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
import com.zenlelin.opp.youjie.bean.Message;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.widgets.DialogMain;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("ResourceType")
public class MessageActivity extends FrameActivity implements AdapterView.OnItemClickListener{
    @ViewInject(id = R.id.title_view)
    private TitleView mTitleView;
    @ViewInject(id = R.id.list_view)
    private PullToRefreshListView mListView;
    private QuickAdapter<Message> mAdapter;
    private List<Message> mList;

    /**
     * Pages parsed so far; the next request is for curPage + 1.
     */
    private int curPage = 0;
    /**
     * While false, each request shows the loading dialog; the first SystemMessageEvent sets it to
     * true.
     */
    private boolean isLoaded = false;
    /**
     * True for first-page fetches (initial load and pull-down) and false for pull-up; it is passed
     * on to setLoadComplete.
     */
    private boolean reLoad = false;

    @Override
    protected void receiveDataFromPreActivity() {

    }

    @Override
    protected void initData() {
        if (mAdapter == null){
            mAdapter = new QuickAdapter<Message>(getActivity(),R.layout.item_message) {
                @Override
                protected void convert(BaseAdapterHelper helper, final Message item) {
                    helper.setText(R.id.title,item.getTitle())
                    .setText(R.id.content,item.getContent()).setText(R.id.time,String.valueOf(item.getTime()));
                    // The listener sits on the whole row view. A tap posts that row's own Message
                    // sticky and then opens the detail screen, which reads the message from
                    // EventBus.
                    helper.getView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            EventBus.getDefault().postSticky(item);
                            openActivityNotClose(MessageContentActivity.class, null);
                        }
                    });
                }
            };
        }
    }

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_message);
        mListView.setAdapter(mAdapter);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        /** 获取系统消息 */
        reLoad = true;
        isLoaded = false;
        curPage = 0;
        getMessage();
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

    private void getMessage(){
        if (!isLoaded) {showLoadingDialog();}
        // String.valueOf(curPage + 1) gives "1" on the first load and after a pull-down, then "2",
        // "3" and so on as pages parse.
        MineAPI.queryAssistantMessage(String.valueOf(curPage + 1), new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result result) {
                LogUtil.i("msg", "message---success---" + result.toString());
                try {
                    // The body must be a JSON object with the list under "data". curPage advances
                    // only after the list parses, so a failed parse leaves the page number
                    // unchanged for the next pull-up.
                    JSONObject jsonObject = new JSONObject(result.getResult());
                    String str = jsonObject.getString("data");
                    Type type = new TypeToken<List<Message>>() {}.getType();
                    List<Message> mResults = JsonUtil.fromJson(str, type);
                    curPage++;
                    EventBus.getDefault().post(new MessageEvent.SystemMessageEvent(mResults));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(Result result) {
                LogUtil.i("msg", "message---false---" + result.toString());
                hideLoadingDialog();
            }
        });
    }

    /**
     * Runs on the main thread for each SystemMessageEvent; the first one dismisses the loading
     * dialog and sets isLoaded.
     */
    public void onEventMainThread(MessageEvent.SystemMessageEvent event) {
        if (!isLoaded) {
            hideLoadingDialog();
            isLoaded = true;
        }
        ListViewUtil.setLoadComplete(getActivity(), mAdapter, mListView, reLoad, event.getList(), API.LENGTH);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are shifted by one: position 0 is skipped and position n selects adapter item
        // n - 1, so position 3 maps to item 2.
        if(position - 1 >= 0){
            mList = mAdapter.getData();
            EventBus.getDefault().postSticky(mList.get(position - 1));
            openActivityNotClose(MessageContentActivity.class,null);
        }
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            /** 下拉刷新 */
            reLoad = true;
            // curPage goes back to 0, so the request asks for page "1" while reLoad is true.
            curPage = 0;
            getMessage();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            /** 上拉获取更多 */
            reLoad = false;
            // curPage is left as it is, so the page after the last parsed one is requested.
            getMessage();
        }
    };

    private DialogMain.onMainListener mClearDialogListener = new DialogMain.onMainListener() {

        @Override
        public void onSelected(int tag) {
            // Shows the same "clear" toast whatever tag is selected.
            showToast("clear");
        }
    };
}
