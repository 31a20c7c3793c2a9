/*
 * Collects a loan request backed by a tender-award notice and checks the entered fields when the
 * launch button is pressed. validationOfDataFormat reads each field once and tests them in a fixed
 * order. It stops at the first failure with a toast naming the problem, and only a full pass
 * reaches the success toast. The contact number is written into its view in initComponent rather
 * than entered by the user.
 */
package com.zenlelin.opp.youjie.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlelin.opp.frame.utils.CheckUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.youjie.R;

/**
 * 负责页面展示
 */
public class MedicalBiddingFragment extends BaseFragment implements View.OnClickListener {

  /**
   * Single cached instance handed out by getInstance, created on its first call.
   */
  private static MedicalBiddingFragment fragment;

  public static MedicalBiddingFragment getInstance() {
    if (fragment == null) {
      fragment = new MedicalBiddingFragment();
    }

    return fragment;
  }

  @ViewInject(id = R.id.bidding_notice_no_et) private EditText bidding_notice_no_et;

  @ViewInject(id = R.id.actual_business_address_et) private EditText actual_business_address_et;

  @ViewInject(id = R.id.borrow_title_et) private EditText borrow_title_et;

  @ViewInject(id = R.id.borrow_purpose_et) private EditText borrow_purpose_et;

  @ViewInject(id = R.id.contact_number_tv) private TextView contact_number_tv;

  @ViewInject(id = R.id.borrow_describe_et) private EditText borrow_describe_et;

  @ViewInject(id = R.id.agree_condition_cb) private CheckBox agree_condition_cb;

  @ViewInject(id = R.id.launch_borrow_btn) private Button launch_borrow_btn;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return setContentView(inflater, R.layout.fragment_medical_bidding_loan);
  }

  @Override protected void receiveDataFromPreActivity() {

  }

  @Override protected void initComponent() {
    contact_number_tv.setText("13900001111");
  }

  @Override protected void initListener() {
    launch_borrow_btn.setOnClickListener(this);
  }

  @Override protected void initData() {

  }

  /**
   * 校验数据
   */
  private boolean validationOfDataFormat() {
    String bidding_notice_no = bidding_notice_no_et.getText().toString();
    String actual_business_address = actual_business_address_et.getText().toString();
    String borrow_title = borrow_title_et.getText().toString();
    String borrow_purpose = borrow_purpose_et.getText().toString();
    String borrow_describe = borrow_describe_et.getText().toString();
    //中标通知书编号
    if (CheckUtil.isNull(bidding_notice_no)) {
      showToast("中标通知书编号不能为空");
      return false;
    }
    //实际经营地址
    if (CheckUtil.isNull(actual_business_address) //
        || !CheckUtil.checkLength(actual_business_address, 1, 100)) {
      showToast("实际经营地址不能为空以及必须少于100字");
      return false;
    }
    //借款标题
    if (CheckUtil.isNull(borrow_title) //
        || !CheckUtil.checkLength(borrow_title, 0, 40)) {
      showToast("借款标题不能为空或大于40个字");
      return false;
    }
    //意向借款金额
    if (CheckUtil.isNull(borrow_purpose) //
        || !CheckUtil.checkMoney(borrow_purpose, 100)) {
      showToast("意向借款金额不能为空以及必须为100倍数");
      return false;
    }
    //借款描述
    if (!CheckUtil.checkLength(borrow_describe, 0, 1000)) {
      showToast(R.string.describe_tip_1000);
      return false;
    }
    //勾选协议
    if (!agree_condition_cb.isChecked()) {
      showToast(R.string.agree_tip);
      return false;
    }
    return true;
  }

  /**
   * Only the launch button is wired to this listener; a passing form shows a toast and nothing
   * more.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.launch_borrow_btn:
        //验证数据
        if (validationOfDataFormat()) {
          showToast("验证通过");
        }
        break;
    }
  }
}
