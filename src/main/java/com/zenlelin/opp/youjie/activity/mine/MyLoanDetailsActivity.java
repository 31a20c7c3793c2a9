/*
 * Shows one loan project, given by the intent extra "loanId", with its investors and comment
 * count. initComponent attaches the investor adapter and calls getProjectDetails. That method
 * parses the loan, posts the LoanFindResult on the default EventBus, records the borrower's id in
 * loanUserId and then loads comments. onEventMainThread takes the posted result, fills the views
 * through setDatas and loads the investor list. isAttention starts from the loan's follow flag and
 * flips after each successful follow or unfollow request, which also posts a sticky
 * AttentionEvent. Clicks open the repayment, contact detail, intermediary and comment screens.
 */
package com.zenlelin.opp.youjie.activity.mine;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlelin.opp.frame.mult_adapter.BaseAdapterHelper;
import com.zenlelin.opp.frame.mult_adapter.QuickAdapter;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.ListViewUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.UniversalImageLoaderUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.LineMenuView;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.activity.home.DiscussActivity;
import com.zenlelin.opp.youjie.activity.home.IntermediatorActivity;
import com.zenlelin.opp.youjie.activity.home.RepaymentActivity;
import com.zenlelin.opp.youjie.api.HomeAPI;
import com.zenlelin.opp.youjie.api.MineAPI;
import com.zenlelin.opp.youjie.api.UserAPI;
import com.zenlelin.opp.youjie.bean.DiscussResult;
import com.zenlelin.opp.youjie.bean.Invest;
import com.zenlelin.opp.youjie.bean.Loan;
import com.zenlelin.opp.youjie.bean.LoanFindResult;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

/**
 * 我的借款详情
 */
public class MyLoanDetailsActivity extends FrameActivity implements View.OnClickListener {

    @ViewInject(id = R.id.title_view)
    private TitleView mTitleView;
    @ViewInject(id = R.id.progress)
    private ProgressBar mProgress;
    @ViewInject(id = R.id.add_tv)
    private TextView mAdd;
    @ViewInject(id = R.id.apr_s_tv)
    private TextView mApr;
    @ViewInject(id = R.id.borrow_deadline_s_tv)
    private TextView mBorrowDeadline;
    @ViewInject(id = R.id.borrow_money_s_tv)
    private TextView mBorrowMoney;
    @ViewInject(id = R.id.process_num_tv)
    private TextView mProcessNum;
    @ViewInject(id = R.id.project_guarantytype_tv)
    private TextView mProjectGuarantyType;
    @ViewInject(id = R.id.project_name_tv)
    private TextView mProjectName;
    @ViewInject(id = R.id.project_status_tv)
    private TextView mProjectStatus;
    @ViewInject(id = R.id.repayType_s_tv)
    private TextView mRepayType;
    @ViewInject(id = R.id.support_way_s_tv)
    private TextView mSupportway;
    @ViewInject(id = R.id.time_remaining_s_tv)
    private TextView mTimeRemaining;
    @ViewInject(id = R.id.header_pic)
    private ImageView mAvatar;
    @ViewInject(id = R.id.user_name_tv)
    private TextView mUserName;
    @ViewInject(id = R.id.friend_type_tv)
    private TextView mFriendType;
    @ViewInject(id = R.id.friend_common_num_tv)
    private TextView mFriendCommonNum;
    @ViewInject(id = R.id.friend_common_s_tv)
    private TextView mFriendCommonString;
    @ViewInject(id = R.id.project_info_tv)
    private TextView mProjectInfo;
    @ViewInject(id = R.id.description_tv)
    private TextView mDescription;
    @ViewInject(id = R.id.list_view)
    private ListView mListView;
    @ViewInject(id = R.id.discuss_lv)
    private LineMenuView mDiscuss;
    @ViewInject(id = R.id.scroll_view)
    private ScrollView mScrollView;
    @ViewInject(id = R.id.repay_btn)
    private Button mRepayBtn;

    /**
     * Bound to the same view id as mTitleView; initListener attaches the back action through this
     * field.
     */
    @ViewInject(id = R.id.title_view)
    private TitleView titleView;

    private String loanId;
    /**
     * Empty until the detail response arrives. The adapter, the follow request, toDiscuss and the
     * click targets all compare against this id or send it.
     */
    private String loanUserId = "";
    /**
     * Picks the follow or unfollow operation on mAdd and is passed to the contact detail screen.
     */
    private boolean isAttention = false;
    private LoanFindResult mLoanFindResult;
    private DiscussResult mDiscussResult;
    private QuickAdapter<Invest> mAdapter;

    @Override
    protected void receiveDataFromPreActivity() {

    }

