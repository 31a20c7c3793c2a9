/*
 * Lists the repayment schedule of one loan. The loan id and borrower name come from the launching
 * Intent. initData builds the list adapter before initComponent attaches it to the ListView and
 * fetches the plan. A successful response is parsed from its "data" field into LoanRepay items,
 * which replace the adapter's contents. Each row shows the due date, the repayment type, the
 * interest, the borrower name, and either the date it was paid or a fixed not-repaid text.
 */
package com.zenlelin.opp.youjie.activity.home;

import android.view.View;
import android.widget.ListView;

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
import com.zenlelin.opp.youjie.api.HomeAPI;
import com.zenlelin.opp.youjie.bean.LoanRepay;
import com.zenlelin.opp.youjie.bean.Result;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看还款计划
 */
public class RepaymentPlanActivity extends FrameActivity {

    @ViewInject(id = R.id.title_view)
    private TitleView title_view;

    @ViewInject(id = R.id.list_view)
    private ListView list_view;

    private QuickAdapter<LoanRepay> mAdapter;
    private String loanId;
    /**
     * The same name fills the person column of every row.
     */
    private String userName;

    @Override
    protected void receiveDataFromPreActivity() {
    }

    @Override
    protected void initData() {
        loanId = getIntent().getExtras().getString("loanId");
        userName = getIntent().getExtras().getString("userName");
        // The adapter must exist before initComponent passes it to setAdapter.
        if (mAdapter == null) {
           mAdapter = new QuickAdapter<LoanRepay>(this, R.layout.item_repayment_plan) {
                @Override
                protected void convert(BaseAdapterHelper helper, LoanRepay item) {
                    // split(" ")[0] keeps only the text before the first space, so a date followed
                    // by a time shows as just the date.
                    helper.setText(R.id.valueDate, item.getRepayDay().split(" ")[0])
                            .setText(R.id.paymentType, item.getRepayType())
                            .setText(R.id.money, "" + item.getInterest())
                            .setText(R.id.rePaymentPerson, userName);
                    // A null time means the installment has not been paid, so a fixed placeholder
                    // replaces the payment date.
                    if(item.getTime() != null){
                        helper.setText(R.id.dateOfLoan, item.getTime().toString().split(" ")[0]);
                    } else {
                        helper.setText(R.id.dateOfLoan, "未还款");
                    }
                }
            };
        }

    }

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_repayment_plan);
        list_view.setAdapter(mAdapter);
        getRepayPlan();
    }

    /**
     * 获取还款计划
     */
    private void getRepayPlan() {
        // With a null or empty loan id, no request is made and the list stays empty.
        if (!CheckUtil.isNull(loanId)) {
            showLoadingDialog();
            HomeAPI.getRepayPlan(loanId, new GsonRequest.GsonListener<Result>() {

                @Override
                public void onSuccessResponse(Result result) {
                    LogUtil.i("msg", result.toString());
                    // The dialog is hidden before parsing, so a parse error cannot leave it
                    // showing.
                    hideLoadingDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(result.getResult());
                        // A TypeToken gives Gson the generic list type, which a plain class
                        // literal can't express.
                        ArrayList<LoanRepay> mList = JsonUtil.fromJson(jsonObject.getString("data"),
                                new TypeToken<ArrayList<LoanRepay>>() {}.getType());
                        // replaceAll swaps the adapter's whole contents for the new list and does
                        // not append to it.
                        mAdapter.replaceAll(mList);
                    } catch (JSONException e) {
                        // With malformed JSON the stack trace is printed and the list keeps what
                        // it showed before.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailResponse(Result result) {
                    LogUtil.i("msg", result.toString());
                    hideLoadingDialog();
                }
            });
        }
    }

    @Override
    protected void initListener() {
        title_view.setLeftBtn(new TitleView.OnViewClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
