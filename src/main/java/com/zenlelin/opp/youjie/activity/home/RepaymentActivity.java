/*
 * Shows what is due on one loan, checks it against the account balance, and then starts the
 * repayment. Loading is chained: the balance query posts its Result as a sticky EventBus event and
 * then starts the repay-status query, which posts a RepayStatus. The two onEventMainThread
 * handlers put those values into the text views. On confirm, canRepay reads the amounts back from
 * those views, so the handlers must have run first. If the balance is lower than the amount due, a
 * dialog offers to open the recharge screen.
 */
package com.zenlelin.opp.youjie.activity.home;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.activity.mine.RechargeActivity;
import com.zenlelin.opp.youjie.api.MineAPI;
import com.zenlelin.opp.youjie.bean.HtmlResult;
import com.zenlelin.opp.youjie.bean.RepayStatus;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.zenlelin.opp.youjie.widgets.DialogMain;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class RepaymentActivity extends FrameActivity implements View.OnClickListener {
    @ViewInject(id = R.id.repayment_money)
    private TextView repaymentMoney;

    @ViewInject(id = R.id.repayment_deadline)
    private TextView repaymentDeadline;

    @ViewInject(id = R.id.current_balance)
    private TextView currentBalance;

    @ViewInject(id = R.id.ok_btn)
    private Button okBtn;

    @ViewInject(id = R.id.title_view)
    private TitleView mTitleView;

    /**
     * This is the loan id from the launching Intent. It is sent with the status and repayment
     * requests.
     */
    private String loanId;
    /**
     * Created in initData and used by initListener and onClick, so initData must run before those.
     */
    private DialogMain mDialogMain;

    
	@Override
	protected void receiveDataFromPreActivity() {
		
	}

	@Override
	protected void initData() {
		loanId = getIntent().getExtras().getString("loanId");
		if (mDialogMain == null) {
            mDialogMain = new DialogMain(getActivity());
            mDialogMain.setTitleText(getResources().getString(R.string.lack_of_balance));
        }
	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_repayment);
		// The loading dialog shown here stays open across both chained queries and is hidden in
		// the second query's callbacks.
		queryBalance();
	}
	
	/**
	 * 查询用户余额
	 */
	private void queryBalance() {
        showLoadingDialog();
        MineAPI.queryBalance(new GsonRequest.GsonListener<Result>() {

            @Override
            public void onSuccessResponse(Result result) {
                LogUtil.i("msg", result.toString());
                // A sticky post also reaches subscribers that register later, and EventBus
                // delivers it to onEventMainThread(Result) on the main thread.
                EventBus.getDefault().postSticky(result);
                // The status query starts only after the balance succeeds. If the balance fails,
                // no repayment details are loaded.
                queryRepayStatus();

            }

            @Override
            public void onFailResponse(Result result) {
                hideLoadingDialog();
                LogUtil.i("msg", result.toString());
            }
        });
    }
	
	/**
	 * 查询还款状态
	 */
	private void queryRepayStatus() {
        if (loanId != null) {
            MineAPI.queryRepayStatus(loanId, new GsonRequest.GsonListener<Result>() {

                @Override
                public void onSuccessResponse(Result result) {
                    LogUtil.i("msg", result.toString());
                    try {
                        // The result is a JSON object whose "data" field holds the status. On
                        // malformed JSON the stack trace is printed, nothing is posted, and the
                        // dialog is still hidden.
                        JSONObject jsonObject = new JSONObject(result.getResult());
                        RepayStatus mRepayStatus = JsonUtil.fromJson(jsonObject.getString("data"), RepayStatus.class);
                        EventBus.getDefault().postSticky(mRepayStatus);
                    } catch (JSONException e) {
                        e.printStackTrace();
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
    }
	
	/**
	 * 执行还款
	 */
	private void doRepay() {
        showLoadingDialog();
        // This request returns a raw string, not a parsed Result. HtmlResult decides whether it
        // carries an HTML page or a plain result.
        MineAPI.advanceRepay(loanId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.i("msg", response);
                hideLoadingDialog();
                HtmlResult mHtmlResult = new HtmlResult(response);
                // An HTML response is shown in a web view under the repayment title. Otherwise a
                // toast shows either the fixed success text or the server's message.
                if (mHtmlResult.isHasHtml()) {
                    YoujieUtils.goToWebView(getActivity(), getResources().getString(R.string.repayment), "",
                            mHtmlResult.getHtml());
                } else {
                    if ("SUCCESS".equals(mHtmlResult.getResult().getResultMsg())) {
                        showToast("还款成功");
                    } else {
                        showToast(mHtmlResult.getResult().getResultMsg());
                    }
                }
                // The screen closes after every response, whichever branch was taken.
                finish();

            }
        });
    }
	
	/**
	 * 判断是否有足够余额还款
	 */
	private boolean canRepay() {
        // substring(1) drops the one-character currency prefix that the event handlers add before
        // the number.
        float currentMoney = Float
                .valueOf(currentBalance.getText().toString().substring(1));
        float repayMoney = Float
                .valueOf(repaymentMoney.getText().toString().substring(1));
        // If the view shows 100 due against a balance of 80, this returns false and the recharge
        // dialog opens. Equal amounts return true.
        if (repayMoney > currentMoney) {
            return false;
        }
        return true;
    }

	@Override
	protected void initListener() {
		okBtn.setOnClickListener(this);
		// Only the dialog's OK button opens the recharge screen, and this activity stays on the
		// back stack.
		mDialogMain.setDialogListener(new DialogMain.onMainListener() {

            @Override
            public void onSelected(int tag) {
                if (tag == DialogMain.OK_BTN) {
                    openActivityNotClose(RechargeActivity.class, null);
                }
            }
        });
		
		mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
	}
	
	// 设置账户余额
    public void onEventMainThread(Result event) {
        if (event != null) {
            // The server's result string follows a one-character prefix, which canRepay strips
            // back off.
            currentBalance.setText("\u00A5" + event.getResult());
           
        }
    }

    // 设置基本信息
    public void onEventMainThread(RepayStatus event) {
        if (event != null) {
            // The amount due shown is interest plus principal, with the same one-character prefix.
            repaymentMoney.setText("\u00A5" + (event.getInterest() + event.getCorpus()));
            // The term shows the current period over the "deadline" extra; for example, period 3
            // and a deadline of "12" show "3/12".
            repaymentDeadline.setText(event.getPeriod() + "/"
                    + getIntent().getExtras().getString("deadline"));
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.ok_btn:
            if (canRepay()) {
                doRepay();
            } else {
                mDialogMain.show();
            }
            break;
        default:
            break;
    }
}

}
