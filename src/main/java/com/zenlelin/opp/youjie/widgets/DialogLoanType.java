/*
 * Shows a dialog of four loan-type choices and reports the picked one as an int code to one
 * listener. The constructor makes this dialog the click handler of every choice view, so onClick
 * maps the tapped view's id to one of the constants below and passes it on. The dialog closes
 * itself only after reporting to a listener that has been set.
 */
package com.zenlelin.opp.youjie.widgets;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenlelin.opp.frame.widgets.dialog.BaseDialog;
import com.zenlelin.opp.youjie.R;

public class DialogLoanType extends BaseDialog implements View.OnClickListener {
	/**
	 * Codes sent to onTypeSelected; each matches exactly one view id in onClick.
	 */
	public final static int PERSONALITY = 1;//个人贷款
	public final static int RONGYI = 2;//融益贷
	public final static int MEDICAL_BIDDING = 3;//医疗竞标贷
	public final static int MEDICAL_UNBIDDING = 4;//医疗非竞标贷

	private onLoanTypeListener mListener;
	private TextView mPersonality;
	private TextView mRongyi;
	private TextView mMedicalBidding;
	private TextView mMedicalUnbidding;

	public DialogLoanType(Context context) {
		super(context);
		setContentView(R.layout.dialog_loan_type);
		mPersonality = (TextView) findViewById(R.id.personality_loan_dialog);
		mRongyi = (TextView) findViewById(R.id.rongyi_loan_dialog);
		mMedicalBidding = (TextView) findViewById(R.id.medical_bidding_loan_dialog);
		mMedicalUnbidding = (TextView) findViewById(R.id.medical_unbidding_loan_dialog);
		mPersonality.setOnClickListener(this);
		mRongyi.setOnClickListener(this);
		mMedicalBidding.setOnClickListener(this);
		mMedicalUnbidding.setOnClickListener(this);
	}

	/**
	 * 设置监听器
	 * @param listener
	 */
	public void setDialogListener(onLoanTypeListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View mView) {
		// With no listener set, a tap does nothing and the dialog stays open; for example, a tap
		// on the rongyi view reports 2 and then dismisses.
		switch (mView.getId()) {
			case R.id.personality_loan_dialog:
				if (mListener != null) {
					mListener.onTypeSelected(PERSONALITY);
					dismiss();
				}
				break;
			case R.id.rongyi_loan_dialog:
				if (mListener != null) {
					mListener.onTypeSelected(RONGYI);
					dismiss();
				}
				break;
			case R.id.medical_bidding_loan_dialog:
				if (mListener != null) {
					mListener.onTypeSelected(MEDICAL_BIDDING);
					dismiss();
				}
				break;
			case R.id.medical_unbidding_loan_dialog:
				if (mListener != null) {
					mListener.onTypeSelected(MEDICAL_UNBIDDING);
					dismiss();
				}
				break;
		}
	}

	/**
	 * Receives one of the four constants above.
	 */
	public interface onLoanTypeListener {
		void onTypeSelected(int type);
	}
}
