/*
 * Collects a loan request for a planned hospital tender and validates it when the approve button
 * is pressed. validationOfDataFormat reads all eight text fields and checks them one after
 * another. It returns false with a toast at the first failure, and a full pass only shows a
 * success toast. Borrower name and phone are filled in by initComponent as constant text rather
 * than taken from input. Unlike the bidding form, the agreement box is checked here before the
 * description length.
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

public class MedicalUnBiddingFragment extends BaseFragment implements View.OnClickListener {

  /**
   * One shared instance, created on the first call to getInstance.
   */
  private static MedicalUnBiddingFragment fragment;

  public static MedicalUnBiddingFragment getInstance() {
    if (fragment == null) {
      fragment = new MedicalUnBiddingFragment();
    }

    return fragment;
  }

  @ViewInject(id = R.id.purchaser_et) private EditText purchaser_et;

  @ViewInject(id = R.id.product_brand_et) private EditText product_brand_et;

  @ViewInject(id = R.id.product_model_et) private EditText product_model_et;

  @ViewInject(id = R.id.borrow_title_et) private EditText borrow_title_et;

  @ViewInject(id = R.id.borrow_purpose_et) private EditText borrow_purpose_et;

  @ViewInject(id = R.id.borrower_name_tv) private TextView borrower_name_tv;

  @ViewInject(id = R.id.borrower_phone_tv) private TextView borrower_phone_tv;

  @ViewInject(id = R.id.actual_business_address_et) private EditText actual_business_address_et;

  @ViewInject(id = R.id.borrow_describe_et) private EditText borrow_describe_et;

  @ViewInject(id = R.id.borrow_purpose_deadline_et) private EditText borrow_purpose_deadline_et;

  @ViewInject(id = R.id.agree_condition_cb) private CheckBox agree_condition_cb;

  @ViewInject(id = R.id.borrow_approve_btn) private Button borrow_approve_btn;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return setContentView(inflater, R.layout.fragment_medical_unbidding_loan);
  }

  @Override protected void receiveDataFromPreActivity() {

  }

  @Override protected void initComponent() {
    borrower_name_tv.setText("张三");
    borrower_phone_tv.setText("13900001111");
  }

  @Override protected void initListener() {
    borrow_approve_btn.setOnClickListener(this);
  }

  @Override protected void initData() {

  }

  /**
   * 校验数据
   */
  private boolean validationOfDataFormat() {
    String purchaser = purchaser_et.getText().toString();
    String product_brand = product_brand_et.getText().toString();
    String product_model = product_model_et.getText().toString();
    String borrow_title = borrow_title_et.getText().toString();
    String borrow_purpose = borrow_purpose_et.getText().toString();
    String borrow_purpose_deadline = borrow_purpose_deadline_et.getText().toString();
    String actual_business_address = actual_business_address_et.getText().toString();
    String borrow_describe = borrow_describe_et.getText().toString();
    //采购方（医院）
    if (CheckUtil.isNull(purchaser) || !CheckUtil.checkLength(purchaser, 0, 50)) {
      showToast("采购方（医院）不能为空或大于50个字");
      return false;
    }
    //拟投标产品品牌
    if (CheckUtil.isNull(product_brand) || !CheckUtil.checkLength(product_brand, 0, 50)) {
      showToast("拟投标产品品牌不能为空或大于50个字");
      return false;
    }
    //拟投标产品型号
    if (CheckUtil.isNull(product_model) || !CheckUtil.checkLength(product_model, 0, 50)) {
      showToast("产品型号不能为空或大于50个字");
      return false;
    }
    //借款标题
    if (CheckUtil.isNull(borrow_title) || !CheckUtil.checkLength(borrow_title, 0, 40)) {
      showToast("借款标题不能为空或大于40个字");
      return false;
    }
    //意向借款金额
    if (CheckUtil.isNull(borrow_purpose) || !CheckUtil.checkMoney(borrow_purpose, 100)) {
      showToast("意向借款金额不能为空以及必须为100倍数");
      return false;
    }
    //预期借款期限
    if (CheckUtil.isNull(borrow_purpose_deadline)
        || !CheckUtil.checkNum(borrow_purpose_deadline, 1, 100)) {
      showToast("预期借款期限不能为空以及必须为1-100个月之间");
      return false;
    }
    //实际经营地址
    if (CheckUtil.isNull(actual_business_address)
        || !CheckUtil.checkLength(actual_business_address, 1, 100)) {
      showToast("实际经营地址不能为空以及必须少于100字");
      return false;
    }
    //勾选协议
    if (!agree_condition_cb.isChecked()) {
      showToast("请阅读示例平台《网站服务协议》和《个人借款协议》并勾选");
      return false;
    }
    //借款描述
    if (!CheckUtil.checkLength(borrow_describe, 0, 1000)) {
      showToast("借款描述必须少于1000个字");
      return false;
    }

    return true;
  }

  /**
   * Only the approve button is routed to this listener.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.borrow_approve_btn:
        //正在验证数据
        if (validationOfDataFormat()) {
          showToast("验证通过");
        }
        break;
    }
  }
}
