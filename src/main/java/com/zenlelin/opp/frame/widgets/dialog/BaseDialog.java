/*
 * Dialog base on R.style.Dialog that, on every start, rewrites only the window width and keeps the
 * window's other layout attributes.
 */
package com.zenlelin.opp.frame.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.zenlelin.opp.youjie.R;

/**
 * 对话框基类，宽度为屏幕宽度的 85%
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context, R.style.Dialog);
	}

	@Override
	protected void onStart() {
		super.onStart();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// E.g. a 1080 px wide screen gives (int) 918.0, so 918 px.
		params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85);
		getWindow().setAttributes(params);
	}
}
