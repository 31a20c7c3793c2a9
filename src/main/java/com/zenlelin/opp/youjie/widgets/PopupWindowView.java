/*
 * Builds a popup bar of up to three icon-and-label items and reports the tapped item's index, 0 to
 * 2, to a listener. The constructor inflates the items once and handles their clicks.
 * getPopupWindow wraps them in a new PopupWindow and returns it, and onClick dismisses that
 * returned window, not this object.
 */
package com.zenlelin.opp.youjie.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlelin.opp.frame.utils.DisplayUtil;
import com.zenlelin.opp.youjie.R;

public class PopupWindowView extends PopupWindow implements View.OnClickListener {

	private Context context;
	private View mView;
	private TextView[] mItem;
	private PopupWindow mPopupWindow;
	private OnSelectedListener listener;

	public PopupWindowView(Context context) {
		this.context = context;
		mView = LayoutInflater.from(context).inflate(R.layout.view_popup, null);
		mItem = new TextView[3];
		mItem[0] = (TextView) mView.findViewById(R.id.item0);
		mItem[1] = (TextView) mView.findViewById(R.id.item1);
		mItem[2] = (TextView) mView.findViewById(R.id.item2);
		mItem[0].setOnClickListener(this);
		mItem[1].setOnClickListener(this);
		mItem[2].setOnClickListener(this);
	}

	/**
	 * icon.length sets how many items are filled, so it may be at most 3 and label must be at
	 * least as long. For example, two icons fill item0 and item1. The height is 80 dp converted to
	 * pixels.
	 */
	public PopupWindow getPopupWindow(int[] icon, String[] label) {
		mPopupWindow = new PopupWindow(mView, FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 80));
		int len = icon.length;
		for (int i = 0; i < len; i++) {
			mItem[i].setVisibility(View.VISIBLE);
			mItem[i].setText(label[i]);
			mItem[i].setCompoundDrawablesWithIntrinsicBounds(0, icon[i], 0, 0);
		}
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setAnimationStyle(R.style.popupAnimation);
		return mPopupWindow;
	}

	public void setOnPopupWindowSelectedListener(OnSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// With no listener, a tap does nothing and the popup stays open.
		if (listener != null) {
			switch (v.getId()) {
				case R.id.item0:
					listener.onSelected(0);
					break;
				case R.id.item1:
					listener.onSelected(1);
					break;
				case R.id.item2:
					listener.onSelected(2);
					break;
			}
			if (mPopupWindow != null)
				mPopupWindow.dismiss();
		}
	}

	public interface OnSelectedListener {
		void onSelected(int index);
	}
}
