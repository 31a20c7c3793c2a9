/*
 * Loan request form: initComponent sets the layout and title and writes literal text into the
 * borrower name and phone fields, and initListener wires the title's back button and the submit
 * button. Pressing submit runs validationOfDataFormat, which reads every input, checks the fields
 * one at a time in a fixed order and shows a toast for the first one that fails. When all checks
 * pass, onClick shows a confirmation toast and does nothing else.
 */
package com.zenlelin.opp.youjie.activity.home;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlelin.opp.frame.utils.CheckUtil;
import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;

/**
 * 容易借的借贷界面
 * 
 */
public class RongyiLoanActivity extends FrameActivity implements
		View.OnClickListener {

	@ViewInject(id = R.id.title_view_rongyi)
	private TitleView mTitleView;
	@ViewInject(id = R.id.borrower_name_tv)
	private TextView borrower_name_tv;
	@ViewInject(id = R.id.borrower_phone_tv)
	private TextView borrower_phone_tv;
	@ViewInject(id = R.id.borrow_title_et)
	private EditText borrow_title_et;
	@ViewInject(id = R.id.borrow_purpose_et)
	private EditText borrow_purpose_et;
	@ViewInject(id = R.id.borrow_purpose_deadline_et)
	private EditText borrow_purpose_deadline_et;
	@ViewInject(id = R.id.mortgage_species_sp)
	private Spinner mortgage_species_sp;
	@ViewInject(id = R.id.actual_business_address_et)
	private EditText actual_business_address_et;
	@ViewInject(id = R.id.borrow_use_et)
	private EditText borrow_use_et;
	@ViewInject(id = R.id.borrow_describe_et)
	private EditText borrow_describe_et;
	@ViewInject(id = R.id.agree_condition_cb)
	private CheckBox agree_condition_cb;
	@ViewInject(id = R.id.launch_borrow_btn)
	private Button launch_borrow_btn;

	@Override
	protected void receiveDataFromPreActivity() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initComponent() {
		setContentView(R.layout.activity_rongyi_loan);
		mTitleView.setTitleText(R.string.launch_borrow);
		borrower_name_tv.setText("张三");
		borrower_phone_tv.setText("13800000000");
	}

	@Override
	protected void initListener() {
		mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		launch_borrow_btn.setOnClickListener(this);

	}

	/**
	 * 数据格式校验
	 * 
	 * @return 返回没问题则为true
	 */
	private boolean validationOfDataFormat() {
		// Starts false, so every branch except the last returns false; the else-if chain stops at
		// the first failure, so if both the title is empty and the checkbox is unchecked, only the
		// title message appears.
		boolean isValid = false;
		// 1:读取借贷标题
		String borrow_title = borrow_title_et.getText().toString();
		// 2：意向借款金额
		String borrow_purpose = borrow_purpose_et.getText().toString();
		// 3:期限
		String borrow_purpose_deadline = borrow_purpose_deadline_et.getText()
				.toString();
		// 4:经营地址
		String actual_business_address = actual_business_address_et.getText()
				.toString();
		// 5:借款用途
		String borrow_use = borrow_use_et.getText().toString();
		// 6:借款描述
		String borrow_describe = borrow_describe_et.getText().toString();
		// 格式校验
		if (CheckUtil.isNull(borrow_title)
				|| !CheckUtil.checkLength(borrow_title, 0, 40)) {
			showToast("借贷标题不能为空或大于40个字");
		} else if (CheckUtil.isNull(borrow_purpose)
				|| !CheckUtil.checkMoney(borrow_purpose, 100)) {
			showToast("意向借款金额不能为空以及必须为100倍数");
		} else if (CheckUtil.isNull(borrow_purpose_deadline)
				|| !CheckUtil.checkNum(borrow_purpose_deadline, 1, 100)) {
			showToast("预期借款期限不能为空以及必须为1-100个月之间");
		} else if (CheckUtil.isNull(actual_business_address)
				|| !CheckUtil.checkLength(actual_business_address, 1, 100)) {
			showToast("实际经营地址不能为空以及必须少于100字");
		} else if (CheckUtil.isNull(borrow_use)
				|| !CheckUtil.checkLength(borrow_use, 1, 100)) {
			showToast("借款用途不能为空以及必须少于100字");
		} else if (!agree_condition_cb.isChecked()) {
			showToast("请阅读有利可图《网站服务协议》和《个人借款协议》并勾选");
		} else if (!CheckUtil.checkLength(borrow_describe, 0, 1000)) {
			showToast("借款描述必须少于1000个字");
		} else {// 验证通过处理
			isValid = true;
		}
		return isValid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.launch_borrow_btn: {
			// A failed validation has already shown its own toast, so nothing else is needed here.
			if (validationOfDataFormat()) {
				showToast("验证通过");
			}
		}
			break;

		default:
			break;
		}

	}

}
