/*
 * Shows one loan project's details and lets the user follow the borrower, like the project, open
 * related screens and invest in it. Loading runs as a chain: getProjectDetails fills the page and
 * loanUserId, then getPraiseInfo sets the like count and state, then getDiscussInfo sets the
 * comment count and closes the loading dialog opened in initData. Investing runs from the invest
 * button through amount validation and a real-name check. Amounts up to 1000 then go through a
 * balance query and a payment request; larger amounts go through a bid-password check that hands
 * over to IdentificationActivity. isPraise and isAttention mirror the server state, so each toggle
 * sends the matching request.
 */
package com.zenlelin.opp.youjie.activity.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlelin.opp.frame.activity.WebViewActivity;
import com.zenlelin.opp.frame.mult_adapter.BaseAdapterHelper;
import com.zenlelin.opp.frame.mult_adapter.QuickAdapter;
import com.zenlelin.opp.frame.utils.CheckUtil;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.ListViewUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.UniversalImageLoaderUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.LineMenuView;
import com.zenlelin.opp.frame.widgets.view.ScrollListView;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.activity.mine.RechargeActivity;
import com.zenlelin.opp.youjie.api.HomeAPI;
import com.zenlelin.opp.youjie.api.MineAPI;
import com.zenlelin.opp.youjie.api.UserAPI;
import com.zenlelin.opp.youjie.bean.DiscussResult;
import com.zenlelin.opp.youjie.bean.Invest;
import com.zenlelin.opp.youjie.bean.Loan;
import com.zenlelin.opp.youjie.bean.LoanFindResult;
import com.zenlelin.opp.youjie.bean.MessageEvent;
import com.zenlelin.opp.youjie.bean.PraiseResult;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.zenlelin.opp.youjie.widgets.DialogMain;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 项目详情
 */
public class ProjectDetailsActivity extends FrameActivity implements View.OnClickListener, View.OnTouchListener {

    @ViewInject(id = R.id.header_pic)
    private ImageView mAvatar;

    @ViewInject(id = R.id.project_status_tv)
    private TextView mProjectStatus;

    @ViewInject(id = R.id.project_name_tv)
    private TextView mProjectName;

    @ViewInject(id = R.id.project_guarantytype_tv)
    private TextView mProjectGuarantyType;

    @ViewInject(id = R.id.borrow_money_s_tv)
    private TextView mBorrowMoney;

    @ViewInject(id = R.id.borrow_deadline_s_tv)
    private TextView mBorrowDeadline;

    @ViewInject(id = R.id.repayType_s_tv)
    private TextView mRepayType;

    @ViewInject(id = R.id.support_way_s_tv)
    private TextView mSupportway;

    @ViewInject(id = R.id.apr_s_tv)
    private TextView mApr;

    @ViewInject(id = R.id.time_remaining_s_tv)
    private TextView mTimeRemaining;

    @ViewInject(id = R.id.user_name_tv)
    private TextView mUserName;

    @ViewInject(id = R.id.friend_type_tv)
    private TextView mFriendType;

    @ViewInject(id = R.id.friend_common_num_tv)
    private TextView mFriendCommonNum;

    /** 共同好友 */
    @ViewInject(id = R.id.friend_common_s_tv)
    private TextView mFriendCommonString;

    @ViewInject(id = R.id.project_info_tv)
    private TextView mProjectInfo;

    @ViewInject(id = R.id.description_tv)
    private TextView mDescription;

    /**
     * Checking or unchecking the box sends a like or an unlike through praiseHandler.
     */
    @ViewInject(id = R.id.love_checkbox)
    private CheckBox mLoveCheckBox;

    /**
     * Holds the like count as plain digits, because praiseHandler parses this text back with
     * Integer.valueOf to add or subtract one.
     */
    @ViewInject(id = R.id.love_num_tv)
    private TextView mLoveNum;

    /** 评论 */
    @ViewInject(id = R.id.discuss_lv)
    private LineMenuView mDiscuss;

    /**
     * Follow button whose text and icon switch between 关注 and 已关注 as isAttention changes.
     */
    @ViewInject(id = R.id.add_tv)
    private TextView mAdd;

    @ViewInject(id = R.id.discuss_img_btn)
    private ImageButton mDiscussImgBtn;

    @ViewInject(id = R.id.share_img_btn)
    private ImageButton mShareImgBtn;

