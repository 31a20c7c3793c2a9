/*
 * Shows, page by page, the users that a given user follows. receiveDataFromPreActivity reads
 * userId from the intent extras and loads page 1. Pull-down reloads page 1. Pull-up works out the
 * next page from how many rows are loaded, until that count reaches the server's total. Each reply
 * sets total and is posted on the EventBus. onEventMainThread passes it to
 * ListViewUtil.setLoadComplete with the reLoad flag, then takes list back from the adapter.
 * Tapping a row opens the followed user's detail.
 */
package com.zenlelin.opp.youjie.activity.contact;

import android.os.Bundle;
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
import com.zenlelin.opp.youjie.api.UserAPI;
import com.zenlelin.opp.youjie.bean.ContactUserList;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContactConcernsActivity extends FrameActivity implements AdapterView.OnItemClickListener{

    @Override
    protected void receiveDataFromPreActivity()
    {
        Bundle bundle=getIntent().getExtras();
        // With no extras, no request is made and userId stays null.
        if (bundle!=null)
        {
            userId=bundle.getString("userId");
            index = 1;
            getConcernerList(userId,index);
        }
    }

    @ViewInject(id = R.id.title_view)
    private TitleView mTitleView;
    @ViewInject(id = R.id.list)
    private PullToRefreshListView mListView;

    /**
     * index is the page last requested, and total is the count reported by the server. reLoad is
     * true when the next reply is to be handled as a fresh load, and false when it is a further
     * page.
     */
    private int index;
    private List<ContactUserList.ContactUser> list;
    private long total;
    private boolean reLoad = true;
    private QuickAdapter<ContactUserList.ContactUser> adapter;
    private String userId;

    @Override
    protected void initData() {
        // The adapter in initComponent wraps this list. Later, onEventMainThread points list at
        // the adapter's own data.
        list = new ArrayList<>();
    }

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_contact_around);
        mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitleView.setTitleText("他的关注");
        if (adapter == null) {
            adapter = new QuickAdapter<ContactUserList.ContactUser>(getActivity(), R.layout.item_contact_address, list) {
                @Override
                protected void convert(BaseAdapterHelper helper, ContactUserList.ContactUser item) {
                    // Choosing the name text is left to YoujieUtils.setUserName, which gets the
                    // remarks, address-book, nickname and followed-user fields.
                    YoujieUtils.setUserName(helper.getView(R.id.name), item.getRemarks(), item.getAddressBookUser(), item.getNickname(), item.getBeAttentionUser());
                    helper.setVisible(R.id.invite, false)
                            .setImageUrl(R.id.avatar, API.APIURL + item.getPortrait());
                }
            };
        }
        mListView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Pull-down always restarts at page 1 and marks the reply as a reload.
                    index = 1;
                    reLoad = true;
                getConcernerList(userId,index);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Once the loaded count reaches the server total, the pull ends and pulling up is
                // turned off by restricting the mode to pull-from-start.
                if (list.size() >= total) {
                    mListView.onRefreshComplete();
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    showToast(R.string.data_load_complete);
                } else {
                    // Integer division finds the next page. With a page length of 20, 40 loaded
                    // rows give 40/20+1 = 3, and 45 rows also give 3.
                    index = list.size() / API.LENGTH + 1;
                    reLoad = false;
                    getConcernerList(userId,index);
                }
            }
        });
        mListView.setOnItemClickListener(this);
    }

    private void getConcernerList(String userId, int index) {
        showLoadingDialog();
        UserAPI.getConcernerList(userId, index, new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result response) {
                LogUtil.i("msg", "getConcernerList---" + response.toString());
                ContactUserList contactUserList = JsonUtil.fromJson(response.getResult(), ContactUserList.class);
                // total is set before posting, so the handler and the next pull-up compare against
                // the new count.
                total=contactUserList.getTotal();
                EventBus.getDefault().post(new MessageEvent.ContactConcernerEvent(contactUserList.getData()));
                hideLoadingDialog();
            }

            @Override
            public void onFailResponse(Result response) {
                LogUtil.i("msg","getConcernerList---" + response.toString());
                hideLoadingDialog();
                // On failure the indicator is closed here. On success it goes through
                // setLoadComplete, which gets mListView.
                mListView.onRefreshComplete();

            }
        });
    }

    public void onEventMainThread(MessageEvent.ContactConcernerEvent event) {
        ListViewUtil.setLoadComplete(adapter, mListView, reLoad, event.getUsers(), total);
        // Syncing list with the adapter keeps the size check on pull-up and the row lookup on tap
        // in line with what is shown.
        list = adapter.getData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the pull-to-refresh header, so data rows are offset by one. A tap on the
        // header is ignored.
        int row = position - 1;
        if (row >= 0) {
            YoujieUtils.goToContactDetail(this, list.get(row).getBeAttentionUser(), false, true);
        }
    }
}
