/*
 * Confirmation dialog with a settable title and two buttons. The constructor wires both buttons to
 * onClick, which reports OK_BTN or NO_BTN to the listener and then closes the dialog, so a
 * listener must be set for taps to have any effect.
 */
package com.zenlelin.opp.youjie.widgets;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenlelin.opp.frame.widgets.dialog.BaseDialog;
import com.zenlelin.opp.youjie.R;

public class DialogMain extends BaseDialog implements View.OnClickListener {
	public final static int OK_BTN = 1;
	public final static int NO_BTN = 2;
	private onMainListener mListener;
	private Button ok_btn;
	private Button no_btn;
	private TextView titleTV;

	public DialogMain(Context context) {
		super(context);
		setContentView(R.layout.dialog_main);
		ok_btn = (Button) findViewById(R.id.ok_btn);
		no_btn = (Button) findViewById(R.id.no_btn);
		titleTV = (TextView) findViewById(R.id.title_tv);
		ok_btn.setOnClickListener(this);
		no_btn.setOnClickListener(this);
	}

	/**
	 * 设置监听器
	 *
	 * @param listener
	 */
	public void setDialogListener(onMainListener listener) {
		mListener = listener;
	}

	/**
	 * @param content 标题内容
	 */
	public void setTitleText(String content) {
		titleTV.setText(content);
	}

	@Override
	public void onClick(View mView) {
		// When mListener is null, neither button reports or dismisses, so the dialog stays open.
		switch (mView.getId()) {
			case R.id.ok_btn:
				if (mListener != null) {
					mListener.onSelected(OK_BTN);
					dismiss();
				}
				break;
			case R.id.no_btn:
				if (mListener != null) {
					mListener.onSelected(NO_BTN);
					dismiss();
				}
				break;
		}
	}

	public interface onMainListener {
		void onSelected(int button);
	}
}