    @ViewInject(id = R.id.invest_btn)
    private Button mInvestBtn;

    @ViewInject(id = R.id.invest_money_et)
    private EditText mInvestMoney;

    @ViewInject(id = R.id.repayment_schedule_lv)
    private LineMenuView mRepaymentSchedule;

    @ViewInject(id = R.id.borrow_record_lv)
    private LineMenuView mBorrowRecord;

    @ViewInject(id = R.id.progress)
    private ProgressBar mProgress;

    @ViewInject(id = R.id.process_num_tv)
    private TextView mProcessNum;

    @ViewInject(id = R.id.list_view)
    private ScrollListView mListView;

    @ViewInject(id = R.id.scroll_view)
    private ScrollView mScrollView;

    @ViewInject(id = R.id.tool_bar)
    private RelativeLayout mToolBar;

    @ViewInject(id = R.id.title_view)
    private TitleView mTitleView;

    /**
     * Made visible in setDatas only for another user's project whose status is 筹款中, so only then
     * can the user reach the invest controls.
     */
    @ViewInject(id = R.id.bottom_bar)
    LinearLayout mBottomBar;

    /** 密码 */
    @ViewInject(id = R.id.invest_password_ll)
    private LinearLayout investPasswordLL;

    /**
     * Bid password. For amounts above 1000 it is sent to checkRealName, and the server compares it
     * with the borrower's real name.
     */
    @ViewInject(id = R.id.invest_password_et)
    private EditText investPasswordEt;

    /**
     * One row per investment from the loaded project, filled by replaceAll in getProjectDetails.
     */
    private QuickAdapter<Invest> mAdapter;

    /** 概览数据 */
    private LoanFindResult mProject;
    /** 点赞 */
    private PraiseResult mPraiseResult;
    /** 评论 */
    private DiscussResult mDiscussResult;

    private GestureDetector mGestureDetector;
    private String loanId;
    /**
     * True once the server says this user liked the project. praiseHandler compares it with the
     * checkbox state, so a check only sends a request when the two differ.
     */
    private boolean isPraise = false;
    /**
     * True once the user follows the borrower. It chooses the op sent by the follow button and is
     * passed on when the avatar opens the contact screen.
     */
    private boolean isAttention = false;
    /**
     * Largest amount one investment may have, in whole yuan. It stays 0 until setDatas runs, so
     * validation rejects any amount before the details arrive.
     */
    private float remainingAmount = 0.0f;
    /**
     * Empty until the project details load. Own-project checks compare it with the current user
     * id, and the borrower screens receive it.
     */
    private String loanUserId = "";
    /**
     * Balance-shortage dialog; its OK button opens recharging.
     */
    private DialogMain mDialogMain;

    @Override
    protected void receiveDataFromPreActivity() {
    }

