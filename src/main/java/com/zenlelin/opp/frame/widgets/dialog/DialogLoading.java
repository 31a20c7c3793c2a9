/*
 * Loading dialog with MyDialogStyle and the dialog_loading_layout content; outside touches leave
 * it open, while the back key can still cancel it.
 */
package com.zenlelin.opp.frame.widgets.dialog;

import android.app.Dialog;
import android.content.Context;

import com.zenlelin.opp.youjie.R;

/**
 * 加载中对话框
 */
public class DialogLoading extends Dialog {

	public DialogLoading(Context context) {
		super(context, R.style.MyDialogStyle);
		setContentView(R.layout.dialog_loading_layout);
		setCanceledOnTouchOutside(false);
	}
}
