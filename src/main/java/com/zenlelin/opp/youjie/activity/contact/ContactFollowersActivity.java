/*
 * Shows a paged list of the users who follow a given user, and loads more pages as the list is
 * pulled up. The user id comes from the launching intent's extras and starts the fetch of page 1.
 * getFollowerList asks UserAPI for a page and, on success, posts the rows as a
 * ContactFollowerEvent on EventBus. onEventMainThread takes that event on the UI thread and hands
 * the rows, the reLoad flag and the total to ListViewUtil.setLoadComplete, then re-reads the
 * adapter's data into list. The refresh listener, the request callback and the event handler all
 * share the paging fields index, total and reLoad.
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
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 他的粉丝（被关注列表）
 *
 */
public class ContactFollowersActivity extends FrameActivity implements AdapterView.OnItemClickListener {

    @ViewInject(id = R.id.title_view)
    private TitleView mTitleView;// 标题布局
    @ViewInject(id = R.id.list)
    private PullToRefreshListView mListView;// 联系人列表

    /**
     * Built once in initComponent with the list field as its starting data; each row hides the
     * invite button and shows the follower's avatar and display name.
     */
    private QuickAdapter<ContactUserList.ContactUser> adapter;

    private String beAttentionUser; //被关注用户
    private List<ContactUserList.ContactUser> list;// 用户列表
    private int index; // 当前页码
    private long total;// 总数
    /**
     * True when the next result counts as a first page (the initial load or a pull-down) and false
     * for a next-page load; it goes unchanged to ListViewUtil.setLoadComplete.
     */
    private boolean reLoad = true;// 是否重新加载

    @Override
    protected void receiveDataFromPreActivity() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            beAttentionUser = bundle.getString("userId");

            // Paging starts at 1, and a pull-down sets the same value again.
            index = 1;
            getFollowerList(beAttentionUser, index);
        }
    }

    @Override
    protected void initData() {
        list = new ArrayList<ContactUserList.ContactUser>();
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

        mTitleView.setTitleText("他的粉丝");

        if (adapter == null) {
            adapter = new QuickAdapter<ContactUserList.ContactUser>(getActivity(), R.layout.item_contact_address, list) {

                @Override
                protected void convert(BaseAdapterHelper helper, ContactUserList.ContactUser item) {
                    // The image address is the API base URL followed by the portrait value from
                    // the server.
                    helper.setVisible(R.id.invite, false).setImageUrl(R.id.avatar, API.APIURL + item.getPortrait());

                    // YoujieUtils.setUserName gets the remark, address-book name, nickname and the
                    // follower id (attentionUser) and chooses what goes in the name view.
                    YoujieUtils.setUserName(helper.getView(R.id.name), item.getRemarks(), item.getAddressBookUser(), item.getNickname(), item.getAttentionUser());
                }
            };
        }
        mListView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        // At first only pull-up, the next-page gesture, is on; pull-down becomes possible once
        // onPullUpToRefresh finds every row loaded and switches the mode.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                index = 1;
                reLoad = true;
                getFollowerList(beAttentionUser, index); // 下拉时获取最新的内容
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (list.size() >= total) { // 数据加载完成
                    // Once every item is loaded, the pull ends and pull-up is turned off. Pulling
                    // down resets index and reLoad and fetches page 1 again.
                    mListView.onRefreshComplete();
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    showToast(R.string.data_load_complete);
                } else { // 正常加载新的内容
                    // The next page number comes from the rows already loaded: if API.LENGTH were
                    // 10 and 20 rows are shown, index = 20 / 10 + 1 = 3. Integer division rounds
                    // down, so 25 rows would also ask for page 3.
                    index = (list.size() / API.LENGTH) + 1;
                    reLoad = false;
                    getFollowerList(beAttentionUser, index);
                }
            }

        });
        
        mListView.setOnItemClickListener(this);
    }

    /**
     * 获取被关注列表
     * <p>
     *
     * @param beAttentionUser
     * @param index
     */
    private void getFollowerList(String beAttentionUser, int index) {
        showLoadingDialog();
        UserAPI.getFollowerList(beAttentionUser, index, new GsonRequest.GsonListener<com.zenlelin.opp.youjie.bean.Result>() {
            @Override
            public void onSuccessResponse(com.zenlelin.opp.youjie.bean.Result result) {
                LogUtil.i("msg", "getFollowerList---" + result.toString());
                ContactUserList followers = JsonUtil.fromJson(result.getResult(), ContactUserList.class);
                // total is stored before the event is posted, so both the handler and the next
                // pull-up compare against the server's latest count.
                total = followers.getTotal();
                // When the server sends no data array, no event is posted and the adapter and list
                // keep their contents.
                if (followers.getData() != null) {
                    EventBus.getDefault().post(new MessageEvent.ContactFollowerEvent(followers.getData()));
                }
                hideLoadingDialog();
            }

            @Override
            public void onFailResponse(com.zenlelin.opp.youjie.bean.Result result) {
                LogUtil.i("msg", "getFollowerList---" + result.toString());
                hideLoadingDialog();
                // Ends the pull gesture so the list can be pulled again after a failed request.
                mListView.onRefreshComplete();
            }
        });
    }

    // 获取到数据刷新界面
    public void onEventMainThread(MessageEvent.ContactFollowerEvent event) {
        ListViewUtil.setLoadComplete(adapter, mListView, reLoad, event.getUsers(), total);
        // list is pointed at the adapter's own data so that paging (list.size()) and clicks
        // (list.get) match the rows on screen.
        list = adapter.getData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // PullToRefreshListView puts its loading header at position 0, so adapter row i sits at
        // position i + 1; a tap on the header gives -1 and is ignored.
        int i = position - 1;
        if (i >= 0) {
            YoujieUtils.goToContactDetail(this, list.get(i).getAttentionUser(), false, true);
        }
    }
}