    @Override
    protected void initData() {
        // The dialog stays up until the last request of the load chain (getDiscussInfo), or any
        // failing request in it, hides it.
        showLoadingDialog();
        // getProjectDetails in initComponent sends this id, so it has to be read before that runs.
        loanId = getIntent().getStringExtra("loanId");
    }

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_project_details);
        mDialogMain = new DialogMain(getActivity());
        mDialogMain.setTitleText(getResources().getString(R.string.lack_of_balance));
        // Rows list each investor's name, amount and time.
        mAdapter = new QuickAdapter<Invest>(getActivity(), R.layout.item_my_loandetails) {
            @Override
            protected void convert(BaseAdapterHelper helper, Invest item) {

                String investName =
                        YoujieUtils.getUserName(item.getRemarks(), item.getAddressBookUser(), item.getNickName(), item.getUserId());

                // When the viewer is the borrower, investors marked as friends are shown only as
                // 好友*** instead of their name. Every other viewer sees the name built by
                // YoujieUtils.getUserName.
                if (preference.getUserId().equals(loanUserId)) {
                    if ("好友".equals(item.getFriendsType())) {
                        investName = "好友***";
                    }
                    helper.setText(R.id.invest_name, investName);
                } else {
                    helper.setText(R.id.invest_name, investName);
                }

                // The amount is shown as it comes, wrapped as ¥…元, for example ¥500元.
                helper.setText(R.id.invest_money, "¥" + item.getInvestMoney() + "元").setText(R.id.invest_time, item.getTime());
            }
        };

        mListView.setAdapter(mAdapter);
        mTitleView.setTitleText(R.string.project_details_label);

        // Starts the load chain; the adapter must already be attached because the first response
        // fills it.
        getProjectDetails();
    }

    @Override
    protected void initListener() {
        initGestureDetector();
        mRepaymentSchedule.setOnClickListener(this);
        mBorrowRecord.setOnClickListener(this);
        mDiscuss.setOnClickListener(this);
        // The scroll view's touches feed the gesture detector so the toolbar can fade in and out
        // while scrolling.
        mScrollView.setOnTouchListener(this);
        mInvestBtn.setOnClickListener(this);
        mDiscussImgBtn.setOnClickListener(this);
        mShareImgBtn.setOnClickListener(this);
        mFriendCommonNum.setOnClickListener(this);
        mFriendCommonString.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        // Typing an amount hides the toolbar and shows or hides the bid-password row.
        mInvestMoney.addTextChangedListener(mTextWatcher);
        mLoveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Also fires when getPraiseInfo checks the box for an already-liked project;
                // isPraise is set first there, so no request is sent.
                praiseHandler(isChecked);
            }
        });
        mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The op names are sent to UserAPI.attention as they stand: cancelAtt when already
                // following, otherwise guanzhu.
                String op = isAttention ? "cancelAtt" : "guanzhu";
                attentionHandler(op);
            }
        });

        mDialogMain.setDialogListener(new DialogMain.onMainListener() {

            @Override
            public void onSelected(int tag) {
                switch (tag) {
                    // The only button handled opens recharging, since the dialog reports a balance
                    // too low for the chosen amount.
                    case DialogMain.OK_BTN: // 充值
                        openActivityNotClose(RechargeActivity.class, null);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    public void initGestureDetector() {
        mGestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Compares raw screen Y of the gesture start and the current event: a finger
                // moving down shows the toolbar with a one-second fade-in, and moving up fades it
                // out. The visibility checks stop the animation from restarting on every scroll
                // step.
                if (e2.getRawY() - e1.getRawY() > 0) {
                    // 向下滑动时显示工具栏
                    if (mToolBar.getVisibility() == View.GONE) {
                        AlphaAnimation mShowAnimation = new AlphaAnimation(0, 1);
                        mShowAnimation.setDuration(1000);
                        mToolBar.startAnimation(mShowAnimation);
                        mToolBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    // 向上滑动时隐藏工具栏
                    if (mToolBar.getVisibility() == View.VISIBLE) {
                        AlphaAnimation mHideAnimation = new AlphaAnimation(1, 0);
                        mHideAnimation.setDuration(1000);
                        mToolBar.startAnimation(mHideAnimation);
                        mToolBar.setVisibility(View.GONE);
                    }
                }
                // Marks the scroll as handled by the detector; onTouch still returns false, so the
                // ScrollView scrolls as usual.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }
        });
    }

    /**
     * Accepts the amount only when it is non-empty, passes CheckUtil.checkMoney with 50 (the toast
     * asks for a multiple of 50) and does not exceed remainingAmount. Each failure shows its own
     * toast and returns false.
     */
    private boolean validationOfDataFormat() {
        boolean isValid = false;
        if (!CheckUtil.isNull(mInvestMoney.getText().toString())) {
            // Parsed as a whole number here; checkInvestor parses the same text again as a float,
            // and queryBalance reads it back from preference as a double.
            int investMoney = Integer.valueOf(mInvestMoney.getText().toString());
            if (!(CheckUtil.checkMoney(investMoney + "", 50))) {
                showToast("不能为空以及必须为50元倍数");
            } else if (investMoney > remainingAmount) {
                showToast("超过借款项目还差的金额");
            } else {
                isValid = true;
            }
        } else {
            showToast("请输入投资金额吧!");
        }
        return isValid;
    }

    // 判断用户是否真实姓名与投标密码一致
    private void checkRealName(String realName) {
        // Server check that the bid password equals the borrower's real name. Only on success does
        // the flow continue to IdentificationActivity, which receives the borrower's id.
        HomeAPI.checkLoanRequest(loanId, realName, new GsonRequest.GsonListener<Result>() {

            @Override
            public void onSuccessResponse(Result result) {
                LogUtil.i("msg", "success----" + result.toString());
                Bundle mBundle = new Bundle();
                mBundle.putString("loanUserId", loanUserId);
                openActivityNotClose(IdentificationActivity.class, mBundle);
            }

            @Override
            public void onFailResponse(Result result) {
                LogUtil.i("msg", "fail---" + result.toString());
                // The message tells the user the bid password is the borrower's real name.
                showToast("投标密码输入错误，投标密码为借款人真实姓名");
            }
        });
    }

    // 关注
    private void attentionHandler(String op) {
        // On success the local state flips to match the request just made, the icon and text
        // change, and a sticky AttentionEvent is posted. EventBus keeps the latest sticky event,
        // so subscribers that register later still get it. On failure nothing changes on screen.
        UserAPI.attention(loanUserId, op, new GsonRequest.GsonListener<Result>() {

            @Override
            public void onSuccessResponse(Result result) {
                LogUtil.i("msg", "success--" + result.toString());
                if (isAttention) {
                    Drawable drawable = getResources().getDrawable(R.drawable.project_add_btn);
                    isAttention = false;
                    mAdd.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    mAdd.setText("关注");
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.project_remove_btn);
                    isAttention = true;
                    mAdd.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    mAdd.setText("已关注");
                }
                EventBus.getDefault().postSticky(new MessageEvent.AttentionEvent(loanUserId, isAttention));

            }

            @Override
            public void onFailResponse(Result result) {
                LogUtil.i("msg", "fail--" + result.toString());
            }
        });
    }

    // 点赞
    private void praiseHandler(boolean isChecked) {
        // Sends a like only when the box is newly checked and not yet liked, and an unlike only
        // when it is newly unchecked and was liked. Any other combination sends nothing.
        if (isChecked && !isPraise) {
            HomeAPI.doPraise(loanId, new GsonRequest.GsonListener<Result>() {

                @Override
                public void onSuccessResponse(Result result) {
                    LogUtil.i("msg", result.toString());
                    // The count is updated locally from the displayed number instead of being
                    // fetched again, for example 12 becomes 13.
                    mLoveNum.setText((Integer.valueOf(mLoveNum.getText().toString()) + 1) + "");
                    isPraise = true;
                    // Unlike the follow event this one is not sticky, so only subscribers
                    // registered now receive it.
                    EventBus.getDefault().post(new MessageEvent.PraiseEvent(loanId, true));
                }

                @Override
                public void onFailResponse(Result result) {
                    LogUtil.i("msg", result.toString());
                    showToast(result.getResultMsg());
                }
            });
        } else if (!isChecked && isPraise) {
            HomeAPI.cancelPraise(loanId, new GsonRequest.GsonListener<Result>() {

                @Override
                public void onSuccessResponse(Result result) {
                    LogUtil.i("msg", result.toString());
                    mLoveNum.setText((Integer.valueOf(mLoveNum.getText().toString()) - 1) + "");
                    isPraise = false;
                    EventBus.getDefault().post(new MessageEvent.PraiseEvent(loanId, false));
                }

                @Override
                public void onFailResponse(Result result) {
                    LogUtil.i("msg", result.toString());
                    showToast(result.getResultMsg());
                }
            });
        }
    }

    // 获取项目详情
    private void getProjectDetails() {
        // First step of the load chain; each successful step starts the next.
        HomeAPI.loanIdFindRequest(loanId, new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result result) {
                LogUtil.i("msg", result.toString());
                // The result payload is JSON text turned into LoanFindResult. If it does not
                // parse, the page stays empty, but the chain still continues to the like info.
                mProject = JsonUtil.fromJson(result.getResult(), LoanFindResult.class);
                if (mProject != null) {
                    setDatas(mProject.getLoan());
                    mAdapter.replaceAll(mProject.getInvests());
                    ListViewUtil.setListViewHeightBasedOnChildren(mListView);
                    mScrollView.smoothScrollTo(0, 0);
                    // Set after setDatas, so the adapter's own-project masking only applies to
                    // rows bound after this point.
                    loanUserId = mProject.getLoan().getUserId();
                }
                getPraiseInfo();
            }

            @Override
            public void onFailResponse(Result result) {
                LogUtil.i("msg", result.toString());
                // A failure ends the chain here, so neither the likes nor the comments are
                // requested.
                hideLoadingDialog();
            }
        });
    }

    // 获取点赞信息
    private void getPraiseInfo() {
        HomeAPI.queryPraise(loanId, new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result result) {
                LogUtil.i("msg", result.toString());
                // setDatas has already written 0 into the count; it is overwritten here with the
                // server total, or stays 0 when the payload is missing.
                mPraiseResult = JsonUtil.fromJson(result.getResult(), PraiseResult.class);
                String praiseNum = "0";
                if (mPraiseResult != null) {
                    praiseNum = mPraiseResult.getTotalPraise() + "";
                    // Whether this user liked the project comes from the loan details, not from
                    // this response. isPraise is set before setChecked so the checkbox listener
                    // sends no request.
                    if (mProject != null && mProject.getLoan().getIsPraise()) {
                        isPraise = true;
                        mLoveCheckBox.setChecked(true);
                    }
                } else {
                    LogUtil.i("msg", "null");
                }

                mLoveNum.setText(praiseNum);
                getDiscussInfo();
            }

            @Override
            public void onFailResponse(Result result) {
                LogUtil.i("msg", result.toString());
                hideLoadingDialog();
            }
        });
    }

    // 获取评论信息
    private void getDiscussInfo() {
        // Requests the first page of comments. The count is only updated when the payload parses;
        // the dialog is hidden either way.
        HomeAPI.getCommentList(loanId, "1", new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result result) {
                LogUtil.i("msg", result.toString());
                DiscussResult mResult = JsonUtil.fromJson(result.getResult(), DiscussResult.class);
                if (mResult != null) {
                    mDiscussResult = mResult;
                    // The loaded result is also what toDiscuss passes on to the comment screen as
                    // JSON.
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.invest_btn: // 投标
                // Investing only starts after the amount passes validation; further checks follow
                // in checkInvestor.
                if (validationOfDataFormat()) {
                    checkInvestor();
                }
                break;

            case R.id.repayment_schedule_lv: // 还款计划
                // This needs the details to be loaded, because the borrower's real name comes from
                // mProject; before they arrive the tap does nothing.
                if (mProject != null)
                    toRepaymentPlan(loanId, mProject.getUser().getRealname());
                break;

            case R.id.borrow_record_lv: // 借款记录
                // Before the details load, loanUserId is still empty, and that empty id is what
                // the screen receives.
                toBorrowRecord(loanUserId);
                break;

            case R.id.discuss_lv: // 评论
            case R.id.discuss_img_btn:
                toDiscuss();
                break;

            case R.id.share_img_btn: // 分享
                toShare();
                break;

            case R.id.friend_common_num_tv: // 共同好友(名片)
            case R.id.friend_common_s_tv:
                toIntermediator(loanUserId);
                break;

            case R.id.header_pic:
                // Passes the current follow state so the contact screen can show it.
                YoujieUtils.goToContactDetail(this, loanUserId, isAttention, true);
                break;

            default:
                break;
        }
    }

    private void toShare() {
        // Sharing needs only the loan id, so it works before the details load.
        YoujieUtils.goToCustomShareById(this, loanId);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the event to the ScrollView, so the detector only watches
        // scrolling and never blocks it.
        mGestureDetector.onTouchEvent(event);
        return false;
    }

    private void toDiscuss() {
        // Serialised every time, but put into the bundle only when comments were loaded.
        String discussInfo = JsonUtil.toJson(mDiscussResult);
        Bundle mBundle = new Bundle();
        // The loan owner cannot open the comment list. Other users receive the comments already
        // loaded, serialised to JSON; if none were loaded, the comment screen fetches them.
        if (!preference.getUserId().equals(loanUserId)) {
            mBundle.putString("loanId", loanId);
            if (mDiscussResult != null)
                mBundle.putString("discussInfo", discussInfo);
            openActivityNotClose(DiscussActivity.class, mBundle);
        } else {
            showToast("本人无法查看评论喔!!!");
        }
    }

    /**
     * 检查投资者本身
     */
    private void checkInvestor() {
        // 已实名认证则直接投资，否则先查询认证状态
        if (preference.isVerified()) {
            // A user already known to be verified skips the server check.
            toInvest(Float.valueOf(mInvestMoney.getText().toString()));
        } else {
            showLoadingDialog();
            // Asks the server whether the user has real-name certification. On success the answer
            // is cached in preference under isVerifyed and investing continues; on failure the
            // user is sent to certification instead.
            HomeAPI.checkRealName(new GsonRequest.GsonListener<Result>() {

                @Override
                public void onSuccessResponse(Result result) {
                    hideLoadingDialog();
                    preference.putBoolean("isVerifyed", true);
                    toInvest(Float.valueOf(mInvestMoney.getText().toString()));
                }

                @Override
                public void onFailResponse(Result result) {
                    hideLoadingDialog();
                    YoujieUtils.goToRealNameCertification(getActivity());
                }
            });
        }
    }

    private void toInvest(float investMoney) {
        // These values are stored in preference because the later steps read them from there
        // rather than from the fields: queryBalance reads investMoney and invest reads loanId.
        preference.putString("loanId", loanId);
        // Stored as typed, so queryBalance later parses exactly this text.
        preference.putString("investMoney", mInvestMoney.getText().toString());
        // Needs mProject, which is loaded because validation already required a non-zero
        // remainingAmount from setDatas.
        preference.putString("loanRealName", mProject.getUser().getRealname());

        // Same threshold as the password row in mTextWatcher. For example 1000 goes straight to
        // the balance check, while 1050 first needs the bid password.
        if (investMoney <= 1000) {
            queryBalance();
        } else {
            checkRealName(investPasswordEt.getText().toString());
        }

    }

    private void queryBalance() {
        // The balance result is parsed from the payload text as a double and compared with the
        // stored amount. With a balance of 800 and an amount of 1000 the shortage dialog opens
        // instead of investing.
        showLoadingDialog();
        MineAPI.queryBalance(new GsonRequest.GsonListener<Result>() {

            @Override
            public void onSuccessResponse(Result result) {
                LogUtil.i("msg", result.toString());
                // 先关掉查询余额的加载框，投资请求会再打开它
                hideLoadingDialog();
                double curBalance = Double.valueOf(result.getResult());
                double investMoney = Double.valueOf(preference.getInvestMoney());
                if (curBalance >= investMoney) {
                    invest(investMoney);
                } else {
                    // Shown only if the dialog exists; it is created in initComponent.
                    if (mDialogMain != null) {
                        mDialogMain.show();
                    }
                }
            }

            @Override
            public void onFailResponse(Result result) {
                LogUtil.i("msg", result.toString());
                hideLoadingDialog();
            }
        });
    }

    private void invest(double investMoney) {
        // The amount goes through BigDecimal so large values are not sent in exponent form. For
        // example 1.0E7 becomes 10000000, and 500.0 becomes 500.0.
        showLoadingDialog();
        // The amount is sent as plain decimal text, as IdentificationActivity sends it.
        HomeAPI.PnrpayInvestRequest(preference.getLoanId(), BigDecimal.valueOf(investMoney).toPlainString(),
                new GsonRequest.GsonListener<Result>() {
                    @Override
                    public void onSuccessResponse(Result result) {
                        LogUtil.i("msg", result.toString());
                        hideLoadingDialog();
                        Bundle mBundle = new Bundle();
                        mBundle.putString("title", "投资");
                        mBundle.putString("url", "");
                        // The response payload is handed to WebViewActivity as page content under
                        // the title 投资.
                        mBundle.putString("content", result.getResult());
                        openActivityNotClose(WebViewActivity.class, mBundle);
                        // This screen is closed once the payment page opens, so going back does
                        // not return to the details.
                        finish();
                    }

                    @Override
                    public void onFailResponse(Result result) {
                        LogUtil.i("msg", result.toString());
                        hideLoadingDialog();
                        showToast(result.getResultMsg());
                    }
                });
    }

    /**
     * The repayment plan receives the loan id and the borrower's real name under the key userName.
     */
    private void toRepaymentPlan(String loanId, String realName) {
        Bundle mBundle = new Bundle();
        mBundle.putString("loanId", loanId);
        mBundle.putString("userName", realName);
        openActivityNotClose(RepaymentPlanActivity.class, mBundle);
    }

    /**
     * Opens the mutual-friends screen for the borrower; loanUser is empty if the details have not
     * loaded yet.
     */
    private void toIntermediator(String loanUser) {
        Bundle mBundle = new Bundle();
        mBundle.putString("loanUser", loanUser);
        openActivityNotClose(IntermediatorActivity.class, mBundle);
    }

    /**
     * The borrower's id goes under the key userId.
     */
    private void toBorrowRecord(String loanUser) {
        Bundle mBundle = new Bundle();
        mBundle.putString("userId", loanUser);
        openActivityNotClose(BorrowRecordActivity.class, mBundle);
    }

    private void setDatas(Loan mLoan) {
        // Formats numbers as whole values without grouping, for example 6500.0 becomes 6500.
        DecimalFormat decimalFormat = new DecimalFormat("###0");
        float processNum = mLoan.getJd();
        // This is the amount still unfunded, where jd is the funded percentage. For example, money
        // 10000 and jd 35 give 10000 - 10000 * 0.35 = 6500. validationOfDataFormat uses it as the
        // upper limit for one investment, rounded to whole yuan as shown (float jd leaves e.g. 49.99998).
        remainingAmount = Math.round(mLoan.getMoney() - mLoan.getMoney() * (mLoan.getJd() / 100.0f));
        // Combines the missing amount with the server's remaining-time text, for example
        // 还差6500元，followed by that text.
        String timeRemaining = "还差" + decimalFormat.format(remainingAmount) + "元，" + mLoan.getLastStrTime();
        mProjectName.setText(mLoan.getName());
        mProjectStatus.setText(mLoan.getStatus());
        mProjectGuarantyType.setText(mLoan.getGuarantyType());
        mBorrowMoney.setText("¥" + decimalFormat.format(mLoan.getMoney()));
        mBorrowDeadline.setText(mLoan.getDeadline() + "个月");
        mRepayType.setText(mLoan.getRepayType());
        mSupportway.setText("纯人品");
        mApr.setText(mLoan.getActualRatePercent() + "%");
        // The progress bar and label use the funded percentage cut to an int, so 35.9 shows as
        // 35%.
        mProgress.setProgress((int) processNum);
        mProcessNum.setText((int) processNum + "%");
        mTimeRemaining.setText(timeRemaining);
        mUserName.setText(YoujieUtils.getUserNameWithoutStar(mLoan.getRemarks(), mLoan.getAddressBookUser(), mLoan.getNickname(), mLoan.getUserId()));
        mFriendType.setText(mLoan.getFriendsType());
        mFriendCommonNum.setText(mLoan.getFriendsCount() + "");
        mProjectInfo.setText(mLoan.getName());
        mDescription.setText(mLoan.getDescription());
        mLoveNum.setText("0");
        // The portrait path from the loan is appended to the API base URL to form the image
        // address.
        ImageLoader.getInstance().displayImage(HomeAPI.APIURL + mLoan.getPortrait(), mAvatar, UniversalImageLoaderUtil.getInstance());

        // Only the followed state is applied here; the unfollowed look is left as the layout
        // defines it.
        if (mLoan.getIsAttention()) {
            Drawable drawable = getResources().getDrawable(R.drawable.project_remove_btn);
            mAdd.setText("已关注");
            mAdd.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            isAttention = true;
        }

        // For the user's own project, the friend info and the follow button are hidden and the
        // bottom bar is never shown. For anyone else the bar appears only while the status is 筹款中.
        if (mLoan.getUserId().equals(preference.getUserId())) { // 判断是否是自己的项目
            mFriendType.setVisibility(View.INVISIBLE);
            mFriendCommonNum.setVisibility(View.INVISIBLE);
            mFriendCommonString.setVisibility(View.INVISIBLE);
            mAdd.setVisibility(View.INVISIBLE);
        } else if ("筹款中".equals(mLoan.getStatus())) {
            mBottomBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i("msg", "onResume");
        // Refreshes the comment count, for example after returning from the comment screen.
        getDiscussInfo();
    }



    /**
     * Fades the toolbar out once the amount changes, and shows the bid-password row only for
     * amounts above 1000.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Hidden with the same one-second fade the scroll gesture uses.
            if (mToolBar.getVisibility() == View.VISIBLE) {
                AlphaAnimation mHideAnimation = new AlphaAnimation(1, 0);
                mHideAnimation.setDuration(1000);
                mToolBar.startAnimation(mHideAnimation);
                mToolBar.setVisibility(View.GONE);
            }

            // 投资金额超过1000时需要输入投标密码
            if (CheckUtil.isNull(s.toString())) {
                // An empty field hides the password row; the text is parsed as a float only when
                // non-empty.
                investPasswordLL.setVisibility(View.GONE);
            } else if (Float.valueOf(s.toString()) <= 1000) {
                investPasswordLL.setVisibility(View.GONE);
            } else {
                // For example 1500 shows the row, matching the amounts that toInvest sends to
                // checkRealName.
                investPasswordLL.setVisibility(View.VISIBLE);
            }
        }
    };
}
