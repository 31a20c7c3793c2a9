/*
 * Shows the user's wallet by querying account data through HomeAPI.CenterHandler, parsing it into
 * a CenterResult and showing the total, frozen and available amounts as "¥ " plus two decimals.
 * Clicks on the text views either open the trading record, cash-flow, recharge and withdraw
 * screens or show a toast. The title's right text fetches an HTML page from MineAPI.goChinapnr and
 * opens it in WebViewActivity. The query runs from initData and again on every onResume, so the
 * figures refresh after the user returns from the recharge or withdraw screens. The withdraw
 * screen receives the formatted texts, not the numbers.
 */
package com.zenlelin.opp.youjie.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.zenlelin.opp.frame.activity.WebViewActivity;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.JsonUtil;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.api.HomeAPI;
import com.zenlelin.opp.youjie.api.MineAPI;
import com.zenlelin.opp.youjie.bean.CenterResult;
import com.zenlelin.opp.youjie.bean.HtmlResult;
import com.zenlelin.opp.youjie.bean.Result;

import java.text.DecimalFormat;

/**
 * 我的钱包
 */
public class MyWalletActivity extends FrameActivity implements View.OnClickListener {

    @ViewInject(id = R.id.title_view)
    private TitleView mTitleView;

    @ViewInject(id = R.id.update_phonenumber)
    private TextView mUpdatePhonenumber;
    @ViewInject(id = R.id.trading_record)
    private TextView mTradingRecord;
    @ViewInject(id = R.id.money_watercourse)
    private TextView mMoneyWatercourse;

    @ViewInject(id = R.id.total_amount)
    private TextView mTotalAmount;
    @ViewInject(id = R.id.freeze_amount)
    private TextView mFreezeAmount;
    @ViewInject(id = R.id.available_amount)
    private TextView mAvailableAmount;

    @ViewInject(id = R.id.recharge)
    private TextView mRecharge;
    @ViewInject(id = R.id.withdraw)
    private TextView mWithdraw;

    /**
     * Holds the last successfully parsed account data. It stays null until a query yields a
     * non-null CenterResult, and a failed parse does not replace it.
     */
    CenterResult mCenterResult;
    /**
     * Uses no grouping separator and always two decimals, so 1234.5 becomes "1234.50" and 0
     * becomes "0.00".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("###0.00");

    @Override
    protected void receiveDataFromPreActivity() {

    }

    @Override
    protected void initData() {
        queryAccount();
    }

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_mywallet);
        // The right title text is the entry point to toChinapnr, which is wired to it in
        // initListener.
        mTitleView.setRightTv(R.string.chinapnr_account);
        mUpdatePhonenumber.setOnClickListener(this);
        mTradingRecord.setOnClickListener(this);
        mMoneyWatercourse.setOnClickListener(this);

        mRecharge.setOnClickListener(this);
        mWithdraw.setOnClickListener(this);

    }

    @Override
    protected void initListener() {
        // 左上角返回按钮监听器
        mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {
            @Override
            public void onClick(View v) {
                MyWalletActivity.this.onBackPressed();
            }
        });
        mTitleView.setRightTvListener(new TitleView.OnViewClickListener() {
            @Override
            public void onClick(View view) {
                toChinapnr();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_phonenumber:
                // This item only shows a toast and opens no screen.
                showToast("修改绑定手机号");
                break;
            case R.id.trading_record:
                openActivityNotClose(TradingRecordActivity.class, null);
                break;
            case R.id.money_watercourse:
                openActivityNotClose(WatercourseActivity.class, null);
                break;
            case R.id.recharge:
                toRecharge();
                break;
            case R.id.withdraw:
                toWithdraw();
                break;
            default:
                break;
        }
    }

    /**
     * 加载账户信息
     */
    private void queryAccount() {
        // The dialog is hidden in both the success and the fail callback, including when parsing
        // fails.
        showLoadingDialog();
        HomeAPI.CenterHandler(new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result result) {
                LogUtil.i("msg", result.toString());
                // result.getResult() carries the account data as JSON text. If fromJson gives
                // null, the format-error toast shows and the previous amounts stay on screen.
                CenterResult mResult = JsonUtil.fromJson(result.getResult(),
                        CenterResult.class);
                if (mResult != null) {
                    mCenterResult = mResult;
                    // Total is balance plus frozen, added as doubles before formatting, e.g.
                    // "100.10" and "20.00" show "¥ 120.10". A non-numeric amount string makes
                    // Double.valueOf throw.
                    mTotalAmount.setText("¥ "+decimalFormat.format(Double.valueOf(mCenterResult.getBalance()) + Double.valueOf(mCenterResult.getFrozen())));
                    mFreezeAmount.setText("¥ "+decimalFormat.format(Double.valueOf(mCenterResult.getFrozen())));
                    mAvailableAmount.setText("¥ "+decimalFormat.format(Double.valueOf(mCenterResult.getBalance())));
                } else {
                    showToast("返回数据格式有误");
                }
                hideLoadingDialog();
            }

            @Override
            public void onFailResponse(Result result) {
                showToast("数据加载失败");
                hideLoadingDialog();
            }
        });
    }

    /**
     * 充值
     */
    private void toRecharge() {
        openActivityNotClose(RechargeActivity.class,null);
    }
    /**
     * 跳转到汇付天下的会员后台
     */
    private void toChinapnr(){
        showLoadingDialog();
        MineAPI.goChinapnr(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is hidden before the response is parsed, so it closes for both the
                // HTML and the message branch.
                hideLoadingDialog();
                // HtmlResult decides whether the response is an HTML page; if it is not, its
                // parsed Result supplies the message for the toast.
                HtmlResult mHtmlResult = new HtmlResult(response);
                if(mHtmlResult.isHasHtml()){
                    Bundle mBundle = new Bundle();
                    mBundle.putString("title","汇付天下");
                    // WebViewActivity gets the page through "content" with an empty "url" and a
                    // fixed title.
                    mBundle.putString("url","");
                    mBundle.putString("content",mHtmlResult.getHtml());
                    openActivityNotClose(WebViewActivity.class,mBundle);


                }else{
                    showToast(mHtmlResult.getResult().getResultMsg());
                }

            }
        });

    }
    /**
     * 进入提现页面
     */
    private void toWithdraw(){
        Bundle mBundle = new Bundle();
        // These strings include the "¥ " prefix and two decimals, e.g. "¥ 120.10". Before the
        // first successful query they hold whatever text the views already had.
        mBundle.putString("totalAmount",mTotalAmount.getText().toString());
        mBundle.putString("availableAmount",mAvailableAmount.getText().toString());
        openActivityNotClose(WithdrawActivity.class,mBundle);
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume and re-queries on each resume, in addition to the call from
        // initData.
        queryAccount();
        super.onResume();
    }
}
