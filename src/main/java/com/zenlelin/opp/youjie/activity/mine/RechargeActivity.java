/*
 * Lets the user top up. It shows the current balance from MineAPI.queryBalance and, when the
 * button is pressed, sends the entered amount to MineAPI.recharge. A response that HtmlResult
 * recognizes as an HTML page opens in a web view titled "充值"; otherwise the parsed result message
 * appears as a toast. The balance is fetched in initComponent and again on every onResume, so it
 * updates after the user returns from the web view.
 */
package com.zenlelin.opp.youjie.activity.mine;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.zenlelin.opp.frame.utils.CheckUtil;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.api.MineAPI;
import com.zenlelin.opp.youjie.bean.HtmlResult;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.utils.YoujieUtils;

import java.text.DecimalFormat;

public class RechargeActivity extends FrameActivity implements View.OnClickListener {

    @ViewInject(id = R.id.title_view)
    private TitleView title_view;
    @ViewInject(id = R.id.recharge_et)
    private EditText recharge_et;
    @ViewInject(id = R.id.recharge_btn)
    private Button recharge_btn;
    @ViewInject(id = R.id.current_balance)
    private TextView currentBalance;

    /**
     * Uses the same two-decimal pattern as the wallet screen, e.g. 88 shows "88.00", but without a
     * currency prefix here.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("###0.00");

    @Override
    protected void receiveDataFromPreActivity() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_recharge);

        getBalance();
    }

    @Override
    protected void initListener() {
        recharge_btn.setOnClickListener(this);
        // 左上角返回按钮监听器
        title_view.setLeftBtn(new TitleView.OnViewClickListener() {
            @Override
            public void onClick(View v) {
                RechargeActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge_btn:
                checkRecharge();
                break;
        }
    }

    private void checkRecharge() {
        String actualMoney = recharge_et.getText().toString();
        // The input is only checked for emptiness through CheckUtil.isNull. The text goes to the
        // request as typed, with no numeric parsing here.
        if (CheckUtil.isNull(actualMoney)) {
            showToast("请输入充值金额吧！");
        } else {
            recharge(actualMoney);
        }
    }

    /**
     * 充值
     */
    private void recharge(String actualMoney) {
        showLoadingDialog();
        MineAPI.recharge(actualMoney, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.i("msg", response);
                if (response != null) {
                    LogUtil.i("html", response);
                    hideLoadingDialog();
                    // HtmlResult parses the raw string; its HTML flag chooses between opening the
                    // web view and showing the result message.
                    HtmlResult mHtmlResult = new HtmlResult(response);
                    if (mHtmlResult.isHasHtml()) {
                        YoujieUtils.goToWebView(getActivity(), "充值", "", mHtmlResult.getHtml());
                    } else {
                        showToast(mHtmlResult.getResult().getResultMsg());
                    }
                }
            }
        });
    }

    /**
     * 加载余额数据
     */
    private void getBalance() {
       // This request shows no loading dialog, unlike recharge.
       MineAPI.queryBalance(new GsonRequest.GsonListener<Result>() {
           @Override
           public void onSuccessResponse(Result result) {
                LogUtil.i("msg",result.toString());
               // result.getResult() must be a numeric string: "1500" shows "1500.00", while a
               // non-numeric value makes Double.valueOf throw.
               currentBalance.setText(decimalFormat.format(Double.valueOf(result.getResult())));
           }

           @Override
           public void onFailResponse(Result result) {
                // On failure the balance view keeps its previous text, and the result is only
                // logged.
                LogUtil.i("msg",result.toString());
           }
       });
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, so the balance is requested on every resume as well as from
        // initComponent.
        getBalance();
        super.onResume();
    }
}
