/*
 * Lists the common friends for the user passed in as the "loanUser" extra. initData starts the
 * request and builds the adapter. The response is parsed in the request callback and posted as a
 * SameFriendsEvent on EventBus; onEventMainThread then fills the adapter and puts the count in the
 * title. Tapping a row opens that friend's contact detail. initComponent binds mAdapter to the
 * list, so the adapter must already exist from initData before initComponent runs.
 */
package com.zenlelin.opp.youjie.activity.home;

import android.view.View;
import android.widget.AdapterView;

import com.zenlelin.opp.frame.mult_adapter.BaseAdapterHelper;
import com.zenlelin.opp.frame.mult_adapter.QuickAdapter;
import com.zenlelin.opp.frame.utils.CheckUtil;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.api.API;
import com.zenlelin.opp.youjie.api.HomeAPI;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.bean.SameFriend;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IntermediatorActivity extends FrameActivity implements AdapterView.OnItemClickListener {

    @ViewInject(id = R.id.title_view)
    private TitleView mTitleView;

    @ViewInject(id = R.id.list_view)
    private PullToRefreshListView mListView;

    /**
     * Created once in initData. Each row shows a display name that YoujieUtils.setUserName picks
     * from the remark, address-book, nickname and followed-user fields, plus an avatar.
     */
    private QuickAdapter<SameFriend> mAdapter;

    /**
     * Holds the parsed response, and is reassigned to the adapter's current data on each row tap.
     */
    private List<SameFriend> mList;

    @Override
    protected void receiveDataFromPreActivity() {

    }

    @Override
    protected void initData() {
        // Without extras no request is made and the list stays empty, but the adapter below is
        // still built.
        if (!CheckUtil.isNull(getIntent().getExtras())) {
            getSameFriend(getIntent().getExtras().getString("loanUser"));
        }

        if (mAdapter == null) {
            mAdapter = new QuickAdapter<SameFriend>(this, R.layout.item_intermediator) {

                @Override
                protected void convert(BaseAdapterHelper helper, SameFriend item) {
                    YoujieUtils.setUserName(helper.getView(R.id.nick_name), item.getRemarks(), item.getAddressBookUser(),
                            item.getNickname(), item.getBeAttentionUser());

                    // The portrait field is appended to API.APIURL, so it is expected as a path
                    // relative to that base.
                    helper.setImageUrl(R.id.avatar, API.APIURL + item.getPortrait());
                }
            };
        }
    }

    private void getSameFriend(String loanUser) {
        showLoadingDialog();
        HomeAPI.getSameFriends(loanUser, new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result response) {
                hideLoadingDialog();
                LogUtil.i("msg", response.toString());
                try {
                    // The result is itself a JSON string whose "data" field holds the friend
                    // array. A parse error is caught and printed, and then no event is posted.
                    JSONObject mObject = new JSONObject(response.getResult());
                    mList = JsonUtil.fromJson(mObject.getString("data"), new TypeToken<ArrayList<SameFriend>>() {
                    }.getType());
                    // The list goes out through EventBus rather than straight into the adapter;
                    // onEventMainThread applies it on the main thread.
                    EventBus.getDefault().post(new MessageEvent.SameFriendsEvent(mList));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(Result response) {
                hideLoadingDialog();
                LogUtil.i("msg", response.toString());
            }
        });
    }

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_intermediator);
        mListView.setAdapter(mAdapter);
        // Pulling is allowed at both ends. The four calls below blank the labels and icon on both
        // the header and footer loading layouts.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.getLoadingLayoutProxy(true, true).setPullLabel("");
        mListView.getLoadingLayoutProxy(true, true).setRefreshingLabel("");
        mListView.getLoadingLayoutProxy(true, true).setReleaseLabel("");
        mListView.getLoadingLayoutProxy(true, true).setLoadingDrawable(null);
    }

    @Override
    protected void initListener() {
        mListView.setOnItemClickListener(this);
        mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 在主线程接收共同好友消息，刷新列表和标题
     */
    public void onEventMainThread(MessageEvent.SameFriendsEvent event) {
        // A null list leaves the current rows and title untouched, while an empty list clears the
        // rows and gives a title count of 0.
        if (event.getFriends() != null) {
            mAdapter.replaceAll(event.getFriends());
            mTitleView.setTitleText(event.getFriends().size() + "位共同好友");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The code treats position 0 as a non-data row, so list position 1 maps to adapter item 0
        // and a tap at position 0 does nothing.
        if (position - 1 >= 0) {
            mList = mAdapter.getData();
            YoujieUtils.goToContactDetail(this, mList.get(position - 1).getBeAttentionUser(), false, true);
        }
    }
}
