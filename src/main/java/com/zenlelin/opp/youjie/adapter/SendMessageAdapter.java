package com.zenlelin.opp.youjie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenlelin.opp.frame.widgets.view.QuickAlphabeticBar;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.bean.ContactAddress;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 短信分享选择联系人：每行一个复选框，同一字母的第一行显示该字母
 */
public class SendMessageAdapter extends BaseAdapter {
	private Context context;
	private List<ContactAddress> list;
	private QuickAlphabeticBar alphabeticBar;
	// 已勾选的号码，按勾选顺序
	private LinkedHashSet<String> selectedPhones = new LinkedHashSet<String>();

	public SendMessageAdapter(Context context, List<ContactAddress> list, QuickAlphabeticBar alphabeticBar) {
		this.context = context;
		this.alphabeticBar = alphabeticBar;
		refresh(list);
	}

	public void refresh(List<ContactAddress> list) {
		this.list = list;
		alphabeticBar.setAlphaIndexer(getAlphaIndexer(list));
		notifyDataSetChanged();
	}

	/**
	 * 字母 -> 该字母第一行的位置（list已按sortKey排好序）
	 */
	public static HashMap<String, Integer> getAlphaIndexer(List<ContactAddress> list) {
		HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
		for (int i = list.size() - 1; i >= 0; i--) {
			alphaIndexer.put(getAlpha(list.get(i)), i);
		}
		return alphaIndexer;
	}

	private static String getAlpha(ContactAddress address) {
		return address.getSortKey().substring(0, 1);
	}

	/**
	 * 已勾选的号码，以逗号分隔
	 */
	public StringBuilder getSelectedPhone() {
		StringBuilder phones = new StringBuilder();
		for (String phone : selectedPhones) {
			if (phones.length() > 0) {
				phones.append(",");
			}
			phones.append(phone);
		}
		return phones;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_send_message, parent, false);
		}
		final ContactAddress item = list.get(position);
		TextView alpha = (TextView) convertView.findViewById(R.id.alpha);
		String letter = getAlpha(item);
		if (position == 0 || !letter.equals(getAlpha(list.get(position - 1)))) {
			alpha.setText(letter);
			alpha.setVisibility(View.VISIBLE);
		} else {
			alpha.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(item.getDisplayName());
		((TextView) convertView.findViewById(R.id.number)).setText(item.getPhoneNum());
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.ck_group);
		checkBox.setChecked(selectedPhones.contains(item.getPhoneNum()));
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					selectedPhones.add(item.getPhoneNum());
				} else {
					selectedPhones.remove(item.getPhoneNum());
				}
			}
		});
		return convertView;
	}
}
