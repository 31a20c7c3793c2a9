/*
 * Searches the current user's friends, followers or followed users by keyword and lists the
 * matches. The launching extras give a page number and a first keyword: 1 is friends, 2 followers,
 * 3 followed users, and 0 only sets the address-book title. Pages 1–3 map to a server type string
 * and start a search at once. The search box runs the search again with the stored type each time
 * the keyboard's search action fires. searchMyFriend sends the request, parseResultToList turns
 * the reply's data array into ContactSearchResult rows that replace the adapter's contents, and
 * tapping a row opens that user's contact detail.
 */
package com.zenlelin.opp.youjie.activity.contact;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlelin.opp.frame.mult_adapter.BaseAdapterHelper;
import com.zenlelin.opp.frame.mult_adapter.QuickAdapter;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.StringUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.activity.task.MyContactAsyncQueryHandler;
import com.zenlelin.opp.youjie.api.API;
import com.zenlelin.opp.youjie.api.UserAPI;
import com.zenlelin.opp.youjie.bean.ContactAddress;
import com.zenlelin.opp.youjie.bean.ContactUserList;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索 联系人
 * 
 * 
 */
public class ContactSearchActivity extends FrameActivity implements TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

    @ViewInject(id = R.id.key_word)
    private EditText mKeyWordEt;
    @ViewInject(id = R.id.title_view)
    private TitleView mTitleView;// 标题布局
    @ViewInject(id = R.id.list)
    private PullToRefreshListView mListView;// 内容列表

    private QuickAdapter<ContactSearchResult> adapter;
    private List<ContactAddress> addressList;
    private MyContactAsyncQueryHandler queryHandler;
    private String key;
    private int page;
    /**
     * Stays null for page 0 or any page outside 1–3, since only those pages set it.
     */
    private String type; // 搜索类型：我的好友（friends）、我的粉丝（funs）、我的关注（attention）

    @Override
    protected void receiveDataFromPreActivity() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the extra is missing, and the title code treats 0 as the
            // address-book search.
            page = bundle.getInt("page");
            key = bundle.getString("key");
            if (page == 1) { // 我的好友搜索
                type = "friends";
                searchMyFriend(type, key);
            } else if (page == 2) { // 我的粉丝搜索
                type = "funs";
                searchMyFriend(type, key);
            } else if (page == 3) { // 我的关注搜索
                type = "attention";
                searchMyFriend(type, key);
            }
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_contact_search);

        mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Default title; for pages 0–3 it is replaced just below, so only other page values keep
        // it.
        mTitleView.setTitleText(R.string.contact_search);
        mKeyWordEt.setText(StringUtil.toString(key));

        if (page == 0) {
            mTitleView.setTitleText("搜索通信录");
        } else if (page == 1) {
            mTitleView.setTitleText("搜索我的好友");
        } else if (page == 2) {
            mTitleView.setTitleText("搜索我的粉丝");
        } else if (page == 3) {
            mTitleView.setTitleText("搜索我的关注");
        }

        initAdapter();
    }

    private void initAdapter() {
        if (adapter == null) {
            adapter = new QuickAdapter<ContactSearchResult>(this, R.layout.item_contact_address) {

                @Override
                protected void convert(BaseAdapterHelper helper, ContactSearchResult item) {
                    helper.setText(R.id.name, item.getNick()).setImageUrl(R.id.avatar, API.APIURL + item.getPortrait());

                    // Pages 1–3 hide the number and make the invite button invisible while keeping
                    // its space; page 0 leaves the row as inflated.
                    switch (page) {
                    case 1: // 我的好友
                        helper.setVisible(R.id.number, View.GONE).setVisible(R.id.invite, View.INVISIBLE);
                        break;
                    case 2: // 我的粉丝
                        helper.setVisible(R.id.number, View.GONE).setVisible(R.id.invite, View.INVISIBLE);
                        break;
                    case 3: // 我的关注
                        helper.setVisible(R.id.number, View.GONE).setVisible(R.id.invite, View.INVISIBLE);
                        break;
                    }
                }
            };
        }
        mListView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        mKeyWordEt.setOnEditorActionListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false for an empty box leaves the action unconsumed, so no empty search is
        // sent.
        if (StringUtil.isEmpty(v.getText().toString())) { // 搜索条件
            return false;
        }

        // Other actions, such as Enter, skip the search but still return true, so they count as
        // consumed.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 搜索关键字
            searchMyFriend(type, v.getText().toString());
        }
        return true;
    }

    /**
     * 搜索用户
     * <p>
     * 
     * @param type
     * @param keyword
     */
    private void searchMyFriend(String type, String keyword) {
        showLoadingDialog();
        UserAPI.searchMyFriend(type, keyword, new GsonRequest.GsonListener<com.zenlelin.opp.youjie.bean.Result>() {
            @Override
            public void onSuccessResponse(com.zenlelin.opp.youjie.bean.Result result) {
                LogUtil.i("msg", "searchMyFriend---" + result.toString());
                try {
                    // The result string must be a JSON object holding a "data" array; a missing
                    // key or bad text throws JSONException, which is only printed, and the list
                    // stays as it was.
                    JSONObject object = new JSONObject(result.getResult());
                    JSONArray array = object.getJSONArray("data");
                    parseResultToList(array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both the parse and the catch, so the dialog closes even when parsing
                // fails.
                hideLoadingDialog();
            }

            @Override
            public void onFailResponse(com.zenlelin.opp.youjie.bean.Result result) {
                LogUtil.i("msg", "searchMyFriend---" + result.toString());
                hideLoadingDialog();
            }
        });
    }

    /**
     * 将结果解析为列表
     * 
     * @param array
     */
    private void parseResultToList(JSONArray array) {
        List<ContactSearchResult> list = new ArrayList<ContactSearchResult>();

        // Friends and followed users take beAttentionUser as the row's id and as the name fallback
        // and get status "1"; followers below take attentionUser and get status "0". Any other
        // page adds nothing, so replaceAll then empties the list.
        if (page == 1 || page == 3) { // 我的好友、我的关注
            List<ContactUserList.ContactUser> users = JsonUtil.fromJson(array.toString(), new TypeToken<List<ContactUserList.ContactUser>>() {
            });
            for (ContactUserList.ContactUser user : users) {
                ContactSearchResult result = new ContactSearchResult();
                result.setUserId(user.getBeAttentionUser());
                result.setNick(YoujieUtils.getUserNameWithoutStar(user.getRemarks(), user.getAddressBookUser(), user.getNickname(), user.getBeAttentionUser()));
                result.setPortrait(user.getPortrait());
                result.setStatus("1");
                list.add(result);
            }
        } else if (page == 2) { // 我的粉丝
            List<ContactUserList.ContactUser> users = JsonUtil.fromJson(array.toString(), new TypeToken<List<ContactUserList.ContactUser>>() {
            });
            for (ContactUserList.ContactUser user : users) {
                ContactSearchResult result = new ContactSearchResult();
                result.setUserId(user.getAttentionUser());
                result.setNick(YoujieUtils.getUserNameWithoutStar(user.getRemarks(), user.getAddressBookUser(), user.getNickname(), user.getAttentionUser()));
                result.setPortrait(user.getPortrait());
                result.setStatus("0");
                list.add(result);
            }
        }
        // replaceAll swaps in the new rows instead of appending, so each search shows only its own
        // matches.
        adapter.replaceAll(list);
    }

    /**
     * 点击邀请时的监听器
     *
     */
    class MyClickListener implements View.OnClickListener {
        private ContactSearchResult result;

        public MyClickListener(ContactSearchResult result) {
            this.result = result;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.invite:

                if (result.getStatus().equals("0")) {
                    showToast("已注册");
                } else {
                    invitation(result.getUserId());
                }
                break;
            }
        }
    }

    /**
     * 邀请用户
     * <p>
     * 
     * @param mobilePhone
     */
    private void invitation(String mobilePhone) {
        showLoadingDialog();
        UserAPI.invitation(mobilePhone, new GsonRequest.GsonListener<com.zenlelin.opp.youjie.bean.Result>() {
            @Override
            public void onSuccessResponse(com.zenlelin.opp.youjie.bean.Result result) {
                LogUtil.i("msg", "invitation---" + result.toString());
                hideLoadingDialog();
            }

            @Override
            public void onFailResponse(com.zenlelin.opp.youjie.bean.Result result) {
                LogUtil.i("msg", "invitation---" + result.toString());
                hideLoadingDialog();
            }
        });
    }

    /**
     * Puts both user shapes into one row type; status is "1" for friend and followed-user rows and
     * "0" for follower rows, as set by parseResultToList.
     */
    class ContactSearchResult { // 搜索到的用户信息
        public String userId;// 用户ID
        public String nick;// 用户昵称
        public String portrait;// 用户头像
        public String status;// 用户状态

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public String getPortrait() {
            return portrait;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the pull-to-refresh header, so adapter row i is at position i + 1; the
        // rows come from the adapter's current data, which is the latest search.
        int i = position - 1;
        if (i >= 0) {
            List<ContactSearchResult> list = adapter.getData();
            YoujieUtils.goToContactDetail(getActivity(), list.get(i).getUserId(), false, true);
        }
    }

}