    @Override
    protected void initData() {
        // Used by the detail, comment, repayment and comment screen requests.
        loanId = getIntent().getStringExtra("loanId");
    }

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_my_loandetails);
        mAdapter = new QuickAdapter<Invest>(getActivity(), R.layout.item_my_loandetails) {
            @Override
            protected void convert(BaseAdapterHelper helper, Invest invest) {
                // The display name is built from remarks, address book name, nickname and user id
                // through YoujieUtils.getUserName.
                String invest_name = YoujieUtils.getUserName(invest.getRemarks(),
                        invest.getAddressBookUser(), invest.getNickName(), invest.getUserId());
                //当前用户是借款人时，好友类型的投资人名字隐藏
                if (preference.getUserId().equals(loanUserId)) {
                    // Only when the viewer is the borrower: an investor with friendsType "好友" is
                    // shown as "好友***", and any other investor keeps the computed name.
                    if ("好友".equals(invest.getFriendsType())) {
                        invest_name = "好友***";
                    }
                    helper.setText(R.id.invest_name, invest_name);
                }
                else {
                    helper.setText(R.id.invest_name, invest_name);
                }
                // The amount is shown as returned, wrapped as "¥" + amount + "元", for example
                // "¥500元".
                helper.setText(R.id.invest_money, "¥" + invest.getInvestMoney() + "元")
                        .setText(R.id.invest_time, invest.getTime());
            }
        };
        mListView.setAdapter(mAdapter);
        // Runs after the adapter is attached, so replaceAll in onEventMainThread always has an
        // adapter to fill.
        getProjectDetails();
    }

    @Override
    protected void initListener() {
        mRepayBtn.setOnClickListener(this);
        mDiscuss.setOnClickListener(this);
        mFriendCommonNum.setOnClickListener(this);
        mFriendCommonString.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        titleView.setLeftBtn(new TitleView.OnViewClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String op;
                if (!isAttention) {
                    op = "guanzhu";
                } else {
                    op = "cancelAtt";
                }
                attentionHandler(op);
            }
        });
    }

    private void getProjectDetails() {
        showLoadingDialog();
        HomeAPI.loanIdFindRequest(loanId, new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result result) {
                // On success the loading dialog stays open; getDiscussInfo hides it when the
                // comment request finishes.
                LogUtil.i("msg", result.toString());
                mLoanFindResult = JsonUtil.fromJson(result.getResult(), LoanFindResult.class);
                if (mLoanFindResult != null) {
                    // The views are filled by the event handler, not here. loanUserId is assigned
                    // after the post.
                    EventBus.getDefault().post(mLoanFindResult);
                    //借款用户ID
                    loanUserId = mLoanFindResult.getLoan().getUserId();
                    getDiscussInfo();
                }
            }

            @Override
            public void onFailResponse(Result result) {
                LogUtil.i("msg", result.toString());
                hideLoadingDialog();
            }
        });
    }

    private void getDiscussInfo() {
        // Only the total count is displayed. The whole result is kept in mDiscussResult so
        // toDiscuss can pass it on.
        HomeAPI.getCommentList(loanId, "1", new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result result) {
                LogUtil.i("msg", result.toString());
                mDiscussResult = JsonUtil.fromJson(result.getResult(), DiscussResult.class);
                if (mDiscussResult != null) {
                    // For example, a count of 3 gives the label "评论      3".
                    mDiscuss.setMenuLabel("评论      " + mDiscussResult.getCount());
                }
                hideLoadingDialog();
            }

            @Override
            public void onFailResponse(Result result) {
                LogUtil.i("msg", result.toString());
                hideLoadingDialog();
            }
        });
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread for each posted event of the
     * matching type, so the view updates here run on the UI thread.
     */
    public void onEventMainThread(LoanFindResult result) {
        setDatas(result.getLoan());
        mAdapter.replaceAll(result.getInvests());
        // The ListView sits inside a ScrollView, so its height is set from its children to show
        // every investor row.
        ListViewUtil.setListViewHeightBasedOnChildren(mListView);
        // Scrolls back to the top after the list grows.
        mScrollView.smoothScrollTo(0, 0);
    }

    private void attentionHandler(final String op) {
        // The caller passes "guanzhu" when not following and "cancelAtt" when following. On
        // success the state flips from the current isAttention value, not from op.
        UserAPI.attention(loanUserId, op, new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result result) {
                LogUtil.i("msg", "success--" + result.toString());
                if (isAttention) {
                    Drawable add_btn = getResources().getDrawable(R.drawable.project_add_btn);
                    isAttention = false;
                    mAdd.setCompoundDrawablesWithIntrinsicBounds(add_btn, null, null, null);
                    mAdd.setText("关注");
                } else {
                    Drawable remove_btn = getResources().getDrawable(R.drawable.project_remove_btn);
                    isAttention = true;
                    mAdd.setCompoundDrawablesWithIntrinsicBounds(remove_btn, null, null, null);
                    mAdd.setText("已关注");
                }

                // Sticky, so subscribers that register later still get the latest follow state for
                // this borrower.
                EventBus.getDefault().postSticky(new MessageEvent.AttentionEvent(loanUserId, isAttention));
            }

            @Override
            public void onFailResponse(Result result) {
                // On failure isAttention and the button stay unchanged.
                LogUtil.i("msg", "fail--" + result.toString());
            }
        });
    }

    /**
     * getJd is a percentage. Example: money 10000 and jd 25 give 10000 × (1 − 0.25) = 7500,
     * printed as "还差7500元，" followed by the time text.
     */
    private void setDatas(Loan mLoan) {
        // "###0" formats without grouping separators or decimals. DecimalFormat rounds half-even
        // by default, so 7500.4 gives "7500".
        DecimalFormat decimalFormat = new DecimalFormat("###0");
        // Treated as a percentage. The int casts below truncate it, so 33.7 shows a progress of 33
        // and the text "33%".
        float processNum = mLoan.getJd();
        String timeRemaining = "还差" + decimalFormat.format(mLoan.getMoney() * (1.0f - mLoan.getJd() / 100.0f)) + "元，" + mLoan.getLastStrTime();

        mProjectName.setText(mLoan.getName());
        mProjectStatus.setText(mLoan.getStatus());
        mProjectGuarantyType.setText(mLoan.getGuarantyType());
        mBorrowMoney.setText("¥" + decimalFormat.format(mLoan.getMoney()));
        mBorrowDeadline.setText(mLoan.getDeadline() + "个月");
        mRepayType.setText(mLoan.getRepayType());
        //支持方式-写死“纯人品”
        mSupportway.setText("纯人品");
        mApr.setText(mLoan.getActualRatePercent() + "%");

        mProgress.setProgress((int) processNum);
        mProcessNum.setText((int) processNum + "%");
        mTimeRemaining.setText(timeRemaining);
        String userName = YoujieUtils.getUserNameWithoutStar(mLoan.getRemarks(),
                mLoan.getAddressBookUser(), mLoan.getNickname(), mLoan.getUserId());
        mUserName.setText(userName);
        mFriendType.setText(mLoan.getFriendsType());
        mFriendCommonNum.setText(mLoan.getFriendsCount() + "");

        mProjectInfo.setText(mLoan.getName());
        mDescription.setText(mLoan.getDescription());
        // The avatar URL is MineAPI.APIURL followed by the portrait path from the loan.
        ImageLoader.getInstance().displayImage(MineAPI.APIURL + mLoan.getPortrait(), mAvatar, UniversalImageLoaderUtil.getInstance());
        // Sets only the followed state. When the flag is false, the button and isAttention are
        // left as they are.
        if (mLoan.getIsAttention()) {
            Drawable remove_btn = getResources().getDrawable(R.drawable.project_remove_btn);
            mAdd.setText("已关注");
            mAdd.setCompoundDrawablesWithIntrinsicBounds(remove_btn, null, null, null);
            isAttention = true;
        }
        //借款是自己
        if (mLoan.getUserId().equals(preference.getUserId())) {
            mFriendType.setVisibility(View.INVISIBLE);
            mFriendCommonNum.setVisibility(View.INVISIBLE);
            mFriendCommonString.setVisibility(View.INVISIBLE);
            mAdd.setVisibility(View.INVISIBLE);
            if (!mLoan.getStatus().equals("还款中")) {
                mRepayBtn.setVisibility(View.GONE);
            } else {
                mRepayBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    private void toRepayment() {
        Bundle mBundle = new Bundle();
        mBundle.putString("loanId", loanId);
        // Depends on mLoanFindResult having been loaded. The deadline in months is passed as a
        // string.
        mBundle.putString("deadline", mLoanFindResult.getLoan().getDeadline() + "");
        openActivityNotClose(RepaymentActivity.class, mBundle);
    }

    /**
     * The borrower cannot comment on their own loan and gets a tip instead. Others get the
     * serialized comment result passed along, if it was loaded; else the comment screen fetches it.
     */
    private void toDiscuss() {
        // Serialized before the branch but passed on only when the comment result was loaded.
        String discussInfo = JsonUtil.toJson(mDiscussResult);
        Bundle mBundle = new Bundle();
        if (!preference.getUserId().equals(loanUserId)) {
            mBundle.putString("loanId", loanId);
            if (mDiscussResult != null)
                mBundle.putString("discussInfo", discussInfo);
            openActivityNotClose(DiscussActivity.class, mBundle);
        } else {
            showToast(getResources().getString(R.string.discuss_tip));
        }
    }

    private void toIntermediator(String loanUser) {
        Bundle bundle = new Bundle();
        bundle.putString("loanUser", loanUser);
        // The borrower's id is passed under the key "loanUser".
        openActivityNotClose(IntermediatorActivity.class, bundle);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.repay_btn:
                toRepayment();
                break;
            case R.id.header_pic:
                // Passes the borrower's id, the current follow state and true to the contact
                // detail screen.
                YoujieUtils.goToContactDetail(this, loanUserId, isAttention, true);
                break;
            case R.id.friend_common_num_tv:
            // The mutual friend count and its label both open the intermediary screen.
            case R.id.friend_common_s_tv:
                toIntermediator(loanUserId);
                break;
            case R.id.discuss_lv:
                toDiscuss();
                break;
            default:
                break;
        }
    }
}
