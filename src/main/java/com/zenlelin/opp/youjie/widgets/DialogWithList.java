/*
 * Dialog that shows a list of strings under an optional title, reports the tapped row's position
 * to a listener and then closes. Rows appear only after setList has built an ArrayAdapter over the
 * given list.
 */
package com.zenlelin.opp.youjie.widgets;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlelin.opp.frame.widgets.dialog.BaseDialog;
import com.zenlelin.opp.youjie.R;

import java.util.List;

public class DialogWithList extends BaseDialog implements AdapterView.OnItemClickListener{

	/**
	 * Kept from the constructor because setList needs it to build the adapter.
	 */
	private Context context;
	private TextView mTitle;
	private ListView mListView;
	private List<String> list;
	private ArrayAdapter<String> adapter;
	private OnSelectedListener listener;

	public DialogWithList(Context context) {
		super(context);
		this.context = context;
		setContentView(R.layout.dialog_delete_chat);
		mTitle = (TextView) findViewById(R.id.title);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
	}

	public void setTitle(String content) {
		mTitle.setText(content);
	}

	/**
	 * Also sends a string resource to the layout's own title view.
	 */
	@Override
	public void setTitle(int titleId) {
		mTitle.setText(titleId);
	}

	public void hideTitle() {
		mTitle.setVisibility(View.GONE);
	}

	public void setOnSelectedListener(OnSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Each call replaces the adapter, and positions reported later index into this list; for
	 * example, tapping the third row reports 2.
	 */
	public void setList(List<String> list) {
		this.list = list;
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, list);
		mListView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without a listener, a tap neither reports nor dismisses.
		if (listener != null) {
			listener.onSelected(position);
			DialogWithList.this.dismiss();
		}
	}

	public interface OnSelectedListener {
		void onSelected(int position);
	}
}
