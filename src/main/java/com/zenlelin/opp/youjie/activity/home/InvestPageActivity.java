/*
 * Places an investment of a chosen amount in the loan whose id is stored in preferences. On start
 * it loads the user's balance into the balance text, which validation later parses back. A tap on
 * the invest button checks the amount against that balance and opens a recharge prompt when the
 * balance is short. Amounts up to 1000 are sent at once, while larger ones first pass a
 * bid-password check on the server. A successful investment opens the returned result in a web
 * view and closes this screen.
 */
package com.zenlelin.opp.youjie.activity.home;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlelin.opp.frame.utils.CheckUtil;
import com.zenlelin.opp.frame.utils.GsonRequest;
import com.zenlelin.opp.frame.utils.LogUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.activity.mine.RechargeActivity;
import com.zenlelin.opp.youjie.api.HomeAPI;
import com.zenlelin.opp.youjie.api.MineAPI;
import com.zenlelin.opp.youjie.bean.Result;
import com.zenlelin.opp.youjie.utils.YoujieUtils;
import com.zenlelin.opp.youjie.widgets.DialogMain;

public class InvestPageActivity extends FrameActivity implements View.OnClickListener {

    @ViewInject(id = R.id.title_view)
    private TitleView titleView;

    @ViewInject(id = R.id.current_balance)
    private TextView currentBalance;

    @ViewInject(id = R.id.invest_money_et)
    private EditText investMoneyEt;

    @ViewInject(id = R.id.invest_password_ll)
    private LinearLayout investPasswordLL;

    @ViewInject(id = R.id.invest_password_et)
    private EditText investPasswordEt;

    @ViewInject(id = R.id.invest_btn)
    private Button investBtn;

    /**
     * Recharge prompt that validationOfDataFormat shows when the amount exceeds the balance; its
     * OK button opens RechargeActivity.
     */
    private DialogMain mDialogMain;

    private String loanId;

    /**
     * Preset amount read from preferences, written into the amount field in initListener.
     */
    private String investMoney;

    @Override
    protected void receiveDataFromPreActivity() {

    }

    @Override
    protected void initData() {
        loanId = preference.getLoanId();
        investMoney = preference.getInvestMoney();
    }

    @Override
    protected void initComponent() {
        setContentView(R.layout.invest_page);
        titleView.setTitleText(R.string.invest_project_details);
        mDialogMain = new DialogMain(this);
        mDialogMain.setTitleText(getResources().getString(R.string.lack_of_balance));
        // The balance request starts here, so until the response arrives this screen has not yet
        // set the balance text that validation reads.
        queryBalance();
    }

    @Override
    protected void initListener() {
        titleView.setLeftBtn(new TitleView.OnViewClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        investBtn.setOnClickListener(this);
        mDialogMain.setDialogListener(new DialogMain.onMainListener() {
            @Override
            public void onSelected(int tag) {
                switch (tag) {
                    // Only the OK button is handled; other tags are ignored here.
                    case DialogMain.OK_BTN:
                        openActivityNotClose(RechargeActivity.class, null);
                        break;
                }
            }
        });

        // The watcher is attached before setText, so the preset amount already runs
        // afterTextChanged and shows the password row when it is above 1000.
        investMoneyEt.addTextChangedListener(mTextWatcher);
        investMoneyEt.setText(investMoney);
        // The password field is prefilled from preference.getLoanRealName(), and checkRealName
        // sends this field's text with the loan id.
        investPasswordEt.setText(preference.getLoanRealName());
    }

    /**
     * Returns true only when the amount is at most the balance and the field is not empty. For a
     * balance of ¥500, an amount of 600 shows the recharge dialog and returns false, while 500
     * returns true.
     */
    private boolean validationOfDataFormat(float investMoney) {
        boolean isValid = true;
        // This relies on the text queryBalance writes, "¥" plus the amount. substring(1) drops
        // that one-character prefix, so "¥250.5" gives 250.5.
        float currentMoney = Float.valueOf(currentBalance.getText().toString().substring(1));
        LogUtil.i("msg", currentMoney + " " + investMoney);
        // A balance equal to the amount is enough, as on the details screen.
        if (investMoney <= currentMoney) {

            if (CheckUtil.isNull(investMoneyEt.getText().toString())) {
                isValid = false;
            }
        } else {
            if (mDialogMain != null) {
                mDialogMain.show();
            }
            isValid = false;
        }

        return isValid;
    }

    private void queryBalance() {
        showLoadingDialog();
        MineAPI.queryBalance(new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result response) {
                LogUtil.i("msg", response.toString());
                // The raw result string is shown after the currency sign. On failure the balance
                // text is left as it was.
                currentBalance.setText("¥" + response.getResult());
                hideLoadingDialog();
            }

            @Override
            public void onFailResponse(Result response) {
                LogUtil.i("msg", response.toString());
                hideLoadingDialog();

            }
        });
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 投资金额超过1000时需要输入投标密码
            if (CheckUtil.isNull(s.toString())) {
                investPasswordLL.setVisibility(View.GONE);
            } else {
                // Exactly 1000 keeps the row hidden, matching the <= 1000 branch in onClick that
                // skips the password check; 1000.01 shows the row.
                if (Float.valueOf(s.toString()) <= 1000) {
                    investPasswordLL.setVisibility(View.GONE);
                } else {
                    investPasswordLL.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invest_btn:
                // An empty amount ends the tap here, before Float.valueOf, so no prompt or request
                // follows.
                if (CheckUtil.isNull(investMoneyEt.getText().toString())) {
                    break;
                }
                float investMoney = Float.valueOf(investMoneyEt.getText().toString());
                if (validationOfDataFormat(investMoney)) {
                    // Example: 800 goes straight to invest, while 1500 goes through checkRealName,
                    // which calls invest only after the server accepts the password.
                    if (investMoney <= 1000) {
                        invest(investMoney);
                    } else {
                        checkRealName(investMoney);
                    }
                }
                break;
        }
    }

    private void checkRealName(final float investMoney) {
        // No loading dialog is shown for this check. On failure only a toast appears and no
        // investment is made.
        HomeAPI.checkLoanRequest(loanId, investPasswordEt.getText().toString(), new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result response) {
                LogUtil.i("msg", "success----" + response.toString());
                invest(investMoney);
            }

            @Override
            public void onFailResponse(Result response) {
                LogUtil.i("msg", "fail---" + response.toString());
                showToast("投标密码输入错误，投标密码为借款人真实姓名");
            }
        });
    }

    private void invest(float investMoney) {
        showLoadingDialog();
        // The float is sent as text through string concatenation, so an amount of 800 goes out as
        // "800.0".
        HomeAPI.PnrpayInvestRequest(loanId, investMoney + "", new GsonRequest.GsonListener<Result>() {
            @Override
            public void onSuccessResponse(Result response) {
                LogUtil.i("msg", response.toString());
                hideLoadingDialog();
                // The result is passed to goToWebView as its last argument, and then this screen
                // finishes, so going back does not return to the form.
                YoujieUtils.goToWebView(getActivity(), "投资", "", response.getResult());
                finish();
            }

            @Override
            public void onFailResponse(Result response) {
                LogUtil.i("msg", response.toString());
                hideLoadingDialog();
                // On failure the form stays open and the server's message is shown.
                showToast(response.getResultMsg());
            }
        });
    }
}
