/*
 * Lists users fetched page by page through UserAPI.getAppRegFriends in a pull-to-refresh list, and
 * copies each fetched page into the local contact database and the chat SDK's contact list. A
 * fetch parses the reply and posts the page on the EventBus. The ContactFriendsEvent handler then
 * replaces or appends that page in the adapter, depending on reLoad, and re-points contactList at
 * the adapter's data so paging counts what is on screen. Becoming visible, pulling down and an
 * AttentionToRefreshEvent each restart at page 1. Pulling up asks for the next page until total is
 * reached.
 */
package com.zenlelin.opp.youjie.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.applib.db.UserDao;
import com.zenlelin.opp.frame.mult_adapter.BaseAdapterHelper;
import com.zenlelin.opp.frame.mult_adapter.QuickAdapter;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.ListViewUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.api.API;
import com.zenlelin.opp.youjie.api.UserAPI;
import com.zenlelin.opp.youjie.application.BaseApplication;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.bean.User;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFriendsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Shared instance handed out by getInstance. It is created on first request and nothing here
     * clears it.
     */
    private static ContactFriendsFragment fragment;

    @ViewInject(id = R.id.list)
    private PullToRefreshListView mListView;
    private QuickAdapter<User> adapter;
    private List<User> contactList;
    /**
     * Number of users the server reports, read from each parsed reply; pull-up stops once
     * contactList holds this many.
     */
    private long total;
    /**
     * 1-based page number of the latest request.
     */
    private int index;
    /**
     * True when the next page replaces the list (page 1), false when it is appended.
     */
    private boolean reLoad = true;
    /**
     * Set after the first parsed reply; until then every fetch shows the loading dialog.
     */
    private boolean hasLoaded = false;
    /**
     * Highlight colour for rows whose status is "new", resolved once here rather than per row.
     */
    private int mNewFriendBg;

    public static ContactFriendsFragment getInstance() {
        if (fragment == null) {
            fragment = new ContactFriendsFragment();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter built in initComponent wraps this list, so it must exist before the adapter
        // is created.
        contactList = new ArrayList<User>();
        mNewFriendBg = getActivity().getResources().getColor(R.color.bg_new_follower);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return setContentView(inflater, R.layout.fragment_contact_friends);
    }

    @Override
    protected void receiveDataFromPreActivity() {
    }

    @Override
    protected void initComponent() {
        // Built only once, so a recreated view reuses the same adapter and the rows already
        // loaded.
        if (adapter == null) {
            adapter = new QuickAdapter<User>(getActivity(), R.layout.item_contact_address,
                    contactList) {
                @Override
                protected void convert(BaseAdapterHelper helper, User item) {
                    // Rows are recycled, so the background is set on both branches; otherwise a
                    // reused "new" row would keep its highlight.
                    if ("new".equals(item.getStatus())) {
                        helper.getView().setBackgroundColor(mNewFriendBg);
                    } else {
                        helper.getView().setBackgroundColor(Color.WHITE);
                    }
                    helper.setVisible(R.id.invite, View.INVISIBLE)
                            .setImageUrl(R.id.avatar,
                                    API.APIURL + item.getPortrait());
                    YoujieUtils.setUserName((TextView) helper.getView(R.id.name),
                            item.getRemarks(), item.getAddressBookUser(),
                            item.getNickname(), item.getId());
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
                index = 1;
                reLoad = true;
                getAppRegFriends(index);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Once every reported user is loaded, pull-up is turned off by limiting the mode
                // to pull-down; nothing in the pull-down path sets BOTH again.
                if (contactList.size() >= total) {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    showToast(R.string.data_load_complete);
                } else {

                    // The next page comes from the count already shown. With 45 users and a page
                    // length of 20, integer division gives 45 / 20 + 1 = 3.
                    index = contactList.size() / API.LENGTH + 1;
                    reLoad = false;
                    getAppRegFriends(index);
                }
            }
        });
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible, the list is fetched again from page 1.
        if (getUserVisibleHint()) {
            index = 1;
            reLoad = true;
            getAppRegFriends(index);
        }
    }

    public void onEventMainThread(MessageEvent.AttentionToRefreshEvent event) {
        if (!getActivity().isFinishing()) {

            index = 1;
            reLoad = true;
            getAppRegFriends(index);
        }
    }
    public void onEventMainThread(MessageEvent.ContactFriendsEvent event) {
        if (!getActivity().isFinishing()) {
            // ListViewUtil gets reLoad to choose between replace and append, and total for its
            // end-of-data check. contactList is then re-pointed at the adapter's data, so size
            // checks and clicks use the rows on screen.
            ListViewUtil.setLoadComplete(adapter, mListView, reLoad,
                    event.getUsers(), total);
            contactList = adapter.getData();
        }
    }

    public void getAppRegFriends(int index) {

        // The dialog appears only until the first reply is parsed, and only while attached to an
        // activity.
        if (!hasLoaded && getActivity() != null) {
            showLoadingDialog();
        }

        UserAPI.getAppRegFriends(index, new GsonRequest.GsonListener<com.zenlelin.opp.youjie.bean.Result>() {

            @Override
            public void onSuccessResponse(com.zenlelin.opp.youjie.bean.Result vo) {
                LogUtil.i("msg", "getAppRegFriends--ContactFriends---" + vo.toString());
                // An empty result skips parsing; the dialog and the refresh end either way.
                if (!StringUtil.isEmpty(vo.getResult())) {
                    try {

                        JSONObject object = new JSONObject(vo.getResult());
                        JSONArray array = object.getJSONArray("userList");
                        // total is stored before the event is posted, so the handler's end-of-data
                        // check sees the new count.
                        total = object.getLong("total");
                        List<User> users = JsonUtil.fromJson(array.toString(),
                                new TypeToken<List<User>>() {
                                });
                        hasLoaded = true;
                        EventBus.getDefault().post(
                                new MessageEvent.ContactFriendsEvent(users));
                        // The same page is also written to the local contacts and the chat SDK.
                        saveUsers(users);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                hideLoadingDialog();
                mListView.onRefreshComplete();
            }

            @Override
            public void onFailResponse(com.zenlelin.opp.youjie.bean.Result vo) {
                LogUtil.i("msg", "getAppRegFriends---" + vo.toString());
                hideLoadingDialog();
                mListView.onRefreshComplete();

            }
        });
    }

    private void saveUsers(List<User> users) {

        // An empty page writes nothing.
        if (users.size() == 0) {
            return;
        }
        List<com.easemob.applib.domain.User> infos =
                new ArrayList<com.easemob.applib.domain.User>();
        for (int i = 0; i < users.size(); i++) {

            // Maps each app user to the chat library's user: avatar from portrait, nick from
            // YoujieUtils.getUserNameWithoutStar over remarks, address-book name, nickname and id,
            // and username from the user id.
            com.easemob.applib.domain.User info = new com.easemob.applib.domain.User();
            User user = users.get(i);

            info.setAvatar(user.getPortrait());
            String nick =
                    YoujieUtils.getUserNameWithoutStar(user.getRemarks(),
                            user.getAddressBookUser(), user.getNickname(),
                            user.getId());
            info.setNick(nick);
            info.setUsername(user.getId());
            infos.add(info);
        }
        UserDao dao = new UserDao(getActivity());
        for (com.easemob.applib.domain.User contact : infos) {
            dao.saveContact(contact);
        }
        // Each contact is first saved to the database one by one, then the whole batch is handed
        // to the chat SDK helper.
        BaseApplication.getHxSDKHelper().addContactList(infos);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        contactList = adapter.getData();

        // position is one more than the list index, because the pull-to-refresh list counts a
        // header row before the first user; position 1 opens contactList.get(0).
        YoujieUtils.goToContactDetail(getActivity(), contactList.get(position - 1).getId(), true, true);
    }
}
