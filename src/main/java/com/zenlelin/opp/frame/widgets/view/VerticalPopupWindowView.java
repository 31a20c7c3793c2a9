/*
 * Builds a vertical list popup from a list of strings. getPopupWindow inflates
 * view_vertical_popup, fills its ListView with one row per string, using itemId rows with
 * R.id.title as the text view, and keeps the new PopupWindow. This object is the list's item-click
 * listener and closes the kept popup after reporting the row position. Size and row-layout setters
 * affect only popups built after them.
 */
package com.zenlelin.opp.frame.widgets.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenlelin.opp.youjie.R;

import java.util.List;

/**
 * 竖排的弹出菜单（PopupWindowView 的竖排版）：每个字符串一行，点击一行把位置传给监听后关闭。
 * 行布局默认 item_vertical_popup，可用 setItemId 换成其他含 R.id.title 的布局
 */
public class VerticalPopupWindowView implements AdapterView.OnItemClickListener {

	private Context context;
	/**
	 * WRAP_CONTENT by default, so the popup takes the size of its list.
	 */
	private int width = LayoutParams.WRAP_CONTENT;
	private int height = LayoutParams.WRAP_CONTENT;
	private int itemId = R.layout.item_vertical_popup;
	private PopupWindow mPopupWindow;
	private OnSelectedListener listener;

	public VerticalPopupWindowView(Context context) {
		this.context = context;
	}

	/** 宽度，px 或 MATCH_PARENT */
	public void setPopupWindowWidth(int width) {
		this.width = width;
	}

	/** 高度，px 或 MATCH_PARENT */
	public void setPopupWindowHeight(int height) {
		this.height = height;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	/**
	 * 每次调用都新建一个PopupWindow，点击只关闭最近建的那个
	 */
	public PopupWindow getPopupWindow(List<String> list) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_vertical_popup, null);
		ListView listView = (ListView) view.findViewById(R.id.list_view);
		listView.setAdapter(new ArrayAdapter<String>(context, itemId, R.id.title, list));
		listView.setOnItemClickListener(this);
		mPopupWindow = new PopupWindow(view, width, height);
		// 弹出框比列表大时（如 MATCH_PARENT），点击列表外的空白处关闭
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.setTouchable(true);
		// Closing is driven by a row click or by the root view's click handler.
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setAnimationStyle(R.style.popupAnimation);
		return mPopupWindow;
	}

	public void setOnPopupWindowSelectedListener(OnSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without a listener a row click neither reports nor closes the popup.
		if (listener != null) {
			listener.onSelected(position);
			mPopupWindow.dismiss();
		}
	}

	public interface OnSelectedListener {
		void onSelected(int position);
	}
}
